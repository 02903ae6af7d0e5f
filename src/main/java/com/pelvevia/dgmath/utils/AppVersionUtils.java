/*
 * Checks for app updates in two ways. The first compares the installed version code with a remote
 * version cached in the dgmath_app_version preferences. If the cached code is higher, it shows a
 * shaking dialog whose upgrade button opens DownloadManageActivity with the cached download URL.
 * The second reads the installed code and hands it to ApiAppVersionService. Both fall back to a
 * local code of 0 if the package lookup throws.
 */
package com.pelvevia.dgmath.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.DownloadManageActivity;
import com.pelvevia.dgmath.api.service.ApiAppVersionService;
import com.pelvevia.dgmath.entity.AppVersionEntity;
import com.pelvevia.dgmath.ui.dialog.Effectstype;
import com.pelvevia.dgmath.ui.dialog.NiftyDialogBuilder;
import com.pelvevia.dgmath.ui.hud.SimpleHUD;

/**
 * <b>AppVersionUtils</b>
 * 系统应用版本检查升级工具
 * 
 */
public class AppVersionUtils {
	/**
	 * 获取对话框特效
	 */
	private static Effectstype effect;
	
	/**
	 * 获取当前客户端版本信息
	 * @return 版本号名称
	 */
	public static String getVersionCurrentVersionName(Context mContext) {
		// packInfo starts as an empty PackageInfo, so a NameNotFoundException returns its default
		// versionName (null) instead of throwing.
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packInfo = new PackageInfo();
		try {
			packInfo = packageManager.getPackageInfo(mContext.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}

	/**
	 * 获取当前客户端版本号
	 * @return 版本号
	 */
	public static int getVersionCurrentVersionCode(Context mContext) {
		// Same fallback as above; on lookup failure the default versionCode of 0 is returned.
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packInfo = new PackageInfo();
		try {
			packInfo = packageManager.getPackageInfo(mContext.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionCode;
	}

	/**
	 * 检查应用更新,通过SharedPreferences
	 * @param mContext 上下文对象
	 */
	public static void checkAppVersionAtSharedPreferences(final Context mContext) {
		SharedPreferences appVersionSharedPreferences = mContext.getSharedPreferences("dgmath_app_version",
				Context.MODE_PRIVATE);
		// Missing keys read as 0 and empty strings, so with nothing cached the remote code 0 never
		// exceeds the local code, and no dialog appears.
		int remoteVersionCode = appVersionSharedPreferences.getInt("dgmath_appversion_version_code", 0);// 远程版本号码
		String versionName = appVersionSharedPreferences.getString("dgmath_appversion_version_name", "");// 远程版本名称
		final String downloadUrl = appVersionSharedPreferences.getString("dgmath_appversion_download_url", "");// 远程版本下载地址
		final String description = appVersionSharedPreferences.getString("dgmath_appversion_description", "");// 远程版本更新描述
		AppVersionEntity appVersionEntity = new AppVersionEntity();
		// 放入实体
		appVersionEntity.setDescription(description);
		appVersionEntity.setVersionCode(remoteVersionCode);
		appVersionEntity.setVersionName(versionName);
		appVersionEntity.setDownloadUrl(downloadUrl);
		int localVersionCode = 0;// 本地版本号码
		try {
			localVersionCode = getVersionCurrentVersionCode(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Example: cached 12 against installed 11 shows the dialog; equal or lower codes do
		// nothing.
		if (remoteVersionCode > localVersionCode) {
			// A static field shared by all calls, reset to Shake on each prompt.
			effect = Effectstype.Shake;
			// 消息对话框: each check has its own, which its button listeners dismiss.
			final NiftyDialogBuilder dialogBuilder = new NiftyDialogBuilder(mContext,R.style.dialog_untran);
			// Closes any SimpleHUD before the update dialog is built and shown.
			SimpleHUD.dismiss();
			TextView customTv = new TextView(mContext);	
			customTv.setText(description);
			customTv.setTextColor(mContext.getResources().getColor(R.color.white));
			customTv.setTextSize(13f);
			// Padding values are raw pixels, not dp.
			customTv.setPadding(60, 0, 0, 50);
			dialogBuilder.withTitle("发现新版本")
					.withTitleColor("#FFFFFF")
					.withTitleSize(15f)
					.withDividerColor("#11000000")
					.withMessage("阿明数学 " + versionName)
					.withMessageColor("#FFFFFF")
					.withMessageSize(11f)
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
							dialogBuilder.dismiss();
						}
					})
					.setButton2Click(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The URL travels under the extra key apkDownloadUrl; the dialog is
							// dismissed after the activity is started.
							Intent intent = new Intent(mContext,DownloadManageActivity.class);
							intent.putExtra("apkDownloadUrl", downloadUrl);
							mContext.startActivity(intent);
							dialogBuilder.dismiss();
						}
					}).show();
		}
	}
	
	/**
	 * <b> AppVertsionUtils</b>
	 * 通过网络请求检查是否需要升级
	 * @param mContext 上下文对象
	 */
	public static void checkAppVersionHttpRequest(Context mContext){
		// A lookup failure leaves 0, which the service receives as the local code.
		int localVersionCode = 0;// 本地版本号码
		try {
			localVersionCode = getVersionCurrentVersionCode(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		ApiAppVersionService.getAppversion(mContext, true, localVersionCode , null);
	}
}
