package com.ralvafen.droidtools.data;

import java.util.Locale;

/**
 * A class to hold three kinds of data.
 * Note that this class is not portable to multithread:
 * Both getter and setter for the members are not synchronized
 * to save memory and time.
 */
@SuppressWarnings("WeakerAccess")
public class EKTrio<A,B,C>
{
    public A first;
    public B second;
    public C third;

    public EKTrio()
    {
        first = null;
        second = null;
        third = null;
    }

    public EKTrio(A first, B second, C third)
    {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * compares this object with another for equality. The equality
     * between these objects in this method is based on the references
     * of the stored objects.
     *
     * Thus objects that have the same value for the variables
     * in Trio (first,second,third) but different references
     * will be considered not equal by this method.
     *
     * @param comparator the object to compare to
     * @return true if the given Trio object is not null and the
     * three variables (first->third) of this Trio object and the
     * given one refer to the same objects, false otherwise.
     */
    public boolean equals(EKTrio<A,B,C> comparator)
    {
        return comparator != null &&
            this.first == comparator.first &&
            this.second == comparator.second &&
            this.third == comparator.third;
    }

    @Override
    public String toString()
    {
        return String.format(Locale.ENGLISH, "[ %1$s, %2$s, %3$s ]",
            first,
            second,
            third);
    }
}
