/*
 * Asks the system's ConnectivityManager for the active network and maps it to a code, where a
 * missing network and one present but not yet connected both give 0.
 */
package com.pelvevia.dgmath.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

	/**
	 * @return 0 无网络, 1 移动等非wifi网络, 2 wifi
	 */
	public static int getNetworkState(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			return 0;
		}
		return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}
}
