/*
 * Plays one downloaded lesson video, chosen by the "downloadCourseLessonId" extra. It loads the
 * lesson row, checks that its local file is still there, and if not shows a toast and finishes.
 * Otherwise it shows the file name as the title and starts playback. Playback pauses in onPause
 * and is stopped in onDestroy.
 */
package com.pelvevia.dgmath.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevia.dgmath.R;
import com.pelvevia.dgmath.activity.base.BaseActivity;
import com.pelvevia.dgmath.db.dao.DownloadCourseLessonDAO;
import com.pelvevia.dgmath.db.dao.impl.DownloadCourseLessonDAOImpl;
import com.pelvevia.dgmath.db.entity.DownloadCourseLessonEntity;

import java.io.File;

import io.vov.vitamio.widget.VideoView;

/**
 * 播放已下载完成的课时视频
 */
public class VideoPlayerActivity extends BaseActivity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_layout);
		// A missing extra gives id 0, which the database lookup gets as it is.
		int downloadCourseLessonId = getIntent().getIntExtra("downloadCourseLessonId", 0);
		DownloadCourseLessonDAO downloadCourseLessonDAO = new DownloadCourseLessonDAOImpl(this);
		DownloadCourseLessonEntity downloadCourseLesson = downloadCourseLessonDAO.selectDownloadCourseLesson(downloadCourseLessonId);
		// The view is found before the check, so onDestroy, which still runs after finish(), stops
		// a non-null player.
		videoView = (VideoView) findViewById(R.id.video_player_view);
		// 课时不存在或本地文件已被删除
		if (downloadCourseLesson == null || !new File(downloadCourseLesson.getLocalStoragePath()).isFile()) {
			Toast toast = Toast.makeText(getApplicationContext(), "视频文件不存在", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 100);
			toast.show();
			finish();
			return;
		}
		((TextView) findViewById(R.id.head_title_tv)).setText(downloadCourseLesson.getFileName());
		// Playback reads the local file directly; no network is needed.
		videoView.setVideoPath(downloadCourseLesson.getLocalStoragePath());
		videoView.start();
	}

	@Override
	protected void onPause() {
		// Pausing only when playing leaves an idle view untouched.
		if (videoView.isPlaying()) {
			videoView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		videoView.stopPlayback();
		super.onDestroy();
	}
}
