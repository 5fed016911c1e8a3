package ek.chemlib;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.ralvafen.droidtools.app.EKCloseableFragment;
import com.ralvafen.droidtools.tracker.DroidTracker;
import com.ralvafen.droidtools.util.EKActivityUtils;
import com.ralvafen.droidtools.widget.EKSidebar;

import ek.chem.R;
import ek.chemlib.commons.CalcFragment;
import ek.chemlib.commons.ElementListFragment;
import ek.chemlib.commons.MassCalcFragment;
import ek.chemlib.commons.PeriodicTableFragment;
import ek.chemlib.commons.ReactionBalancerFragment;
import ek.chemlib.commons.ViewOwner;
import ek.chemlib.core.ElementHandler;

/**
 * A base activity that provides the basic fragments that any implementing
 * activity should get from decoration
 */
public class ChemPalActivity extends ActionBarActivity {
	
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mToggle;
	/**
	 * Static, so it lasts across instances in the same process. Only the first onCreate in a
	 * process initializes elements and analytics.
	 */
	private static boolean sInit = false;
	private EKSidebar mSidebar;
	/**
	 * Both flags must be true, and the detail pane empty, before the periodic table opens by
	 * default. sElementsLoaded is static like sInit, as the elements load once per process.
	 */
	private boolean mActivityLoaded;
	private static boolean sElementsLoaded;
   /**
    * Static so the next instance can detach the listener this one registered. Until replaced, it
    * holds that listener and, through it, this activity.
    */
   private static FragmentManager.OnBackStackChangedListener sResidualBackStackListener;
	
	/**
	 * Checks for a current fragment in the detailed layout view and allows it to
	 * override the back-button if it wants to
	 */
	@Override
	public void onBackPressed() {
		// A closeable fragment's onBackButton returns true to let the default back handling run,
		// and false when it has consumed the press itself.
		Fragment frag = getSupportFragmentManager().findFragmentById(
				R.id.fragment_details);
		boolean isDefaultBehavior = true;
		if (frag instanceof EKCloseableFragment) {
			isDefaultBehavior = ((EKCloseableFragment) frag).onBackButton();
		}
		if (isDefaultBehavior)
			super.onBackPressed();
	}
	
	/**
	 * Only performs initial creation if this is the first instance of this
	 * activity type that a user is launching; otherwise, should launch with all
	 * necessary results almost instantly.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Declare access to managers
		final FragmentManager fm = getSupportFragmentManager();
		Resources resources = getResources();
		
		// Prepare to load elements
		mActivityLoaded = false;
		
		if (!sInit) {
			sElementsLoaded = false;
			
			// Instantiate element handler
			ElementHandler.initialize(this, new ElementBackgroundLoader());
			
			// The analytics session is opened only outside debug mode.
			boolean debug = EKActivityUtils.isDebugMode(this);
			if (!debug) {
				// Initialize tracker for analytics
				DroidTracker.initTracker(this, resources.getString(R.string.analyticId));
				DroidTracker.openSession();
			}
		} else if (!sElementsLoaded) {
			// The load still runs for an instance that is gone, as after a rotation: this one takes
			// its callbacks over, with its own dialog.
			ElementBackgroundLoader loader = new ElementBackgroundLoader();
			loader.onPreExecute();
			ElementHandler.setCallback(loader);
		}
		
		// Fragments from savedInstanceState are restored here, so openDefaultFragment later finds
		// them and leaves them in place.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_container);
		
		// Colors come back in the order of the attribute array, with 0 used when an attribute is
		// missing. The array must be recycled after reading.
		TypedArray attributes = getTheme().obtainStyledAttributes(
				R.style.AppTheme, new int[] { R.attr.colorPrimary, R.attr.colorPrimaryDark, R.attr.colorAccent });
		int primaryColor = attributes.getColor(0, 0);
		int primaryDarkColor = attributes.getColor(1, 0);
		int accentColor = attributes.getColor(2, 0);
		attributes.recycle();
      Drawable listItemSelector;
		// RippleDrawable exists only from API 21, where the selector is cast to one. Older
		// versions use the drawable as is.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			RippleDrawable ripple = (RippleDrawable) resources.getDrawable(R.drawable.sidebar_selector);
			ripple.setColor(ColorStateList.valueOf(accentColor));
			listItemSelector = ripple;
		} else {
			listItemSelector = resources.getDrawable(R.drawable.sidebar_selector);
		}
		
		// Retrieve references to the elements in the activity container
		mDrawerLayout = (DrawerLayout) findViewById(R.id.ek_drawer_layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.ek_actionbar_container);
		
		final ActionBar bar;
		// Without a toolbar in the layout, bar and mToggle stay null and the back-stack listener
		// does nothing.
		if (toolbar == null) {
			bar = null;
		} else {
			/*
			 * A toolbar exists, so we will configure it for all
			 * toolbar-related functionality
			 */
			setSupportActionBar(toolbar);
			bar = getSupportActionBar();
			bar.setHomeButtonEnabled(true);
			bar.setDisplayShowHomeEnabled(true);
			
