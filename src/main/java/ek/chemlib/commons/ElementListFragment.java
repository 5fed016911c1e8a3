/*
 * Lists every element from ElementHandler with a text box that filters the list as the user types,
 * and opens ElementDataFragment for a tapped row. Each text change goes to the adapter's filter,
 * and a click passes the row's displayed symbol as the KEY_ELEM_SHORT argument.
 */
package ek.chemlib.commons;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvafen.droidtools.tracker.DroidTracker;
import com.ralvafen.droidtools.widget.EKSidebar;

import ek.chem.R;
import ek.chemlib.core.ElementHandler;

public class ElementListFragment extends ListFragment
{
	private ListView mList = null;


	@Override
	public View onCreateView(
		LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.ek_element_list, container, false);
	}


	@Override
	public void onStart()
	{
		super.onStart();
		DroidTracker.trackScreen("Element List");
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Set up the list adapter
		ElementListAdapter adapter = new ElementListAdapter(getActivity(),
			ElementHandler.getList());
		setListAdapter(adapter);

		// Get UI components.
		mList = getListView();
		this.registerForContextMenu(mList);
		// The filter box is looked up through the activity, not this fragment's view, so it must
		// be findable from the activity when this runs.
		EditText filterBox = (EditText)getActivity().findViewById(R.id.elemlistfilter);

		// Set events.
		filterBox.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{ ((ElementListAdapter)mList.getAdapter()).getFilter().filter(s); }


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{  }


			@Override
			public void afterTextChanged(Editable s)
			{  }
		});
	}


	@Override
	public void onListItemClick(ListView listView, View view, int position, long id)
	{
		Bundle elemArgs = new Bundle();

		try
		{
			// The symbol is read from the row's text, not the adapter, so it matches what the user
			// sees; if reading fails the bundle stays empty and the data screen takes its
			// element-not-found path.
			String symbol = ((TextView)view.findViewById(R.id.elementSymbol)).getText().toString();
			elemArgs.putString(ElementDataFragment.KEY_ELEM_SHORT, symbol);
			DroidTracker.trackEvent("user_action", "list_selection_element", symbol, 0L);
		}
		catch (Exception e)
		{
			DroidTracker.trackException(null, e, false);
			e.printStackTrace();
		}

		// Navigation happens even after a failure, using whatever arguments were gathered.
		EKSidebar.navigate(this.getActivity(), R.id.fragment_details, ElementDataFragment.class,
			elemArgs, true);
	}
}
