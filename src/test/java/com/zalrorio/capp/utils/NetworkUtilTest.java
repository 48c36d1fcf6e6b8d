/*
 * Checks that NetworkUtil.isWifiConnected reports false when the Wi-Fi network info is marked
 * available but its state is DISCONNECTED and it is not connected.
 */
package com.zalrorio.capp.utils;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.fennoren.hehe.AppHarness;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class NetworkUtilTest extends AppHarness {

	@Test
	public void wifiSwitchedOnButJoinedToNoNetworkIsNoWifiConnection() {
		// newInstance takes the detailed state, type, subtype 0, available = true and connected =
		// false.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo
						.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
		assertFalse(NetworkUtil.instance().isWifiConnected());
	}
}
