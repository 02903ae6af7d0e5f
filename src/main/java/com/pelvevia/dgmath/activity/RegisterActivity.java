/*
 * Collects a mobile number, password and SMS code, checks them locally, and registers the account
 * through two chained HTTP calls. The captcha button posts the number and starts its countdown
 * only when the server returns a success result; onDestroy hands the destroy event to that button.
 * Submitting first fetches an RSA public key as a modulus and exponent, encrypts the password with
 * it, and adds the result to params that already hold the number and code. Only then is the
 * registration posted. On success the returned user record is written to the shared user
 * preferences, and after one second the activity finishes with LOGIN_SUCCESS_AFTER_REFRESH.
 */
package com.pelvevia.dgmath.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.base.BaseActivity;
import com.pelvevia.dgmath.api.ApiCallBack;
import com.pelvevia.dgmath.api.ApiRequestUtils;
import com.pelvevia.dgmath.api.ApiResult;
import com.pelvevia.dgmath.application.MyApplication;
import com.pelvevia.dgmath.entity.AppConstants;
import com.pelvevia.dgmath.ui.button.CaptchaTimerButton;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;
import com.pelvevia.dgmath.utils.BaseUtils;
import com.pelvevia.dgmath.utils.DGStringUtils;
import com.pelvevia.dgmath.utils.DGValidatorUtils;
import com.pelvevia.dgmath.utils.RSAUtils;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
    /**
     * Held so the anonymous listeners and HTTP callbacks can pass this activity as the Context for
     * toasts and the HUD.
     */
    private Activity activity;
    private RelativeLayout registerButton;
    private EditText mobileEditText;
    private CaptchaTimerButton captchaTimerButton;
    private EditText passwordEditText;
    private EditText captchaEditText;
    private ImageView wechatLoginButton;
    private ImageView qqLoginButton;
    private ImageView weiboLoginButton;
    /**
     * Every toast shown from the click handlers and the captcha callback is stored here, so only
     * the most recent one is kept.
     */
    private Toast toast = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        final TextView textTitle = (TextView) findViewById(R.id.common_head_title);
        textTitle.setText(R.string.register);

        activity = this;
        registerButton = (RelativeLayout) findViewById(R.id.register);
        mobileEditText = (EditText) findViewById(R.id.mobile_edit);
        passwordEditText = (EditText) findViewById(R.id.password_edit);
        captchaEditText = (EditText) findViewById(R.id.captcha_edit);
        captchaTimerButton = (CaptchaTimerButton) findViewById(R.id.send_captcha);
        // Sets the button's two labels and a countdown of 60 * 1000 = 60000 ms. The timer itself
        // starts only in sendMobileCaptcha, after the server reports success.
        captchaTimerButton.setTextAfter("秒后重新发送");
        captchaTimerButton.setTextBefore("获取验证码");
        captchaTimerButton.setTimeLength(60 * 1000L);
        captchaTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When BaseUtils.isFastDoubleClick returns true, the tap is ignored and no message
                // is shown.
                if (!BaseUtils.isFastDoubleClick()) {
                    final String mobile = mobileEditText.getText().toString();
                    // Only a number accepted by mobileValidator is sent. Otherwise a toast 100 px
                    // above the bottom edge shows the validation message and no request is made.
                    if (!DGValidatorUtils.mobileValidator(mobile)) {
                        toast = Toast.makeText(getApplicationContext(), R.string.validator_mobile, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM, 0, 100);
                        toast.show();
                    } else {
                        sendMobileCaptcha(mobile);
                    }
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BaseUtils.isFastDoubleClick()) {
                    final String mobile = mobileEditText.getText().toString();
                    final String password = passwordEditText.getText().toString();
                    final String mobileCaptcha = captchaEditText.getText().toString();
                    // The checks run in this order and stop at the first failure, each with its
                    // own toast: mobile format, blank password, a space anywhere in the password,
                    // length outside 6..20, then a blank code. Example: the password "abc 12" has
                    // length 6 but fails on the space check before the length is tested.
                    int passwordLength = password.length();
                    if (!DGValidatorUtils.mobileValidator(mobile)) {
                        toast = Toast.makeText(getApplicationContext(), R.string.validator_mobile, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM, 0, 100);
                        toast.show();
                    } else if (DGStringUtils.isBlank(password)) {
                        toast = Toast.makeText(getApplicationContext(), R.string.validator_password_not_null, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM, 0, 100);
                        toast.show();
                    } else if (DGStringUtils.indexOf(password, " ") > -1) {
                        toast = Toast.makeText(getApplicationContext(), R.string.validator_password_not_contain_blank, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM, 0, 100);
                        toast.show();
                    } else if (passwordLength < 6 || passwordLength > 20) {
                        toast = Toast.makeText(getApplicationContext(), R.string.validator_password_length, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM, 0, 100);
                        toast.show();
                    } else if (DGStringUtils.isBlank(mobileCaptcha)) {
                        toast = Toast.makeText(getApplicationContext(), R.string.validator_captcha_not_null, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM, 0, 100);
                        toast.show();
                    } else {
                        // Every field passed. The password is handed over as typed, and
                        // registerSubmit encrypts it before anything is posted.
                        registerSubmit(mobile, password, mobileCaptcha);
                    }

                }
            }
        });


        // None of the three social-login icons starts a login; each one only shows the same fixed
        // notice as a toast.
        this.wechatLoginButton = (ImageView) findViewById(R.id.Wechat_login_image);
        this.qqLoginButton = (ImageView) findViewById(R.id.QQ_login_image);
        this.weiboLoginButton = (ImageView) findViewById(R.id.Weibo_login_image);
        this.wechatLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast = Toast.makeText(getApplicationContext(), "审核开通中-先用注册登录功能吧", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 100);
                toast.show();
            }
        });
        this.qqLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast = Toast.makeText(getApplicationContext(), "审核开通中-先用注册登录功能吧", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 100);
                toast.show();
            }
        });
        this.weiboLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast = Toast.makeText(getApplicationContext(), "审核开通中-先用注册登录功能吧", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 100);
                toast.show();
            }
        });
    }

    /**
     * 发送手机验证码
     */
    private void sendMobileCaptcha(String mobile) {
        final RequestParams params = new RequestParams();
        params.put("mobile", mobile);

        // Posts only the mobile number to the send-captcha endpoint. Because the callback runs
        // after the reply, the countdown can never start before the server answers.
        ApiRequestUtils.ClientPost("https://www.app-service.example/api/register/send_mobile_captcha", params, new ApiCallBack() {
            @Override
            public void onMySuccess(ApiResult apiResult) {
                // A success type starts the 60-second countdown. Any other type shows the server's
                // content text as a toast instead.
                if (apiResult.getType().equals(ApiResult.Type.success)) {
                    captchaTimerButton.initTimer();
                } else {
                    toast = Toast.makeText(getApplicationContext(), apiResult.getContent(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, 100);
                    toast.show();
                }
            }

            @Override
            public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This is the transport-level failure path: it shows a generic request-failed
                // toast and does not start the timer.
                toast = Toast.makeText(activity, R.string.http_request_faile, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 100);
                toast.show();
            }
        });
    }


    /**
     * 提交注册
     */
    private void registerSubmit(final String mobile, final String password, final String mobileCaptcha) {
        // The params are built here with the number and code and captured by the callbacks.
        // enPassword is added to the same object later, once the key has arrived.
        final RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("mobileCaptcha", mobileCaptcha);

        // The loading HUD stays up across both requests. It is dismissed on either failure
        // callback, on a non-success registration result, or one second after a successful
        // registration.
        SimpleHUD.showLoadingMessage(activity, getResources().getString(R.string.register_loading), false);

        // Step one fetches the server's RSA public key. The registration post is issued only from
        // inside this callback, so the two requests run in sequence.
        ApiRequestUtils.ClientGet("https://www.app-service.example/api/common/public_key", new ApiCallBack() {
            @Override
            public void onMySuccess(ApiResult apiResult) {
                try {
                    String publicKeyModulus = apiResult.getPublicKeyModulus();
                    String publicKeyExponent = apiResult.getPublicKeyExpoent();
                    // Builds the PublicKey from the modulus and exponent strings in the reply. If
                    // the key cannot be built, the exception is caught below and the registration
                    // request is not sent.
                    PublicKey publicKey = RSAUtils.getPublicKey(publicKeyModulus, publicKeyExponent);

                    // 对password进行加密
                    String enPassword = RSAUtils.encrypt(publicKey, password);
                    // Only the encrypted form of the password goes into the params; the plain
                    // password is never added.
                    params.put("enPassword", enPassword);

                    // Step two posts the mobile number, the code and enPassword to the submit
                    // endpoint.
                    ApiRequestUtils.ClientPost("https://www.app-service.example/api/register/submit", params, new ApiCallBack() {
                        @Override
                        public void onMySuccess(ApiResult apiResult) {
                            try {
                                if (apiResult.getType().equals(ApiResult.Type.success)) {
                                    // A success result with an empty data array writes nothing to
                                    // the preferences and does not finish the activity.
                                    if (apiResult.getData().length() > 0) {
                                        SharedPreferences.Editor userEditor = MyApplication.userSharedPreferences.edit();
                                        // The first element of data is the new user record. If any
                                        // key read below is missing, a JSONException is thrown
                                        // before commit, so none of these entries are saved.
                                        JSONObject jsonObject = apiResult.getData().getJSONObject(0);

                                        userEditor.putLong("userId", jsonObject.getLong("id"));
                                        // Two mobile entries are stored: "mobile" holds the number
                                        // typed on this screen, and "userMobile" holds the number
                                        // the server returned.
                                        userEditor.putString("mobile", mobile);
                                        userEditor.putString("X-Authorization-Id", jsonObject.getString("oauthId"));
                                        userEditor.putString("X-Authorization-Key", jsonObject.getString("oauthKey"));
                                        userEditor.putString("userMobile", jsonObject.getString("mobile"));
                                        userEditor.putString("userName", jsonObject.getString("userName"));
                                        userEditor.putString("userVipType", jsonObject.getString("vipType"));
                                        userEditor.putInt("userQuarkCorns", jsonObject.getInt("quarkCorns"));
                                        userEditor.putString("userAvatar", jsonObject.getString("avatar"));
                                        userEditor.putString("userVipExpireTime", jsonObject.getString("vipExpireTimeStr"));
                                        userEditor.putBoolean("userVipIsExpire", jsonObject.getBoolean("vipIsExpire"));
                                        // commit writes synchronously, so the preferences are on
                                        // disk before the success HUD appears and before the
                                        // delayed finish.
                                        userEditor.commit();
                                        SimpleHUD.showSuccessMessage(activity, "注册成功");
                                        // After 1000 ms the HUD is dismissed, and the activity
                                        // finishes with LOGIN_SUCCESS_AFTER_REFRESH and an empty
                                        // Intent as its result.
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                SimpleHUD.dismiss();
                                                Intent resultIntent = new Intent();
                                                setResult(AppConstants.LOGIN_SUCCESS_AFTER_REFRESH, resultIntent);
                                                RegisterActivity.this.finish();
                                            }
                                        }, 1000);
                                    }
                                } else {
                                    // The server rejected the registration: the HUD is closed and
                                    // the server's content text is shown as a long toast.
                                    SimpleHUD.dismiss();
                                    Toast.makeText(activity, apiResult.getContent(), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // A transport failure on the submit request closes the HUD and shows
                            // the generic request-failed message.
                            SimpleHUD.dismiss();
                            Toast.makeText(activity, R.string.http_request_faile, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidKeySpecException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                SimpleHUD.dismiss();
                Toast.makeText(activity, R.string.http_request_faile, Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Passes the destroy event to the captcha button before the base class runs its own
        // teardown.
        captchaTimerButton.onDestroy();
        super.onDestroy();
    }
}
