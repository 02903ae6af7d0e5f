/*
 * The backend starts once per class, before any activity is built, so the app's first requests
 * already use its URL. The welcome screen's clock is advanced 6 s, and whatever activity it
 * started is built from its intent, so the main screen is reached by following the app rather than
 * by naming it. Network results are posted to the main looper, so the test idles it in a bounded
 * polling loop with real sleeps until data shows. It then prints the visible texts and writes a
 * PNG of the decor view, drawn in native graphics mode.
 */
package com.pelvevia.dgmath;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevia.dgmath.activity.WelcomeActivity;
import com.pelvevia.dgmath.pullrefresh.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The start: does the host's part for the app under Robolectric. It starts the backend's replacement,
 * points the app at it (dgmath.server, before MyApplication starts), launches the launcher activity,
 * follows the welcome screen's intent to the main screen, waits for its ads and courses, then prints the
 * texts of its visible views and writes a screenshot. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@BeforeClass
	public static void startBackend() throws Exception {
		// The server loads its data from stubs/backend/data.json, and its URL goes into
		// dgmath.server.
		System.setProperty("dgmath.server", BackendServer.start(0, "stubs/backend/data.json").url());
	}

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		// Six seconds of looper time let the welcome screen's timed start run before its next
		// intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		// The class is taken from the intent, so this builds whichever screen the welcome screen
		// chose, with that intent's extras.
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		ListView courses = ((PullToRefreshListView) main.findViewById(R.id.main_course_list_view)).getRefreshableView();
		TextView adTitle = (TextView) main.findViewById(R.id.slid_image_viewflow_title);
		// The loop runs at most 300 rounds of idle plus 50 ms of sleep, about 15 s of real time.
		// It stops as soon as the course list has rows and the ad title has text.
		for (int i = 0; i < 300 && (courses.getCount() == 0 || adTitle.getText().length() == 0); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// A further 500 ms of looper time runs before the drawing is made.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View root = main.getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start/main.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void print(View view) {
		// isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
		// skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
