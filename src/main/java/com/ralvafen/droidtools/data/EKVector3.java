package com.ralvafen.droidtools.data;

import java.util.Arrays;
import java.util.Locale;

/**
 * A vector 3 class that represents a three dimension with integer axes.
 * This class does not intend to host operator overloading functionalities
 */
@SuppressWarnings("WeakerAccess")
public class EKVector3
{
    public int x;
    public int y;
    public int z;

    /**
     * Creates a EKVector3 with all zeros.
     */
    public EKVector3()
    {
        x = 0;
        y = 0;
        z = 0;
    }

    /**
     * Creates a new EKVector3 object with the given x, y, z coordinates.
     *
     * @param nx x coordinate for this vector
     * @param ny y coordinate for this vector
     * @param nz z coordinate for this vector
     */
    public EKVector3(int nx, int ny, int nz)
    {
        x = nx;
        y = ny;
        z = nz;
    }

    /**
     * Creates a new EKVector3 by copying all the x, y, z
     * members of the given EKVector3.
     *
     * @param copy EKVector3 to copy
     */
    public EKVector3(EKVector3 copy)
    {
        x = copy.x;
        y = copy.y;
        z = copy.z;
    }

    /**
     * Compares the given EKVector3 object to this vector.
     * If all the x, y, z members for the given and this vector
     * have exactly the same values, this method returns true;
     * false otherwise.
     *
     * @param other EKVector3 object to compare to this vector
     * @return true if all the x, y, z members of the given
     * EKVector3 object has the exact values as the x, y ,z components
     * of this vector; false otherwise.
     */
    @Override
    public boolean equals(Object other)
    {
        EKVector3 comparator = other instanceof EKVector3 ? (EKVector3) other : null;
        return comparator != null &&
            this.x == comparator.x &&
            this.y == comparator.y &&
            this.z == comparator.z;
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(new int[] { x, y, z });
    }

    @Override
    public String toString()
    {
        return String.format(Locale.ENGLISH, "[ %1$d, %2$d, %3$d ]",
            this.x, this.y, this.z);
    }

    /**
     * Converts this vector 3i to a 3f vector.<br>
     *
     * @return A new float vector with the values same as this integer vector.<br>
     */
    public EKVector3f toVector3f()
    {
        return new EKVector3f(x, y, z);
    }
}
