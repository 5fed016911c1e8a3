package com.ralvafen.droidtools.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

/**
 * Display helpers that work across API levels.
 */
@SuppressWarnings("deprecation")
public class EKDisplayUtils {
	/**
	 * Fills size with the width and height, in pixels, of the activity's default display (the
	 * area available to apps, without system decorations such as the navigation bar).
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static void getDisplaySize(Activity activity, Point size) {
		Display display = activity.getWindowManager().getDefaultDisplay();

		// getSize exists only from API 13; older releases report width and height separately.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			display.getSize(size);
		else
			size.set(display.getWidth(), display.getHeight());
	}
}
