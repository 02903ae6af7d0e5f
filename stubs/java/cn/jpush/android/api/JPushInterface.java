package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push service's JPushInterface (the SDK is not served by any registry).
 * Only the calls the app makes; there is no push connection, so nothing is ever received.
 */
public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
