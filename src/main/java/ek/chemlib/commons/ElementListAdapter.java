/*
 * Adapts a list of elements for a ListView and filters it by typed text. The full list stays in
 * mItems and the currently shown subset in mListedItems; both start as the same list, and
 * ElementFilter replaces only the shown subset and then notifies the view. Count, item and row
 * lookups all go through the shown subset.
 */
package ek.chemlib.commons;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralvafen.droidtools.tracker.DroidTracker;
import com.ralvafen.droidtools.util.EKStringUtils;

import ek.chem.R;
import ek.chemlib.core.Element;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ElementListAdapter extends BaseAdapter implements Filterable
{
	private Context mContext;
	private ElementFilter mFilter;
	private List<Element> mItems;
	private List<Element> mListedItems;


	public ElementListAdapter(Context context, List<Element> items)
	{
		super();
		mContext = context;
		mItems = items;
		mListedItems = items;
	}


	@Override
	public int getCount()
	{ return mListedItems.size(); }


	@Override
	public Filter getFilter()
	{
		if (mFilter == null)
			mFilter = new ElementFilter();

		return mFilter;
	}


	/**
	 * Out-of-range positions give null rather than throwing; getView reports that case instead of
	 * crashing.
	 */
	@Override
	public Object getItem(int position)
	{ return ((position >= 0) && (position < getCount())) ? mListedItems.get(position) : null; }


	@Override
	public long getItemId(int position)
	{ return position; }


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Reuses the recycled row when one is passed, so the fields below overwrite old content.
		if (convertView == null)
			convertView = View.inflate(mContext, R.layout.ek_element_list_item, null);

		TextView index = (TextView)convertView.findViewById(R.id.elem_index);
		TextView sym = (TextView)convertView.findViewById(R.id.elementSymbol);
		TextView longName = (TextView)convertView.findViewById(R.id.elem_long);
		TextView molarMass = (TextView)convertView.findViewById(R.id.elem_mass);

		Element element = (Element)getItem(position);
		// With a null item the row is returned without rebinding, so a recycled view keeps the
		// previous element's text.
		if (element == null)
		{
			DroidTracker.trackSilentException(
				MessageFormat.format("Item at position {0} is null", position),
				new NullPointerException("'item', position {0}, is null"));
		}

		else
		{
			// An index of 0 or below shows as the letter e instead of a number.
			index.setText(element.getIndex() <= 0 ? "e" : String.valueOf(element.getIndex()));
			sym.setText(element.getSymbol());
			longName.setText(element.getName());
			molarMass.setText(mContext.getResources().getString(R.string.gmol, element.getWeightAsStr()));
		}

		return convertView;
	}


	/********************************************************************************/

	private class ElementFilter extends Filter
	{

		/**
		 * Android runs this off the UI thread; a null or empty constraint restores the full list.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults results = new FilterResults();
			List<Element> newValues;

			if ((constraint == null) || (constraint.length() == 0))
			{
				results.values = mItems;
				results.count = mItems.size();
				return results;
			}

			else
			{
				// Convert constraint.
				String criterion = constraint.toString();

				// Parse whether number or letter.
				boolean number = false;
				boolean letter = false;
				boolean bad = false;
				// Classifies the text as all digits, all letters, or bad; a digit mixed with a
				// letter, or any other character such as a space, makes it bad and yields an empty
				// list.
				for (int i = 0; i < criterion.length(); i++)
				{
					char ch = criterion.charAt(i);
					if (Character.isDigit(ch))
						number = true;
					else if (Character.isLetter(ch))
						letter = true;
					else
					{
						bad = true;
						break;
					}

					if (number && letter)
					{
						bad = true;
						break;
					}
				}

				// Check if invalid.
				if (bad)
					newValues = new ArrayList<Element>();   // Make empty list.

				else
				{
					newValues = new ArrayList<Element>();

					if (number)
					{
						// Filter index.
						for (Element c : mItems)
						{
							// Digits match as a substring of the index, so "1" matches 1, 10, 11
							// and so on.
							if (EKStringUtils.containsIgnoreCase(String.valueOf(c.getIndex()), criterion))
								newValues.add(c);
						}
					}
					else if (letter)
					{
						for (Element c : mItems)
						{
							// Letters match symbol and name joined by ";" ignoring case, so "fe"
							// finds symbol Fe; no letters-only text contains ";", so a match
							// cannot span the joint.
							if (EKStringUtils.containsIgnoreCase(c.getSymbol() + ";" + c.getName(), criterion))
								newValues.add(c);
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}


		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// Runs on the UI thread, swapping the shown list and redrawing.
			mListedItems = (ArrayList<Element>)results.values;
			notifyDataSetChanged();
		}
	}
}
