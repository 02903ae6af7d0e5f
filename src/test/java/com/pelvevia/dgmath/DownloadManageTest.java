/*
 * Checks the screens for downloaded courses against rows seeded through DownloadServiceTest's
 * helpers. DownloadManageActivity lists courses and opens DownloadCourseLessonListActivity for
 * result 100. In edit mode that list deletes the checked lessons, stops them in the service and
 * finishes once none is left. The lesson list also starts and pauses lessons with at most three
 * running, plays a complete lesson's file in VideoPlayerActivity, and keeps a reused row from
 * showing stale progress. Given an apkDownloadUrl extra, the manage screen downloads an update and
 * hands it to the installer; service starts are read back as strings through started.
 */
package com.pelvevia.dgmath;

import static com.pelvevia.dgmath.DownloadServiceTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.view.View;
import android.widget.*;

import com.pelvevia.dgmath.activity.*;
import com.pelvevia.dgmath.adapter.DownloadCourseLessonAdapter;
import com.pelvevia.dgmath.db.entity.DownloadCourseLessonEntity;
import com.pelvevia.dgmath.ui.commonview.RoundProgressBar;
import com.pelvevia.dgmath.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import io.vov.vitamio.widget.VideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** The download manager (DownloadManageActivity) and a course's downloaded lessons. */
public class DownloadManageTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** A lesson row; a complete one with its file. */
	private static File file(int courseId, int id, int status) throws Exception {
		// The row is inserted with a stored length of 524288; only a COMPLETE lesson gets a real
		// 64-byte file, after its parent directories are made, so other statuses leave nothing on
		// disk.
		File file = new File(lesson(courseId, id, status, 524288).getLocalStoragePath());
		if (status == COMPLETE) {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), new byte[64]);
		}
		return file;
	}

	private Activity lessonList(int courseId) {
		// Opens the lesson list the way the manage screen's intent does, by course id and the name
		// 课程 plus the id.
		return start(DownloadCourseLessonListActivity.class, new Intent(app, DownloadCourseLessonListActivity.class)
				.putExtra("downloadCourseId", courseId).putExtra("courseName", "课程" + courseId));
	}

	private static View row(Activity screen, int listId, int position) {
		return ((ListView) screen.findViewById(listId)).getChildAt(position);
	}

	private static void click(Activity screen, int listId, int position) {
		((ListView) screen.findViewById(listId)).performItemClick(row(screen, listId, position), position, position);
		idle();
	}

	private static void click(Activity screen, int position) {
		click(screen, R.id.download_course_lesson_list_view, position);
	}

	private static int level(Activity screen, int position, int iconId) {
		// The icon's drawable level carries the state: for download_check 1 means checked and 0
		// not, and for download_controll it is compared with the status constants PAUSE and
		// DOWNLOADING.
		return ((ImageView) row(screen, R.id.download_course_lesson_list_view, position).findViewById(iconId)).getDrawable().getLevel();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String hud() {
		// Message of the latest dialog, the HUD that the lesson list shows after a start or a
		// stop.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_hud_message)).getText().toString();
	}

	private String service() {
		// Consumes the next started service intent and renders it as its action plus lesson ids,
		// or null when a refused tap started nothing.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		return intent == null ? null : started(intent);
	}

	@Test
	public void aDownloadedCourseOpensItsLessonsAndGoesWhenAllAreDeleted() throws Exception {
		// The course table is emptied first, so the manage list holds exactly the one course
		// seeded here with its two complete lessons and their files.
		courses().clearDownloadCourse();
		course(10, "集合与函数", 2);
		File first = file(10, 1001, COMPLETE), second = file(10, 1002, COMPLETE);
		DownloadManageActivity manage = start(DownloadManageActivity.class);
		ListView list = (ListView) manage.findViewById(R.id.download_course_list_view);
		assertEquals(1, list.getCount());
		assertEquals("集合与函数", ((TextView) list.getChildAt(0).findViewById(R.id.download_course_title)).getText());
		click(manage, R.id.download_course_list_view, 0);
		ShadowActivity.IntentForResult opened = shadowOf(manage).getNextStartedActivityForResult();
		// A tap on the course opens its lesson list for result, with request code 100 and the
		// course name as an extra.
		assertEquals(100, opened.requestCode);
		assertEquals("集合与函数", opened.intent.getStringExtra("courseName"));

		Activity screen = start(DownloadCourseLessonListActivity.class, opened.intent);
		assertEquals(2, ((ListView) screen.findViewById(R.id.download_course_lesson_list_view)).getCount());
		tap(screen.findViewById(R.id.head_edit_layout));
		// Edit mode shows the bottom bar and hides the start-all button; deleting with nothing
		// checked only shows a toast.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_edit_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.download_all_start).getVisibility());
		tap(screen.findViewById(R.id.bottom_delete_tv));
		assertEquals("请先选择课时", ShadowToast.getTextOfLatestToast());
		click(screen, 0);
		app.sendBroadcast(new Intent("ACTION_UPDATE")); // a download's progress: the check stays
		idle();
		assertEquals(1, level(screen, 0, R.id.download_check));
		assertEquals(0, level(screen, 1, R.id.download_check));
		// Check-all marks row 1 too; delete, confirmed with button2, stops both lessons in one
		// ACTION_STOP in list order, then removes both files, both lesson rows and the course row.
		tap(screen.findViewById(R.id.bottom_checked_all_tv));
		assertEquals(1, level(screen, 1, R.id.download_check));
		tap(screen.findViewById(R.id.bottom_delete_tv));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_button2));
		assertEquals("ACTION_STOP 1002 1001", service());
		assertFalse(first.exists() || second.exists());
		assertTrue(lessons().selectDownloadCourseLessonList(10).isEmpty());
		assertNull(courses().selectDownloadCourseById(10));
		assertFalse(screen.isFinishing());
		// The screen stays open until 2000 ms of looper time pass, then finishes with result 100;
		// handed that result, the manage screen shows an empty list and the empty layout.
		idleFor(2000);
		assertTrue(screen.isFinishing());
		assertEquals(100, shadowOf(screen).getResultCode());

		shadowOf(manage).receiveResult(opened.intent, 100, null);
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, manage.findViewById(R.id.no_other_layout).getVisibility());
		assertEquals("暂无下载的课程", text(manage, R.id.no_other_text));
	}

	@Test
	public void lessonsStartAndPauseThreeAtATime() throws Exception {
		for (int id = 9101; id <= 9103; id++) {
			// Three lessons are downloading and a fourth is paused, with no files since none is
			// complete; the list shows the newest first, so position 0 is 9104 and position 1 is
			// 9103.
			file(91, id, DOWNLOADING);
		}
		file(91, 9104, PAUSE);
		Activity screen = lessonList(91); // newest first: 9104, 9103, ...
		assertEquals("全部暂停", text(screen, R.id.download_all_start));
		click(screen, 0);
		// With three downloading, starting 9104 is refused with a toast and no service start;
		// stopping 9103 then sends ACTION_STOP and sets its icon to the PAUSE level at once.
		assertEquals("最多只能同时下载三个任务", ShadowToast.getTextOfLatestToast());
		assertNull(service());
		click(screen, 1);
		assertEquals("ACTION_STOP 9103", service());
		assertEquals(PAUSE, level(screen, 1, R.id.download_controll));
		assertEquals("已停止下载", hud());

		DownloadCourseLessonEntity paused = lessons().selectDownloadCourseLesson(9103);
		paused.setDownloadStatus(PAUSE); // as the service leaves it
		lessons().updateDownloadCourseLesson(paused);
		// With 9103 stored as paused, only two downloads count, so 9104 may now start.
		click(screen, 0);
		assertEquals("ACTION_START 9104", service());
		assertEquals(DOWNLOADING, level(screen, 0, R.id.download_controll));
		assertEquals("开始下载", hud());

		tap(screen.findViewById(R.id.download_all_start));
		// The all button toggles: pause-all sends one ACTION_STOP for 9102 and 9101, and start-all
		// then sends all four lessons in list order.
		assertEquals("ACTION_STOP 9102 9101", service());
		assertEquals("全部开始", text(screen, R.id.download_all_start));
		tap(screen.findViewById(R.id.download_all_start));
		assertEquals("ACTION_START 9104 9103 9102 9101", service());
		assertEquals("全部暂停", text(screen, R.id.download_all_start));
	}

	@Test
	public void aCourseWithoutLessonsHearsTheServiceAndEdits() {
		// Course 94 has no lesson rows, so this checks an empty list against an ACTION_UPDATE
		// broadcast and a switch into edit mode.
		Activity screen = lessonList(94);
		app.sendBroadcast(new Intent("ACTION_UPDATE"));
		tap(screen.findViewById(R.id.head_edit_layout));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_edit_layout).getVisibility());
	}

	@Test
	public void aReusedRowDropsTheProgressOfTheLessonBefore() {
		DownloadCourseLessonEntity downloading = lesson(95, 9501, DOWNLOADING, 1000), paused = lesson(95, 9502, PAUSE, 1000);
		downloading.setFinished(500);
		// The row is first bound to a lesson with 500 of 1000 bytes finished, so progress is 50;
		// rebinding the same view to a paused lesson with nothing finished must bring the bar back
		// to 0.
		DownloadCourseLessonAdapter adapter = new DownloadCourseLessonAdapter(app, Arrays.asList(downloading, paused));
		View row = adapter.getView(0, null, null);
		RoundProgressBar progress = (RoundProgressBar) row.findViewById(R.id.download_round_progress_bar);
		assertEquals(50, progress.getProgress());
		adapter.getView(1, row, null);
		assertEquals(0, progress.getProgress());
	}

	@Test
	public void aCompleteLessonPlaysItsFile() throws Exception {
		File file = file(92, 9201, COMPLETE);
		Activity screen = lessonList(92);
		click(screen, 0);
		// Clicking a complete lesson starts the player with downloadCourseLessonId; the player
		// plays the local path as its URI and shows the lesson's file name as its title.
		Intent play = shadowOf(screen).peekNextStartedActivity();
		assertEquals(9201, play.getIntExtra("downloadCourseLessonId", 0));
		Activity player = follow(screen);
		VideoView video = (VideoView) player.findViewById(R.id.video_player_view);
		assertEquals(Uri.parse(file.getPath()), video.getVideoURI());
		assertTrue(video.isPlaying());
		assertEquals("课时9201", text(player, R.id.head_title_tv));

		assertTrue(file.delete());
		// With the file deleted, the same intent makes the player show the missing-file toast and
		// finish at once.
		assertTrue(start(VideoPlayerActivity.class, play).isFinishing());
		assertEquals("视频文件不存在", ShadowToast.getTextOfLatestToast());
	}

	private Activity update(String url) {
		return start(DownloadManageActivity.class, new Intent(app, DownloadManageActivity.class).putExtra("apkDownloadUrl", url));
	}

	@Test
	public void theUpdateArrivesWholeForTheInstaller() throws Exception {
		// The update is saved as dgmath.apk in external storage and handed to ACTION_VIEW with the
		// package-archive MIME type; each of its 307200 bytes must equal i mod 251, so it arrived
		// whole and in order.
		Activity manage = update(server.url() + "/files/app/dgmath-1.0.0.apk");
		assertEquals(View.VISIBLE, manage.findViewById(R.id.apk_download_layout).getVisibility());
		waitUntil(() -> shadowOf(manage).peekNextStartedActivity() != null);
		Intent install = shadowOf(manage).getNextStartedActivity();
		File apk = new File(FileUtils.getExternalStoragePath(), "dgmath.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] bytes = Files.readAllBytes(apk.toPath());
		assertEquals(307200, bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			assertEquals((byte) (i % 251), bytes[i]);
		}

		// An empty URL hides the progress layout at once with a toast; a URL that the server
		// answers with 404 hides it after the failure and puts the status code in the toast.
		assertEquals(View.GONE, update("").findViewById(R.id.apk_download_layout).getVisibility());
		assertEquals("更新地址为空，无法下载", ShadowToast.getTextOfLatestToast());
		Activity failing = update(server.url() + "/files/app/none.apk");
		waitUntil(() -> failing.findViewById(R.id.apk_download_layout).getVisibility() == View.GONE);
		assertEquals("更新下载失败，错误代码为:404", ShadowToast.getTextOfLatestToast());
	}
}
