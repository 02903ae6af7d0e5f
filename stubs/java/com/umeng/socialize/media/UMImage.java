package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for Umeng social's UMImage (the SDK is not served by any registry): an image to share,
 * kept by its url. The stand-in share sends text and link only, so the image is not sent.
 */
public class UMImage {

	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
