/*
 * Checks that EKNet.getNetworkState follows the shadowed ConnectivityManager's active network,
 * giving CONNECTED, CONNECTING or DISCONNECTED. It also checks that plane mode is reported when no
 * network is active, and that a connected network wins over plane mode.
 */
package com.ralvafen.droidtools.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class NetStateTest {
	/**
	 * A Wi-Fi NetworkInfo with subtype 0 that is marked available; the checks below vary only the
	 * two states.
	 */
	private static NetworkInfo network(DetailedState detail, State state) {
		return ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state);
	}

	@Test
	public void networkStateFollowsTheActiveNetworkAndPlaneMode() {
		Context app = RuntimeEnvironment.getApplication();
		// The shadow lets the test choose what the app's ConnectivityManager reports as its active
		// network.
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));

		cm.setActiveNetworkInfo(network(DetailedState.CONNECTED, State.CONNECTED));
		assertEquals(EKNet.CONNECTED, EKNet.getNetworkState(app));
		cm.setActiveNetworkInfo(network(DetailedState.CONNECTING, State.CONNECTING));
		assertEquals(EKNet.CONNECTING, EKNet.getNetworkState(app));
		cm.setActiveNetworkInfo(network(DetailedState.DISCONNECTED, State.DISCONNECTED));
		assertEquals(EKNet.DISCONNECTED, EKNet.getNetworkState(app));
		// No active network at all counts as disconnected, the same as a disconnected one.
		cm.setActiveNetworkInfo(null);
		assertEquals(EKNet.DISCONNECTED, EKNet.getNetworkState(app));

		// the host's plane-mode switch (a device reads the setting through either table)
		ShadowSettings.setAirplaneMode(true);
		// The active network is still null from above, so plane mode is what decides the result
		// here.
		assertEquals(EKNet.PLANE_MODE, EKNet.getNetworkState(app));
		// Wi-Fi turned back on in plane mode: the connected network wins
		cm.setActiveNetworkInfo(network(DetailedState.CONNECTED, State.CONNECTED));
		assertEquals(EKNet.CONNECTED, EKNet.getNetworkState(app));
	}
}
