/*
 * Runs the equation solver and parser directly, without views. solve() builds a ChemBalance from
 * the text, checks that the parsed equation prints back as the same text, and passes an EKWrapper
 * that receives a status code. It returns the coefficients in term order, left side first.
 * Balanced cases expect status 0; the others expect an error code and null coefficients. The
 * parser test appends " = e" to each compound so that it forms a whole equation.
 */
package ek.chemlib.chembal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ralvafen.droidtools.data.EKWrapper;

import org.junit.Test;

/** The solver and parser with equations as ReactionBalancerFragment builds and checks them. */
public class ChemBalanceTest {
	private static int[] solve(String equation, int status) {
		ChemBalance balance = new ChemBalance(equation);
		assertEquals(equation, balance.getEquation().toString());
		// Starts at 0, so a status the solver leaves unchanged reads as success; the equation text
		// is the assertion message.
		EKWrapper<Integer> error = new EKWrapper<Integer>(0);
		int[] coefficients = balance.solve(error);
		assertEquals(equation, status, (int) error.data);
		return coefficients;
	}

	@Test
	public void balances() {
		assertArrayEquals(new int[] {2, 1, 2}, solve("H2 + O2 = H2O", 0));
		assertArrayEquals(new int[] {2, 3, 2}, solve("Fe + Cl2 = FeCl3", 0));
		// Coefficients run left to right over both sides: 2 KMnO4 + 16 HCl = 2 KCl + 2 MnCl2 + 8
		// H2O + 5 Cl2.
		assertArrayEquals(new int[] {2, 16, 2, 2, 8, 5}, solve("KMnO4 + HCl = KCl + MnCl2 + H2O + Cl2", 0));
		// Charges and electrons
		assertArrayEquals(new int[] {1, 1, 1}, solve("Fe^3+ + e = Fe^2+", 0));
		// Charge is balanced like an element: -1 - 5 + 8 = +2 on the left, matching Mn^2+ on the
		// right.
		assertArrayEquals(new int[] {1, 5, 8, 1, 4}, solve("MnO4^- + e + H^+ = Mn^2+ + H2O", 0));
		assertArrayEquals(new int[] {3, 2, 8, 3, 2, 4}, solve("Cu + NO3^- + H^+ = Cu^2+ + NO + H2O", 0));
		// Groups, nested ones multiplied by every count around them
		assertArrayEquals(new int[] {3, 2, 1, 6}, solve("Ca(OH)2 + H3PO4 = Ca3(PO4)2 + H2O", 0));
		// Fe4(Fe(CN)6)3 holds 4 + 3 = 7 Fe and 3 × 6 = 18 C and 18 N, hence 7 Fe, 18 C and 9 N2.
		assertArrayEquals(new int[] {1, 7, 18, 9}, solve("Fe4(Fe(CN)6)3 = Fe + C + N2", 0));
		assertArrayEquals(new int[] {10, 122, 299, 162, 5, 122, 60, 60, 188},
				solve("K4Fe(CN)6 + KMnO4 + H2SO4 = KHSO4 + Fe2(SO4)3 + MnSO4 + HNO3 + CO2 + H2O", 0));
	}

	@Test
	public void noneOrManySolutions() {
		assertNull(solve("H2 = O2", ChemBalance.ERROR_NO_SOLUTION));
		// Charge alone makes this one unsolvable: +3 on the left against 0 on the right.
		assertNull(solve("Fe^3+ = Fe", ChemBalance.ERROR_NO_SOLUTION));
		assertNull(solve("H2 + O2 = H2O + H2O2", ChemBalance.ERROR_MANY_SOLUTIONS));
	}

	@Test
	public void parsesCompoundsAsTheDialogChecksThem() {
		// Lower-case symbols are capitalized on parse, "->" is read as "=", and "^2-" gives a
		// charge of -2.
		assertEquals("Co = e", new CbEqnParser("co = e").parse().toString());
		assertEquals("SO4^2- + Na^+ = e", new CbEqnParser("SO4^2- + Na^+ -> e").parse().toString());
		assertEquals(-2, new CbEqnParser("SO4^2- = e").parse().leftTerms.get(0).charge);
		// Each of these throws a RuntimeException: a bare number, unclosed or unopened brackets, a
		// charge without a sign, a sign without ^, a charge with no formula, and an unknown
		// character.
		for (String invalid : new String[] {"2", "(OH", "H2(OH", "H2O)", "Fe^3", "Na+", "^+", "~"}) {
			try {
				new CbEqnParser(invalid + " = e").parse();
				fail(invalid);
			} catch (RuntimeException expected) {
			}
		}
	}
}
