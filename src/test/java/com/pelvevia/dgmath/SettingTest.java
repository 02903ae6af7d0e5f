/*
 * Checks SettingActivity's cache size and clearing, the version check against server, the about
 * screen and the logout confirmation, plus WebviewActivity's first load. The dialog helper text
 * returns null when the latest dialog lacks the view, so waits can poll while the HUD still shows.
 * The version test changes the installed package's versionCode and the dgmath.server property, and
 * restores the property in finally.
 */
package com.pelvevia.dgmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelvevia.dgmath.activity.AboutActivity;
import com.pelvevia.dgmath.activity.DownloadManageActivity;
import com.pelvevia.dgmath.activity.SettingActivity;
import com.pelvevia.dgmath.activity.webview.WebviewActivity;
import com.pelvevia.dgmath.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, about, the web page screen. */
public class SettingTest extends AppTest {

	/** The text of the dialog's view, or null while another dialog (the loading HUD) shows. */
	private static String text(Dialog dialog, int id) {
		TextView view = (TextView) dialog.findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	@Test
	public void cacheSizeAndClearing() throws Exception {
		// The file holds 3 × 1024 × 1024 zero bytes. Shown as "3.00MB", this means the size is
		// divided by 1024², giving exactly 3.00.
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img/a.png");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[3 * 1024 * 1024]);
		}
		SettingActivity setting = start(SettingActivity.class);
		TextView size = (TextView) setting.findViewById(R.id.cache_size);
		assertEquals("3.00MB", size.getText().toString());
		// Clearing sets the label to "0B", deletes the file and shows the done HUD.
		tap(setting.findViewById(R.id.clear_cache));
		assertEquals("0B", size.getText().toString());
		assertFalse(cached.exists());
		assertEquals("清理完成", text(ShadowDialog.getLatestDialog(), R.id.widget_hud_message));
	}

	@Test
	public void versionCheckSaysLatestOrOffersTheUpdate() throws Exception {
		SettingActivity setting = start(SettingActivity.class);
		tap(setting.findViewById(R.id.version_update));
		// While the installed version is not older than the backend's, the check reports that the
		// app is up to date.
		waitUntil(() -> "已经是最新版本".equals(text(ShadowDialog.getLatestDialog(), R.id.widget_hud_message)));
		// the installed app is now older than the backend's version 1
		PackageManager pm = setting.getPackageManager();
		PackageInfo info = pm.getPackageInfo(setting.getPackageName(), 0);
		// The package is reinstalled through the shadow package manager with versionCode 0, so the
		// backend's version 1 counts as newer.
		info.versionCode = 0;
		shadowOf(pm).installPackage(info);
		tap(setting.findViewById(R.id.version_update));
		waitUntil(() -> "发现新版本".equals(text(ShadowDialog.getLatestDialog(), R.id.widget_dialog_title)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("星火课堂 1.0.0", text(dialog, R.id.widget_dialog_message));
		tap(dialog.findViewById(R.id.widget_dialog_button2));
		Intent download = shadowOf(setting).getNextStartedActivity();
		assertEquals(DownloadManageActivity.class.getName(), download.getComponent().getClassName());
		assertEquals(server.url() + "/files/app/dgmath-1.0.0.apk", download.getStringExtra("apkDownloadUrl"));
		// a failed check closes the loading HUD and says so
		System.setProperty("dgmath.server", server.url() + "/down");
		try {
			tap(setting.findViewById(R.id.version_update));
			waitUntil(() -> "网络请求失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			System.setProperty("dgmath.server", server.url());
		}
	}

	@Test
	public void aboutShowsTheAppVersion() {
		SettingActivity setting = start(SettingActivity.class);
		tap(setting.findViewById(R.id.about));
		Activity about = follow(setting);
		assertTrue(about instanceof AboutActivity);
		assertEquals("当前版本：1.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
	}

	@Test
	public void logoutAfterItsConfirm() {
		// Signed out, the logout row is GONE.
		assertEquals(View.GONE, start(SettingActivity.class).findViewById(R.id.logout).getVisibility());
		signIn(MOBILE, PASSWORD);
		SettingActivity setting = start(SettingActivity.class);
		View logout = setting.findViewById(R.id.logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		tap(logout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("你确定退出登录么？", text(dialog, R.id.widget_dialog_title));
		// button1 dismisses the dialog and leaves the stored user in place.
		tap(dialog.findViewById(R.id.widget_dialog_button1));
		assertFalse(dialog.isShowing());
		assertEquals("体验用户", MyApplication.userSharedPreferences.getString("userName", ""));
		tap(logout);
		dialog = ShadowDialog.getLatestDialog();
		// button2 empties the user prefs and shows the logged-out HUD. The screen finishes with
		// result 110 only after 2000 ms have run.
		tap(dialog.findViewById(R.id.widget_dialog_button2));
		assertTrue(MyApplication.userSharedPreferences.getAll().isEmpty());
		assertEquals("已退出", text(ShadowDialog.getLatestDialog(), R.id.widget_hud_message));
		assertFalse(setting.isFinishing());
		idleFor(2000);
		assertEquals(110, shadowOf(setting).getResultCode());
		assertTrue(setting.isFinishing());
	}

	@Test
	public void webPageLoadsItsAddress() {
		String url = server.url() + "/page/vip";
		WebviewActivity page = start(WebviewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				WebviewActivity.class).putExtra("webUrl", url));
		// The shadow WebView's last loaded URL must equal the webUrl extra.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
