/*
 * Tests the mass calculator screen through its input box, output views and element list. open()
 * launches the app and keeps the calculator's root view in mScreen, which box(), text() and rows()
 * all read from. type() sets the box text and idles the looper so that the screen's update has
 * run. After a back navigation the calculator's view is built anew, so mScreen is reassigned
 * before box() is used again.
 */
package ek.chemlib.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.style.SubscriptSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvafen.droidtools.widget.EKPieBar;

import ek.chem.AppStart;
import ek.chem.ChemPalActivity;
import ek.chem.R;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mass calculator, opened from the drawer after the app's start, used by typing and tapping. */
@RunWith(RobolectricTestRunner.class)
public class MassCalcTest {
	private ChemPalActivity mActivity;
	private View mScreen;

	private void open() throws Exception {
		mActivity = AppStart.launch();
		// Root view of the calculator; it no longer belongs to the screen once another screen
		// replaces it.
		mScreen = AppStart.open(mActivity, 1);
	}

	private Fragment details() {
		return mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_details);
	}

	private EditText box() {
		return (EditText) mScreen.findViewById(R.id.massCalcInputBox);
	}

	private void type(String text) {
		box().setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		// All the texts under the view, with the trailing newline that AppStart.texts leaves
		// trimmed off.
		return AppStart.texts(mScreen.findViewById(id)).trim();
	}

	/** Each row's name, count and percent, one row a line. */
	private String rows() {
		ListView list = (ListView) mScreen.findViewById(R.id.elementslist);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.append(AppStart.texts(list.getAdapter().getView(i, null, list)).replace('\n', ' ').trim()).append('\n');
		return out.toString();
	}

	@Test
	public void typedFormulaShowsMassBarAndRows() throws Exception {
		open();
		// Before any input the screen shows no text at all.
		assertEquals("", AppStart.texts(mScreen));
		type("h2o");
		// Lower-case input is rewritten with capitalized symbols, and the digit gets one subscript
		// span.
		assertEquals("H2O", box().getText().toString());
		assertEquals(1, box().getText().getSpans(0, 3, SubscriptSpan.class).length);
		assertEquals("18.015 g/mol", text(R.id.massoutputfield));
		// Mass shares: 2 × 1.008 = 2.016 of 18.015 g/mol is 11.2%, and oxygen has the remaining
		// 88.8%.
		assertEquals("Hydrogen 2 11.2%\nOxygen 1 88.8%\n", rows());
		EKPieBar bar = (EKPieBar) mScreen.findViewById(R.id.percentsoutputbar);
		// The bar's parts map is private, so it is read by reflection; its keys are the symbols in
		// row order.
		Field field = EKPieBar.class.getDeclaredField("mParts");
		field.setAccessible(true);
		Map<?, ?> parts = (Map<?, ?>) field.get(bar);
		assertEquals("[H, O]", parts.keySet().toString());
		assertEquals(88.809, (Double) parts.get("O"), 0.001);
		// Each row's colour box has its element's colour in the bar.
		ListView list = (ListView) mScreen.findViewById(R.id.elementslist);
		View oxygenColor = list.getAdapter().getView(1, null, list).findViewById(R.id.masscalc_element_color);
		// The bar's colour gets full alpha OR-ed in before the comparison, because the row's
		// drawable colour is opaque.
		assertEquals(0xFF000000 | bar.getColorList().get(1), ((ColorDrawable) oxygenColor.getBackground()).getColor());
		assertEquals(View.GONE, mScreen.findViewById(R.id.masserror).getVisibility());
	}

	@Test
	public void formulaRules() throws Exception {
		open();
		// Other characters are dropped; brackets multiply; repeated symbols add up (O 4 + 5).
		type("CuSO4 ·(H2O)5!");
		// The middle dot, the space and the "!" are dropped from the box.
		assertEquals("CuSO4(H2O)5", box().getText().toString());
		assertEquals("249.68 g/mol", text(R.id.massoutputfield));
		assertTrue(rows(), rows().contains("Hydrogen 10 4.04%\nOxygen 9 57.7%\n"));
		// A full name becomes its symbol.
		type("sodium");
		assertEquals("22.990 g/mol", text(R.id.massoutputfield));
		assertEquals("Sodium 1 100%\n", rows());
		// Unknown symbols are listed, and the known part still counts.
		type("H2OXx");
		// The unknown Xx is reported while H2O still gives 18.015; a valid formula then empties
		// the error text.
		assertEquals("Unknown elements: Xx", text(R.id.masserror));
		assertEquals("18.015 g/mol", text(R.id.massoutputfield));
		type("H2O");
		assertEquals("", text(R.id.masserror));
	}

	@Test
	public void enterRecomputesAndClearHidesOutput() throws Exception {
		open();
		type("H2OXx");
		View output = mScreen.findViewById(R.id.massoutputboxes);
		// The output is hidden by hand, so that the check below shows Enter making it visible
		// again.
		output.setVisibility(View.GONE);
		// Enter is consumed and recomputes; Xx is again left out of the mass.
		assertTrue(box().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertEquals(View.VISIBLE, output.getVisibility());
		assertEquals("18.015 g/mol", text(R.id.massoutputfield));
		// The menu's clear action, through the toolbar's menu.
		Toolbar toolbar = (Toolbar) mActivity.findViewById(R.id.ek_actionbar_container);
		// The clear item is triggered through the toolbar's menu; it empties the box and every
		// output text.
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.massCalcClearButton, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", box().getText().toString());
		assertEquals("", AppStart.texts(mScreen));
		// Emptying the box by hand hides the output too.
		type("h2o");
		type("");
		assertEquals("", AppStart.texts(mScreen));
	}

	@Test
	public void rowTapOpensElementDataAndBackRefocusesTheBox() throws Exception {
		open();
		// The box has focus as soon as the screen opens.
		assertTrue(box().hasFocus());
		type("h2o");
		// Row 1 is oxygen; tapping it opens that element's data screen above the calculator.
		AppStart.tap((ListView) mScreen.findViewById(R.id.elementslist), 1);
		assertTrue(details() instanceof ElementDataFragment);
		assertEquals("O", ((TextView) details().getView().findViewById(R.id.elemdata_shortname)).getText().toString());
		assertEquals(2, mActivity.getSupportFragmentManager().getBackStackEntryCount());
		mActivity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Back builds the calculator's view anew, so the stored root is refreshed before box()
		// reads from it.
		mScreen = details().getView();
		assertTrue(details() instanceof MassCalcFragment);
		assertTrue(box().hasFocus());
	}
}
