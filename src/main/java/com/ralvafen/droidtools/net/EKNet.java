/*
 * Reports the device's connectivity as one of four int states: an active network that is connected
 * or connecting comes first; otherwise the airplane-mode setting tells airplane mode apart from
 * plain disconnection.
 */
package com.ralvafen.droidtools.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

public class EKNet {
	public static int
		PLANE_MODE   = 0,
		DISCONNECTED = 1,
		CONNECTING   = 2,
		CONNECTED    = 3;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static int getNetworkState(Context c) {
		ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		// With no active network (null), the method goes straight to the airplane-mode check.
		if(netInfo != null) {
			if(netInfo.isConnected()) {
				return CONNECTED;
			}
			else if(netInfo.isConnectedOrConnecting()) {
				return CONNECTING;
			}
		}

		String setting = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			? Settings.Global.AIRPLANE_MODE_ON
			: Settings.System.AIRPLANE_MODE_ON;

		// A missing setting defaults to 0, which reads as airplane mode off.
		return Settings.System.getInt(c.getContentResolver(), setting, 0) != 0
			? PLANE_MODE : DISCONNECTED;
	}
}
