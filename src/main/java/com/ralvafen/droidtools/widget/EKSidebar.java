/*
 * Keeps an ordered list of sidebar options and shows them in the drawer's ListView once initialize
 * attaches a SidebarAdapter. Tapping a row runs its Runnable. If the row has none, it replaces the
 * fragment in the target container through navigate, then the drawer closes. The constructor looks
 * up the target view and casts the activity to FragmentActivity. The activity's content must
 * therefore already hold the target id and, before initialize, the drawer list view.
 */
package com.ralvafen.droidtools.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvafen.droidtools.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages sidebars in EK activities
 *
 */
public class EKSidebar {

	/**
	 * mTarget is the container whose contents select replaces; the order of mOptions is the row
	 * order.
	 */
	private FragmentActivity mActivity;
	private ViewGroup mTarget;
	private DrawerLayout mDrawer;
	private List<Option> mOptions;

	/**
	 * The ordinals double as ListView view types, so each type recycles only rows of its own
	 * layout.
	 */
	private enum RowType {

		HEADER, ITEM;

	}

	/**
	 * Each option represents an entry in the sidebar list. This can be a
	 * simple menu item, which navigates to its fragment class or runs its
	 * click action; or a header row
	 *
	 */
	public class Option {

		/**
		 * When both are set, onClick wins and fragmentClass is ignored.
		 */
		public Class<? extends Fragment> fragmentClass = null;
		public Runnable onClick = null;

		public int iconResource;
		public String text;
		public boolean isHeader;
		/**
		 * Used only for fragment navigation: true adds the replace transaction to the back stack.
		 */
		public boolean backStackable;

		/**
		 * Private, so options are created only through addItem, which also appends each one to the
		 * list.
		 */
		private Option() {
		}

		public int getListItemType() {
			return isHeader ? RowType.HEADER.ordinal() : RowType.ITEM.ordinal();
		}

	}

