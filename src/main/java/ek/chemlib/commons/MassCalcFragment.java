/*
 * Runs the mass calculator screen. onCreateView inflates its layout, and onViewCreated turns on
 * the options menu and gives the formula box to a MassCalcListener, which parses the box and shows
 * the results as both its key listener and its text watcher. The menu's clear item empties the
 * box, and any other item goes to CalcFragment. onStart reports a screen view to the tracker each
 * time the fragment starts.
 */
package ek.chemlib.commons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvafen.droidtools.tracker.DroidTracker;

import ek.chem.R;

public class MassCalcFragment extends CalcFragment {

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.mass_calc_menu, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mass_calc_fragment, container, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		// Clearing goes through setText, so the listener's text watcher sees an empty formula; the
		// view can be gone at this point, hence the null check.
		case R.id.massCalcClearButton:
			View v = getView();
			if (v != null) {
				TextView tv = (TextView) v.findViewById(R.id.massCalcInputBox);
				tv.setText("");
			}

			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	public void onStart() {
		super.onStart();
		DroidTracker.trackScreen("Mass Calculator");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Without this, onCreateOptionsMenu is not called and the clear item never appears.
		setHasOptionsMenu(true);

		View massCalcBox = view.findViewById(R.id.massCalcInputBox);
		MassCalcListener listener = new MassCalcListener(getActivity(), view, massCalcBox);
		massCalcBox.setOnKeyListener(listener);
		((EditText) massCalcBox).addTextChangedListener(listener);
	}

}
