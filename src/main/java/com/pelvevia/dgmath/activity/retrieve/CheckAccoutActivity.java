/*
 * Runs the first step of password retrieval. The typed mobile number is checked locally, and only
 * a number that passes is posted as the account to the server's account check. A loading HUD
 * covers the request. A success result opens MobileTicketActivity with a slide animation; any
 * other result shows the server's message, and a transport failure shows a generic string. The
 * click listener and both network callbacks share the activity and toast fields.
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
import com.pelvevia.dgmath.activity.base.BaseActivity;
import com.pelvevia.dgmath.api.ApiCallBack;
import com.pelvevia.dgmath.api.ApiRequestUtils;
import com.pelvevia.dgmath.api.ApiResult;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;
import com.pelvevia.dgmath.utils.DGValidatorUtils;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class CheckAccoutActivity extends BaseActivity {

    /**
     * Set to this in onCreate so the anonymous listener and callbacks have a context to start
     * activities and build toasts with.
     */
    private Activity activity;

    /**
     * Holds the most recent toast; every message replaces the reference, and it stays null until
     * the first message is shown.
     */
    private Toast toast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.retrieve_check_account_layout);

        TextView retrieveTextView = (TextView) findViewById(R.id.common_head_title);
        retrieveTextView.setText(R.string.retrieve);

        final EditText mobileEditText = (EditText) findViewById(R.id.retrieve_mobile_edit);
        Button checkAccoutButton = (Button) findViewById(R.id.retrieve_check_account_button);

        checkAccoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileValue = mobileEditText.getText().toString();
                // A number that fails the validator only produces a toast, so no request is sent
                // and no HUD appears.
                if (!DGValidatorUtils.mobileValidator(mobileValue)) {
                    toast = Toast.makeText(getApplicationContext(), R.string.validator_mobile,
                            Toast.LENGTH_SHORT);
                    // Every toast here is anchored to the bottom and lifted 100 pixels on the y
                    // axis.
                    toast.setGravity(Gravity.BOTTOM, 0, 100);
                    toast.show();
                }
                else  {
                    next(mobileValue);
                }
            }
        });
    }

    /**
     * The HUD is shown before the post, so each callback path below must dismiss it.
     */
    private void next(final String mobile) {
        RequestParams params = new RequestParams();
        params.put("account", mobile);
        SimpleHUD.showLoadingMessage(activity, getResources().getString(R.string.waiting), false);
        ApiRequestUtils.ClientPost("https://www.sumsclass.example/api/retrieve/checkAccount", params, new ApiCallBack() {
            @Override
            public void onMySuccess(ApiResult apiResult) {
                // Only a result typed success moves on; any other type falls through to show the
                // server's content text.
                if (apiResult.getType().equals(ApiResult.Type.success)) {
                    activity.startActivity(new Intent(activity, MobileTicketActivity.class));
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    // The return skips the error toast below, so a successful step never also
                    // shows a message.
                    SimpleHUD.dismiss();
                    return;
                }
                SimpleHUD.dismiss();
                toast = Toast.makeText(activity, apiResult.getContent(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 100);
                toast.show();
            }

            @Override
            public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Transport failures show one fixed string whatever the status code or body.
                SimpleHUD.dismiss();
                toast = Toast.makeText(activity, R.string.http_request_faile,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 100);
                toast.show();
            }
        });
    }

}
