/*
 * Runs DownloadService against the test server and supplies the fixtures that the other download
 * tests import statically. Those fixtures are the status codes, DAO factories, course and lesson
 * rows shaped as the select screen saves them, and a reader that renders a service intent as its
 * action and lesson ids. Before each test, a receiver records each broadcast as action plus lesson
 * id; the tests wait on that record together with the stored rows. One test stops a download
 * midway, alters a fetched byte, resumes, and checks the file, the ranges and the course totals.
 * The other points a lesson at a closed port and checks that it ends up paused.
 */
package com.pelvevia.dgmath;

import static org.junit.Assert.*;

import android.content.*;
import android.os.*;

import com.pelvevia.dgmath.db.dao.impl.*;
import com.pelvevia.dgmath.db.entity.*;
import com.pelvevia.dgmath.service.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** The download service (DownloadService, DownloadTask); its rows serve the other download tests. */
public class DownloadServiceTest extends AppTest {
	/**
	 * Status codes as stored in lesson rows; the lesson lists' icon levels are compared against
	 * the same numbers.
	 */
	static final int WAITING = 0, PAUSE = 1, DOWNLOADING = 2, COMPLETE = 3;
	private final Context app = RuntimeEnvironment.getApplication();
	private final DownloadThreadDAOImpl threads = new DownloadThreadDAOImpl(app);
	private final List<String> heard = new ArrayList<String>();

	static DownloadCourseLessonDAOImpl lessons() {
		return new DownloadCourseLessonDAOImpl(RuntimeEnvironment.getApplication());
	}

	static DownloadCourseDAOImpl courses() {
		return new DownloadCourseDAOImpl(RuntimeEnvironment.getApplication());
	}

	/** A course row as CourseDownloadSelectActivity saves it. */
	static void course(int id, String name, int total) {
		DownloadCourseEntity course = new DownloadCourseEntity();
		course.setId(id);
		course.setCourseName(name);
		course.setImage("");
		course.setTotalDownloadQuantity(total);
		courses().insertDownloadCourse(course);
	}

	/** A lesson row as CourseDownloadSelectActivity saves it (and the service leaves it: status, length). */
	static DownloadCourseLessonEntity lesson(int courseId, int id, int status, int length) {
		DownloadCourseLessonEntity lesson = new DownloadCourseLessonEntity();
		lesson.setId(id);
		lesson.setDownloadCourseId(courseId);
		// The storage name under DownloadService.FILE_STORAGE_PATH gives the local path that
		// DownloadManageTest writes files to and DownloadSelectTest expects.
		lesson.setFileName("课时" + id);
		lesson.setFileUrl(server.url() + "/files/video/" + id + ".mp4");
		lesson.setFileStorageName("t5-" + id + ".mp4");
		lesson.setLocalStoragePath(DownloadService.FILE_STORAGE_PATH + lesson.getFileStorageName());
		lesson.setDownloadStatus(status);
		lesson.setFileLength(length);
		lessons().insertDownloadCourseLesson(lesson);
		return lesson;
	}

	/** A service intent that a screen made: its action and lessons. */
	static String started(Intent service) {
		// Fails unless the intent targets DownloadService, then appends each lesson id in list
		// order, for example "ACTION_STOP 1002 1001".
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		String started = service.getAction();
		for (Object lesson : (List<?>) service.getSerializableExtra("downloadCourseLessonList")) {
			started += " " + ((DownloadCourseLessonEntity) lesson).getId();
		}
		return started;
	}

