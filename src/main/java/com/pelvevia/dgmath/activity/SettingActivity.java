/*
 * Runs the settings screen: cache size display and clearing, a version check, an About link, and,
 * for a logged-in user, a logout entry. A user counts as logged in when userName in the shared
 * user preferences is non-blank; only then is the logout row made visible and given a listener.
 * Logout asks for confirmation in an animated dialog and clears every user preference on confirm.
 * Two seconds later the screen finishes with USER_CENTER_REFRESH. The cache size is read through
 * DataCleanManagerUtils at start and again after each clear.
 */
package com.pelvevia.dgmath.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.base.BaseActivity;
import com.pelvevia.dgmath.application.MyApplication;
import com.pelvevia.dgmath.entity.AppConstants;
import com.pelvevia.dgmath.ui.dialog.Effectstype;
import com.pelvevia.dgmath.ui.dialog.NiftyDialogBuilder;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;
import com.pelvevia.dgmath.utils.AppVersionUtils;
import com.pelvevia.dgmath.utils.DGStringUtils;
import com.pelvevia.dgmath.utils.DataCleanManagerUtils;

public class SettingActivity extends BaseActivity {
    private RelativeLayout clearCacheLayout;
    private RelativeLayout pushNoticeLayout;
    private RelativeLayout suggesstionLayout;
    private RelativeLayout versionLayout;
    private RelativeLayout logoutRelativeLayout;
    private TextView cacheSizeTv;
    private RelativeLayout aboutLayout;
    private NiftyDialogBuilder dialogBuilder;
    /**
     * This field is static, so all instances share it. Each logout tap sets it to Newspager before
     * the dialog is built.
     */
    private static Effectstype effect;
    private Context mContext;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        this.activity = this;
        setContentView(R.layout.setting_layout);
        final TextView headTitleTv = (TextView) findViewById(R.id.common_head_title);
        headTitleTv.setText(this.getResources().getString(R.string.setting));
        clearCacheLayout = (RelativeLayout) findViewById(R.id.clear_cache);
        pushNoticeLayout = (RelativeLayout) findViewById(R.id.push_notice);
        suggesstionLayout = (RelativeLayout) findViewById(R.id.suggestion);
        versionLayout = (RelativeLayout) findViewById(R.id.version_update);
        logoutRelativeLayout = (RelativeLayout) findViewById(R.id.logout);
        cacheSizeTv = (TextView) findViewById(R.id.cache_size);
        aboutLayout = (RelativeLayout) findViewById(R.id.about);
        // Loads the icon font from the assets folder and applies it to the four arrow TextViews,
        // so their text draws as icon glyphs.
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "iconfont/jollyicons.ttf");
        TextView angleRightIcon1 = (TextView) findViewById(R.id.icon_angle_right1);
        TextView angleRightIcon2 = (TextView) findViewById(R.id.icon_angle_right2);
        TextView angleRightIcon3 = (TextView) findViewById(R.id.icon_angle_right3);
        TextView angleRightIcon4 = (TextView) findViewById(R.id.icon_angle_right4);
        angleRightIcon1.setTypeface(iconFont);
        angleRightIcon2.setTypeface(iconFont);
        angleRightIcon3.setTypeface(iconFont);
        angleRightIcon4.setTypeface(iconFont);

        // The default is an empty string, so a user with no stored name gets no logout row. This
        // is the only place the row is set to VISIBLE; otherwise it keeps the visibility set in
        // the layout.
        String userName = MyApplication.userSharedPreferences.getString("userName", "");
        if (DGStringUtils.isNotBlank(userName)) {
            this.logoutRelativeLayout.setVisibility(View.VISIBLE);
            this.logoutRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingActivity.effect = Effectstype.Newspager;
                    // A new dialog builder is created on each tap and kept in the field so that
                    // both button handlers can dismiss it.
                    dialogBuilder = new NiftyDialogBuilder(mContext, R.style.dialog_untran);
                    dialogBuilder.withTitle("你确定退出登录么？")
                            .withTitleColor("#FFFFFF")
                            .withTitleSize(15f)
                            .withDividerColor("#11000000")
                            .withMessage("学霸课堂即将停止激发你无限的创造力！")
                            .withMessageColor("#FFFFFF")
                            .withMessageSize(11f)
                            .withIcon(mContext.getResources().getDrawable(R.drawable.dialog_icon))
                            .isCancelableOnTouchOutside(true)
                            .withDuration(500)
                            .withEffect(SettingActivity.effect)
                            .withButton1Text("取消")
                            .withButton2Text("确定")
                            .setButton1Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogBuilder.dismiss();
                                }
                            }).setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes every key in the user preferences, including the IDs and
                            // authorization values written at registration, then commits
                            // synchronously.
                            SharedPreferences.Editor userEditor = MyApplication.userSharedPreferences.edit();
                            userEditor.clear();
                            userEditor.commit();
                            dialogBuilder.dismiss();
                            SimpleHUD.showSuccessMessage(activity, "已退出");
                            // 2秒后关闭SimpleHUD
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    SimpleHUD.dismiss();
                                    // setResult is called before finish so the caller receives
                                    // USER_CENTER_REFRESH.
                                    SettingActivity.this.setResult(AppConstants.USER_CENTER_REFRESH);
                                    SettingActivity.this.finish();
                                }
                            }, 2000);
                        }
                    }).show();
                }
            });
        }
        try {
            // If reading the total cache size throws, only the stack trace is logged and the label
            // keeps its layout text.
            this.cacheSizeTv.setText(DataCleanManagerUtils.getTotalCacheSize(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.clearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearAllCache is called directly between showing and dismissing the loading HUD.
                // The size is then read again and a completion message is shown.
                SimpleHUD.showLoadingMessage(mContext, SettingActivity.this.getResources().getString(R.string.being_cleaned), true);
                DataCleanManagerUtils.clearAllCache(getApplicationContext());
                SimpleHUD.dismiss();
                try {
                    cacheSizeTv.setText(DataCleanManagerUtils.getTotalCacheSize(getApplicationContext()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SimpleHUD.showSuccessMessage(mContext, SettingActivity.this.getResources().getString(R.string.clear_completed));
            }

        });
        this.versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows a cancelable loading HUD and passes this activity to
                // checkAppVersionHttpRequest; this listener never dismisses the HUD itself.
                SimpleHUD.showLoadingMessage(mContext, SettingActivity.this.getResources().getString(R.string.version_checking), true);
                AppVersionUtils.checkAppVersionHttpRequest(SettingActivity.this);
            }
        });

        this.aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens AboutActivity and applies a slide-in-from-right transition immediately
                // after startActivity.
                SettingActivity.this.activity.startActivity(new Intent(SettingActivity.this.activity, AboutActivity.class));
                SettingActivity.this.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });

    }

    // ============================================================================================回退按钮监听start
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Every key, BACK included, is passed to the base class unchanged.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    // ============================================================================================回退按钮监听end
}
