package com.ralvafen.droidtools.data;

import java.util.Arrays;
import java.util.Locale;

/**
 * A vector 3 class that represents a three dimension with float axes.
 * This class does not intend to host operator overloading functionalities
 */
@SuppressWarnings("WeakerAccess")
public class EKVector3f
{
    public float x;
    public float y;
    public float z;

    /**
     * Creates a EKVector3f with all zeros.
     */
    public EKVector3f()
    {
        x = 0.0f;
        y = 0.0f;
        z = 0.0f;
    }

    /**
     * Creates a new EKVector3f object with the given x, y, z coordinates.
     *
     * @param nx x coordinate for this vector
     * @param ny y coordinate for this vector
     * @param nz z coordinate for this vector
     */
    public EKVector3f(float nx, float ny, float nz)
    {
        x = nx;
        y = ny;
        z = nz;
    }

    /**
     * Creates a new EKVector3f by copying all the x, y, z
     * members of the given EKVector3f.
     *
     * @param copy EKVector3f to copy
     */
    public EKVector3f(EKVector3f copy)
    {
        x = copy.x;
        y = copy.y;
        z = copy.z;
    }

    /**
     * Compares the given EKVector3f object to this vector.
     * If all the x, y, z members for the given and this vector
     * have exactly the same values, this method returns true;
     * false otherwise.
     *
     * @param other EKVector3f object to compare to this vector
     * @return true if all the x, y, z members of the given
     * EKVector3f object has the exact values as the x, y ,z components
     * of this vector; false otherwise.
     */
    @Override
    public boolean equals(Object other)
    {
        EKVector3f comparator = other instanceof EKVector3f ? (EKVector3f) other : null;
        return comparator != null &&
                this.x == comparator.x &&
                this.y == comparator.y &&
                this.z == comparator.z;
    }

    @Override
    public int hashCode()
    {
        // + 0.0f turns -0.0 into 0.0, which == counts as equal
        return Arrays.hashCode(new float[] { x + 0.0f, y + 0.0f, z + 0.0f });
    }

    @Override
    public String toString()
    {
        return String.format(Locale.ENGLISH, "[ %1$f, %2$f, %3$f ]",
                this.x, this.y, this.z);
    }

    /**
     * Converts this vector 3f to 3i integer.<br>
     * The float data will be truncated toward zero and converted to int.
     *
     * @return A new int vector with the values same as this vector excluding the fraction part.<br>
     */
    public EKVector3 toVector3()
    {
        return new EKVector3((int) x, (int) y, (int) z);
    }
}
