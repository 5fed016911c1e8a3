/*
 * Tests the element list with its filter and the element data screen it opens, under Robolectric.
 * openList() launches the app, opens the list from the drawer and returns its ListView. filter()
 * types into the filter box, idles until the adapter holds the expected count, and joins the rows'
 * symbols with spaces. tapFirst() taps row 0 and returns the data screen's view. The last test
 * skips the list and navigates straight to the data screen with chosen arguments, to check how a
 * bad, missing or electron symbol is handled.
 */
package ek.chemlib.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvafen.droidtools.widget.EKSidebar;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ek.chem.AppStart;
import ek.chem.ChemPalActivity;
import ek.chem.R;
import ek.chemlib.core.Element;

/** The element list with its filter, and the element data screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class ElementScreensTest {
	/**
	 * Set by openList() or launch(); the fragment manager and every view are read through it.
	 */
	private ChemPalActivity activity;

	private Fragment shown() {
		// Whatever fragment the details container holds; the tests check it by type.
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_details);
	}

	/** Starts the app and opens the element list from the drawer. */
	private ListView openList() throws Exception {
		activity = AppStart.launch();
		AppStart.open(activity, 3);
		assertTrue(shown() instanceof ElementListFragment);
		return (ListView) shown().getView().findViewById(android.R.id.list);
	}

	/** Types into the filter box, waits for the given row count and returns the rows' symbols. */
	private String filter(String text, final ListView list, final int count) throws Exception {
		((EditText) activity.findViewById(R.id.elemlistfilter)).setText(text);
		// Filtering completes on later looper turns, so the count is awaited; the wait's result is
		// not asserted, so a wrong count shows up in the returned symbols instead.
		AppStart.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == count;
			}
		});
		StringBuilder symbols = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			symbols.append(' ').append(((Element) list.getAdapter().getItem(i)).getSymbol());
		// Trims the leading space, so a filter with no rows gives "".
		return symbols.toString().trim();
	}

	/** Taps the first row and returns the data screen's view. */
	private View tapFirst(ListView list) {
		// The click goes through the list's shadow, then the looper runs so that the fragment
		// change takes effect.
		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown() instanceof ElementDataFragment);
		return shown().getView();
	}

	@Test
	public void listFilterTapDataWikipediaAndBack() throws Exception {
		ListView list = openList();
		// All 118 elements before filtering; each row's texts are index, symbol, name and molar
		// mass.
		assertEquals(118, list.getAdapter().getCount());
		assertEquals("1\nH\nHydrogen\n1.008 g/mol\n", AppStart.texts(list.getAdapter().getView(0, null, list)));
		// A full name matches its element.
		assertEquals("Fe", filter("iron", list, 1));

		View data = tapFirst(list);
		// The data screen is pushed above the list, giving two back-stack entries.
		assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals("Fe\nIron\n(Ferrum)\nAtomic number\n26\nMolar mass\n55.845 g/mol\nDensity\n7.874 g/cm\u00B3\n"
				+ "State\nSolid\nMelting point\n1538 \u00B0C\nBoiling point\n2862 \u00B0C\nDiscovered\nAncient\n"
				+ "Group, period\n8, 4\nElectron configuration\n[Ar] 3d6 4s2\nIonization energy\n7.902 eV\n"
				+ "Oxidation states\n+3, +2\nWikipedia\n", AppStart.texts(data));

		View wikipedia = data.findViewById(R.id.elemdata_wikipedia);
		wikipedia.performClick();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		// The Wikipedia link sends a view intent for the element's English name.
		assertEquals("http://en.wikipedia.org/wiki/Iron", sent.getDataString());

		// With the soft keyboard up, back hides it and goes back to the list.
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(wikipedia.requestFocus());
		keyboard.showSoftInput(wikipedia, 0);
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		assertTrue(shown() instanceof ElementListFragment);
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void filterByDigitsLettersMixedOtherAndEmpty() throws Exception {
		ListView list = openList();
		// Digits match anywhere in the atomic number: 8, 18, 28, 38, 48, 58, 68, 78, 80 to 89, 98,
		// 108 and 118, 21 elements in all.
		assertEquals("O Ar Ni Sr Cd Ce Er Pt Hg Tl Pb Bi Po At Rn Fr Ra Ac Cf Hs Og", filter("8", list, 21));
		// Letters give Fe and Fm; letters mixed with digits or other characters match nothing, and
		// an empty filter brings back all 118.
		assertEquals("Fe Fm", filter("fe", list, 2));
		assertEquals("", filter("f8", list, 0));
		assertEquals(118, filter("", list, 118).split(" ").length);
		assertEquals("", filter("fe;iron", list, 0));
	}

	@Test
	public void dataWithoutLatinNameOrKnownValues() throws Exception {
		ListView list = openList();
		// 118 matches only oganesson, whose data lacks most values.
		assertEquals("Og", filter("118", list, 1));
		View data = tapFirst(list);
		// With no Latin name that view is gone; unknown values read "Unknown", and the molar mass
		// is shown in brackets.
		assertEquals(View.GONE, data.findViewById(R.id.elemdata_latinname).getVisibility());
		assertEquals("Og\nOganesson\nAtomic number\n118\nMolar mass\n[294] g/mol\nDensity\nUnknown\n"
				+ "State\nSolid\nMelting point\nUnknown\nBoiling point\nUnknown\nDiscovered\n2002\n"
				+ "Group, period\n18, 7\nElectron configuration\n[Rn] 5f14 6d10 7s2 7p6\n"
				+ "Ionization energy\n0.0 eV\nOxidation states\nUnknown\nWikipedia\n", AppStart.texts(data));
	}

	@Test
	public void unknownOrMissingSymbolToastsAndPopsElectronHasNoIndex() throws Exception {
		// For an unknown symbol and for no symbol at all, the data screen shows one toast and
		// leaves the first screen showing with an empty back stack.
		activity = AppStart.launch();
		Fragment table = shown();
		Bundle unknown = new Bundle();
		unknown.putString(ElementDataFragment.KEY_ELEM_SHORT, "Xx");
		for (Bundle args : new Bundle[] { unknown, new Bundle() }) {
			// Toasts add up across rounds, so each round compares with the count taken before it.
			int toasts = ShadowToast.shownToastCount();
			// Goes straight to the data screen with the bundle, without passing through the list.
			EKSidebar.navigate(activity, R.id.fragment_details, ElementDataFragment.class, args, true);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals("Could not load the element's data", ShadowToast.getTextOfLatestToast());
			assertEquals(table, shown());
			assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		}
		// The electron, which the mass calculator also opens, has no index: "?".
		Bundle electron = new Bundle();
		electron.putString(ElementDataFragment.KEY_ELEM_SHORT, "e");
		EKSidebar.navigate(activity, R.id.fragment_details, ElementDataFragment.class, electron, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("?", ((TextView) shown().getView().findViewById(R.id.elemdata_index)).getText().toString());
	}
}
