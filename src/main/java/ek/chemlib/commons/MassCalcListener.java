/*
 * Turns the text in a formula box into a molar mass and a per-element breakdown. As a TextWatcher
 * it filters each edit down to letters, digits and parentheses, rewrites the box through
 * Chemistry.formatFormula, puts the cursor back where beforeTextChanged left it, and calls
 * outputMassData. Enter or D-pad center reruns outputMassData on the raw text. outputMassData
 * refills mElementsList, which ElementListAdapter shows in the list view, and sets the pie bar,
 * the error line and the mass field. Tapping a row opens that element's detail fragment.
 */
package ek.chemlib.commons;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvafen.droidtools.tracker.DroidTracker;
import com.ralvafen.droidtools.widget.EKPieBar;
import com.ralvafen.droidtools.widget.EKSidebar;

import ek.chem.R;
import ek.chemlib.core.Chemistry;
import ek.chemlib.core.Element;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MassCalcListener implements View.OnKeyListener, TextWatcher {

	private class ElementListItem {
		public int color;
		public int count;
		public String name;
		public double percent;
	}

	private class ElementListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mElementsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mElementsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;

			if (vi == null) {
				LayoutInflater inflater = (LayoutInflater) mContainer.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.ek_mass_calc_elem, parent, false);
			}

			View colorBox = vi.findViewById(R.id.masscalc_element_color);
			TextView nameText = (TextView) vi.findViewById(R.id.masscalc_element_name);
			TextView countText = (TextView) vi.findViewById(R.id.masscalc_element_count);
			TextView percentText = (TextView) vi.findViewById(R.id.masscalc_element_percent);

			ElementListItem listItem = (ElementListItem) getItem(position);

			// Counts keep 4 significant digits in engineering form, so 12345 becomes "12.35E+3".
			// Percents above 1 keep 3 significant digits (11.19 gives "11.2%"), and smaller ones
			// show two decimals (0.567 gives "0.57%").
			String count = new BigDecimal(listItem.count).round(new MathContext(4)).toEngineeringString(),
					percent = ((listItem.percent > 1) ? new BigDecimal(listItem.percent).round(new MathContext(3))
							.toEngineeringString() : String.format(Locale.ENGLISH, "%1$.02f", listItem.percent)) + '%';

			// Sets the alpha byte to FF, so the swatch is opaque whatever alpha the stored color
			// has.
			colorBox.setBackgroundColor(0xFF000000 | listItem.color);
			nameText.setText(listItem.name);
			countText.setText(count);
			percentText.setText(percent);

			return vi;
		}

		/**
		 * Called after outputMassData rebuilds mElementsList, so the list view redraws from the
		 * new rows.
		 */
		public void update() {
			notifyDataSetChanged();
		}
	}

	private View mContainer = null;
	/**
	 * Rows of the current breakdown, cleared and refilled by outputMassData and read directly by
	 * the adapter.
	 */
	private List<ElementListItem> mElementsList = new ArrayList<ElementListItem>();
	private ElementListAdapter mElementsListAdapter = new ElementListAdapter();

	private EditText mFormulaBox = null;
	/**
	 * The last filtered or analyzed formula. afterTextChanged returns early when the new filtered
	 * text equals it, which is what ends the nested call caused by its own setText.
	 */
	private String mLastFormula = "";
	/**
	 * Cursor position after the latest edit, written in beforeTextChanged and read in
	 * afterTextChanged.
	 */
	private int mSelectionMark = 0;

	public MassCalcListener(final Activity activity, View container, View formulaBox) {
		mContainer = container;
		mFormulaBox = (EditText) formulaBox;

		ListView lv = (ListView) mContainer.findViewById(R.id.elementslist);
		lv.setAdapter(mElementsListAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows hold the element's full name, so the element is looked up by name and its
				// symbol is passed as the navigation argument.
				ElementListItem item = (ElementListItem) mElementsListAdapter.getItem(position);

				try {
					Element elem = Chemistry.getElementFromLong(item.name);
					Bundle elemArgs = new Bundle();
					elemArgs.putString(ElementDataFragment.KEY_ELEM_SHORT, elem.getSymbol());

					DroidTracker.trackEvent("user_action", "masscalc_selection_element", elem.getSymbol(), 0L);

					EKSidebar.navigate((FragmentActivity) activity, R.id.fragment_details,
							ElementDataFragment.class, elemArgs, true);
				} catch (Exception e) {
					// A name that does not resolve throws; the tap is then only reported to the
					// tracker, and no navigation happens.
					DroidTracker.trackSilentException("Element tap for \"" + item.name
							+ "\" (element doesn't exist?)", e);
				}
			}
		});
	}

	@Override
	public void afterTextChanged(Editable s) {
		StringBuilder newInputBuilder = new StringBuilder();
		// Spaces and punctuation are dropped, so "H2 O" becomes "H2O".
		for (char c : s.toString().toCharArray()) {
			if (Character.isLetterOrDigit(c) || c == '(' || c == ')')
				newInputBuilder.append(c);
		}
		String newInput = newInputBuilder.toString();

		// The setText below fires this watcher again. When that nested call's filtered text
		// matches the stored formula, it returns here instead of rewriting the box once more.
		if (newInput.equals(mLastFormula))
			return;
		else
			mLastFormula = newInput;

		int selStart = mSelectionMark;

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		Chemistry.formatFormula(newInput, ssb);
		mFormulaBox.setText(ssb);
		// Filtering can leave the text shorter than the mark, so the position is clamped to
		// 0..length; a mark of 5 in a 4-character box puts the cursor at 4.
		mFormulaBox.setSelection(Math.max(Math.min(selStart, mFormulaBox.length()), 0));

		outputMassData(newInput);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// start + after is where the cursor lands after the edit: typing one character at index 3
		// gives 4.
		mSelectionMark = start + after;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;

		// Only key-down events on the formula box count, so each press of Enter runs one analysis,
		// not one for down and one for up.
		if (v.getId() == mFormulaBox.getId() && event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// Uses the unfiltered box text; outputMassData does its own name lookup and
				// capitalization.
				String inputText = mFormulaBox.getText().toString();

				outputMassData(inputText);

				handled = true;
				mFormulaBox.requestFocus();
				break;
			}

		}

		return handled;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	private void clearMassData() {
		// setText here also fires afterTextChanged with an empty formula.
		mFormulaBox.setText("");
		hideMassData();
	}

	private void hideMassData() {
		mContainer.findViewById(R.id.massoutputboxes).setVisibility(View.GONE);
	}

	private void outputMassData(String input) {
		TextView masserror = (TextView) mContainer.findViewById(R.id.masserror);
		Resources r = mContainer.getContext().getResources();

		if (input.length() > 0) {
			// A full element name is swapped for its symbol. If the lookup throws, the input
			// becomes the empty string, and that is what gets analyzed.
			if (Chemistry.isElementFromLong(input)) {
				try {
					Element elem = Chemistry.getElementFromLong(input);
					input = elem.getSymbol();
				} catch (Exception e) {
					input = "";
				}
			} else {
				// Capitalize the first letter and every letter that follows a digit
				StringBuilder sb = new StringBuilder();

				char c, lastChar;
				// Only the first letter and letters right after a digit change, so "h2o" gives
				// "H2O" and "co2" gives "Co2".
				for (int i = 0; i < input.length(); i++) {
					c = input.charAt(i);

					if (i == 0)
						sb.append(Character.toUpperCase(c));
					else {
						lastChar = input.charAt(i - 1);
						if (Character.isDigit(lastChar) && Character.isLetter(c))
							sb.append(Character.toUpperCase(c));
						else
							sb.append(c);
					}
				}
				input = sb.toString();
			}

			Chemistry.FormulaData data = Chemistry.analyzeFormula(input);

			EKPieBar percentsBar = (EKPieBar) mContainer.findViewById(R.id.percentsoutputbar);
			// Before Froyo the bar is hidden, but its color list is still read below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				percentsBar.setPercentages(data.weightPercentages);
			} else {
				percentsBar.setVisibility(View.GONE);
			}

			List<Integer> colorList = percentsBar.getColorList();
			int i = 0;

			mElementsList.clear();
			for (Map.Entry<String, Double> entry : data.weightPercentages.entrySet()) {
				Element elem = Chemistry.getElementFromShort(entry.getKey());

				if (elem != null) {
					// Colors are taken from the bar's list in order and wrap around, so with 4
					// colors the fifth element reuses the first. i advances only for symbols that
					// resolve to an element, so skipped entries use no color.
					int color = colorList.get(i++ % colorList.size());

					ElementListItem listItem = new ElementListItem();
					listItem.color = color;
					listItem.name = elem.getName();
					// The count is stored under the same symbol key as the percentage.
					listItem.count = data.components.get(entry.getKey());
					listItem.percent = entry.getValue();

					mElementsList.add(listItem);
				}
			}
			mElementsListAdapter.update();

			// Unknown tokens are listed comma-separated in the error line, and the mass is still
			// shown.
			if (data.unknownComponents.size() <= 0) {
				masserror.setVisibility(View.GONE);
			} else {
				masserror.setVisibility(View.VISIBLE);
				masserror.setText(r.getString(R.string.unknownElementList,
						TextUtils.join(", ", data.unknownComponents)));
			}

			// Rounded to 5 significant digits, so 18.01528 shows as "18.015".
			String massAsString = data.mass.round(new MathContext(5)).toEngineeringString();
			((TextView) mContainer.findViewById(R.id.massoutputfield)).setText(Html.fromHtml(r.getString(
					R.string.gmol, massAsString)));

			// Updating GUI
			showMassData();
		} else {
			masserror.setVisibility(View.GONE);

			// From mass data to prompt
			clearMassData();
		}

		// Stores the capitalized or symbol form that was analyzed, not the raw text.
		mLastFormula = input;
	}

	private void showMassData() {
		mContainer.findViewById(R.id.massoutputboxes).setVisibility(View.VISIBLE);
	}
}
