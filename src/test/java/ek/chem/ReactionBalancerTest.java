/*
 * Drives the reaction balancer screen through its own views under Robolectric. Each test calls
 * open() first, then adds or edits compounds by tapping the left and right prompts or list rows,
 * and fills and confirms the compound dialog with ok(). It finally reads back the reaction text
 * and the list rows. tap() clicks either a button id or, when row is not negative, a list row; it
 * then idles the main looper and returns the newest dialog, so it needs mRoot from open(). rows()
 * lays the list out at a fixed size before reading it, so the list has child views to read.
 */
package ek.chem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvafen.droidtools.widget.EKPieBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The reaction balancer from the app's start: the drawer row, the compound dialog, the list. */
@RunWith(RobolectricTestRunner.class)
public class ReactionBalancerTest {
	/**
	 * Set by open(); the menu clears in the last test are clicked through it.
	 */
	private ChemPalActivity mActivity;
	/**
	 * Root view of the opened balancer screen; every lookup in tap(), list() and reaction() goes
	 * through it, so open() must run first.
	 */
	private View mRoot;

	private void open() throws Exception {
		mActivity = AppStart.launch();
		mRoot = AppStart.open(mActivity, 2);
	}

	/**
	 * Runs pending main-looper work, so that dialog shows and dismissals and list updates posted
	 * by a click have happened before anything is checked.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a button or a list row, and returns the dialog that opens. */
	private AlertDialog tap(int id, int row) {
		// A negative row means id names a button; otherwise id is ignored and that list row is
		// clicked, as tap(0, 1) does.
		if (row < 0) {
			mRoot.findViewById(id).performClick();
		} else {
			ListView list = list();
			// Header rows are not enabled and would open nothing, so this fails here rather than
			// returning an older dialog.
			assertTrue(list.getAdapter().isEnabled(row));
			// The row's view is built fresh from the adapter, and its position also serves as its
			// id.
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		}
		idle();
		// The newest dialog Robolectric has seen, which is the one this tap opened as long as the
		// tap opens one.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static EditText field(AlertDialog d) {
		return (EditText) d.findViewById(R.id.compoundInputField);
	}

	/**
	 * Fills the compound field and presses the positive button; a rejected text leaves the dialog
	 * open, as compoundDialog checks.
	 */
	private static void ok(AlertDialog d, String text) {
		field(d).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private ListView list() {
		return (ListView) mRoot.findViewById(R.id.rxn_elementslist);
	}

	private String rows() {
		ListView list = list();
		// An exact 600 by 2000 pixel size, so that every row in these tests gets a child view.
		list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 600, 2000);
		// Each row's text is followed by a '|', e.g. "Reactants|H2|Products|H2O|".
		return AppStart.texts(list).replace('\n', '|');
	}

	private String reaction() {
		return ((TextView) mRoot.findViewById(R.id.rxn_text)).getText().toString();
	}

	@Test
	public void balancesWhatIsAdded() throws Exception {
		open();
		ok(tap(R.id.rxn_left_prompt, -1), "H2");
		ok(tap(R.id.rxn_left_prompt, -1), "O2");
		ok(tap(R.id.rxn_right_prompt, -1), "H2O");
		assertEquals("2H2 + O2 = 2H2O", reaction());
	}

	@Test
	public void compoundDialog() throws Exception {
		open();
		final AlertDialog d = tap(R.id.rxn_left_prompt, -1);
		assertEquals("Add reactant", shadowOf(d).getTitle().toString());
		final ListView suggestions = (ListView) d.findViewById(R.id.elementSuggestionList);
		// 119 suggestions, with the electron's symbol "e" on row 0 ahead of hydrogen on row 1.
		assertEquals(119, suggestions.getAdapter().getCount());
		// The symbol is the second line of a suggestion row's texts.
		assertEquals("e", AppStart.texts(suggestions.getAdapter().getView(0, null, suggestions)).split("\n")[1]);
		assertEquals("H", AppStart.texts(suggestions.getAdapter().getView(1, null, suggestions)).split("\n")[1]);
		field(d).setText("chlor");
		// Filtering finishes on later looper turns, so the test idles until "chlor" leaves a
		// single row; picking it puts the symbol, not the name, into the field.
		assertTrue(AppStart.idleUntil(() -> suggestions.getAdapter().getCount() == 1));
		suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
		assertEquals("Cl", field(d).getText().toString());

		// An empty entry leaves the dialog open.
		ok(d, "");
		assertTrue(d.isShowing());
		// A bare number and an unknown symbol each raise an error dialog over the compound dialog,
		// which is still open after the error is dismissed.
		for (String bad : new String[] {"2", "Xq2"}) {
			ok(d, bad);
			AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
			// The texts of the error's whole window: the message, the example in two forms and the
			// OK button.
			assertEquals("Invalid compound: " + bad + "\nExample: C3H5(OH)3^2+\nC3H5(OH)32+\nOK\n",
					AppStart.texts(error.getWindow().getDecorView()));
			error.dismiss();
			assertTrue(d.isShowing());
		}

		// Enter (its down and its up) adds the compound once, as Done does.
		field(d).setText("Fe");
		field(d).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field(d).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
		assertFalse(d.isShowing());
		AlertDialog product = tap(R.id.rxn_right_prompt, -1);
		assertEquals("Add product", shadowOf(product).getTitle().toString());
		field(product).setText("FeCl3");
		// The keyboard's Done action also adds the compound and closes the dialog.
		field(product).onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertFalse(product.isShowing());
		AlertDialog cancelled = tap(R.id.rxn_left_prompt, -1);
		field(cancelled).setText("Cl2");
		// Cancel closes the dialog without adding Cl2, as the rows below show.
		cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(cancelled.isShowing());
		assertEquals("Reactants|Fe|Products|FeCl3|", rows());
		// Chlorine appears only on the right, so its coefficient would have to be zero and no
		// balance exists.
		assertEquals("This reaction cannot be balanced", reaction());
	}

