/*
 * Loads the element asset through ElementHandler.initialize and idles the looper until the
 * callback's onPostExecute sets the done flag. It then checks that 118 elements load, each in a
 * distinct group and period, that the electron is kept apart from them, and that nothing was
 * logged under the ChemPal tag. Finally, Chemistry lookups by symbol must return the loaded
 * values.
 */
package ek.chemlib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import ek.chem.AppStart;

@RunWith(RobolectricTestRunner.class)
public class ElementHandlerTest {
	@Test
	public void loadsEveryElementOfTheAsset() throws Exception {
		// A one-element array lets the anonymous callback set a flag that the test then reads.
		final boolean[] done = { false };
		ElementHandler.initialize(RuntimeEnvironment.getApplication(), new ElementHandler.ElementLoadCallback() {
			public void onPreExecute() {}
			public void onPostExecute() { done[0] = true; }
			public void onProgressUpdate(int progress) {}
		});
		// Loading completes through looper work, so the looper is idled until the flag is set.
		assertTrue(AppStart.idleUntil(() -> done[0]));

		assertEquals(118, ElementHandler.getList().size());
		assertEquals("e", ElementHandler.electron().getSymbol());
		Set<String> cells = new HashSet<>();
		for (Element e : ElementHandler.getList())
			cells.add(e.getGroup() + "," + e.getPeriod());
		// All pairs are distinct, so no two elements share a table cell.
		assertEquals(118, cells.size());
		assertFalse(ShadowLog.getLogsForTag("ChemPal").iterator().hasNext());

		assertEquals("1.008", Chemistry.getElementFromShort("H").getWeight().toPlainString());
		Element iron = Chemistry.getElementFromShort("Fe");
		assertEquals(8, iron.getGroup());
		assertEquals(4, iron.getPeriod());
		assertEquals(Element.STATE_LIQUID, Chemistry.getElementFromShort("Hg").getState());
		Element promethium = Chemistry.getElementFromShort("Pm");
		// Promethium has no exact weight, so its weight string is the bracketed 145.
		assertFalse(promethium.getHasWeight());
		assertEquals("[145]", promethium.getWeightAsStr());
	}
}