	private class SidebarAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			return mOptions.size();
		}

		@Override
		public Object getItem(int position) {
			return mOptions.get(position);
		}

		@Override
		public int getItemViewType(int position) {
			return ((Option) getItem(position)).getListItemType();
		}

		@Override
		public int getViewTypeCount() {
			return RowType.values().length;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Headers and items inflate different layouts. The cast of convertView relies on ListView
		 * passing only rows of the same view type.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			Option option = (Option) getItem(position);
			LinearLayout rowLayout;

			RowType itemType = RowType.values()[getItemViewType(position)];

			if (itemType == RowType.HEADER) {

				if (convertView == null)
					rowLayout = (LinearLayout) inflater.inflate(
							R.layout.ek_sidebar_header, null);
				else
					rowLayout = (LinearLayout) convertView;

				// The first row, if it is a header, hides its separator. Other headers with no
				// text hide the text view. A recycled header shows both again first.
				rowLayout.findViewById(R.id.ek_sidebar_item_separator).setVisibility(View.VISIBLE);
				rowLayout.findViewById(R.id.ek_sidebar_item_text).setVisibility(View.VISIBLE);
				if (position == 0)
					rowLayout.findViewById(R.id.ek_sidebar_item_separator)
							.setVisibility(View.INVISIBLE);
				else if (TextUtils.isEmpty(option.text))
					rowLayout.findViewById(R.id.ek_sidebar_item_text)
							.setVisibility(View.GONE);

			} else {
				if (convertView == null)
					rowLayout = (LinearLayout) inflater.inflate(
							R.layout.ek_sidebar_item, null);
				else
					rowLayout = (LinearLayout) convertView;

				ImageView iv = (ImageView) rowLayout
						.findViewById(R.id.ek_sidebar_item_img);
				iv.setImageResource(option.iconResource);
			}

			// Text is set or cleared on every row, so a recycled view never shows an earlier row's
			// title.
			if (!TextUtils.isEmpty(option.text)) {
				TextView tv = (TextView) rowLayout
						.findViewById(R.id.ek_sidebar_item_text);
				tv.setText(option.text);
			} else
				((TextView) rowLayout.findViewById(R.id.ek_sidebar_item_text)).setText(null);

			return rowLayout;
		}

		/**
		 * Rows with no action, such as bare headers, are disabled and receive no clicks.
		 */
		@Override
		public boolean isEnabled(int position) {
			Option option = (Option) getItem(position);
			return option.onClick != null || option.fragmentClass != null;
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {

			Option option = (Option) getItem(position);

			// A row with neither action returns before the drawer is closed.
			if (option.onClick != null)
				option.onClick.run();
			else if (option.fragmentClass != null)
				select(option.fragmentClass, option.backStackable);
			else
				return;

			mDrawer.closeDrawers();
		}

	}

	public EKSidebar(Activity activity, DrawerLayout drawer, int targetId) {
		this.mTarget = (ViewGroup) activity.findViewById(targetId);
		this.mOptions = new ArrayList<Option>();
		this.mDrawer = drawer;
		setActivity(activity);
	}

	/**
	 * Appends an empty option and returns it so the caller can fill in its fields.
	 */
	public Option addItem(boolean isHeader) {
		Option option = new Option();
		option.isHeader = isHeader;
		mOptions.add(option);
		return option;
	}

	/**
	 * A title id of 0 means no text. The option's text stays null, and a header below the first
	 * row then hides its text view.
	 */
	public Option addItem(boolean isHeader, int icon, int title) {
		return addItem(isHeader, icon,
				title == 0 ? null : mActivity.getResources().getString(title));
	}

	public Option addItem(boolean isHeader, int icon, String title) {
		Option option = addItem(isHeader);
		option.iconResource = icon;
		option.text = title;
		return option;
	}

	public Option addItem(boolean isHeader, int icon, int title,
			Class<? extends Fragment> frag) {
		return addItem(isHeader, icon, title, frag, false);
	}

	public Option addItem(boolean isHeader, int icon, int title,
			Class<? extends Fragment> frag, boolean addToBackStack) {
		Option option = addItem(isHeader, icon, title);
		option.fragmentClass = frag;
		option.backStackable = addToBackStack;
		return option;
	}

	public Option addItem(boolean isHeader, int icon, int title, Runnable onClick) {
		Option option = addItem(isHeader, icon, title);
		option.onClick = onClick;
		return option;
	}

	public Option addItem(boolean isHeader, int icon, String title,
			Runnable onClick) {
		Option option = addItem(isHeader, icon, title);
		option.onClick = onClick;
		return option;
	}

	public void initialize() {
		ListView itemList = (ListView) mActivity
				.findViewById(R.id.ek_drawer_listview);
		SidebarAdapter listManager = new SidebarAdapter();
		itemList.setAdapter(listManager);
		itemList.setOnItemClickListener(listManager);
	}

	public static Fragment navigate(FragmentActivity activity, View target,
			Class<? extends Fragment> fragmentClass, Bundle bundle,
			boolean addToBackStack) {
		return navigate(activity, target.getId(), fragmentClass, bundle,
				addToBackStack);
	}

	/**
	 * Instantiates the fragment by class name, so the class needs a public no-argument
	 * constructor. The replace runs when the transaction executes later, so the returned fragment
	 * may not be attached yet. commitAllowingStateLoss lets the commit happen after the activity
	 * has saved its state, but the change is then lost on restore.
	 */
	public static Fragment navigate(FragmentActivity activity,
			int resourceViewId, Class<? extends Fragment> fragmentClass,
			Bundle bundle, boolean addToBackStack) {
		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment fragment = Fragment.instantiate(activity,
				fragmentClass.getName());

		if (addToBackStack)
			ft.addToBackStack(null);

		if (bundle != null)
			fragment.setArguments(bundle);

		ft.replace(resourceViewId, fragment);
		ft.commitAllowingStateLoss();
		return fragment;
	}

	/**
	 * Defaults: no back stack entry and no arguments.
	 */
	public Fragment select(Class<? extends Fragment> fragmentClass) {
		return select(fragmentClass, false);
	}

	public Fragment select(Class<? extends Fragment> fragmentClass,
			boolean addToBackStack) {
		return select(fragmentClass, addToBackStack, null);
	}

	public Fragment select(Class<? extends Fragment> fragmentClass,
			boolean addToBackStack, Bundle bundle) {
		return navigate(mActivity, mTarget, fragmentClass, bundle,
				addToBackStack);
	}

	/**
	 * Throws ClassCastException unless the activity is a FragmentActivity.
	 */
	public void setActivity(Activity activity) {
		this.mActivity = (FragmentActivity) activity;
	}

}
