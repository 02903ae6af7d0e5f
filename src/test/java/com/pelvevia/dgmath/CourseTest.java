package com.pelvevia.dgmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvevia.dgmath.activity.CourseActivity;
import com.pelvevia.dgmath.activity.CourseDownloadSelectActivity;
import com.pelvevia.dgmath.activity.LoginActivity;
import com.pelvevia.dgmath.activity.VipActivity;
import com.pelvevia.dgmath.api.service.ApiCourseService;
import com.pelvevia.dgmath.application.MyApplication;
import com.pelvevia.dgmath.entity.CourseEntity;
import com.pelvevia.dgmath.entity.CourseLessonEntity;
import com.pelvevia.dgmath.utils.BaseUtils;

import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The course screen, with its purchase check. */
public class CourseTest extends AppTest {

	/** Opens a course of the first page (1-5) as the lists do, with the entity the backend gives. */
	static CourseActivity open(long id) {
		// The first page of the course list has five entries; id n maps to entry n-1, so only ids
		// 1 to 5 work.
		List<CourseEntity> courses = new ArrayList<CourseEntity>();
		ApiCourseService.getCourseList(null, null, "0", "1", courses, "");
		waitUntil(() -> courses.size() == 5);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class)
				.putExtra("courseId", String.valueOf(id)).putExtra("course", courses.get((int) id - 1));
		return start(CourseActivity.class, intent);
	}

	/** The view of tab i (0 details, 1 lessons, 2 reviews), after a tap on its label. */
	static View tab(CourseActivity a, int i) {
		// The tap makes the pager create tab i; before it the fragment or its view can be missing.
		tap(a.findViewById(new int[] { R.id.course_tab_details, R.id.course_tab_lesson, R.id.course_tab_review }[i]));
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>".
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.course_view_pager + ":" + i).getView();
	}

	private static ListView lessons(CourseActivity a) {
		ListView list = (ListView) tab(a, 1).findViewById(R.id.course_lesson_list_view);
		// The adapter arrives with the lessons from the backend; idle then lays the rows out for
		// getChildAt.
		waitUntil(() -> list.getAdapter() != null);
		idle();
		return list;
	}

	/** Taps download and checks that the select screen gets lessons 1-2 of course 1. */
	private static void download(CourseActivity a) {
		tap(a.findViewById(R.id.head_download_layout));
		// Download may first load the lessons, so its intent can come later than the tap.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent download = shadowOf(a).getNextStartedActivity();
		assertEquals(CourseDownloadSelectActivity.class.getName(), download.getComponent().getClassName());
		List<CourseLessonEntity> sent = (List<CourseLessonEntity>) download.getSerializableExtra("courseLessonList");
		assertEquals(2, sent.size());
		assertEquals("破十法", sent.get(1).getName());
		assertEquals(1L, (long) ((CourseEntity) download.getSerializableExtra("course")).getId());
	}

	private static void clickRow(ListView list, int position) {
		// Zeroed before every row click so each is timed as the first, whatever click came just
		// before.
		ReflectionHelpers.setStaticField(BaseUtils.class, "lastClickTime", 0L);
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	private static int titleColor(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.lesson_title_tv)).getCurrentTextColor();
	}

	private static String video(CourseActivity a) {
		return ((VideoView) a.findViewById(R.id.course_video_view)).getVideoURI().toString();
	}

	private static String heart(CourseActivity a) {
		return ((TextView) a.findViewById(R.id.head_favorite_icon)).getText().toString();
	}

	@Test
	public void freeCourseShowsDetailsListsAndPlaysLessons() {
		CourseActivity a = open(1);
		assertEquals("趣味口算", ((TextView) a.findViewById(R.id.head_title_tv)).getText().toString());
		// Opening loads the first lesson's video without a tap.
		assertEquals(server.url() + "/files/video/101.mp4", video(a));
		String details = ((TextView) tab(a, 0).findViewById(R.id.course_details_text_view)).getText().toString();
		assertTrue(details, details.contains("二十以内加减法的口算技巧。") && details.contains("一年级\n")
				&& details.contains("是否提供资料：是") && details.contains("一年级学生"));

		// Before the lessons tab has been shown, download loads the lessons itself.
		download(a);

		ListView list = lessons(a);
		assertEquals(2, list.getCount());
		// Red marks the lesson playing, gray the others.
		int red = a.getResources().getColor(R.color.red_D51716);
		assertEquals(red, titleColor(list, 0));
		clickRow(list, 1);
		assertEquals(server.url() + "/files/video/102.mp4", video(a));
		assertTrue(((VideoView) a.findViewById(R.id.course_video_view)).isPlaying());
		// The stored position is the index of the lesson tapped.
		assertEquals(1, MyApplication.userSharedPreferences.getInt("userPlayVideoPosition", 0));
		assertEquals(red, titleColor(list, 1));
		assertEquals(a.getResources().getColor(R.color.gray), titleColor(list, 0));

		// Download, after the lessons tab, hands the select screen its lessons and the course.
		download(a);

		// Share: the popup over the video, whose QQ item goes to ACTION_SEND.
		tap(a.findViewById(R.id.head_share_layout));
		// The share popup is the latest one the application shows.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		tap(popup.findViewById(R.id.share_qq_layout));
		assertEquals(Intent.ACTION_SEND, shadowOf(a).getNextStartedActivity().getAction());
		// the popup closed by the item lightens the video again
		assertEquals(0, ((ColorDrawable) a.findViewById(R.id.course_video_view).getBackground()).getColor());
	}

	@Test
	public void vipCourseNeedsSignInThenVip() {
		// Signed out: a lesson tap asks to log in and plays nothing.
		CourseActivity a = open(3);
		ListView list = lessons(a);
		clickRow(list, 1);
		assertEquals("该课程为VIP课程，请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals(server.url() + "/files/video/301.mp4", video(a));
		// With -1 as default, reading 0 shows the key holds 0: the refused tap did not store
		// position 1.
		assertEquals(0, MyApplication.userSharedPreferences.getInt("userPlayVideoPosition", -1));

		// Signed in without a VIP: neither a lesson nor the download, VipActivity instead.
		signIn(MOBILE, PASSWORD);
		CourseActivity b = open(3);
		clickRow(lessons(b), 1);
		assertEquals("该课程为VIP课程，开通或续费VIP后才能观看和下载", ShadowToast.getTextOfLatestToast());
		assertEquals(VipActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertEquals(server.url() + "/files/video/301.mp4", video(b));
		tap(b.findViewById(R.id.head_download_layout));
		assertEquals(VipActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void favouriteTogglesOrAsksToLogIn() {
		CourseActivity a = open(2);
		tap(a.findViewById(R.id.head_favorite_layout));
		// Signed out, the tap starts the login screen for a result, possibly after a delay.
		waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

		signIn(MOBILE, PASSWORD);
		CourseActivity b = open(2);
		tap(b.findViewById(R.id.head_favorite_layout));
		// ♥ is the filled heart, ♡ the empty one.
		waitUntil(() -> heart(b).equals("♥"));
		// Opened again, the screen asks and shows it filled.
		CourseActivity c = open(2);
		waitUntil(() -> heart(c).equals("♥"));
		tap(c.findViewById(R.id.head_favorite_layout));
		waitUntil(() -> heart(c).equals("♡"));
	}
}
