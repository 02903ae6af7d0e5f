/*
 * Runs the second step: the user enters a captcha, and a non-blank value is posted to the server's
 * ticket check. A success result opens SetpassActivity; otherwise the server's message or a
 * generic failure string is shown as a toast. A CaptchaTimerButton gets its labels and a 60000
 * time length and has initTimer called during creation. Clicking it posts a resend request, and
 * initTimer is called again only when that request returns success. The activity, timer button and
 * toast fields are shared across creation, both requests and onDestroy.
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
import com.pelvevia.dgmath.ui.button.CaptchaTimerButton;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;
import com.pelvevia.dgmath.utils.DGStringUtils;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class MobileTicketActivity extends BaseActivity {

    /**
     * Set to this in onCreate so the anonymous callbacks can use it as a context.
     */
    private Activity activity;

    /**
     * Kept as a field so the resend callback can call initTimer on it and onDestroy can hand it
     * the teardown.
     */
    private CaptchaTimerButton captchaTimerButton;

    /**
     * Holds the latest toast; each message overwrites it.
     */
    private Toast toast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.retrieve_mobile_ticket_layout);

        TextView retrieveTextView = (TextView) findViewById(R.id.common_head_title);
        retrieveTextView.setText(R.string.retrieve);

        final EditText mobileCaptchaEditText = (EditText) findViewById(R.id.retrieve_mobile_captcha_edit);
        Button mobileTicketButton = (Button) findViewById(R.id.retrieve_mobile_ticket_button);

        captchaTimerButton = (CaptchaTimerButton) findViewById(R.id.resend_captcha);
        // Only the label texts and the time length are set here; initTimer is called after them,
        // so it sees these values.
        captchaTimerButton.setTextAfter("秒后可重新获取");
        captchaTimerButton.setTextBefore("重新获取");
        captchaTimerButton.setTimeLength(60000);
        captchaTimerButton.initTimer();
        captchaTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reSendMobileCaptcha();
            }
        });

        mobileTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileCaptcha = mobileCaptchaEditText.getText().toString();
                // A captcha that isBlank rejects gets a toast and no request; any other value goes
                // to next unchanged.
                if (DGStringUtils.isBlank(mobileCaptcha)) {
                    toast = Toast.makeText(getApplicationContext(), R.string.validator_captcha_not_null, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, 100);
                    toast.show();
                }
                else {
                    next(mobileCaptcha);
                }
            }
        });
    }

    /**
     * Shows no HUD, unlike next, so neither callback here has a HUD to dismiss.
     */
    private void reSendMobileCaptcha() {
        // The resend post carries no parameters.
        ApiRequestUtils.ClientPost("https://www.sumsclass.example/api/retrieve/reSendMobile", null, new ApiCallBack() {
            @Override
            public void onMySuccess(ApiResult apiResult) {
                // A success result only calls initTimer again, with no toast; any other result
                // shows the server's content.
                if (apiResult.getType().equals(ApiResult.Type.success)) {
                    captchaTimerButton.initTimer();
                    return;
                }
                toast = Toast.makeText(activity, apiResult.getContent(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 100);
                toast.show();
            }

            @Override
            public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                toast = Toast.makeText(activity, R.string.http_request_faile,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 100);
                toast.show();
            }
        });
    }

    /**
     * Sends the captcha under the key captcha, behind a loading HUD that each callback dismisses.
     */
    private void next (String mobileCaptcha) {
        RequestParams params = new RequestParams();
        params.put("captcha", mobileCaptcha);
        SimpleHUD.showLoadingMessage(activity, getResources().getString(R.string.waiting), false);
        ApiRequestUtils.ClientPost("https://www.sumsclass.example/api/retrieve/mobileTicket", params, new ApiCallBack() {
            @Override
            public void onMySuccess(ApiResult apiResult) {
                // On success the HUD is dismissed after the next screen starts, and the return
                // skips the error toast.
                if (apiResult.getType().equals(ApiResult.Type.success)) {
                    activity.startActivity(new Intent(activity, SetpassActivity.class));
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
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
                // Any transport failure dismisses the HUD and shows the fixed failure string.
                SimpleHUD.dismiss();
                toast = Toast.makeText(activity, R.string.http_request_faile,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, 100);
                toast.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The button's own onDestroy runs before the base class's, so the button gets to clean up
        // while the activity is still being torn down.
        captchaTimerButton.onDestroy();
        super.onDestroy();
    }
}
