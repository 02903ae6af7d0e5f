/*
 * Runs the last step of password retrieval. The new password must pass the format validator and
 * match its repeat. Only then is the server's RSA public key fetched with a GET. The key's modulus
 * and exponent become a PublicKey, the password is encrypted with it, and only the result is
 * posted to the reset endpoint. The post is issued from inside the GET's success callback, so it
 * never starts before the key arrives. Success opens LoginActivity and switches the HUD to a
 * success message; other results and failures dismiss the HUD and show a long toast.
 */
package com.pelvevia.dgmath.activity.retrieve;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.LoginActivity;
import com.pelvevia.dgmath.activity.base.BaseActivity;
import com.pelvevia.dgmath.api.ApiCallBack;
import com.pelvevia.dgmath.api.ApiRequestUtils;
import com.pelvevia.dgmath.api.ApiResult;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;
import com.pelvevia.dgmath.utils.DGValidatorUtils;
import com.pelvevia.dgmath.utils.RSAUtils;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

public class SetpassActivity extends BaseActivity {

    /**
     * Set to this in onCreate so the nested callbacks can use it as a context.
     */
    private Activity activity;

    /**
     * Assigned only by the validation toasts; the network paths show their toasts without keeping
     * them.
     */
    private Toast toast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.retrieve_setpass_layout);

        TextView retrieveTextView = (TextView) findViewById(R.id.common_head_title);
        retrieveTextView.setText(R.string.retrieve);

        final EditText newPasswordEditText = (EditText) findViewById(R.id.retrieve_setpass_edit);
        final EditText repeatPasswordEditText = (EditText) findViewById(R.id.retrieve_setpass_repeat_edit);
        Button setpassButton = (Button) findViewById(R.id.retrieve_setpass_button);

        setpassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPassword = newPasswordEditText.getText().toString();
                String repeatPassword = repeatPasswordEditText.getText().toString();
                // The format check runs first, so when both checks would fail only the format
                // message is shown; the match check is reached only for a valid password.
                if (!DGValidatorUtils.passwordValidtor(newPassword)) {
                    toast = Toast.makeText(getApplicationContext(), R.string.validator_password_fromat,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, 100);
                    toast.show();
                }
                else if (!newPassword.equals(repeatPassword)) {
                    toast = Toast.makeText(getApplicationContext(), R.string.validator_password_twice, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, 100);
                    toast.show();
                }
                else {
                    resetPassSubmit(newPassword);
                }
            }
        });
    }

    /**
     * The HUD shown here spans both requests and is dismissed or replaced only inside their
     * callbacks.
     */
    private void resetPassSubmit(final String password) {
        // Created before the GET and filled inside its callback; final so the anonymous class can
        // capture it.
        final RequestParams params = new RequestParams();
        SimpleHUD.showLoadingMessage(activity, getResources().getString(R.string.reset_pass_loading), false);
        // Fetch the server's public key first, then send the new password RSA-encrypted
        ApiRequestUtils.ClientGet("https://www.sumsclass.example/api/common/public_key", new ApiCallBack() {
            @Override
            public void onMySuccess(ApiResult apiResult) {
                try {
                    // The modulus and exponent come from the GET's result, so each reset encrypts
                    // with the key the server returned for that call.
                    String publicKeyModulus = apiResult.getPublicKeyModulus();
                    String publicKeyExponent = apiResult.getPublicKeyExpoent();
                    PublicKey publicKey = RSAUtils.getPublicKey(publicKeyModulus, publicKeyExponent);
                    String enPassword = RSAUtils.encrypt(publicKey, password);
                    // The posted parameters hold only enPassword, so the plaintext password is not
                    // part of this request.
                    params.put("enPassword", enPassword);
                    ApiRequestUtils.ClientPost("https://www.sumsclass.example/api/retrieve/setpass", params, new ApiCallBack() {
                        @Override
                        public void onMySuccess(ApiResult apiResult) {
                            if (apiResult.getType().equals(ApiResult.Type.success)) {
                                activity.startActivity(new Intent(activity, LoginActivity.class));
                                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                // On success the HUD is not dismissed but switched to a success
                                // message shown over the newly started login screen.
                                SimpleHUD.showSuccessMessage(activity, "重置成功");
                            } else {
                                SimpleHUD.dismiss();
                                // Non-success results show the server's content as a long toast,
                                // not the short ones used in the earlier steps.
                                Toast.makeText(activity, apiResult.getContent(), Toast.LENGTH_LONG).show();
                            }
                        }
                        @Override
                        public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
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
                // If the key cannot be fetched, the reset post is never sent.
                SimpleHUD.dismiss();
                Toast.makeText(activity, R.string.http_request_faile, Toast.LENGTH_LONG).show();
            }
        });

    }
}
