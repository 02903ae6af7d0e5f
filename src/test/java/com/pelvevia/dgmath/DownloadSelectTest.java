/*
 * Checks CourseDownloadSelectActivity, started with a lesson list and a course shaped like
 * CourseActivity's extras. The tests cover toggling rows, check-all and the button text, and a
 * confirm dialog whose message depends on the network type. They also cover refusal without a
 * network or with too little storage, and what a confirm leaves behind: WAITING lesson rows, a
 * course total and one ACTION_START to DownloadService. The network helper sets the active network
 * on the ConnectivityManager shadow. The screen field holds the last opened screen for the click,
 * levels, button and confirm helpers.
 */
package com.pelvevia.dgmath;

import static com.pelvevia.dgmath.DownloadServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.widget.*;

import com.pelvevia.dgmath.activity.CourseDownloadSelectActivity;
import com.pelvevia.dgmath.db.entity.DownloadCourseLessonEntity;
import com.pelvevia.dgmath.entity.*;
import com.pelvevia.dgmath.service.DownloadService;

import java.io.Serializable;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** Choosing downloads (CourseDownloadSelectActivity), with the network states. */
public class DownloadSelectTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private CourseDownloadSelectActivity screen;

	private void network(int type) {
		// A negative type means no active network; otherwise the active network is a connected one
		// of the given type, such as WiFi or mobile.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0
				? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The screen as CourseActivity starts it, with the lessons as the backend lists them. */
	private void open(int courseId, long... lessonIds) {
		// External storage is given 100000 blocks, all free, so the 0.3MB lessons pass the space
		// check unless a test changes a size.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000); // space to spare
		CourseEntity course = new CourseEntity();
		course.setId(courseId);
		course.setTitle("课程" + courseId);
		List<CourseLessonEntity> list = new ArrayList<CourseLessonEntity>();
		for (long id : lessonIds) {
			CourseLessonEntity lesson = new CourseLessonEntity();
			lesson.setId(id);
			lesson.setName("课时" + id);
			// Each lesson points at the test server by its id and carries the size text 0.3MB.
			lesson.setFilePath(server.url() + "/files/video/" + id + ".mp4");
			lesson.setVideoSize("0.3MB");
			list.add(lesson);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("courseLessonList", (Serializable) list);
		bundle.putSerializable("course", course);
		screen = start(CourseDownloadSelectActivity.class, new Intent(app, CourseDownloadSelectActivity.class).putExtras(bundle));
	}

	private void click(int position) {
		ListView list = (ListView) screen.findViewById(R.id.download_course_lesson_list_view);
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	/** The check marks' levels: 0 not chosen, 1 chosen, 2 downloaded. */
	private String levels() {
		ListView list = (ListView) screen.findViewById(R.id.download_course_lesson_list_view);
		String levels = "";
		// Appends one digit per laid-out row, so two rows give a string such as "10".
		for (int i = 0; i < list.getChildCount(); i++) {
			levels += ((ImageView) list.getChildAt(i).findViewById(R.id.download_check)).getDrawable().getLevel();
		}
		return levels;
	}

	private String button() {
		return ((TextView) screen.findViewById(R.id.bottom_download_tv)).getText().toString();
	}

	private String confirm() {
		// Taps download and returns the confirm dialog's message; the caller picks which button to
		// press.
		tap(screen.findViewById(R.id.bottom_download_tv));
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_message)).getText().toString();
	}

	@Test
	public void chosenLessonsAreSavedAndDownloaded() {
		network(ConnectivityManager.TYPE_WIFI);
		open(2, 201, 202);
		// With WiFi active, a tap toggles a row: the first chooses it and changes the button text,
		// and a second tap clears it and restores the select text.
		click(0);
		assertEquals("10", levels());
		assertEquals("确认下载", button());
		click(0);
		assertEquals("00", levels());
		assertEquals("选择下载", button());
		tap(screen.findViewById(R.id.bottom_download_tv));
		assertEquals("请先选择课时", ShadowToast.getTextOfLatestToast());
		// Check-all toggles as well: the second tap clears every row again.
		tap(screen.findViewById(R.id.bottom_checked_all_tv));
		assertEquals("11", levels());
		tap(screen.findViewById(R.id.bottom_checked_all_tv));
		assertEquals("00", levels());

		click(0);
		assertEquals("你确认下载所选项么？", confirm());
		// button2 confirms: lesson 201 is saved as WAITING with its path under
		// DownloadService.FILE_STORAGE_PATH, the course row is saved with a total of 1, and one
		// ACTION_START carries 201.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_button2));
		List<DownloadCourseLessonEntity> saved = lessons().selectDownloadCourseLessonList(2);
		assertEquals(1, saved.size());
		DownloadCourseLessonEntity lesson = saved.get(0);
		assertEquals(201, (int) lesson.getId());
		assertEquals(WAITING, lesson.getDownloadStatus());
		assertEquals(DownloadService.FILE_STORAGE_PATH + lesson.getFileStorageName(), lesson.getLocalStoragePath());
		assertEquals("课程2", courses().selectDownloadCourseById(2).getCourseName());
		assertEquals(1, courses().selectDownloadCourseById(2).getTotalDownloadQuantity());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("ACTION_START 201", started(service));
		// The screen is still open after the start; only once the service is built from that
		// intent and the looper idles has it finished and shown the queued toast, and the stored
		// lesson later reaches COMPLETE.
		assertFalse(screen.isFinishing());
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		idle();
		assertTrue(screen.isFinishing());
		assertEquals("已加入下载队列", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> lessons().selectDownloadCourseLesson(201).getDownloadStatus() == COMPLETE);
	}

	@Test
	public void downloadedLessonsStayMarkedAndTheNetworkDecides() {
		course(4, "课程4", 1);
		lesson(4, 401, COMPLETE, 262144);
		open(4, 401, 402);
		// Lesson 401 is already stored as complete, so its row shows level 2 and check-all leaves
		// it at 2 while choosing 402.
		assertEquals("20", levels());
		click(0);
		tap(screen.findViewById(R.id.bottom_checked_all_tv));
		assertEquals("21", levels());

		// With no network, download only shows a toast and no dialog; on mobile the message warns
		// that the network is not WiFi.
		network(-1);
		tap(screen.findViewById(R.id.bottom_download_tv));
		assertEquals("请检车网络连接", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals("你当前的网络非wifi，你确认下载所选项么？", confirm());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// button1 closes the dialog with nothing started; a second confirm with button2 starts
		// only 402 and raises the course total from 1 to 2.
		tap(dialog.findViewById(R.id.widget_dialog_button1));
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(app).getNextStartedService());
		confirm();
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_button2));
		assertEquals("ACTION_START 402", started(shadowOf(app).getNextStartedService()));
		assertEquals(2, courses().selectDownloadCourseById(4).getTotalDownloadQuantity());
	}

	@Test
	public void aLessonSizedInGigabytesCountsAgainstTheSpace() {
		open(5, 501);
		((CourseLessonEntity) ((ListView) screen.findViewById(R.id.download_course_lesson_list_view)).getItemAtPosition(0)).setVideoSize("1.2GB");
		click(0);
		tap(screen.findViewById(R.id.bottom_download_tv));
		assertEquals("存储空间不足", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_hud_message)).getText().toString());
	}
}
