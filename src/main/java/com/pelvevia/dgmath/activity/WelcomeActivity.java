/*
 * Shows a splash screen that fades in over five seconds and then opens MainActivity. While the
 * fade runs, onCreate looks in the "dgmath_user" preferences for a saved authorization id and key.
 * If both are non-blank, it posts them to the auto-login endpoint, and a successful reply
 * overwrites the stored key and profile fields through MyApplication.userSharedPreferences. The
 * login request and the animation run independently, so navigation never waits for the login
 * reply. onResume and onPause pass lifecycle events on to JPush.
 */
package com.pelvevia.dgmath.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.api.ApiCallBack;
import com.pelvevia.dgmath.api.ApiRequestUtils;
import com.pelvevia.dgmath.api.ApiResult;
import com.pelvevia.dgmath.application.MyApplication;
import com.pelvevia.dgmath.utils.DGStringUtils;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎页
 *
 */
public class WelcomeActivity extends Activity {
    /**
     * Inflated in onCreate and set as the content view; initData animates it, so it must be
     * assigned first.
     */
    public View view;// 加载的视图

    /**
     * 渐变展示启动屏
     */
    private AlphaAnimation start_anima;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shows a short toast before the layout is even set.
        Toast.makeText(this, "刁哥数学SVIP版.by sampleuser/52PoJie", Toast.LENGTH_SHORT).show();
        super.onCreate(savedInstanceState);
        view = View.inflate(this, R.layout.welcome, null);
        setContentView(view);
        // Must come after view is assigned, because initData calls view.startAnimation and would
        // fail on a null view.
        initData();

        // 已保存登录凭据时自动登录并刷新用户信息
        SharedPreferences userSp = getSharedPreferences("dgmath_user", Activity.MODE_PRIVATE);
        if (userSp != null) {
            String OAuthId = userSp.getString("X-Authorization-Id", "");
            String OAuthKey = userSp.getString("X-Authorization-Key", "");
            // A user who never logged in gets the empty-string defaults for both values, so no
            // request is sent and the splash simply runs its course.
            if (DGStringUtils.isNotBlank(OAuthId) && DGStringUtils.isNotBlank(OAuthKey)) {
                RequestParams params = new RequestParams();
                params.put("account", OAuthId);
                // The saved key travels in the enPassword field, the same field name the mobile
                // bind flow uses for its RSA-encrypted password.
                params.put("enPassword", OAuthKey);

                ApiRequestUtils.ClientPost("https://www.sample-host.example/api/login/auto", params, new ApiCallBack() {
                    @Override
                    public void onMySuccess(ApiResult apiResult) {
                        // Only a success result with at least one data element is applied; any
                        // other result, like onMyFailure, is ignored silently and the stored
                        // values stay as they were.
                        if (apiResult.getType().equals(ApiResult.Type.success) && apiResult.getData().length() > 0) {
                            SharedPreferences.Editor userEditor = MyApplication.userSharedPreferences.edit();
                            try {
                                // Only the first array element is read; if any field below is
                                // missing, getString or getInt throws before commit, so none of
                                // the queued edits are saved.
                                JSONObject jsonObject = apiResult.getData().getJSONObject(0);
                                userEditor.putString("X-Authorization-Key", jsonObject.getString("oauthKey"));

                                userEditor.putString("userMobile", jsonObject.getString("mobile"));
                                userEditor.putString("userName", jsonObject.getString("userName"));
                                userEditor.putString("userVipType", jsonObject.getString("vipType"));
                                userEditor.putInt("userQuarkCorns", jsonObject.getInt("quarkCorns"));
                                userEditor.putString("userAvatar", jsonObject.getString("avatar"));
                                userEditor.putString("userVipExpireTime", jsonObject.getString("vipExpireTimeStr"));
                                userEditor.putBoolean("userVipIsExpire", jsonObject.getBoolean("vipIsExpire"));

                                // commit writes synchronously on the calling thread.
                                userEditor.commit();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onMyFailure(int statusCode, Header[] headers,
                                            String responseString, Throwable throwable) {

                    }
                });

            }
        }
    }

    /**
     * 播放欢迎页动画
     */
    private void initData() {
        // Opacity rises from 0.3 to 1.0 over 5000 ms, and this duration is the whole splash
        // length, since the redirect waits for the animation to end.
        start_anima = new AlphaAnimation(0.3f, 1.0f);
        start_anima.setDuration(5000);
        view.startAnimation(start_anima);
        // The listener is attached in the same call that starts the animation, so it is already in
        // place when the end event fires.
        start_anima.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始
            public void onAnimationStart(Animation animation) {
            }

            // 动画的结束
            public void onAnimationEnd(Animation animation) {
                // This is the only place that leaves the splash; a login reply neither speeds it
                // up nor holds it back.
                redirectTo();
            }

            // 动画的重复
            public void onAnimationRepeat(Animation animation) {
            }

        });
    }

    /**
     * 跳转到主页面
     */
    private void redirectTo() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }

    @Override
    protected void onResume() {
        JPushInterface.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }
}
