/*
 * Launches the app under Robolectric and drives it through the main looper, checking which
 * fragment the details container shows after a first start, a relaunch in the same process, a
 * rotation during loading, drawer taps and back presses. The activity field is shared by the
 * helpers, so each test assigns it before calling shown, drawer, nav or upShown. Store intents are
 * checked with fake resolvers, and a nested application subclass shows that a premium package
 * drops the Donate row.
 */
package ek.chem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import ek.chemlib.commons.ChemPalApplication;
import ek.chemlib.commons.ElementDataFragment;
import ek.chemlib.commons.ElementListFragment;
import ek.chemlib.commons.PeriodicTableFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The start, the relaunch, the drawer rows and the navigation. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private ChemPalActivity activity;

	private Fragment shown() {
		// Idles the main looper first, so pending fragment transactions are committed before the
		// container is read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_details);
	}

	private View row(ListView list, int pos) {
		// Passing null as convertView makes the adapter inflate a fresh row each time.
		return list.getAdapter().getView(pos, null, list);
	}

	private ListView drawer() {
		return (ListView) activity.findViewById(R.id.ek_drawer_listview);
	}

	@Test
	public void launchLoadsThenShowsTableAndDrawer() throws Exception {
		activity = AppStart.launch();
		// The loading dialog has been dismissed by the time launch returns, because launch waits
		// for the table.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading elements…", shadowOf(dialog).getMessage().toString());
		assertFalse(dialog.isShowing());
		assertTrue(shown() instanceof PeriodicTableFragment);
		String[] texts = { "Tools", "Mass calculator", "Reaction balancer", "Element list", "Extras",
				"Donate", "Rate Chemistry" };
		int[] icons = { 0, R.drawable.calc_dark, R.drawable.balancer_dark, R.drawable.elements_dark, 0,
				R.drawable.donate_dark, R.drawable.rating_dark };
		assertEquals(texts.length, drawer().getCount());
		for (int i = 0; i < texts.length; i++) {
			View row = row(drawer(), i);
			assertEquals(texts[i] + "\n", AppStart.texts(row));
			ImageView icon = (ImageView) row.findViewById(com.ralvafen.droidtools.R.id.ek_sidebar_item_img);
			// Header rows (0 and 4) have no icon view, so 0 stands for no icon there.
			assertEquals(icons[i], icon == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// The first header, recycled for "Extras", shows its separator again
		View extras = drawer().getAdapter().getView(4, row(drawer(), 0), drawer());
		assertEquals(View.VISIBLE, extras.findViewById(com.ralvafen.droidtools.R.id.ek_sidebar_item_separator)
				.getVisibility());
	}

	private void nav() {
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.ek_actionbar_container);
		int i = 0;
		// The first ImageButton in the action bar container is taken as the navigation button; it
		// opens the drawer on the table and acts as up on other screens.
		while (!(bar.getChildAt(i) instanceof ImageButton))
			i++;
		bar.getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean upShown() {
		return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
	}

	@Test
	public void relaunchAfterBackOpensTable() throws Exception {
		ChemPalActivity first = AppStart.launch();
		first.onBackPressed();
		assertTrue(first.isFinishing());
		activity = AppStart.relaunch();
		assertTrue(shown() instanceof PeriodicTableFragment);
	}

	@Test
	public void rotationWhileLoadingOpensTableOnTheNewInstance() throws Exception {
		final CountDownLatch loading = new CountDownLatch(1);
		// The element load waits behind this on AsyncTask's serial executor
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				loading.await();
			} catch (InterruptedException e) {
			}
		});
		AppStart.newProcess();
		ActivityController<ChemPalActivity> controller = Robolectric.buildActivity(ChemPalActivity.class);
		try {
			controller.setup().recreate();
		} finally {
			loading.countDown();
		}
		activity = controller.get();
		// Only the recreated instance is checked: the table has to appear there, and its loading
		// dialog must be gone.
		assertTrue(AppStart.idleUntil(() -> shown() instanceof PeriodicTableFragment));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Runs the drawer's slide to its end, as drawing frames would. */
	private boolean drawerOpen(DrawerLayout layout) {
		// 20 steps of 50 ms give the slide a second of looper time, and computeScroll moves the
		// drawer at each step.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			layout.computeScroll();
		}
		return layout.isDrawerOpen(Gravity.START);
	}

	@Test
	public void toolRowOpensScreenAndBackReturns() throws Exception {
		activity = AppStart.launch();
		DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.ek_drawer_layout);
		assertFalse(upShown());
		nav();
		assertTrue(drawerOpen(layout));
		AppStart.tap(drawer(), 3);
		// Tapping a tool row closes the drawer and replaces the table with the element list, which
		// shows the up indicator.
		assertFalse(drawerOpen(layout));
		assertTrue(shown() instanceof ElementListFragment);
		assertTrue(upShown());
		ListView elements = (ListView) shown().getView().findViewById(android.R.id.list);
		AppStart.tap(elements, 0);
		assertTrue(shown() instanceof ElementDataFragment);
		activity.onBackPressed();
		assertTrue(shown() instanceof ElementListFragment);
		// On the list screen, nav works as up and goes back to the table, hiding the up indicator
		// again without opening the drawer.
		nav();
		assertTrue(shown() instanceof PeriodicTableFragment);
		assertFalse(upShown());
		assertFalse(drawerOpen(layout));
	}

	private Intent tapForIntent(int pos, String... viewable) {
		for (String uri : viewable) {
			// Each URI gets a resolver, so an ACTION_VIEW for it counts as resolvable. The
			// registrations stay on the package manager, so later calls add to the earlier ones.
			ResolveInfo store = new ResolveInfo();
			store.activityInfo = new ActivityInfo();
			store.activityInfo.packageName = "store";
			store.activityInfo.name = "store.View";
			shadowOf(activity.getPackageManager())
					.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), store);
		}
		AppStart.tap(drawer(), pos);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		return sent;
	}

	@Test
	public void donateAndRateSendStoreIntents() throws Exception {
		activity = AppStart.launch();
		// With checkActivities on, Robolectric throws for an intent that nothing resolves, so each
		// tap only succeeds with a URI registered.
		shadowOf(activity.getApplication()).checkActivities(true);
		String web = "https://play.google.com/store/apps/details?id=ek.chem.donate";
		// When only the web link resolves, Donate uses it; once the market URI is also registered,
		// Donate picks that one instead.
		assertEquals(web, tapForIntent(5, web).getDataString());
		assertEquals("market://details?id=ek.chem.donate",
				tapForIntent(5, "market://details?id=ek.chem.donate").getDataString());
		assertEquals("market://details?id=ek.chem",
				tapForIntent(6, "market://details?id=ek.chem").getDataString());
		// Each tap started exactly one activity, so nothing is left in the queue.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	/** Reads a premium build's package name at its start; Robolectric still finds ek.chem's parts. */
	public static class DonateApp extends ChemPalApplication {
		/**
		 * True only while super.onCreate runs, so the premium name is seen at start-up only.
		 */
		private boolean starting;

		@Override
		public void onCreate() {
			starting = true;
			super.onCreate();
			starting = false;
		}

		@Override
		public String getPackageName() {
			return starting ? "ek.chem.donate" : super.getPackageName();
		}
	}

	@Test
	@Config(application = DonateApp.class)
	public void donatePackageHasNoDonateRow() throws Exception {
		activity = AppStart.launch();
		// Without the Donate row there are six rows, and Rate moves up to position 5.
		assertEquals(6, drawer().getCount());
		assertEquals("Extras\n", AppStart.texts(row(drawer(), 4)));
		assertEquals("Rate Chemistry\n", AppStart.texts(row(drawer(), 5)));
	}
}
