/*
 * Starts lesson downloads from intents that carry a serialized list of lesson entities. On
 * ACTION_START, a lesson whose file length is 0 is first probed by a preLoadThread, which stores
 * the length and may post PRE_LOAD_FINISHED_MSG. A lesson whose length is already known posts that
 * message directly. mHandler handles the message by creating a single-thread DownloadTask,
 * starting it and keeping it in mDownloadTasks under the lesson id. ACTION_STOP later finds those
 * tasks by id and sets their isPause flag, which their download threads poll.
 */
package com.pelvevia.dgmath.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.pelvevia.dgmath.db.dao.DownloadCourseLessonDAO;
import com.pelvevia.dgmath.db.dao.impl.DownloadCourseLessonDAOImpl;
import com.pelvevia.dgmath.db.entity.DownloadCourseLessonEntity;
import com.pelvevia.dgmath.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载Service
 * 
 */
@SuppressLint("HandlerLeak")
public class DownloadService extends Service {

	/**
	 * 开始下载课程
	 */
	public static final String ACTION_START = "ACTION_START";

	/**
	 * 更新下载信息
	 */
	public static final String ACTION_UPDATE = "ACTION_UPDATE";

	/**
	 * 一个课时下载完成
	 */
	public static final String ACTION_FINISHED = "ACTION_FINISHED";

	/**
	 * 停止下载课程
	 */
	public static final String ACTION_STOP = "ACTION_STOP";

	/**
	 * 成功添加下载课程
	 */
	public static final String ACTION_SUCCESS_ADD_DOWNLOAD_TASK = "SUCCESS_ADD_DOWNLOAD_TASK";

	/**
	 * 文件下载存放路径
	 */
	public static final String FILE_STORAGE_PATH = FileUtils
			.getExternalStoragePath() + "/tangow/media/";

	/**
	 * 预处理完成
	 */
	public static final int PRE_LOAD_FINISHED_MSG = 168;

	/**
	 * 正在下载任务集合
	 */
	private Map<Integer, DownloadTask> mDownloadTasks = new LinkedHashMap<Integer, DownloadTask>();

	/**
	 * 课时下载持久化接口
	 */
	private DownloadCourseLessonDAO downloadCourseLessonDAO = new DownloadCourseLessonDAOImpl(
			DownloadService.this);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 系统重启服务时intent为空，没有要处理的任务
		if (intent == null) {
			// A restarted service gets a null intent and has nothing queued, so it just returns
			// the default start mode.
			return super.onStartCommand(intent, flags, startId);
		}
		// The intent must carry extras, because getExtras() is dereferenced before the list is
		// checked for null.
		@SuppressWarnings("unchecked")
		List<DownloadCourseLessonEntity> downloadCourseLessonList = (List<DownloadCourseLessonEntity>) intent
				.getExtras().getSerializable("downloadCourseLessonList");

		// Both branches need a non-null action, since equals is called on it directly.
		if (intent.getAction().equals(ACTION_START)) {// 开始下载
			if (downloadCourseLessonList != null
					&& downloadCourseLessonList.size() > 0) {
				/**
				 * 添加下载任务
				 */
				int i = 0;
				for (DownloadCourseLessonEntity downloadCourseLessonEntity : downloadCourseLessonList) {
					// 长度为0的进行预处理
					if (downloadCourseLessonEntity.getFileLength() == 0) {
						// Only the first three list entries by position are started; i counts
						// every entry. For a list of five, entries 0 to 2 start. Entries 3 and 4
						// are only probed for their length if it is 0, and are otherwise left
						// untouched.
						if (i < 3) {
							new preLoadThread(downloadCourseLessonEntity, true)
									.start();
						} else {
							new preLoadThread(downloadCourseLessonEntity, false)
									.start();
						}

					} else {
						if (i < 3) {
							mHandler.obtainMessage(PRE_LOAD_FINISHED_MSG,
									downloadCourseLessonEntity).sendToTarget();
						}

					}
					i++;
				}
				// This broadcast goes out once the probes and messages are queued, before any
				// preload has finished.
				Intent successIntent = new Intent();
				successIntent.setAction(ACTION_SUCCESS_ADD_DOWNLOAD_TASK);
				sendBroadcast(successIntent);
			}
		} else if (intent.getAction().equals(ACTION_STOP)) {// 停止下载
			if (downloadCourseLessonList != null
					&& downloadCourseLessonList.size() > 0) {
				for (DownloadCourseLessonEntity downloadCourseLessonEntity : downloadCourseLessonList) {
					// A task is only present after mHandler has processed its message, so stopping
					// a lesson that is still being probed finds nothing.
					DownloadTask task = mDownloadTasks
							.get(downloadCourseLessonEntity.getId());
					if (task != null) {
						// The flag takes effect inside DownloadThread.run after the next buffer is
						// written, not immediately.
						task.isPause = true;
					}
				}

			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only through onStartCommand.
		return null;
	}

	/**
	 * 获取下载课程详细信息
	 */
	private class preLoadThread extends Thread {

		/**
		 * 课时下载信息实体
		 */
		private DownloadCourseLessonEntity downloadCourseLessonInfo;

		/**
		 * When false, the probe only persists the length and never posts the start message.
		 */
		private boolean isStartDownload = false;

		/**
		 * @param downloadCourseLessonEntity
		 *            下载课时信息
		 * @param isStart
		 *            是否开始下载
		 */
		public preLoadThread(
				DownloadCourseLessonEntity downloadCourseLessonEntity,
				boolean isStart) {
			downloadCourseLessonInfo = downloadCourseLessonEntity;
			isStartDownload = isStart;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			try {
				// 初始化下载路径地址信息
				URL url = new URL(downloadCourseLessonInfo.getFileUrl());
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				// 文件大小
				int fileLength = -1;
				// A status other than 200 leaves the lesson row unchanged.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// getContentLength gives -1 when the server sends no length, and the
					// fileLength > 0 check below then skips the update.
					fileLength = conn.getContentLength();

				} else {
					return;
				}
				// 文件长度大于0
				if (fileLength > 0) {
					// 本地存放目录
					File file = new File(FILE_STORAGE_PATH);
					// The storage directory must exist before any DownloadThread opens its
					// RandomAccessFile inside it.
					if (!file.exists()) {
						file.mkdirs();
					}
					downloadCourseLessonInfo.setFileLength(fileLength);
					// Progress is reset to 0 because the length has just been established and
					// nothing has been downloaded yet.
					downloadCourseLessonInfo.setFinished(0);
					downloadCourseLessonDAO
							.updateDownloadCourseLesson(downloadCourseLessonInfo);
					// The message is posted to mHandler so that the task is created and stored on
					// the handler's thread rather than on this worker thread.
					if (isStartDownload) {
						mHandler.obtainMessage(PRE_LOAD_FINISHED_MSG,
								downloadCourseLessonInfo).sendToTarget();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the service, so every task is created and
	 * put into mDownloadTasks on that one thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PRE_LOAD_FINISHED_MSG:
				DownloadCourseLessonEntity downloadCourseLessonEntity = (DownloadCourseLessonEntity) msg.obj;
				/**
				 * 获取到fileLength以后，即可下载。
				 */
				DownloadTask downloadTask = new DownloadTask(DownloadService.this,
						downloadCourseLessonEntity, 1);
				// put replaces any earlier task for the same lesson id, but the earlier task's
				// threads are not paused by this.
				downloadTask.download();

				mDownloadTasks.put(downloadCourseLessonEntity.getId(),
						downloadTask);

				break;

			default:
				break;
			}
		}

	};

}
