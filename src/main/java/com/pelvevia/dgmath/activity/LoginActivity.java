/*
 * Signs a user in with a mobile number and password and stores the returned profile for the rest
 * of the app. onCreate wires the login button to validate the inputs and pass them to loginSubmit.
 * Two other buttons open the password-recovery and registration screens with a slide transition,
 * and the three social login images only show a toast. loginSubmit first fetches a public key,
 * encrypts the password with it, and then posts the mobile number with the encrypted password. On
 * a success reply with data, it writes the first data object's fields to
 * MyApplication.userSharedPreferences, whose "userId" the favorites screens read, and one second
 * later returns LOGIN_SUCCESS_AFTER_REFRESH to the caller and finishes.
 */
package com.pelvevia.dgmath.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.base.BaseActivity;
import com.pelvevia.dgmath.activity.retrieve.CheckAccoutActivity;
import com.pelvevia.dgmath.api.ApiCallBack;
import com.pelvevia.dgmath.api.ApiRequestUtils;
import com.pelvevia.dgmath.api.ApiResult;
import com.pelvevia.dgmath.application.MyApplication;
import com.pelvevia.dgmath.entity.AppConstants;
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

@SuppressLint("ShowToast")
public class LoginActivity extends BaseActivity{

    private FrameLayout registerFrameLayout;
    private RelativeLayout loginRelativeLayout;
    private EditText mobileEditText, passwordEditText;
    private Activity activity;
    private Button forgetPasswordButton;
    private ImageView wechatLoginButton,qqLoginButton,weiboLoginButton;
    /**
     * Holds the most recently created toast; each click handler replaces it with a new one.
     */
    private Toast toast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        activity = this;
        // 输入框
        mobileEditText = (EditText) findViewById(R.id.mobile_edit);
        passwordEditText = (EditText) findViewById(R.id.password_edit);
        // 忘记密码
        forgetPasswordButton = (Button) findViewById(R.id.forget_password_button);
        // 图标字体
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont/jollyicons.ttf");
        TextView textview = (TextView) findViewById(R.id.head_back_icon);
        textview.setTypeface(iconFont);
        //找回密码按钮点击事件
        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, CheckAccoutActivity.class));
                // Slides the new screen in from the right and the current one out to the left.
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // 注册按钮
        registerFrameLayout = (FrameLayout) findViewById(R.id.register);
        registerFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(activity, RegisterActivity.class));
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // 登录按钮
        loginRelativeLayout = (RelativeLayout) findViewById(R.id.login);
        loginRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap that BaseUtils judges too fast is ignored, so one tap sends at most
                // one login.
                if (!BaseUtils.isFastDoubleClick()) {
                    String mobileValue = mobileEditText.getText().toString();
                    String password = passwordEditText.getText().toString();
                    // Checks run in order: the mobile format first, then a blank password. Only
                    // when both pass is loginSubmit called, so each tap shows at most one toast.
                    if (!DGValidatorUtils.mobileValidator(mobileValue)) {
                        // 手机号格式不正确
                        toast = Toast.makeText(getApplicationContext(), R.string.validator_mobile, Toast.LENGTH_SHORT);
                        // Anchored to the bottom with a 100-pixel vertical offset, the same
                        // placement used by every toast in onCreate.
                        toast.setGravity(Gravity.BOTTOM, 0, 100);
                        toast.show();
                    } else if (DGStringUtils.isBlank(password)) {
                        // 密码不能为空
                        toast = Toast.makeText(getApplicationContext(), R.string.validator_password_not_null, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM, 0, 100);
                        toast.show();
                    } else {
                        loginSubmit(mobileValue, password);
                    }
                }
            }
        });
        // 第三方登录
        wechatLoginButton = (ImageView) findViewById(R.id.Wechat_login_image);
        qqLoginButton = (ImageView) findViewById(R.id.QQ_login_image);
        weiboLoginButton = (ImageView) findViewById(R.id.Weibo_login_image);
        wechatLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three social buttons show this same text, and none of them starts a sign-in.
                toast = Toast.makeText(getApplicationContext(), "审核开通中-先用注册登录功能吧", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 100);
                toast.show();
            }
        });
        qqLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast = Toast.makeText(getApplicationContext(), "审核开通中-先用注册登录功能吧", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 100);
                toast.show();
            }
        });
        weiboLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toast = Toast.makeText(getApplicationContext(), "审核开通中-先用注册登录功能吧", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 100);
                toast.show();
            }
        });
    }

    /**
     * 登录提交
     */
    private void loginSubmit(final String mobile, final String password) {
        // Shared by both requests: the mobile number is added now, and the encrypted password is
        // added once the key arrives.
        final RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        // Shown for the whole two-request exchange; it is dismissed by either failure callback, by
        // an error reply, or by the delayed task after success.
        SimpleHUD.showLoadingMessage(activity, getResources().getString(R.string.login_loading), false);
        // This first request fetches the key parts; the password itself is only ever sent in its
        // encrypted form as "enPassword".
        ApiRequestUtils.ClientGet("https://api-server.example/api/common/public_key", new ApiCallBack() {
            @Override
            public void onMySuccess(ApiResult apiResult) {
                try {
                    String publicKeyModulus = apiResult.getPublicKeyModulus();
                    String publicKeyExponent = apiResult.getPublicKeyExpoent();
                    // Builds the key from the modulus and exponent strings in the reply; the two
                    // java.security exceptions caught below end the attempt here.
                    PublicKey publicKey = RSAUtils.getPublicKey(publicKeyModulus, publicKeyExponent);
                    String enPassword = RSAUtils.encrypt(publicKey, password);
                    params.put("enPassword", enPassword);
                    // Posted only after encryption succeeds, so a key failure sends no login
                    // request.
                    ApiRequestUtils.ClientPost("https://api-server.example/api/login/submit", params, new ApiCallBack() {
                        @Override
                        public void onMySuccess(ApiResult apiResult) {
                            try {
                                // 登录成功
                                if (apiResult.getType().equals(ApiResult.Type.success)) {
                                    // Only a success reply with at least one data element is
                                    // stored, and the first element holds the user.
                                    if (apiResult.getData().length() > 0) {
                                        // 永久保存用户信息
                                        SharedPreferences.Editor userEditor = MyApplication.userSharedPreferences.edit();
                                        // Each get call below throws JSONException if its field is
                                        // missing. The catch only prints it, so commit is skipped,
                                        // nothing is saved, and the HUD stays shown.
                                        JSONObject jsonObject = apiResult.getData().getJSONObject(0);
                                        // Read back as "userId" by the favorite screens, which
                                        // fall back to 0 when it is absent.
                                        userEditor.putLong("userId", jsonObject.getLong("id"));
                                        // Stores the number the user typed; the server's own
                                        // "mobile" field is kept separately as "userMobile".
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
                                        // commit writes synchronously, so the stored values are in
                                        // place before the success message appears and before this
                                        // screen finishes.
                                        userEditor.commit();
                                        SimpleHUD.showSuccessMessage(activity, "登录成功");
                                        // 登录成功 1s 后返回
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                SimpleHUD.dismiss();
                                                Intent resultIntent = new Intent();
                                                // The caller receives
                                                // AppConstants.LOGIN_SUCCESS_AFTER_REFRESH as the
                                                // result code, with an intent that carries no
                                                // extras.
                                                LoginActivity.this.setResult(AppConstants.LOGIN_SUCCESS_AFTER_REFRESH, resultIntent);
                                                LoginActivity.this.finish();
                                            }
                                        }, 1000);
                                    }
                                    // 有错误信息
                                } else {
                                    SimpleHUD.dismiss();
                                    Toast.makeText(activity, apiResult.getContent(), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                // Only printed; the HUD is not dismissed on this path.
                                e.printStackTrace();
                            }
                        }

                        // 请求失败
                        @Override
                        public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // When the login post fails, the HUD is hidden and the generic
                            // request-failure text is shown.
                            SimpleHUD.dismiss();
                            Toast.makeText(activity, R.string.http_request_faile, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (NoSuchAlgorithmException e) {
                    // Key-building failures are only printed, so no login request is made and no
                    // message is shown.
                    e.printStackTrace();
                } catch (InvalidKeySpecException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure while fetching the key ends the attempt here with the same generic
                // failure text.
                SimpleHUD.dismiss();
                Toast.makeText(activity, R.string.http_request_faile, Toast.LENGTH_LONG).show();
            }
        });
    }
}
