package com.ralvafen.droidtools.data;

/**
 * A tiny wrapper to enable use of a data in asynchronous executions,
 * e.g. anonymous inner classes in Java
 */
@SuppressWarnings("WeakerAccess")
public class EKWrapper<A>
{
    public A data;

    public EKWrapper()
    {
        data = null;
    }

    public EKWrapper(A data)
    {
        this.data = data;
    }
}
