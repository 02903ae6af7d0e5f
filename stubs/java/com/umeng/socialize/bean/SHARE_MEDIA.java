package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng social's SHARE_MEDIA (the SDK is not served by any registry): the share
 * targets the app names.
 */
public enum SHARE_MEDIA {
	QQ, QZONE, EMAIL
}
