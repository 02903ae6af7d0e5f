package com.pelvevia.dgmath;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.pelvevia.dgmath.activity.LoginActivity;
import com.pelvevia.dgmath.application.MyApplication;
import com.pelvevia.dgmath.net.NetBroadcastReceiver;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshListView;
import com.pelvevia.dgmath.utils.BaseUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * Runs the app under Robolectric on the backend's replacement, started in-process on a free port for each
 * test class and named by dgmath.server before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTest {
	/** The seeded free account of stubs/backend/data.json. */
	protected static final String MOBILE = "13800000000", PASSWORD = "123456";
	/**
	 * One backend per test class; a test may replace it midway, as AccountTest does.
	 */
	protected static BackendServer server;

	@BeforeClass
	public static void startBackend() throws Exception {
		server = BackendServer.start(0, "stubs/backend/data.json");
		System.setProperty("dgmath.server", server.url());
	}

	@After
	public void forgetScreens() {
		// The listener list is static, so screens from earlier tests would otherwise stay in it.
		NetBroadcastReceiver.mListeners.clear();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Idles the main looper, where the network's answers arrive, until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) {
		// At most 400 rounds with a 25 ms sleep each, about 10 s, letting the backend's threads
		// answer between idles.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Checked once more, so a condition met in the last round still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/**
	 * A tap, past the screens' double-click guards: BaseUtils reads the real clock (System.currentTimeMillis,
	 * not Robolectric's), so its last times are cleared.
	 */
	protected static void tap(View view) {
		ReflectionHelpers.setStaticField(BaseUtils.class, "lastClickTime", 0L);
		ReflectionHelpers.setStaticField(BaseUtils.class, "lastRefreshTime", 0L);
		// 2.1 s of looper time passes first, so pending delayed tasks run before the click.
		idleFor(2100);
		// performClick is false when the view has no click listener, so a tap on such a view
		// fails.
		assertTrue(view.performClick());
		idle();
	}

	/** Scrolls a paged list to its end, where it asks for the next page. */
	protected static void pullUp(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		// The count includes header and footer views; with 5 rows, one header and one footer
		// (count 7), the selection is 5, the last row.
		view.setSelection(view.getCount() - 1 - view.getFooterViewsCount());
		idleFor(100);
		// The idle scroll state is sent by hand once the selection has moved.
		list.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The rows of a paged list, without its footer. */
	protected static int rows(PullToRefreshListView list) {
		// The list wraps its adapter to add header and footer; the wrapped count leaves them out.
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the screen through create, start and resume and makes it visible.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Starts the activity that the screen started last, as Android would. */
	protected static Activity follow(Activity from) {
		// getNextStartedActivity also removes the intent, so each started screen is followed only
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Signs in through the login screen and waits for its result. */
	protected static void signIn(String mobile, String password) {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity activity = login.get();
		((EditText) activity.findViewById(R.id.mobile_edit)).setText(mobile);
		((EditText) activity.findViewById(R.id.password_edit)).setText(password);
		tap(activity.findViewById(R.id.login));
		waitUntil(() -> MyApplication.userSharedPreferences.contains("X-Authorization-Key"));
		idleFor(1100);
		assertTrue(activity.isFinishing());
	}
}
