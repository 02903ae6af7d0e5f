/*
 * Lets the user bind a mobile number to the account. onCreate reads the stored userId and mobile;
 * a stored number that passes the checks switches to the already-bound layout and shows it masked.
 * Sending a captcha validates the number and posts it, and the 60-second countdown starts only
 * when the server reports success. Binding checks the fields in a fixed order, fetches an RSA
 * public key, encrypts the password with it, and then posts userId, mobile, captcha and encrypted
 * password. On success it saves the returned mobile, sets USER_CENTER_REFRESH as the result and
 * finishes; every failure branch handled here dismisses the loading HUD.
 */
package com.pelvevia.dgmath.activity.bind;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.pelvevia.dgmath.utils.DGStringUtils;
import com.pelvevia.dgmath.utils.DGValidatorUtils;
import com.pelvevia.dgmath.utils.RSAUtils;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import org.json.JSONException;

public class MobileBindActivity extends BaseActivity {
    private CaptchaTimerButton captchaTimerButton;//验证码按钮
    private EditText mobileEditText; //手机

    //用户已绑定手机
    private LinearLayout userAreadyBindMobileLayout;
    private TextView alreadyBindMobile;//已绑定的手机号
    private RelativeLayout rebindMobileSubmit; //立即更换按钮
    /**
     * Holds the stored number at first, then is overwritten with its masked form when the
     * already-bound layout is shown.
     */
    private String mobile;//用户的绑定手机


    // 没有绑定手机
    private LinearLayout userBindMobileLayout;
    /**
     * Set to this in onCreate and used as the context inside the network callbacks.
     */
    private Activity activity;
    private EditText passwordEditText; //密码
    private EditText captchaEditText; //验证码
    private RelativeLayout confirmBindButton; //绑定按钮


    /**
     * Holds the latest validation toast; each new toast replaces the reference without cancelling
     * the previous one.
     */
    private Toast toast = null;

    /**
     * Stays 0 when no userId is stored, and is sent as-is in the bind request.
     */
    private Long userId = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = MyApplication.userSharedPreferences.getLong("userId",0L);
        mobile = MyApplication.userSharedPreferences.getString("userMobile","");
        setContentView(R.layout.user_bind_mobile_layout);
        userBindMobileLayout = (LinearLayout) findViewById(R.id.user_bind_mobile_layout); //没有绑定手机显示的页面


        userAreadyBindMobileLayout = (LinearLayout) findViewById(R.id.user_already_bind_layout); //已经绑定手机显示的页面
        alreadyBindMobile = (TextView) findViewById(R.id.already_bind_mobile); //已经绑定的手机

        // Treated as bound only when the number is non-blank, alphanumeric and at least 7
        // characters long, which keeps substring(7) in range; otherwise neither layout's
        // visibility is changed here.
        if(DGStringUtils.isNotBlank(mobile) && DGStringUtils.isAlphanumeric(mobile) && mobile.length() >= 7){ //已经绑定了手机
            userBindMobileLayout.setVisibility(View.GONE);
            userAreadyBindMobileLayout.setVisibility(View.VISIBLE);
            // Keeps the first three characters and everything from index 7 on: "13812345678"
            // becomes "138****5678", and a 7-character value such as "1234567" becomes "123****".
            mobile = new StringBuilder(mobile.substring(0,3)).append("****").append(mobile.substring(7,mobile.length())).toString();
            alreadyBindMobile.setText(String.format(getString(R.string.user_already_bind_mobile_label),mobile));

        }


        TextView titleTextView = (TextView) findViewById(R.id.common_head_title);
        titleTextView.setText(R.string.user_bind_mobile_title);
        activity = this;

        confirmBindButton = (RelativeLayout) findViewById(R.id.bind_mobile_submit);
        rebindMobileSubmit = (RelativeLayout) findViewById(R.id.rebind_mobile_submit);


        mobileEditText = (EditText) findViewById(R.id.mobile_edit);
        passwordEditText = (EditText) findViewById(R.id.password_edit);
        captchaEditText = (EditText) findViewById(R.id.captcha_edit);

        captchaTimerButton = (CaptchaTimerButton) findViewById(R.id.send_captcha);
        captchaTimerButton.setTextAfter("秒后重新发送");
        captchaTimerButton.setTextBefore("获取验证码");
        // The countdown length is in milliseconds, so 60 * 1000 gives 60 seconds.
        captchaTimerButton.setTimeLength(60 * 1000);// 倒计时60秒
        captchaTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the mobile field and reads the typed number, not the stored
                // one.
                String mobile = mobileEditText.getText().toString();
                if (!DGValidatorUtils.mobileValidator(mobile)) {
                    toast = Toast.makeText(getApplicationContext(), R.string.validator_mobile, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, 100);
                    toast.show();
                    return;
                }

