/*
 * Resolves theme attributes to resource IDs and returns 0 for the two background attributes on
 * devices before Honeycomb.
 */
package com.ralvafen.droidtools.util;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;

public class EKThemeUtils {
	public static int getAttribute(Resources.Theme theme, int attrId) {
		TypedValue outValue = new TypedValue();
		theme.resolveAttribute(attrId, outValue, true);

		// resourceId stays 0 when the attribute does not resolve to a resource, so callers get 0
		// for that case just as for old platforms.
		return outValue.resourceId;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static int getActivatedBackground(Resources.Theme theme) {
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? 0
			: getAttribute(theme, android.R.attr.activatedBackgroundIndicator);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static int getSelectableItemBackground(Resources.Theme theme) {
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? 0
			: getAttribute(theme, android.R.attr.selectableItemBackground);
	}
}
