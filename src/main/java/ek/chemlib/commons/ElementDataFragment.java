/*
 * Shows the stored properties of one element, found by the symbol passed in the arguments under
 * KEY_ELEM_SHORT. onViewCreated resolves the element through Chemistry; on success populate fills
 * each text field, turning missing or zero values into the localized unknown text, and wires a
 * button that opens the element's Wikipedia page. When the lookup fails it shows a toast, reports
 * the bundle contents and pops itself off the back stack. Back and home both run the same
 * keyboard-hiding step.
 */
package ek.chemlib.commons;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvafen.droidtools.app.EKCloseableFragment;
import com.ralvafen.droidtools.tracker.DroidTracker;
import com.ralvafen.droidtools.util.EKLayoutUtils;

import ek.chem.R;
import ek.chemlib.core.Chemistry;
import ek.chemlib.core.Element;

import java.text.MessageFormat;

public class ElementDataFragment extends Fragment implements EKCloseableFragment
{
	public static final String KEY_ELEM_SHORT = "ELEM_SHORT";


	/**
	 * Hides the keyboard for whichever view holds focus and always returns true; the root is
	 * checked because there may be no view yet or any more.
	 */
	@Override
	public boolean onBackButton()
	{
		// Hide soft keyboard when going back
		View root = this.getView();
		if (root != null)
		{
			View focus = root.findFocus();
			if (focus != null)
				EKLayoutUtils.hideKeyboard(focus);
		}

		return true;
	}


	@Override
	public View onCreateView(
		LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.setHasOptionsMenu(true);
		return inflater.inflate(R.layout.ek_element_data, container, false);
	}


	/**
	 * Home shares the back behaviour, including its return value.
	 */
	@Override
	public boolean onHomeButton()
	{ return onBackButton(); }


	@Override
	public void onStart()
	{
		super.onStart();
		DroidTracker.trackScreen("Element Data");
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		Bundle args = this.getArguments();
		// A missing key and a symbol Chemistry cannot resolve both leave elem null and take the
		// same error path.
		Element elem = args.containsKey(KEY_ELEM_SHORT) ?
			Chemistry.getElementFromShort(args.getString(KEY_ELEM_SHORT)) : null;

		if (elem == null)
		{
			// Data couldn't be loaded; display error message and close fragment
			Toast.makeText(view.getContext(), R.string.errorElementLoadData, Toast.LENGTH_LONG)
				.show();

			// Log all data received for debugging
			StringBuilder bundleData = new StringBuilder();
			// Records every argument as key=value; so the report shows exactly what was passed in.
			for (String s : args.keySet())
				bundleData.append(s).append('=').append(args.get(s)).append(';');
			DroidTracker.trackSilentException(
				MessageFormat.format(
					"Unable to load element for element data screen; bundle data is ''{0}''",
					bundleData.toString()),
				new NullPointerException());

			// The screen closes itself at once, since there is no element to show.
			getActivity().getSupportFragmentManager().popBackStack();
		}

		else
			populate(view, elem);
	}


	private void populate(View view, @NonNull final Element elem)
	{
		Resources resources = getResources();
		// Shared fallback text for density, state, melting and boiling points, electron
		// configuration and oxidation states; the index uses "?" instead, and ionization energy
		// has no fallback.
		String unknown = resources.getString(R.string.unknown);
		String str = elem.getSymbol();

		// Set element short name and long name.
		((TextView)view.findViewById(R.id.elemdata_shortname)).setText(str);
		str = elem.getName();
		((TextView)view.findViewById(R.id.elemdata_longname)).setText(str);

		// Set Latin name, hide if not necessary.
		TextView latinTextField = (TextView)view.findViewById(R.id.elemdata_latinname);
		String longName = str;
		str = elem.getName("la");
		// The Latin line is hidden when it matches the local name and otherwise shown in
		// parentheses, e.g. "(Ferrum)" under "Iron".
		if (longName.equals(str))
			latinTextField.setVisibility(View.GONE);
		else
		{
			str = "(" + str + ")";
			latinTextField.setVisibility(View.VISIBLE);
		}
		latinTextField.setText(str);

		// Set index.
		str = elem.getIndex() > 0 ? String.valueOf(elem.getIndex()) : "?";
		((TextView)view.findViewById(R.id.elemdata_index)).setText(str);

		// Set molar mass.
		str = resources.getString(R.string.gmol, elem.getWeightAsStr());
		((TextView)view.findViewById(R.id.elemdata_weight)).setText(str);

		// Set density.
		str = elem.getDensity() > 0.0 ? (elem.getDensity() + " g/cm\u00B3") : unknown;
		((TextView)view.findViewById(R.id.elemdata_density)).setText(str);

		// Set Aggregate State.
		// Any state other than solid, liquid or gas shows as unknown.
		switch (elem.getState())
		{
			case Element.STATE_SOLID:
				str = resources.getString(R.string.stateSolid);
				break;

			case Element.STATE_LIQUID:
				str = resources.getString(R.string.stateLiquid);
				break;

			case Element.STATE_GAS:
				str = resources.getString(R.string.stateGas);
				break;

			default:
				str = unknown;
				break;
		}
		((TextView)view.findViewById(R.id.elemdata_state)).setText(str);

		// Set Melting, Boiling points; 0 means unknown.
		str = elem.getMeltingPoint() != 0 ?
			(elem.getMeltingPoint() + " \u00B0C") : unknown;
		((TextView)view.findViewById(R.id.elemdata_melting)).setText(str);

		// The same zero-means-unknown rule as the melting point, so a true value of 0 °C also
		// shows as unknown.
		str = elem.getBoilingPoint() != 0 ?
			(elem.getBoilingPoint() + " \u00B0C") : unknown;
		((TextView)view.findViewById(R.id.elemdata_boiling)).setText(str);

		// Set year or ancient discovery.
		str = elem.getDiscoveryYear() != 0 ?
			resources.getString(R.string.year, elem.getDiscoveryYear()) :
			resources.getString(R.string.ancient);
		((TextView)view.findViewById(R.id.elemdata_discovery)).setText(str);

		// Set location.
		str = String.format("%d, %d", elem.getGroup(), elem.getPeriod());
		((TextView)view.findViewById(R.id.elemdata_location)).setText(str);

		// Electron configuration.
		str = elem.getElectronConfig();
		// Null and empty configuration strings both fall back to unknown.
		str =  TextUtils.isEmpty(str) ? unknown : str;
		((TextView)view.findViewById(R.id.elemdata_electrons)).setText(str);

		// Ionization energy.
		str = elem.getIonizationEnergy() + " eV";
		((TextView)view.findViewById(R.id.elemdata_ionization)).setText(str);

		// Set oxidation states.
		str = (elem.getOxidationStates().length > 0) ?
			elem.getOxidationStatesAsStr() :
			unknown;

		((TextView)view.findViewById(R.id.elemdata_oxidations)).setText(str);

		// Set the Wikipedia click listener.
		view.findViewById(R.id.elemdata_wikipedia).setOnClickListener(null);
		// Clearing and then setting leaves exactly one handler; elem is final so the click can
		// read its link later.
		view.findViewById(R.id.elemdata_wikipedia).setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Any failure to start the viewer, such as no app handling the link, is only
					// printed; the user sees nothing.
					try
					{
						startActivity(
							new Intent(
								Intent.ACTION_VIEW,
								Uri.parse(elem.getWikipediaLink())));
					}
					catch (Exception e)
					{ e.printStackTrace(); }
				}
			});
	}
}