	@Test
	public void listRowsFollowEditsDeletesAndClears() throws Exception {
		open();
		// Each side shows a header and a placeholder row; the headers at rows 0 and 2 are
		// disabled, while a placeholder can be tapped to add.
		assertEquals("Reactants|None yet: tap to add|Products|None yet: tap to add|", rows());
		assertFalse(list().getAdapter().isEnabled(0));
		assertFalse(list().getAdapter().isEnabled(2));
		// Row 1 is the reactants' placeholder; after H2 is added the products' placeholder moves
		// down to row 3.
		ok(tap(0, 1), "H2");
		ok(tap(0, 3), "H2O");
		ok(tap(R.id.rxn_left_prompt, -1), "O2");
		ok(tap(R.id.rxn_right_prompt, -1), "H2O2");
		// Two products made only of H and O leave a family of coefficient sets, so the text
		// reports more than one solution.
		assertEquals("This reaction has more than one balanced solution", reaction());
		assertEquals("Reactants|H2|O2|Products|H2O|H2O2|", rows());
		// Row 3 is now the Products header, so it is disabled.
		assertFalse(list().getAdapter().isEnabled(3));
		int[] palette = EKPieBar.DEFAULT_COLOR_PALETTE;
		// Compounds take palette colours in order across both sides: row < 3 ? row - 1 : row - 2
		// maps list rows 1, 2, 4 and 5 to palette indices 0, 1, 2 and 3, skipping the header at
		// row 3.
		for (int row : new int[] {1, 2, 4, 5}) {
			View color = list().getChildAt(row).findViewById(R.id.rxnbal_element_color);
			assertEquals(palette[row < 3 ? row - 1 : row - 2], ((ColorDrawable) color.getBackground()).getColor());
		}

		// Row 5 is H2O2; a compound row opens its dialog prefilled, and the neutral button deletes
		// it, leaving the solvable 2H2 + O2 = 2H2O.
		AlertDialog edit = tap(0, 5);
		assertEquals("H2O2", field(edit).getText().toString());
		edit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals("2H2 + O2 = 2H2O", reaction());
		// Editing rows 2 and 4 replaces O2 with Cl2 and H2O with HCl in place.
		ok(tap(0, 2), "Cl2");
		ok(tap(0, 4), "HCl");
		assertEquals("Reactants|H2|Cl2|Products|HCl|", rows());
		assertEquals("H2 + Cl2 = 2HCl", reaction());

		// The clears are menu items of the activity; clearing the right side brings its
		// placeholder back, and the reaction text asks for both sides.
		shadowOf(mActivity).clickMenuItem(R.id.reactionBalanceClearRight);
		idle();
		assertEquals("Reactants|H2|Cl2|Products|None yet: tap to add|", rows());
		assertEquals("Add at least one reactant and one product", reaction());
		ok(tap(0, 4), "HCl");
		shadowOf(mActivity).clickMenuItem(R.id.reactionBalanceClearLeft);
		idle();
		assertEquals("Reactants|None yet: tap to add|Products|HCl|", rows());
		// After the left side is cleared, HCl sits on row 3; cancelling its edit changes nothing
		// before everything is cleared.
		AlertDialog edit2 = tap(0, 3);
		assertEquals("HCl", field(edit2).getText().toString());
		edit2.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(mActivity).clickMenuItem(R.id.reactionBalanceClearAll);
		idle();
		assertEquals("Reactants|None yet: tap to add|Products|None yet: tap to add|", rows());
	}
}
