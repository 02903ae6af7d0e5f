/*
 * Checks the app's start-up: the category list and latest-version details saved into two
 * preference files, the welcome screen handing over to MainActivity only after at least five
 * seconds, and the welcome screen logging in again with the stored mobile and password. Every
 * check runs against the seeded backend data.
 */
package com.pelvevia.dgmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import com.pelvevia.dgmath.activity.MainActivity;
import com.pelvevia.dgmath.activity.WelcomeActivity;
import com.pelvevia.dgmath.application.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

/** The app's start and the welcome screen. */
public class AppStartTest extends AppTest {

	@Test
	public void startStoresCategoriesAndLatestVersion() {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences categories = app.getSharedPreferences("dgmath_course_category", Context.MODE_PRIVATE);
		SharedPreferences version = app.getSharedPreferences("dgmath_app_version", Context.MODE_PRIVATE);
		// Category keys are numbered from 0, and the test waits for all three together with the
		// version description.
		waitUntil(() -> categories.getInt("course_category_size", 0) == 3
				&& version.contains("dgmath_appversion_description"));
		assertEquals(1L, categories.getLong("course_category_id_0", 0));
		assertEquals("高中数学", categories.getString("course_category_name_2", ""));
		assertEquals(1, version.getInt("dgmath_appversion_version_code", 0));
		// The stored download link begins with the test server's own address.
		assertEquals(server.url() + "/files/app/dgmath-1.0.0.apk", version.getString("dgmath_appversion_download_url", ""));
		assertEquals("首个版本", version.getString("dgmath_appversion_description", ""));
	}

	@Test
	public void welcomeGoesToMainAfterItsFade() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).create().start().resume().get();
		long begin = SystemClock.uptimeMillis();
		// Running one looper task at a time, for at most 2000 tasks, moves the clock only as far
		// as the welcome's scheduled work needs, so the elapsed time reflects its own delays.
		for (int i = 0; i < 2000 && shadowOf(welcome).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(SystemClock.uptimeMillis() - begin >= 5000);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void welcomeLogsInAutomaticallyWithTheStoredPair() {
		signIn(MOBILE, PASSWORD);
		SharedPreferences user = MyApplication.userSharedPreferences;
		String oldKey = user.getString("X-Authorization-Key", "");
		// The name and coins are removed so that their return, along with a changed key, proves a
		// fresh login rather than leftover data.
		user.edit().remove("userName").remove("userQuarkCorns").commit();
		start(WelcomeActivity.class);
		waitUntil(() -> user.contains("userName"));
		assertNotEquals(oldKey, user.getString("X-Authorization-Key", ""));
		assertEquals("体验用户", user.getString("userName", ""));
		assertEquals(MOBILE, user.getString("userMobile", ""));
		assertEquals(20, user.getInt("userQuarkCorns", 0));
	}
}
