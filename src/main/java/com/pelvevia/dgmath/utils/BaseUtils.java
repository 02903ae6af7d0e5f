package com.pelvevia.dgmath.utils;

import android.content.Context;

public class BaseUtils {
	private static long lastClickTime;
	private static long lastRefreshTime;

	/**
	 * True when this click comes less than 500 ms after the last one that was let through; the
	 * screens then ignore it.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// The first call always passes, since lastClickTime starts at 0.
		if (time - lastClickTime < 500) {
			return true;
		}
		// Only clicks that are let through restart the window. A steady stream of taps still
		// passes one roughly every 500 ms.
		lastClickTime = time;
		return false;
	}

	/**
	 * The same for the main screen's refresh, within 2 s.
	 */
	public static synchronized boolean isFastDoubleClickRefresh() {
		long time = System.currentTimeMillis();
		if (time - lastRefreshTime < 2000) {
			return true;
		}
		lastRefreshTime = time;
		return false;
	}

	/**
	 * @return 0 无网络, 1 非wifi网络, 2 wifi
	 */
	public static int checkNetworkAvailable(Context context) {
		return NetUtils.getNetworkState(context);
	}

	/**
	 * The extension of the file that url names, without the dot ("mp4" for
	 * "http://host/a/b.mp4?x=1"); "" when it has none.
	 */
	public static String getUrlSuffix(String url) {
		String name = url;
		int query = name.indexOf('?');
		if (query > -1) {
			// The query is cut off first, so dots inside it do not count.
			name = name.substring(0, query);
		}
		// When there is no slash, lastIndexOf gives -1 and the whole name is kept.
		name = name.substring(name.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot > -1 ? name.substring(dot + 1) : "";
	}
}
