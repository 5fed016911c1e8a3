package ek.chem;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Starts the app as the host does, for the launcher and the tests: ChemPalActivity with its
 * application, then the main looper runs until the element loader has opened the first screen.
 */
public final class AppStart {
	private AppStart() {}

	/** A first start in a fresh process: the one-time set-up runs again. */
	public static ChemPalActivity launch() throws Exception {
		newProcess();
		return relaunch();
	}

	/** Forgets the one-time set-up, as a fresh process would. */
	public static void newProcess() throws Exception {
		Field init = ek.chemlib.ChemPalActivity.class.getDeclaredField("sInit");
		init.setAccessible(true);
		init.setBoolean(null, false);
	}

	/** Another start in the same process. */
	public static ChemPalActivity relaunch() throws Exception {
		final ChemPalActivity activity = Robolectric.buildActivity(ChemPalActivity.class).setup().get();
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_details) != null;
			}
		});
		return activity;
	}

	/** Runs the main looper, with short sleeps for background work, until the condition holds. */
	public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(20);
		} while (System.currentTimeMillis() < deadline);
		return false;
	}

	/** Taps a list row as a user does, and lets what it starts run. */
	public static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a screen from its drawer row, and returns the screen's view. */
	public static View open(ChemPalActivity activity, int row) {
		tap((ListView) activity.findViewById(R.id.ek_drawer_listview), row);
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_details).getView();
	}

	/** The texts of the shown text views under a view, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.append(texts(((ViewGroup) view).getChildAt(i)));
		return out.toString();
	}
}
