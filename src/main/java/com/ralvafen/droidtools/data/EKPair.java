package com.ralvafen.droidtools.data;

import java.util.Arrays;
import java.util.List;

/**
 * A light-weight Pair class that holds two values with arbitrary types.
 *
 * @param <A> first element's data type
 * @param <B> second element's data type
 * @see android.util.Pair
 */
@SuppressWarnings("WeakerAccess")
public class EKPair<A, B>
{
    private final A mFirst;
    private final B mSecond;

    /**
     * Constructor with the two values as arguments
     *
     * @param first first data
     * @param second second data
     */
    public EKPair(A first, B second)
    {
        mFirst = first;
        mSecond = second;
    }

    /**
     * Returns the first data.
     *
     * @return first data
     */
    public A first()
    {
        return mFirst;
    }

    /**
     * Returns the second data.
     *
     * @return second data
     * @see #first()
     */
    public B second()
    {
        return mSecond;
    }

    /**
     * Returns the two data saved in this instance as a String List
     * that has the size of 2. This may not suitable for large objects
     * or incoming objects that may not respond to a ToString() method.
     *
     * @return String elements list of the elements
     */
    public List<String> asStringList()
    {
        return Arrays.asList(String.valueOf(mFirst), String.valueOf(mSecond));
    }

    @Override
    public String toString()
    {
        return "[" + mFirst + ", " + mSecond + "]";
    }
}
