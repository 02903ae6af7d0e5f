package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for Umeng social's ShareAction (the SDK is not served by any registry). A share hands
 * its text and link to Android's ACTION_SEND (text/plain, EXTRA_TEXT = text, a new line, link)
 * started on the activity, then tells the listener: onResult with the platform once the intent is
 * started, onError when no app takes it.
 */
public class ShareAction {

	private final Activity activity;
	private SHARE_MEDIA platform;
	private UMShareListener callback;
	private String text;
	private String targetUrl;
	private UMImage media;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The platform is only passed back to the listener. It never picks the target app, unlike
	 * Umeng, which shares to that platform.
	 */
	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public void share() {
		send(activity, callback);
	}

	void send(Activity from, UMShareListener listener) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + targetUrl);
		try {
			from.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			listener.onError(platform, e);
			return;
		}
		listener.onResult(platform);
	}
}
