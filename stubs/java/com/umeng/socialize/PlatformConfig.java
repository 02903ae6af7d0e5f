package com.umeng.socialize;

/**
 * Stand-in for Umeng social's PlatformConfig (the SDK is not served by any registry).
 * Keeps the platform keys it is given; nothing signs in with them.
 */
public class PlatformConfig {

	private static String[] weixin, sinaWeibo, qqZone;

	public static void setWeixin(String appId, String appSecret) {
		weixin = new String[] { appId, appSecret };
	}

	public static void setSinaWeibo(String appKey, String appSecret) {
		sinaWeibo = new String[] { appKey, appSecret };
	}

	public static void setQQZone(String appId, String appKey) {
		qqZone = new String[] { appId, appKey };
	}
}
