package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Stand-in for Umeng social's WXCallbackActivity (the SDK is not served by any registry): the
 * activity WeChat would call back; here a plain Activity, as nothing calls back.
 */
public class WXCallbackActivity extends Activity {
}