			// Turn the sidebar drawer toggle on
			mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
					R.string.launcherTitle, R.string.launcherTitle);
			mToggle.setDrawerIndicatorEnabled(true);
			mToggle.syncState();
			toolbar.setBackgroundColor(primaryColor);
			// With fragments on the back stack, the navigation icon goes through onBackPressed, so
			// closeable fragments still get their say. Otherwise it toggles the drawer.
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (fm.getBackStackEntryCount() > 0) {
						onBackPressed();
					} else {
						int gravity = Gravity.LEFT | Gravity.START;
						if (mDrawerLayout.isDrawerOpen(gravity))
							mDrawerLayout.closeDrawer(gravity);
						else
							mDrawerLayout.openDrawer(gravity);
					}
				}
			});
			mDrawerLayout.setDrawerListener(mToggle);
			mDrawerLayout.setStatusBarBackgroundColor(primaryDarkColor);
		}
		
		// Listen for any change in the backstack
      // Remove the residual BackStack listener left by a previous instance
      if (sResidualBackStackListener != null) {
         fm.removeOnBackStackChangedListener(sResidualBackStackListener);
      }
      // Captures this instance's fm and bar. It is also called once below, so the Up state matches
      // a back stack restored by super.onCreate.
      sResidualBackStackListener = new FragmentManager.OnBackStackChangedListener() {
			
			@Override
			public void onBackStackChanged() {
				// Hands the finished transaction on, so a calculator focuses its first field
				Fragment details = fm.findFragmentById(R.id.fragment_details);
				if (details instanceof CalcFragment) ((CalcFragment) details).transactionReady();
				// mToggle is set in the same branch as bar, so it is non-null here.
				if (bar != null) {
					if (fm.getBackStackEntryCount() > 0) {
						bar.setDisplayHomeAsUpEnabled(true);
					} else {
						bar.setDisplayHomeAsUpEnabled(false);
						// Sync the drawer toggle with the back button state
						mToggle.syncState();
					}
				}
			}
		};
		fm.addOnBackStackChangedListener(sResidualBackStackListener);
      // Initialize fragment state
		sResidualBackStackListener.onBackStackChanged();
		
		// Initialize contents of the sidebar
		initializeSidebar();
		ListView drawerListView = (ListView) findViewById(R.id.ek_drawer_listview);
		drawerListView.setSelector(listItemSelector);
		
		// Set last, so an exception earlier in onCreate leaves the one-time setup to run again for
		// the next instance.
		sInit = true;
	}
	
	private void initializeSidebar() {
		if (mSidebar == null) {
			Resources resources = getResources();
			mSidebar = new EKSidebar(this, mDrawerLayout, R.id.fragment_details);
			
			// Add fragments to list
			mSidebar.addItem(true, 0, R.string.tools);
			mSidebar.addItem(false, R.drawable.calc_dark, R.string.massCalc,
					MassCalcFragment.class, true);
			mSidebar.addItem(false, R.drawable.balancer_dark,
					R.string.reactionBalancer, ReactionBalancerFragment.class, true);
			mSidebar.addItem(false, R.drawable.elements_dark,
					R.string.elementList, ElementListFragment.class, true);
			
			// Add other functions
			mSidebar.addItem(true, 0, R.string.appExtras);
			
			// Donation item, omitted if this is the premium variant
			if (!ViewOwner.isPremium) {
				// Tries the Play Store app scheme first and falls back to the web store page when
				// no app handles it. The listing id is appId plus ".donate".
				mSidebar.addItem(false, R.drawable.donate_dark, R.string.donate,
						new Runnable() {
							@Override
							public void run() {
								// Open Play Store on donation page
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri
											.parse("market://details?id="
													+ ViewOwner.appId + ".donate")));
								} catch (ActivityNotFoundException e) {
									// Play is not installed, open on web
									startActivity(new Intent(
											Intent.ACTION_VIEW,
											Uri.parse("https://play.google.com/store/apps/details?id="
													+ ViewOwner.appId + ".donate")));
								}
							}
						});
			}
			// Rate this app item
			mSidebar.addItem(
					false,
					R.drawable.rating_dark,
					resources.getString(R.string.rateApp,
							resources.getString(R.string.appName)),
					new Runnable() {
						@Override
						public void run() {
							// Open Play Store on rating page
							try {
								// Same scheme and fallback as the donation item, on the app's own
								// listing.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse("market://details?id=" + ViewOwner.appId)));
							} catch (ActivityNotFoundException e) {
								// Play is not installed, open on web
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://play.google.com/store/apps/details?id="
												+ ViewOwner.appId)));
							}
						}
					});
		} else {
			mSidebar.setActivity(this);
		}
		
		// Load all sidebar components
		mSidebar.initialize();
		// Opens the periodic table only if element loading has already finished. Otherwise the
		// loader's onPostExecute does it.
		mActivityLoaded = true;
		openDefaultFragment();
	}
	
	/**
	 * Called from both onCreate and the loader callback. The null check keeps an already present
	 * detail fragment.
	 */
	private void openDefaultFragment() {
		if (mActivityLoaded
				&& sElementsLoaded
				&& getSupportFragmentManager().findFragmentById(
						R.id.fragment_details) == null) {
			// Open the periodic table
			mSidebar.select(PeriodicTableFragment.class);
		}
	}
	
	/**
	 * onPreExecute creates the dialog that onPostExecute and onProgressUpdate use, so it must run
	 * first.
	 */
	private class ElementBackgroundLoader implements ElementHandler.ElementLoadCallback {
		private ProgressDialog mLoaderDialog;
		
		@Override
		public void onPostExecute() {
			sElementsLoaded = true;
			openDefaultFragment();
			mLoaderDialog.dismiss();
		}
		
		@Override
		public void onPreExecute() {
			mLoaderDialog = new ProgressDialog(ChemPalActivity.this,
					ProgressDialog.STYLE_SPINNER);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				mLoaderDialog
						.setTitle(getResources().getString(R.string.loadingElements));
			}
			mLoaderDialog
					.setMessage(getResources().getString(R.string.loadingElements));
			mLoaderDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mLoaderDialog.setIndeterminate(true);
			// Not cancelable, so the spinner stays until onPostExecute dismisses it.
			mLoaderDialog.setCancelable(false);
			mLoaderDialog.show();
		}
		
		@Override
		public void onProgressUpdate(int progress) {
			mLoaderDialog.setProgress(progress);
		}
		
	}
	
}
