package ek.chemlib.chembal;

import com.ralvafen.droidtools.lang.EKMath;

/**
 * Fraction-free Gauss-Jordan elimination on integer rows, done in place. Rows may be replaced by
 * new arrays, so earlier references to a row go stale.
 */
public class MatrixHandler
{
    /**
     * A matrix with no rows or no columns is left unchanged.
     */
    public static void gaussJordanEliminate(int[][] matrix)
    {
        // Implementation of the Gauss-Jordan Elimination algorithm.
        if ((matrix.length <= 0) || (matrix[0].length <= 0))
            return;

        final int height = matrix.length;
        final int width = matrix[0].length;

        // Simplify all rows first.
        for (int[] row : matrix)
            MatrixHandler.simplifyRow(row);

        // Try to eliminate first half of the matrix.
        int h = 0;
        for (int w = 0; w < width; w++)
        {
            // Find first non-zero entry in column.
            int markerY;
            for (markerY = h; markerY < height; markerY++)
            {
                if (matrix[markerY][w] != 0)
                    break;
            }

            // At least one entry was found; divide.
            if (markerY < height)
            {
                int ref = matrix[markerY][w];
                MatrixHandler.swapRows(matrix, h, markerY);
                // h is incremented before elimination, so h - 1 is the pivot row in the loop
                // below.
                h++;

                // For each remaining row.
                for (int h2 = h; h2 < height; h2++)
                {
                    // Common factor of pivot and entry to eliminate.
                    int gcd = EKMath.gcdAbs(ref, matrix[h2][w]);
                    int[] mod = new int[width];
                    System.arraycopy(matrix[h2], 0, mod, 0, width);

                    // Eliminate the whole row using the pivot row.
                    for (int w2 = 0; w2 < width; w2++)
                    {
                        // Both products are divided by gcd(pivot, entry), which clears column w
                        // with integers only. With pivot 4 and entry 6 (gcd 2), the row becomes
                        // row*2 - pivotRow*3. The divisions are exact because gcd divides both
                        // factors.
                        mod[w2] = ((matrix[h2][w2] * ref) / gcd) -
                            ((matrix[h - 1][w2] * matrix[h2][w]) / gcd);
                    }
                    matrix[h2] = mod;

                    // Simplify the current row.
                    MatrixHandler.simplifyRow(matrix[h2]);
                }
            }
        }

        // Try to eliminate second half of the matrix.
        for (int w = height - 1; w >= 0; w--)
        {
            // Find first non-zero entry in row.
            int arrX;
            // Back pass. Here w is a row index, walked bottom-up, and the first nonzero entry of
            // the row is its pivot.
            for (arrX = 0; arrX < width; arrX++)
            {
                if (matrix[w][arrX] != 0)
                    break;
            }

            // At least one entry was found; divide.
            if (arrX < width)
            {
                int ref = matrix[w][arrX];

                // For each remaining row.
                for (int h2 = w - 1; h2 >= 0; h2--)
                {
                    // Common factor of pivot and entry to eliminate.
                    int gcd = EKMath.gcdAbs(ref, matrix[h2][arrX]);
                    int[] mod = new int[matrix[h2].length];
                    System.arraycopy(matrix[h2], 0, mod, 0, matrix[h2].length);

                    // Eliminate the whole row.
                    for (int w2 = 0; w2 < width; w2++)
                    {
                        // Same cross-multiplication as the forward pass, clearing the pivot column
                        // in the rows above.
                        mod[w2] = ((matrix[h2][w2] * ref) / gcd) -
                            ((matrix[w][w2] * matrix[h2][arrX]) / gcd);
                    }
                    matrix[h2] = mod;

                    // Simplify the current row.
                    MatrixHandler.simplifyRow(matrix[h2]);
                }
            }
        }
    }


    /**
     * Folds gcdAbs over the row starting from 0. simplifyRow treats a 0 result as nothing to
     * divide by.
     */
    private static int getGcdOfRow(int[] row)
    {
        int gcd = 0;
        for (int i : row)
            gcd = EKMath.gcdAbs(i, gcd);

        return gcd;
    }


    /**
     * Only the row references are exchanged; no elements are copied.
     */
    private static void swapRows(int[][] matrix, int row1, int row2)
    {
        if (row1 != row2)
        {
            int[] temp = matrix[row1];
            matrix[row1] = matrix[row2];
            matrix[row2] = temp;
        }
    }


    /**
     * Divides the row by its gcd, signed so the first nonzero entry becomes positive: [-2, 4, -6]
     * becomes [1, -2, 3]. An all-zero row is left unchanged.
     */
    private static void simplifyRow(int[] row)
    {
        // Try to simplify row.
        boolean isPositive = true;
        for (int i : row)
        {
            if (i < 0)
            {
                isPositive = false;
                break;
            }
            else if (i > 0)
                break;
        }

        int gcd = MatrixHandler.getGcdOfRow(row) * (isPositive ? 1 : -1);
        if (gcd != 0)
        {
            for (int i = 0; i < row.length; i++)
                row[i] /= gcd;
        }
    }
}
