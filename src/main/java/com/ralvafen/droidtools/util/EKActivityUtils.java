/*
 * Small activity helpers that start or finish an activity with a custom transition and check
 * whether the app is debuggable.
 */
package com.ralvafen.droidtools.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

public class EKActivityUtils {
	public static void finishWithAnimation(Activity from, int animIn, int animOut) {
		from.finish();
		// The transition override comes right after finish, and after startActivity below, because
		// that is when overridePendingTransition applies.
		overrideAnimation(from, animIn, animOut);
	}

	public static boolean isDebugMode(Context context) {
		// True when the FLAG_DEBUGGABLE bit is set in the application flags.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static void overrideAnimation(Activity activity, int animIn, int animOut) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
			activity.overridePendingTransition(animIn, animOut);
	}

	public static void startIntentWithAnimation(Activity from, Intent intent, int animIn, int animOut) {
		from.startActivity(intent);
		overrideAnimation(from, animIn, animOut);
	}
}
