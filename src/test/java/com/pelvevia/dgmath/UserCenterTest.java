/*
 * Checks UserCenterActivity signed out and signed in, binding a mobile number through
 * MobileBindActivity, and binding without a network. opens taps a link and checks the next started
 * screen. A negative request code means a plain start; any other value means a start for a result
 * with that code. Sign-in from the centre is done by hand: the login screen is built from the
 * centre's intent, and its result is passed back through receiveResult. The network test changes
 * dgmath.server and restores it in finally.
 */
package com.pelvevia.dgmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.pelvevia.dgmath.application.MyApplication.userSharedPreferences;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvevia.dgmath.activity.FavoriteArticleActivity;
import com.pelvevia.dgmath.activity.FavoriteCourseActivity;
import com.pelvevia.dgmath.activity.LoginActivity;
import com.pelvevia.dgmath.activity.SettingActivity;
import com.pelvevia.dgmath.activity.UserCenterActivity;
import com.pelvevia.dgmath.activity.VipActivity;
import com.pelvevia.dgmath.activity.bind.MobileBindActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The user centre and binding a mobile. */
public class UserCenterTest extends AppTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the link and checks the screen that it starts, and the request code when it waits for a result. */
	private static void opens(Activity a, int id, Class<?> screen, int requestCode) {
		// The tap's intent is consumed here, so each opens call checks exactly one started screen.
		tap(a.findViewById(id));
		if (requestCode < 0) {
			assertEquals(screen.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		} else {
			IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(screen.getName(), started.intent.getComponent().getClassName());
			assertEquals(requestCode, started.requestCode);
		}
	}

	@Test
	public void signedOutLinksLoginThenRebuiltSignedIn() {
		UserCenterActivity center = start(UserCenterActivity.class);
		assertEquals(View.VISIBLE, center.findViewById(R.id.no_login_btn).getVisibility());
		assertEquals(View.GONE, center.findViewById(R.id.logined_layout).getVisibility());
		// Signed out, each of the four links and the settings link starts its screen for a result
		// with request code 0.
		for (int link : new int[] { R.id.user_vip_center, R.id.my_article, R.id.my_course, R.id.bind_mobile_layout }) {
			opens(center, link, LoginActivity.class, 0);
		}
		opens(center, R.id.top_setting_layout, SettingActivity.class, 0);

		tap(center.findViewById(R.id.no_login_btn));
		// The login screen is built from the very intent the centre started, so its result can be
		// matched back to that request.
		Intent loginIntent = shadowOf(center).getNextStartedActivityForResult().intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.mobile_edit)).setText(MOBILE);
		((EditText) login.findViewById(R.id.password_edit)).setText(PASSWORD);
		tap(login.findViewById(R.id.login));
		// The stored authorization key marks a finished login. Then 1100 ms of clock run before
		// the login result is read.
		waitUntil(() -> userSharedPreferences.contains("X-Authorization-Key"));
		idleFor(1100);
		// This hands the login's result code and intent to the centre as an activity result, which
		// rebuilds it in the signed-in state.
		shadowOf(center).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

		assertEquals(View.GONE, center.findViewById(R.id.no_login_btn).getVisibility());
		assertEquals(View.VISIBLE, center.findViewById(R.id.logined_layout).getVisibility());
		assertEquals("体验用户", text(center, R.id.user_name));
		assertEquals("普通会员（未开通VIP）", text(center, R.id.user_type_text_view));
		assertEquals("20个", text(center, R.id.user_quark_corns));
		// Signed in, the codes differ: VIP waits for result 12, articles for 0, while courses and
		// binding use plain starts.
		opens(center, R.id.user_vip_center, VipActivity.class, 12);
		opens(center, R.id.my_article, FavoriteArticleActivity.class, 0);
		opens(center, R.id.my_course, FavoriteCourseActivity.class, -1);
		opens(center, R.id.bind_mobile_layout, MobileBindActivity.class, -1);
	}

	@Test
	public void bindingWithCodeThenShownMasked() {
		signIn(MOBILE, PASSWORD);
		// a null mobile from the backend, stored as text, is no bound mobile
		userSharedPreferences.edit().putString("userMobile", "null").commit();
		// The string "null" counts as no bound number, so the bind form shows.
		assertEquals(View.VISIBLE, start(MobileBindActivity.class).findViewById(R.id.user_bind_mobile_layout).getVisibility());
		// an account stored without a mobile: the bind form shows; binding the seeded number keeps the backend's state
		userSharedPreferences.edit().remove("userMobile").commit();
		MobileBindActivity bind = start(MobileBindActivity.class);
		assertEquals(View.VISIBLE, bind.findViewById(R.id.user_bind_mobile_layout).getVisibility());
		assertEquals(View.GONE, bind.findViewById(R.id.user_already_bind_layout).getVisibility());
		((EditText) bind.findViewById(R.id.mobile_edit)).setText(MOBILE);
		Button code = (Button) bind.findViewById(R.id.send_captcha);
		// Sending a code turns the button into a 60-second countdown label.
		tap(code);
		waitUntil(() -> code.getText().toString().equals("60秒后重新发送"));
		((EditText) bind.findViewById(R.id.password_edit)).setText(PASSWORD);
		((EditText) bind.findViewById(R.id.captcha_edit)).setText("x");
		tap(bind.findViewById(R.id.bind_mobile_submit));
		// The wrong code "x" brings the wrong-code toast. The code the backend last issued for
		// MOBILE is then typed in.
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) bind.findViewById(R.id.captcha_edit)).setText(server.lastCode(MOBILE));
		tap(bind.findViewById(R.id.bind_mobile_submit));
		waitUntil(() -> bind.isFinishing());
		// A successful bind finishes the screen with result 110 and stores the number under
		// userMobile.
		assertEquals(110, shadowOf(bind).getResultCode());
		assertEquals(MOBILE, userSharedPreferences.getString("userMobile", ""));

		MobileBindActivity bound = start(MobileBindActivity.class);
		assertEquals(View.GONE, bound.findViewById(R.id.user_bind_mobile_layout).getVisibility());
		assertEquals(View.VISIBLE, bound.findViewById(R.id.user_already_bind_layout).getVisibility());
		// The bound number shows only its first three and last four digits, with **** in place of
		// the middle four.
		assertEquals("已绑定手机：138****0000", text(bound, R.id.already_bind_mobile));
	}

	@Test
	public void bindingWithoutNetworkSaysTheRequestFailed() {
		// The screen starts while the property still points at server; only the taps that follow
		// reach port 1. Each failed request adds one toast, and the second reports error code 0.
		MobileBindActivity bind = start(MobileBindActivity.class);
		System.setProperty("dgmath.server", "http://127.0.0.1:1");
		try {
			((EditText) bind.findViewById(R.id.mobile_edit)).setText(MOBILE);
			tap(bind.findViewById(R.id.send_captcha));
			waitUntil(() -> ShadowToast.shownToastCount() == 1);
			((EditText) bind.findViewById(R.id.password_edit)).setText(PASSWORD);
			((EditText) bind.findViewById(R.id.captcha_edit)).setText("x");
			tap(bind.findViewById(R.id.bind_mobile_submit));
			waitUntil(() -> ShadowToast.shownToastCount() == 2);
			assertEquals("请求有误-错误代码为:0", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("dgmath.server", server.url());
		}
	}
}