                // The countdown is not started here; sendMobileCaptcha starts it only on a success
                // reply, so a rejected send leaves the button usable.
                sendMobileCaptcha(mobile);
            }
        });

        rebindMobileSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                  // The rebind button only shows an info message and sends no request.
                  SimpleHUD.showInfoMessage(activity, "更换功能暂未开放");

            }
        });

        //绑定
        confirmBindButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order and only the first failing one shows its toast, so a bad
                // number is reported before any password problem.
                String mobile = mobileEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                String mobileCaptcha = captchaEditText.getText().toString();

                // Measured before the blank check, which is harmless because an empty password is
                // caught by that check first.
                int passwdLength = password.length();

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
                } else if (passwdLength < 6 || passwdLength > 20) {
                    toast = Toast.makeText(getApplicationContext(), R.string.validator_password_length, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, 100);
                    toast.show();
                } else if (DGStringUtils.isBlank(mobileCaptcha)) {
                    toast = Toast.makeText(getApplicationContext(), R.string.validator_captcha_not_null, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, 100);
                    toast.show();
                } else {
                    confirmBindSubmit(mobile, password, mobileCaptcha);//绑定手机提交表单
                }

            }
        });

    }


    //发送绑定手机验证码
    private void sendMobileCaptcha(final String mobile) {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        // Sent with OAuthClientPost, unlike the public-key fetch in confirmBindSubmit, which uses
        // ClientGet.
        ApiRequestUtils.OAuthClientPost("https://www.sample-host.example/api/user/bind/mobile/send_mobile_captcha", params, new ApiCallBack() {

            @Override
            public void onMySuccess(ApiResult apiResult) {

                if (apiResult.getType().equals(ApiResult.Type.success)) {
                    // initTimer starts the countdown only after the server accepts the send.
                    captchaTimerButton.initTimer();
                } else {
                    // The server's content text is shown when a send is refused.
                    toast = Toast.makeText(getApplicationContext(), apiResult.getContent(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, 100);
                    toast.show();
                }
            }

            @Override
            public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only the second response header is examined, so it needs at least two headers; a
                // value of "accessDenied" selects the signature-error message, and anything else
                // shows the status code.
                Header header = headers != null && headers.length > 1 ? headers[1] : null;

                if (header != null && DGStringUtils.equals(header.getValue(), "accessDenied")) {
                    Toast.makeText(activity, "用户数据签名有误 - 拒绝访问", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, "请求有误-错误代码为:" + statusCode, Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    //确定绑定
    private void confirmBindSubmit(final String mobile, final String password, final String mobileCaptcha) {
        // Final so that the key-fetch callback can add enPassword to the same params before it
        // submits them.
        final RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("mobile", mobile);
        params.put("mobileCaptcha", mobileCaptcha);
        // Shown before the key fetch; every failure branch below dismisses it, and the success
        // branch replaces it with a success message.
        SimpleHUD.showLoadingMessage(activity, getResources().getString(R.string.waiting), false);
        // 先获取公钥加密密码，再提交绑定
        ApiRequestUtils.ClientGet("https://www.sample-host.example/api/common/public_key", new ApiCallBack() {
            @Override
            public void onMySuccess(ApiResult apiResult) {

                try {
                    String publicKeyModulus = apiResult.getPublicKeyModulus();
                    String publicKeyExponent = apiResult.getPublicKeyExpoent();
                    // Builds the key from the modulus and exponent strings in the response; the
                    // two checked exceptions are caught below, where the HUD is dismissed without
                    // showing the user a message.
                    PublicKey publicKey = RSAUtils.getPublicKey(publicKeyModulus, publicKeyExponent);
                    String enPassword = RSAUtils.encrypt(publicKey, password);
                    // Only the encrypted form goes into the request; the plain password is never
                    // added to params.
                    params.put("enPassword", enPassword);



                    //执行提交
                    ApiRequestUtils.OAuthClientPost("https://www.sample-host.example/api/user/bind/mobile/submit", params, new ApiCallBack() {
                        @Override
                        public void onMySuccess(ApiResult apiResult) {

                            try {
                                // The submit request is sent only after the key step above has
                                // succeeded.
                                if (apiResult.getType().equals(ApiResult.Type.success)) {

                                    // A success with an empty data array only dismisses the HUD,
                                    // leaving the user on the form without a message.
                                    if(apiResult.getData().length() > 0){
                                        //保存用户信息
                                        SharedPreferences.Editor userEditor = MyApplication.userSharedPreferences.edit();
                                        // Only the mobile field is taken from the response; if it
                                        // is missing, getString throws before commit and the
                                        // stored number stays unchanged.
                                        userEditor.putString("userMobile", apiResult.getData().getJSONObject(0).getString("mobile"));// 用户手机
                                        userEditor.commit();
                                        SimpleHUD.showSuccessMessage(activity, "绑定成功");
                                        // The result code lets the calling screen know it should
                                        // refresh the user center.
                                        setResult(AppConstants.USER_CENTER_REFRESH);

                                        MobileBindActivity.this.finish();
                                    } else {
                                        SimpleHUD.dismiss();
                                    }

                                } else {
                                    SimpleHUD.dismiss();
                                    // A non-success reply shows the server's content text and
                                    // leaves the form open so the user can retry.
                                    Toast.makeText(MobileBindActivity.this.activity, apiResult.getContent(), Toast.LENGTH_LONG).show();

                                }
                            } catch (JSONException e) {
                                // Reached when the response data lacks the expected object or
                                // field; the HUD is dismissed and no message is shown.
                                SimpleHUD.dismiss();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            SimpleHUD.dismiss();
                            // A network failure of the submit shows the generic request-failed
                            // string rather than the header-based messages.
                            Toast.makeText(MobileBindActivity.this.activity, R.string.http_request_faile, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (NoSuchAlgorithmException e) {
                    SimpleHUD.dismiss();
                    e.printStackTrace();
                } catch (InvalidKeySpecException e) {
                    SimpleHUD.dismiss();
                    e.printStackTrace();
                }

            }

            @Override
            public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                SimpleHUD.dismiss();
                // Uses the same second-header check as the captcha send to tell a signature
                // rejection from other failures.
                Header header = headers != null && headers.length > 1 ? headers[1] : null;

                if (header != null && DGStringUtils.equals(header.getValue(), "accessDenied")) {
                    Toast.makeText(activity, "用户数据签名有误 - 拒绝访问", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, "请求有误-错误代码为:" + statusCode, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        captchaTimerButton.onDestroy();
        super.onDestroy();
    }


}
