/*
 * Drives the login, registration and password-retrieval screens under Robolectric against the
 * in-process backend that AppTest starts, by typing into fields, tapping buttons and checking
 * toasts, stored preferences, countdown button text and started activities. Each flow first feeds
 * invalid input in the order the screen validates it, expecting one toast per step, then valid
 * input whose success shows up as keys in userSharedPreferences. The backend is started once per
 * class and keeps accounts between tests, so each test that registers uses its own mobile number.
 * The last test replaces the class's server with a fresh one, so any test running after it sees
 * only the seeded data again.
 */
package com.pelvevia.dgmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.pelvevia.dgmath.application.MyApplication.userSharedPreferences;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.pelvevia.dgmath.activity.LoginActivity;
import com.pelvevia.dgmath.activity.RegisterActivity;
import com.pelvevia.dgmath.activity.retrieve.CheckAccoutActivity;
import com.pelvevia.dgmath.activity.retrieve.MobileTicketActivity;
import com.pelvevia.dgmath.activity.retrieve.SetpassActivity;
import com.pelvevia.dgmath.api.service.ApiUserService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Login, registration and retrieving a password with their checks. */
public class AccountTest extends AppTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the view and checks the toast that it shows, at once or when the backend answers. */
	private static void toastAfter(Activity a, int id, String toast) {
		// The count is read before the tap so that an older toast with the same text cannot
		// satisfy the wait.
		int shown = ShadowToast.shownToastCount();
		tap(a.findViewById(id));
		// Both conditions must hold: a new toast was shown and it is the expected one, whether it
		// came from the local check at once or from a backend reply that waitUntil lets through by
		// idling the looper.
		waitUntil(() -> ShadowToast.shownToastCount() > shown && toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginChecksWrongPasswordAndSuccess() {
		LoginActivity login = start(LoginActivity.class);
		// Each of these three must be refused locally: ten digits, eleven digits starting with 2,
		// and ten digits followed by a letter.
		for (String bad : new String[] { "1380000000", "23800000000", "1380000000a" }) {
			type(login, R.id.mobile_edit, bad);
			toastAfter(login, R.id.login, "请输入正确的手机号");
		}
		type(login, R.id.mobile_edit, MOBILE);
		// Two spaces must count as an empty password, so the check treats a blank password as
		// empty rather than only a zero-length one.
		type(login, R.id.password_edit, "  ");
		toastAfter(login, R.id.login, "密码不能为空");
		type(login, R.id.password_edit, "1234567");
		toastAfter(login, R.id.login, "手机号或密码错误");
		// A refused password must not leave a user id behind.
		assertFalse(userSharedPreferences.contains("userId"));

		type(login, R.id.password_edit, PASSWORD);
		tap(login.findViewById(R.id.login));
		// The authorization key is the last sign of a successful login that the test waits for.
		waitUntil(() -> userSharedPreferences.contains("X-Authorization-Key"));
		assertEquals(1L, userSharedPreferences.getLong("userId", 0));
		assertEquals(MOBILE, userSharedPreferences.getString("userMobile", ""));
		assertFalse(login.isFinishing());
		// The screen stays open just after success and closes only after about a second on the
		// looper's clock, with result code 1.
		idleFor(1100);
		assertTrue(login.isFinishing());
		assertEquals(1, shadowOf(login).getResultCode());
	}

	@Test
	public void registerChecksCountdownAndRegistration() {
		RegisterActivity reg = start(RegisterActivity.class);
		Button code = (Button) reg.findViewById(R.id.send_captcha);
		assertEquals("获取验证码", code.getText().toString());
		type(reg, R.id.mobile_edit, "123");
		// With a bad number, both the captcha button and the register button give the same toast.
		toastAfter(reg, R.id.send_captcha, "请输入正确的手机号");
		toastAfter(reg, R.id.register, "请输入正确的手机号");
		type(reg, R.id.mobile_edit, MOBILE);
		// The seeded account's number is already taken, so asking it for a captcha is refused by
		// the backend.
		toastAfter(reg, R.id.send_captcha, "该手机号已注册");

		String mobile = "13700000001";
		type(reg, R.id.mobile_edit, mobile);
		toastAfter(reg, R.id.register, "密码不能为空");
		type(reg, R.id.password_edit, "abc def");
		toastAfter(reg, R.id.register, "密码不能包含空格");
		type(reg, R.id.password_edit, "abcde");
		// "abcde" has five characters, one short of the 6-20 range.
		toastAfter(reg, R.id.register, "密码长度须为6-20位");
		type(reg, R.id.password_edit, "abcdef");
		toastAfter(reg, R.id.register, "验证码不能为空");
		type(reg, R.id.captcha_edit, "x");
		// A captcha that was never sent is refused like a wrong one.
		toastAfter(reg, R.id.register, "验证码错误");

		tap(code);
		// The countdown starts only once the backend has answered, with the button disabled while
		// it runs.
		waitUntil(() -> code.getText().toString().equals("60秒后重新发送"));
		assertFalse(code.isEnabled());
		idleFor(1000);
		assertEquals("59秒后重新发送", code.getText().toString());
		// After the first second shows 59, another 60 seconds returns the button to its first text
		// and enables it.
		idleFor(60000);
		assertEquals("获取验证码", code.getText().toString());
		assertTrue(code.isEnabled());

		// The backend records the code it made for each mobile, so the test can type the right
		// one.
		type(reg, R.id.captcha_edit, server.lastCode(mobile));
		tap(reg.findViewById(R.id.register));
		waitUntil(() -> userSharedPreferences.contains("X-Authorization-Key"));
		assertEquals(mobile, userSharedPreferences.getString("userMobile", ""));
		// The seeded account has id 1, so a newly registered one must have a larger id.
		assertTrue(userSharedPreferences.getLong("userId", 0) > 1);
		idleFor(1100);
		assertTrue(reg.isFinishing());
		assertEquals(1, shadowOf(reg).getResultCode());
	}

	@Test
	public void retrievePasswordThenLogin() {
		String mobile = "13700000002";
		RegisterActivity reg = start(RegisterActivity.class);
		type(reg, R.id.mobile_edit, mobile);
		type(reg, R.id.password_edit, "abcdef");
		tap(reg.findViewById(R.id.send_captcha));
		// Here the test waits for the code itself rather than for the countdown text.
		waitUntil(() -> server.lastCode(mobile) != null);
		type(reg, R.id.captcha_edit, server.lastCode(mobile));
		tap(reg.findViewById(R.id.register));
		waitUntil(() -> mobile.equals(userSharedPreferences.getString("userMobile", "")));
		// Clearing the preferences signs out, so retrieval starts like a fresh user.
		userSharedPreferences.edit().clear().commit();

		CheckAccoutActivity check = start(CheckAccoutActivity.class);
		type(check, R.id.retrieve_mobile_edit, "1370000000");
		toastAfter(check, R.id.retrieve_check_account_button, "请输入正确的手机号");
		type(check, R.id.retrieve_mobile_edit, "13799999999");
		// A well-formed but unregistered number passes the local check and is refused by the
		// backend.
		toastAfter(check, R.id.retrieve_check_account_button, "该账号不存在");
		type(check, R.id.retrieve_mobile_edit, mobile);
		tap(check.findViewById(R.id.retrieve_check_account_button));
		waitUntil(() -> shadowOf(check).peekNextStartedActivity() != null);
		// follow builds the screen that the check screen asked to start, with its intent.
		MobileTicketActivity ticket = (MobileTicketActivity) follow(check);

		Button resend = (Button) ticket.findViewById(R.id.resend_captcha);
		// The ticket screen starts its countdown as soon as it opens, with its button disabled.
		assertEquals("60秒后可重新获取", resend.getText().toString());
		assertFalse(resend.isEnabled());
		// The first code is kept so that, once a new one is sent, the old one can be shown to be
		// refused.
		String first = server.lastCode(mobile);
		// 61 seconds outlasts the 60-second countdown, so the button is enabled and can be tapped.
		idleFor(61000);
		assertEquals("重新获取", resend.getText().toString());
		tap(resend);
		waitUntil(() -> !first.equals(server.lastCode(mobile)));
		waitUntil(() -> resend.getText().toString().equals("60秒后可重新获取"));
		toastAfter(ticket, R.id.retrieve_mobile_ticket_button, "验证码不能为空");
		type(ticket, R.id.retrieve_mobile_captcha_edit, first);
		// The superseded first code must now be rejected.
		toastAfter(ticket, R.id.retrieve_mobile_ticket_button, "验证码错误");
		type(ticket, R.id.retrieve_mobile_captcha_edit, server.lastCode(mobile));
		tap(ticket.findViewById(R.id.retrieve_mobile_ticket_button));
		waitUntil(() -> shadowOf(ticket).peekNextStartedActivity() != null);
		SetpassActivity setpass = (SetpassActivity) follow(ticket);

		// A five-character password and one containing a space both get the same combined message.
		for (String bad : new String[] { "abcde", "abc defg" }) {
			type(setpass, R.id.retrieve_setpass_edit, bad);
			type(setpass, R.id.retrieve_setpass_repeat_edit, bad);
			toastAfter(setpass, R.id.retrieve_setpass_button, "密码须为6-20位，且不能包含空格");
		}
		type(setpass, R.id.retrieve_setpass_edit, "newpass1");
		type(setpass, R.id.retrieve_setpass_repeat_edit, "newpass2");
		toastAfter(setpass, R.id.retrieve_setpass_button, "两次输入的密码不一致");
		type(setpass, R.id.retrieve_setpass_repeat_edit, "newpass1");
		tap(setpass.findViewById(R.id.retrieve_setpass_button));
		waitUntil(() -> shadowOf(setpass).peekNextStartedActivity() != null);
		LoginActivity login = (LoginActivity) follow(setpass);

		type(login, R.id.mobile_edit, mobile);
		type(login, R.id.password_edit, "abcdef");
		// After the reset the old password must be refused.
		toastAfter(login, R.id.login, "手机号或密码错误");
		type(login, R.id.password_edit, "newpass1");
		tap(login.findViewById(R.id.login));
		waitUntil(() -> mobile.equals(userSharedPreferences.getString("userMobile", "")));
		idleFor(1100);
		assertEquals(1, shadowOf(login).getResultCode());
	}

	@Test
	public void loginCheckForgetsAnEndedSession() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		signIn(MOBILE, PASSWORD);
		// With a live session the check sets loginMarking once the backend answers.
		ApiUserService.checkLogin(app);
		waitUntil(() -> ApiUserService.loginMarking);
		// the backend restarts, and its sessions end
		server.stop();
		// A new server on a new free port loads the seeded data again, and the property is updated
		// so that the app's next requests reach it.
		server = BackendServer.start(0, "stubs/backend/data.json");
		System.setProperty("dgmath.server", server.url());
		ApiUserService.checkLogin(app);
		// The check against the new server gets the session refused and shows the not-logged-in
		// toast.
		waitUntil(() -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()));
		// After that refusal, checkLogin returns false at once.
		assertFalse(ApiUserService.checkLogin(app));
	}
}
