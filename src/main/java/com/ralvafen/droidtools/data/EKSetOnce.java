package com.ralvafen.droidtools.data;

/**
 * This class holds a single data and allows to set it only once
 */
@SuppressWarnings("WeakerAccess")
public class EKSetOnce<T>
{
    private T mValue = null;
    private boolean mIsSet = false;

    public EKSetOnce()
    {
    }

    public EKSetOnce(T value)
    {
        this();
        setValue(value);
    }

    public T getValue()
    {
        return mValue;
    }

    public void setValue(T value)
    {
        if(!mIsSet)
        {
            mValue = value;
            mIsSet = true;
        }
    }
}
