/*
 * Requests the latest version record for app type 0, stores its name, code, download URL and
 * description through the supplied SharedPreferences editor, and optionally tells the user whether
 * an update exists. Only the first element of the returned data array is used. When a dialog is
 * wanted and the installed version code is known, a newer server code opens a NiftyDialogBuilder
 * dialog whose second button starts DownloadManageActivity with the APK URL, while an equal or
 * lower code shows an info message. The isShowDialog flag also decides whether a network failure
 * is reported, so background checks stay silent.
 */
package com.pelvevia.dgmath.api.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.DownloadManageActivity;
import com.pelvevia.dgmath.api.ApiCallBack;
import com.pelvevia.dgmath.api.ApiRequestUtils;
import com.pelvevia.dgmath.api.ApiResult;
import com.pelvevia.dgmath.ui.dialog.Effectstype;
import com.pelvevia.dgmath.ui.dialog.NiftyDialogBuilder;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiAppVersionService {
    /**
     * Static and shared across calls; it is set to Shake each time a dialog is built.
     */
    static Effectstype effect;

    /**
     * isShowDialog marks a user-visible check; dgEditor may be null to skip persisting, and
     * currentAppVersionCode may be null to skip the comparison and any message.
     */
    public static void getAppversion(final Context mContext, final boolean isShowDialog, final Integer currentAppVersionCode, final SharedPreferences.Editor dgEditor){

        RequestParams params = new RequestParams();
        params.put("appType","0");

        ApiRequestUtils.ClientPost("https://www.mathapp.example/api/appversion/get_app_version", params, new ApiCallBack() {
            @Override
            public void onMySuccess(ApiResult apiResult) {
                // A non-success result is ignored without any Toast, unlike the failure path
                // below.
                if(apiResult.getType().equals(ApiResult.Type.success)){
                    JSONArray jsonArray = apiResult.getData();
                    if (jsonArray.length() > 0) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            final String appVersionName = jsonObject.getString("versionName");
                            final int  appVersionCode = jsonObject.getInt("versionCode");
                            final String appDownloadUrl = jsonObject.getString("downloadUrl");
                            final String description = jsonObject.getString("description");

                            // The values are saved whether or not a dialog follows, and commit()
                            // writes them synchronously on the calling thread.
                            if(dgEditor != null){
                                dgEditor.putString("dgmath_appversion_version_name", appVersionName);
                                dgEditor.putInt("dgmath_appversion_version_code",  appVersionCode);
                                dgEditor.putString("dgmath_appversion_download_url", appDownloadUrl);
                                dgEditor.putString("dgmath_appversion_description", description);
                                dgEditor.commit();
                            }

                            // Both conditions are needed, since a null currentAppVersionCode would
                            // throw when it is unboxed for the comparison below.
                            if(isShowDialog && currentAppVersionCode != null){

                                effect = Effectstype.Shake;
                                final NiftyDialogBuilder dialogBuilder = new NiftyDialogBuilder(mContext, R.style.dialog_untran);

                                // The HUD is dismissed before either outcome is shown, so a
                                // running spinner does not stay over the dialog or the info
                                // message.
                                SimpleHUD.dismiss();

                                TextView customTv = new TextView(mContext);
                                customTv.setText(description);
                                customTv.setTextColor(mContext.getResources().getColor(R.color.white));
                                customTv.setTextSize(13);
                                customTv.setPadding(60, 0, 0, 50);

                                // The test is strictly greater: a server code of 12 against an
                                // installed 11 offers the update, while 11 against 11 falls
                                // through to the up-to-date message.
                                if(appVersionCode > currentAppVersionCode){
                                    dialogBuilder
                                            .withTitle("发现新版本")
                                            .withTitleColor("#FFFFFF")
                                            .withTitleSize(15)
                                            .withDividerColor("#11000000")
                                            .withMessage("星火课堂 " + appVersionName)
                                            .withMessageColor("#FFFFFF")
                                            .withMessageSize(11)
                                            .withIcon(mContext.getResources().getDrawable(R.drawable.dialog_icon))
                                            .isCancelableOnTouchOutside(true)
                                            .withDuration(500)
                                            .withEffect(effect)
                                            .withButton1Text("以后再说")
                                            .withButton2Text("现在升级")
                                            .setCustomView(customTv, mContext)
                                            .setButton1Click(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The first button only closes the dialog, and
                                                    // nothing is stored to suppress the next check.
                                                    dialogBuilder.dismiss();
                                                }
                                            })
                                            .setButton2Click(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The download URL reaches DownloadManageActivity as
                                                    // the "apkDownloadUrl" extra, and the dialog closes
                                                    // after the activity is started.
                                                    Intent intent = new Intent(mContext,  DownloadManageActivity.class);
                                                    intent.putExtra("apkDownloadUrl", appDownloadUrl);
                                                    mContext.startActivity(intent);

                                                    dialogBuilder.dismiss();
                                                }
                                            })
                                            .show();
                                } else {
                                    SimpleHUD.showInfoMessage(mContext, "已经是最新版本");
                                }
                            }

                        } catch (JSONException e){
                            // A missing or mistyped field aborts the saving and the dialog
                            // together, since both come after the parsing in the same try.
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onMyFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Background checks pass false here, so their failures produce no HUD change and
                // no Toast.
                if(isShowDialog){
                    SimpleHUD.dismiss();
                    Toast.makeText(mContext, R.string.http_request_faile, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