	@Before
	public void listen() {
		IntentFilter filter = new IntentFilter("SUCCESS_ADD_DOWNLOAD_TASK");
		filter.addAction("ACTION_UPDATE");
		filter.addAction("ACTION_STOP");
		filter.addAction("ACTION_FINISHED");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// downloadCourseLessonId defaults to 0 when absent, which is how
				// SUCCESS_ADD_DOWNLOAD_TASK is recorded.
				heard.add(intent.getAction() + " " + intent.getIntExtra("downloadCourseLessonId", 0));
			}
		}, filter);
	}

	@After
	public void unhold() {
		// Clears the time supplier that the resume test installs, so later tests' logging is not
		// held up.
		ShadowLog.setTimeSupplier(null);
	}

	/** The service's intent, as the download screens make it. */
	private Intent intent(String action, DownloadCourseLessonEntity... list) {
		Bundle bundle = new Bundle();
		// The lessons travel as one Serializable list under downloadCourseLessonList, the key that
		// started reads back.
		bundle.putSerializable("downloadCourseLessonList", new ArrayList<DownloadCourseLessonEntity>(Arrays.asList(list)));
		return new Intent(app, DownloadService.class).setAction(action).putExtras(bundle);
	}

	private static DownloadCourseLessonEntity row(int id) {
		return lessons().selectDownloadCourseLesson(id);
	}

	@Test
	public void aPausedLessonGoesOnFromItsRangeToTheEnd() throws Exception {
		course(3, "分数入门", 1);
		DownloadCourseLessonEntity lesson = lesson(3, 301, WAITING, 0);
		File file = new File(lesson.getLocalStoragePath());
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
				intent("ACTION_START", lesson)).create().startCommand(0, 1);
		// its length first, whose message then waits on the main looper; the download starts there, stopped at once
		for (int i = 0; i < 200 && row(301).getFileLength() == 0; i++) {
			Thread.sleep(25);
		}
		assertEquals(1048576, row(301).getFileLength());
		// The sleep gives the download thread time to fetch some bytes before ACTION_STOP is sent.
		Thread.sleep(100);
		idle();
		service.withIntent(intent("ACTION_STOP", lesson)).startCommand(0, 2);
		waitUntil(() -> row(301).getDownloadStatus() == PAUSE && heard.contains("ACTION_STOP 301"));
		assertEquals("[SUCCESS_ADD_DOWNLOAD_TASK 0, ACTION_STOP 301]", heard.toString());
		// One range row covers the whole file, 0 to 1048575; its finished count, strictly between
		// 0 and the length, matches the lesson row, and the course counts no finished lesson yet.
		List<DownloadThreadEntity> ranges = threads.selectDownloadThreadList(301);
		assertEquals(1, ranges.size());
		int done = ranges.get(0).getFinished();
		assertTrue(ranges.get(0).getStart() == 0 && ranges.get(0).getEnd() == 1048575 && done > 0 && done < 1048576);
		assertEquals(done, row(301).getFinished());
		assertEquals(0, courses().selectDownloadCourseById(3).getDownloadedQuantity());
		// The file holds a 12-byte prefix before the payload, so offset 12 is payload byte 0,
		// fetched before the stop.
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.seek(12);
			raf.write(0x55); // a byte already fetched: going on from the range leaves it
		}

		// progress goes out at most once a second (real time): the download thread is held a second on its
		// third log, the first after its clock starts
		ThreadLocal<int[]> logs = ThreadLocal.withInitial(() -> new int[1]);
		// Called on each log call; it only sleeps, for 1100 ms, on the third call made from a
		// DownloadThread, which lets a progress broadcast fall due.
		ShadowLog.setTimeSupplier(() -> {
			if (Thread.currentThread() instanceof DownloadTask.DownloadThread && ++logs.get()[0] == 3) {
				try {
					Thread.sleep(1100);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			return null;
		});
		// The row passed now carries the stored finished count, which the resume goes on from.
		service.withIntent(intent("ACTION_START", row(301))).startCommand(0, 3);
		waitUntil(() -> row(301).getDownloadStatus() == COMPLETE && heard.contains("ACTION_FINISHED 301"));
		assertTrue(heard.contains("ACTION_UPDATE 301"));
		byte[] bytes = Files.readAllBytes(file.toPath());
		// The file must hold the 12-byte prefix, keep the altered byte at offset 12, and follow
		// the server's i mod 251 pattern from done to the end; bytes 1 to done-1 are not checked.
		assertEquals(12 + 1048576, bytes.length);
		assertEquals("dgmathtangow", new String(bytes, 0, 12));
		assertEquals(0x55, bytes[12]);
		for (int i = done; i < 1048576; i++) {
			assertEquals((byte) (i % 251), bytes[12 + i]);
		}
		// On completion the range rows are gone, and the course counts one downloaded lesson with
		// a size of 1048576.
		assertTrue(threads.selectDownloadThreadList(301).isEmpty());
		DownloadCourseEntity course = courses().selectDownloadCourseById(3);
		assertEquals(1, course.getDownloadedQuantity());
		assertEquals(1048576, course.getSize());
	}

	@Test
	public void aLostConnectionPausesTheLessonAndARestartWithoutIntentPasses() {
		DownloadCourseLessonEntity lesson = lesson(6, 601, WAITING, 1048576);
		lesson.setFileUrl("http://127.0.0.1:1/files/video/601.mp4"); // nothing answers there
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
				intent("ACTION_START", lesson)).create().startCommand(0, 1);
		// The failed connection ends like a stop: the row becomes PAUSE, ACTION_STOP is broadcast,
		// and one range row stays stored.
		waitUntil(() -> row(601).getDownloadStatus() == PAUSE && heard.contains("ACTION_STOP 601"));
		assertEquals(1, threads.selectDownloadThreadList(601).size());
		// onStartCommand is called directly with a null intent; the test passes if this returns
		// without throwing.
		service.get().onStartCommand(null, 0, 2); // as the system restarts the sticky service
	}
}
