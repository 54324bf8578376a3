package com.norrarel.pontecorvoopendata.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class Online {

	/**
	 * @param soloWifi
	 *            only a wifi network counts
	 * @param inConnessione
	 *            a network that is still connecting counts as well
	 */
	public static boolean isOnline(Context ctx, boolean soloWifi, boolean inConnessione) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null)
			return false;
		if (soloWifi && info.getType() != ConnectivityManager.TYPE_WIFI)
			return false;
		return inConnessione ? info.isConnectedOrConnecting() : info.isConnected();
	}
}
