/*
 * Lazily creates one shared instance and uses the platform ConnectivityManager to report whether
 * the device's active network is connected.
 */
package com.elnenix.sskcloud.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUitls {
	private static NetworkUitls instance;

	public static synchronized NetworkUitls getInstance() {
		if (instance == null) {
			instance = new NetworkUitls();
		}
		return instance;
	}

	/**
	 * True when the active network is connected.
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Having no system service and having no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
