package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Umeng social's UMShareAPI (the SDK is not served by any registry). doShare sends
 * the action as ShareAction.share() does, telling the given listener; no platform app is ever
 * started for a result, so onActivityResult has nothing to finish.
 */
public class UMShareAPI {

	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void doShare(Activity activity, ShareAction action, UMShareListener listener) {
		action.send(activity, listener);
	}
}
