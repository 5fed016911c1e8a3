/*
 * Hosts the periodic table layout and keeps it in step with the lifecycle. onPause passes the
 * table container to ViewOwner.hidePeriodic before pausing. onResume passes it to
 * ViewOwner.showPeriodic, then has the PeriodicTableImage recompute its on-screen rectangle and
 * redraw. PeriodicTableImage fills the info panel when an element is selected, and tapping the
 * panel opens ElementDataFragment for the symbol it shows.
 */
package ek.chemlib.commons;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvafen.droidtools.widget.EKSidebar;

import ek.chem.R;

public class PeriodicTableFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.periodic_table, container, false);
	}

	@Override
	public void onPause() {
		View v = getView();
		if (v != null) {
			LinearLayout tableContainer = (LinearLayout) getView().findViewById(R.id.pTableContainer);
			if (tableContainer != null)
				ViewOwner.hidePeriodic(tableContainer);
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		View v = getView();
		if (v != null) {
			LinearLayout tableContainer = (LinearLayout) getView().findViewById(R.id.pTableContainer);
			if (tableContainer != null)
				ViewOwner.showPeriodic(tableContainer);

			View viewer = getView().findViewById(R.id.pTableSurface);
			// onDraw offsets its drawing by the view's global rectangle in one mode, and the view
			// may sit elsewhere on screen after a pause, so the rectangle is refreshed before
			// invalidating.
			if (viewer != null && viewer instanceof PeriodicTableImage) {
				((PeriodicTableImage) viewer).updateGlobalRect();
				viewer.invalidate();
			}
		}
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ImageView stateImg = (ImageView) view.findViewById(R.id.pt_info_icon);
		stateImg.setImageResource(R.drawable.state_solid);
		// Stays hidden until a selection gives PeriodicTableImage a state icon to show.
		stateImg.setVisibility(View.GONE);

		View link = view.findViewById(R.id.pTableDataView);
		link.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String symbol = ((TextView) view.findViewById(R.id.pt_info_short)).getText().toString();

				// Empty text means no element has been shown yet, so nothing is opened.
				if (!"".equals(symbol)) {
					Bundle args = new Bundle();
					args.putString(ElementDataFragment.KEY_ELEM_SHORT, symbol);
					EKSidebar.navigate(getActivity(), R.id.fragment_details, ElementDataFragment.class, args, true);
				}
			}
		});
	}

}
