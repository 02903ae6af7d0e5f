/*
 * Tests the VIP purchase screen against a local backend that reads a copied data file with one
 * extra VIP account added. The class setup restarts the shared server on that copy and points the
 * app at it through the dgmath.server property; the offline test redirects that property and then
 * restores it. The first test picks plans and checks the shown amount, then queues PayTask answers
 * to drive three payment outcomes: the default unpaid answer, status 8000, then status 9000. The
 * second signs in the added account to check the locked plan choices, and the third checks the
 * toast shown when the server cannot be reached.
 */
package com.pelvevia.dgmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.pelvevia.dgmath.application.MyApplication.userSharedPreferences;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pelvevia.dgmath.activity.UserCenterActivity;
import com.pelvevia.dgmath.activity.VipActivity;
import com.pelvevia.dgmath.entity.AppConstants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The VIP screen with its payment result. */
public class VipTest extends AppTest {

	/** The backend never marks an order paid: its data file, copied with a current VIP account. */
	@BeforeClass
	public static void vipAccounts() throws Exception {
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8));
		JSONArray users = data.getJSONArray("users");
		// The added account has id 2, the year type and a far expiry, so it stays a current
		// member; currentVipTypeLocked signs in with this mobile.
		users.put(account(2, "13900000001", "year", "2099-12-31"));
		File file = new File(Files.createTempDirectory("vip").toFile(), "data.json");
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		// Stopping the old server before starting the new one leaves both the static field and the
		// app property naming the server that reads the copied file.
		server.stop();
		server = BackendServer.start(0, file.getPath());
		System.setProperty("dgmath.server", server.url());
	}

	private static JSONObject account(long id, String mobile, String vipType, String expires) throws Exception {
		return new JSONObject().put("id", id).put("mobile", mobile).put("password", PASSWORD).put("userName", "会员" + id)
				.put("vipType", vipType).put("quarkCorns", 5).put("avatar", "none.png").put("vipExpireTime", expires);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static VipActivity vipScreen() {
		VipActivity vip = start(VipActivity.class);
		// Waits for the amount label to hold a number, which shows the plan list has loaded,
		// before any test reads or taps the screen.
		waitUntil(() -> text(vip, R.id.vip_service_money).matches("服务金额：\\d.*元"));
		return vip;
	}

	private static void payAndSee(VipActivity vip, String toast) {
		tap(vip.findViewById(R.id.pay_submit));
		// Only the latest toast is compared, so each call must expect a text that differs from the
		// previous toast, or it returns at once.
		waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void typesChoosingOrderAndPayment() {
		signIn(MOBILE, PASSWORD);
		VipActivity vip = vipScreen();
		assertEquals(MOBILE, text(vip, R.id.user_account));
		assertEquals("服务金额：30.00元", text(vip, R.id.vip_service_money));
		assertEquals(View.GONE, vip.findViewById(R.id.vip_tip_layout).getVisibility());
		// three_month, which VipEntity.VipType lacks: the screen matches the type's text
		tap(vip.findViewById(R.id.three_month_vip_layout));
		assertEquals("服务金额：80.00元", text(vip, R.id.vip_service_money));
		int red = vip.getResources().getColor(R.color.red_main);
		assertEquals(red, ((TextView) vip.findViewById(R.id.three_month_vip_tv)).getCurrentTextColor());
		tap(vip.findViewById(R.id.half_year_vip_layout));
		assertEquals("服务金额：150.00元", text(vip, R.id.vip_service_money));

		// Nothing is queued yet, so pay gets the unpaid answer with status 6001.
		payAndSee(vip, "支付失败 - 请联系管理员");
		PayTask.setNextResult("resultStatus={8000};result={};memo={}");
		payAndSee(vip, "支付结果确认中");

		userSharedPreferences.edit().remove("userVipType").remove("userQuarkCorns").commit();
		PayTask.setNextResult("resultStatus={9000};result={};memo={}");
		tap(vip.findViewById(R.id.pay_submit));
		waitUntil(() -> userSharedPreferences.contains("userQuarkCorns"));
		assertEquals("free", userSharedPreferences.getString("userVipType", ""));
		assertFalse(vip.isFinishing());
		// The screen closes only after a delay: it is still open here and finishing after 2100 ms
		// of idle time.
		idleFor(2100);
		assertTrue(vip.isFinishing());
		assertEquals(AppConstants.USER_VIP_REFRESH, shadowOf(vip).getResultCode());
	}

	@Test
	public void currentVipTypeLocked() {
		signIn("13900000001", PASSWORD);
		VipActivity vip = vipScreen();
		assertEquals(View.VISIBLE, vip.findViewById(R.id.vip_tip_layout).getVisibility());
		assertEquals("提示：你已是VIP年费会员，到期后可续费", text(vip, R.id.vip_tip_tv));
		// 280.00 is the year price, chosen up front for a year member.
		assertEquals("服务金额：280.00元", text(vip, R.id.vip_service_money));
		assertTrue(vip.findViewById(R.id.year_vip_layout).isClickable());
		for (int other : new int[] { R.id.month_vip_layout, R.id.three_month_vip_layout, R.id.half_year_vip_layout, R.id.super_vip_layout }) {
			assertFalse(vip.findViewById(other).isClickable());
		}
		assertEquals("VIP年费会员，到期：2099-12-31", text(start(UserCenterActivity.class), R.id.user_type_text_view));
	}

	@Test
	public void typesWithoutNetworkSayTheRequestFailed() {
		// A loopback address on port 1 makes the request fail; the finally restores the property
		// so later tests reach the server.
		System.setProperty("dgmath.server", "http://127.0.0.1:1");
		try {
			start(VipActivity.class);
			waitUntil(() -> "请求有误-错误代码为:0".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("dgmath.server", server.url());
		}
	}
}
