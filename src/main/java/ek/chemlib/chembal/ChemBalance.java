/*
 * Balances a chemical equation given as text: the constructor parses it, and solve builds one
 * integer row per element plus a row pinning the first coefficient to 1, eliminates it in place
 * through MatrixHandler, then scales the diagonal to whole-number coefficients. Terms are ordered
 * left side then right side, and the returned array follows that order. Failures return null and,
 * when a wrapper is given, set one of the three error codes in it.
 */
package ek.chemlib.chembal;

import com.ralvafen.droidtools.data.EKWrapper;
import com.ralvafen.droidtools.lang.EKMath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChemBalance
{
	public static final int ERROR_GENERIC = 10401;
	public static final int ERROR_NO_SOLUTION = 10402;
	public static final int ERROR_MANY_SOLUTIONS = 10403;
	private CbComponent.Equation mEqn = null;


	public ChemBalance(String equation)
	{
		CbEqnParser eqp = new CbEqnParser(equation);
		mEqn = eqp.parse();
	}


	/**
	 * With one term, that term's own element map is returned directly; otherwise counts from every
	 * compound of every term are summed per element, so an empty list yields an empty map.
	 */
	public static HashMap<String, Integer> getElementsFromTerms(List<CbComponent.Term> terms)
	{
		HashMap<String, Integer> elements;

		if (terms.size() == 1)
			elements = terms.get(0).getElements();
		else
		{
			elements = new HashMap<String, Integer>();
			for (CbComponent.Term t : terms)
			{
				for (CbComponent.Compound c : t.compounds)
				{
					HashMap<String, Integer> temp = c.getElements();
					// Merge maps
					for (Map.Entry<String, Integer> e : temp.entrySet())
					{
						int newVal = e.getValue();
						if (elements.containsKey(e.getKey()))
							newVal += elements.get(e.getKey());

						elements.put(e.getKey(), newVal);
					}
				}
			}
		}

		return elements;
	}


	public CbComponent.Equation getEquation()
	{ return mEqn; }


	public int[] solve(EKWrapper<Integer> error)
	{
		HashMap<String, Integer> elementsInFormula = mEqn.getElements();
		Set<String> elementKeySet = elementsInFormula.keySet();
		List<String> elementKeys = new ArrayList<String>(elementKeySet);
		List<CbComponent.Term> terms = new ArrayList<CbComponent.Term>(mEqn.leftTerms);
		terms.addAll(mEqn.rightTerms);
		int[] coefficients;
		int[][] matrix;

		if (!elementKeySet.contains("e"))
			elementKeys.add("e");

		try
		{
			// Solve the linear matrix.
			matrix = generateLinearSystem(elementKeys, terms);
			MatrixHandler.gaussJordanEliminate(matrix);
		}
		catch (Exception e)
		{
			// Something wrong during process.
			if (error != null)
				error.data = ERROR_GENERIC;
			return null;
		}

		// Check if solvable.
		int height = elementKeys.size();
		int width = terms.size();
		// Checking width first matters: the matrix has height + 1 rows, so with more terms than
		// that the diagonal lookup would run past the last row.
		if ((width > height + 1) || (matrix[width - 1][width - 1] == 0))
		{
			if (error != null)
				error.data = ERROR_MANY_SOLUTIONS;
			coefficients = null;
		}

		else
		{
			// Get magic number.
			int lcm = 1;
			// Builds the least common multiple of the diagonal entries, e.g. diagonals 2 and 3
			// give 1/1*2 = 2, then 2/gcd(2,3)*3 = 6.
			for (int i = 0; i < width; i++)
			{
				int div = EKMath.gcdAbs(lcm, matrix[i][i]);
				div = (div == 0) ? 0 : (lcm / div);
				lcm = div * matrix[i][i];
			}

			// Generate solution.
			coefficients = new int[width];
			boolean allZero = true;
			// After elimination each row reads d*x = b, so b is multiplied by lcm/d to get an
			// integer; with lcm 6, rows 2x = 1 and 3y = 2 give 3 and 4.
			for (int i = 0; i < width; i++)
			{
				int div = matrix[i][i];
				div = (div == 0) ? 0 : (lcm / div);
				coefficients[i] = div * matrix[i][width];

				allZero &= (coefficients[i] == 0);
			}

			if (allZero)
			{
				if (error != null)
					error.data = ERROR_NO_SOLUTION;

				coefficients = null;
			}
		}

		return coefficients;
	}


	private int[][] generateLinearSystem(
		List<String> elementKeys, List<CbComponent.Term> terms)
	{
		final int height = elementKeys.size();
		final int width = terms.size();
		int[][] matrix = new int[height + 1][width + 1];   // leftTerms, rightTerms.

		// Create the matrix.
		for (int i = 0; i < height + 1; i++)
		{
			for (int j = 0; j < width + 1; j++)
			{
				int value = 0;
				if (i == height)
				{
					if ((j == width) || (j == 0))   // Constant for each equation
					{
						// Extra last row fixes the first coefficient to 1.
						value = 1;
					}
				}

				else if (j < width)
				{
					// Get the number; we have a valid element and term.
					String element = elementKeys.get(i);
					CbComponent.Term term = terms.get(j);
					HashMap<String, Integer> elementList = term.getElements();
					if (elementList.containsKey(element))
						value = elementList.get(element);

					// Apply the sign.
					if (j >= mEqn.leftTerms.size())
						value = -value;
				}

				// Input value to the matrix.
				matrix[i][j] = value;
			}
		}

		return matrix;
	}
}
