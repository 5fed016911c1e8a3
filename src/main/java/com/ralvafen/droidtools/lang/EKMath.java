package com.ralvafen.droidtools.lang;

/**
 * A static class with small integer math helpers.
 */
public class EKMath
{
    /**
     * Returns the greatest common divisor of |a| and |b|, never negative. A zero argument gives
     * the absolute value of the other, so gcdAbs(0, 0) is 0 and gcdAbs(-6, 0) is 6; gcdAbs(-4, 6)
     * is 2. The one result an int cannot hold, 2^31 (both arguments Integer.MIN_VALUE, or one of
     * them with the other 0), comes back as Integer.MIN_VALUE.
     */
    public static int gcdAbs(int a, int b)
    {
        // Euclid on the signed values: Java's % keeps the dividend's sign, so the remainders
        // shrink in absolute value either way, and taking abs only at the end avoids the
        // overflow of Math.abs(Integer.MIN_VALUE) on the way.
        while(b != 0)
        {
            int r = a % b;
            a = b;
            b = r;
        }

        return Math.abs(a);
    }
}
