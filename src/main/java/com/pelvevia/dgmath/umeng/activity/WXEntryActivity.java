package com.pelvevia.dgmath.umeng.activity;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * <b>WXEntryActivity</b> 微信分享
 */
public class WXEntryActivity extends WXCallbackActivity {

}
