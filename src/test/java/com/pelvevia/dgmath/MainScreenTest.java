/*
 * Checks MainActivity, with its activity package instrumented so that its clock reads follow
 * Robolectric's. The tests cover the ad slider's targets and its 3 s rotation, course paging and
 * the logo reload, and back-key handling with the side menu. They also cover network broadcasts,
 * listener removal on destroy, the update dialog driven by stored version prefs, and the side
 * menu's four entries. startMain is the common entry point: it returns once at least one course
 * row and a non-empty ad title are shown. The rows and pullUp helpers count only course rows and
 * bring the list's end into view.
 */
package com.pelvevia.dgmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevia.dgmath.activity.ArticleListActivity;
import com.pelvevia.dgmath.activity.CourseActivity;
import com.pelvevia.dgmath.activity.CourseListActivity;
import com.pelvevia.dgmath.activity.DownloadManageActivity;
import com.pelvevia.dgmath.activity.MainActivity;
import com.pelvevia.dgmath.activity.UserCenterActivity;
import com.pelvevia.dgmath.activity.webview.WebviewActivity;
import com.pelvevia.dgmath.adapter.AdAdapter;
import com.pelvevia.dgmath.net.NetBroadcastReceiver;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen and its side menu. Its screens are instrumented so that their
 * System.currentTimeMillis() (the back key's 2 s) is Robolectric's clock.
 */
@Config(instrumentedPackages = "com.pelvevia.dgmath.activity")
public class MainScreenTest extends AppTest {

	/**
	 * Both conditions must hold, so each test starts with courses and ads already bound.
	 */
	private static MainActivity startMain() {
		MainActivity main = start(MainActivity.class);
		waitUntil(() -> rows(main) > 0 && title(main).length() > 0);
		return main;
	}

	private static ListView list(Activity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.main_course_list_view)).getRefreshableView();
	}

	/**
	 * getCount includes footer views such as the pull footer. With 5 courses and one footer,
	 * getCount is 6 and rows gives 5.
	 */
	private static int rows(Activity main) {
		return list(main).getCount() - list(main).getFooterViewsCount();
	}

	private static String title(Activity main) {
		return ((TextView) main.findViewById(R.id.slid_image_viewflow_title)).getText().toString();
	}

	/**
	 * Selecting the last course row puts the list's end in view, and idle runs the main-looper
	 * work that follows. Callers then wait for the row count or the footer text to change.
	 */
	private static void pullUp(Activity main) {
		list(main).setSelection(rows(main) - 1);
		idle();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void adsOpenTheirCourseOrWebPage() {
		MainActivity main = startMain();
		View ads = main.findViewById(R.id.slid_image_viewflow);
		// The first ad opens CourseActivity with courseId "3".
		assertEquals("分数入门 VIP 课程", title(main));
		ads.performClick();
		Intent course = shadowOf(main).getNextStartedActivity();
		assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("3", course.getStringExtra("courseId"));
		// Each advance of 3000 ms moves the slider on by one ad. After two advances the third ad
		// shows, and it opens WebviewActivity on server's /page/vip.
		idleFor(3000);
		assertEquals("为什么要学数学", title(main));
		idleFor(3000);
		assertEquals("开通 VIP 会员", title(main));
		ads.performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.url() + "/page/vip", page.getStringExtra("webUrl"));
	}

	@Test
	public void coursesPageOnAndTheLogoReloadsPageOne() {
		MainActivity main = startMain();
		// Pages hold 5 courses. The first pull gives 10 rows; the second adds none and the footer
		// says there is no more.
		assertEquals(5, rows(main));
		pullUp(main);
		waitUntil(() -> rows(main) == 10);
		pullUp(main);
		waitUntil(() -> "没有更多数据了".equals(((TextView) main.findViewById(R.id.widget_pull_footer_text)).getText().toString()));
		assertEquals(10, rows(main));
		list(main).setSelection(0); // else page 1 ends in view and loads page 2
		// The logo reloads page one, which drops the list back to 5 rows and shows the update
		// toast.
		tap(main.findViewById(R.id.main_head_logo_title_layout));
		waitUntil(() -> rows(main) == 5);
		assertEquals("主页数据已更新", ShadowToast.getTextOfLatestToast());
		// Search only shows a toast.
		tap(main.findViewById(R.id.search_layout));
		assertEquals("将在下期版本实现", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backTwiceLeaves() {
		MainActivity main = startMain();
		// The same ACTION_DOWN back event is reused for every press.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		tap(main.findViewById(R.id.main_head_menu));
		// The sliding menu sits as the decor view's first child.
		SlidingMenu menu = (SlidingMenu) ((ViewGroup) main.getWindow().getDecorView()).getChildAt(0);
		assertTrue(menu.isMenuShowing());
		// The first back press only closes the open menu; the screen does not finish.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(menu.isMenuShowing() || main.isFinishing());
		// With the menu closed, the next press only shows the press-again toast.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("在按一次退出", ShadowToast.getTextOfLatestToast());
		// 2100 ms is past the 2 s window, so this press counts as a first press again and does not
		// finish. The next press, 1000 ms later, falls inside the window and finishes the screen.
		idleFor(2100);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		idleFor(1000);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void aNetworkChangeReloadsOrSaysThereIsNone() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		MainActivity main = startMain();
		// Loading 10 rows first lets the later reload show up as a drop back to 5.
		pullUp(main);
		waitUntil(() -> rows(main) == 10);
		list(main).setSelection(0);
		// With no active network, the broadcast shows the no-network HUD and nothing reloads, so
		// the list keeps its 10 rows.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals("网络未链接", text(ShadowDialog.getLatestDialog(), R.id.widget_hud_message));
		assertEquals(10, rows(main));
		// The current adAdapter is kept so that a new instance after reconnecting proves the ads
		// were fetched again.
		AdAdapter ads = ReflectionHelpers.getField(main, "adAdapter");
		// A connected Wi-Fi network brings the available HUD, a reload to 5 rows, and a new
		// adapter holding 3 ads.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals("网络可以使用", text(ShadowDialog.getLatestDialog(), R.id.widget_hud_message));
		waitUntil(() -> rows(main) == 5 && ReflectionHelpers.getField(main, "adAdapter") != ads);
		assertEquals(3, ((AdAdapter) ReflectionHelpers.getField(main, "adAdapter")).getAds().size());
	}

	@Test
	public void aDestroyedMainScreenHearsNoNetworkChange() {
		// setup runs create, start and resume. After destroy, the receiver's static mListeners
		// must no longer hold the activity.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.pause().stop().destroy();
		assertFalse(NetBroadcastReceiver.mListeners.contains(main.get()));
	}

	@Test
	public void theUpdateDialogShowsWhenTheStoredVersionIsNewer() {
		SharedPreferences version = RuntimeEnvironment.getApplication().getSharedPreferences("dgmath_app_version",
				Context.MODE_PRIVATE);
		// Once the stored version code reads 1, a start shows only the loading HUD, which has no
		// dialog title view.
		waitUntil(() -> version.getInt("dgmath_appversion_version_code", 0) == 1);
		start(MainActivity.class);
		assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_title)); // the HUD only
		// Code 2 is stored with a name and a URL. The next start then offers the update; its
		// message joins the app name and the stored name, and button2 passes the stored URL as
		// apkDownloadUrl.
		version.edit().putInt("dgmath_appversion_version_code", 2).putString("dgmath_appversion_version_name", "1.1.0")
				.putString("dgmath_appversion_download_url", "http://x/dgmath-1.1.0.apk").commit();
		MainActivity main = start(MainActivity.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本", text(dialog, R.id.widget_dialog_title));
		assertEquals("阿明数学 1.1.0", text(dialog, R.id.widget_dialog_message));
		tap(dialog.findViewById(R.id.widget_dialog_button2));
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(DownloadManageActivity.class.getName(), download.getComponent().getClassName());
		assertEquals("http://x/dgmath-1.1.0.apk", download.getStringExtra("apkDownloadUrl"));
	}

	@Test
	public void theSideMenuOpensItsFourScreens() {
		MainActivity main = startMain();
		ViewGroup grid = (ViewGroup) main.findViewById(R.id.left_menu_list);
		Class<?>[] screens = {CourseListActivity.class, UserCenterActivity.class, ArticleListActivity.class,
				DownloadManageActivity.class};
		// The grid has four children, matched in order to the screens array.
		assertEquals(4, grid.getChildCount());
		for (int i = 0; i < 4; i++) {
			tap(grid.getChildAt(i));
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
