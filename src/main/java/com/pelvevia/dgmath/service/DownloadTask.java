/*
 * Downloads one lesson file in segments, one per thread, and tracks progress in the database so
 * that a download can resume. download() either reuses the saved segment rows for the lesson or
 * creates and inserts fresh ones, then starts a DownloadThread for each segment. Each thread
 * requests its remaining byte range with an HTTP Range header and writes into the shared file,
 * offset by the BYTE_KEY bytes stored at the start of the file. The threads add to
 * mTaskFinisedSize and poll isPause after every buffer. The last thread to finish triggers
 * checkAllThreadFinished, which marks the lesson complete, updates the course totals and
 * broadcasts ACTION_FINISHED.
 */
package com.pelvevia.dgmath.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelvevia.dgmath.db.dao.DownloadCourseDAO;
import com.pelvevia.dgmath.db.dao.DownloadCourseLessonDAO;
import com.pelvevia.dgmath.db.dao.DownloadThreadDAO;
import com.pelvevia.dgmath.db.dao.impl.DownloadCourseDAOImpl;
import com.pelvevia.dgmath.db.dao.impl.DownloadCourseLessonDAOImpl;
import com.pelvevia.dgmath.db.dao.impl.DownloadThreadDAOImpl;
import com.pelvevia.dgmath.db.entity.DownloadCourseEntity;
import com.pelvevia.dgmath.db.entity.DownloadCourseLessonEntity;
import com.pelvevia.dgmath.db.entity.DownloadThreadEntity;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务 负责某个课时下载的线程分配， 及整个任务的状态和进度控制
 * 
 */
public class DownloadTask {

	/**
	 * 课时下载信息实体
	 */
	private DownloadCourseLessonEntity downloadCourseLessonInfo;

	/**
	 * 课时下载的完成量
	 */
	private int mTaskFinisedSize = 0;

	/**
	 * 该Task下载的线程集合
	 */
	private List<DownloadThread> mDownloadThreadList;

	/**
	 * 是否需要暂停
	 */
	public boolean isPause = false;

	private Context mContext;

	private DownloadThreadDAO downloadThreadDAO;

	private DownloadCourseLessonDAO downloadCourseLessonDAO;

	private DownloadCourseDAO downloadCourseDAO;

	/**
	 * 当前下载的线程数
	 */
	private int mDownloadThreadCount = 1;

	/**
	 * 给定区分的密钥，默认：dgmathtangow
	 */
	private String BYTE_KEY_STR = "dgmathtangow";

	/**
	 * 写在文件开头的密钥字节
	 */
	public byte[] BYTE_KEY;

	/**
	 * The lesson's file length must already be set, because download() splits that length into
	 * segments.
	 */
	public DownloadTask(Context context,
			DownloadCourseLessonEntity downloadCourseLessonEntity,
			int downloadThreadCount) {
		mContext = context;
		downloadCourseLessonInfo = downloadCourseLessonEntity;
		mDownloadThreadCount = downloadThreadCount;

		downloadThreadDAO = new DownloadThreadDAOImpl(mContext);
		downloadCourseLessonDAO = new DownloadCourseLessonDAOImpl(mContext);
		downloadCourseDAO = new DownloadCourseDAOImpl(
				mContext);
		// getBytes() uses the platform default charset, and BYTE_KEY.length becomes the offset at
		// which file data starts.
		BYTE_KEY = BYTE_KEY_STR.getBytes();
	}


	public void download() {
		List<DownloadThreadEntity> downloadThreadInfoList = downloadThreadDAO
				.selectDownloadThreadList(downloadCourseLessonInfo.getId());
		// An empty list means a fresh download. Otherwise the saved rows are reused, and each
		// row's finished count sets where its thread resumes.
		if (downloadThreadInfoList.size() == 0) {
			// 将文件长度分成mDownloadThreadCount段，得到一段的长度
			int block = downloadCourseLessonInfo.getFileLength()
					/ mDownloadThreadCount;

			// 将任务分成mDownloadThreadCount段，交给每一个线程去完成不同的部分。开始位置是0
			for (int i = 0; i < mDownloadThreadCount; i++) {
				// 实例化该下载线程信息类
				DownloadThreadEntity info = new DownloadThreadEntity();
				info.setDownloadCourseLessonId(downloadCourseLessonInfo.getId());
				// The segment id is just the index within this lesson.
				info.setId(i);
				// 设置每一段的起始位置
				info.setStart(block * i);
				// 设置每一段的结束位置
				info.setEnd((i + 1) * block - 1);
				info.setFinished(0);
				// 如果是最后一段，则结束位置设置为文件末尾
				if ((mDownloadThreadCount - 1) == i) {
					// With a length of 10 and 3 threads, block is 3, giving the segments 0-2, 3-5
					// and 6-9; the last segment absorbs the remainder. With the single thread
					// DownloadService requests, the only segment is 0 to length-1.
					info.setEnd(downloadCourseLessonInfo.getFileLength() - 1);
				}

				// 将数据插入数据库
				downloadThreadInfoList.add(info);
				downloadThreadDAO.insertDownloadThread(info);
			}
		}

		// 启动mDownloadThreadCount个下载线程下载各自不同的部分
		mDownloadThreadList = new ArrayList<DownloadThread>();
		// The status update to downloading is repeated for each started thread, which has the same
		// effect each time.
		for (DownloadThreadEntity info : downloadThreadInfoList) {
			DownloadThread mDownloadThread = new DownloadThread(info);
			mDownloadThread.start();
			// 设置课时下载状态：下载中
			downloadCourseLessonInfo
					.setDownloadStatus(DownloadCourseLessonEntity.DownloadStatus.downloading.ordinal());
			downloadCourseLessonDAO
					.updateDownloadCourseLesson(downloadCourseLessonInfo);
			mDownloadThreadList.add(mDownloadThread);
		}
	}

	/**
	 * Synchronized, so threads that finish at nearly the same time run this check one after
	 * another. Each caller sets its own isFinished first.
	 */
	private synchronized void checkAllThreadFinished() {
		boolean allFinished = true;
		// mDownloadThreadList is built in download(), so this check relies on download() having
		// run.
		for (DownloadThread downloadThread : mDownloadThreadList) {
			if (!downloadThread.isFinished) {
				allFinished = false;
				break;
			}
		}
		// 如果所有线程下载完成，清除线程数据库
		if (allFinished) {
			downloadThreadDAO.deleteDownloadThread(downloadCourseLessonInfo
					.getId());
			// 设置课时下载状态：下载完毕
			downloadCourseLessonInfo
					.setDownloadStatus(DownloadCourseLessonEntity.DownloadStatus.complete.ordinal());
			downloadCourseLessonDAO
					.updateDownloadCourseLesson(downloadCourseLessonInfo);

			// 获取课程下载数据库实体
			DownloadCourseEntity currentDownloadCourse = downloadCourseDAO
					.selectDownloadCourseById(downloadCourseLessonInfo
							.getDownloadCourseId());
			// 更新所属课程的下载信息
			if (currentDownloadCourse != null) {
				// 更新课程下载完成课时数量
				currentDownloadCourse
						.setDownloadedQuantity(currentDownloadCourse
								.getDownloadedQuantity() + 1);

				// 更新课时下载总大小
				currentDownloadCourse.setSize(currentDownloadCourse.getSize()
						+ downloadCourseLessonInfo.getFileLength());

				downloadCourseDAO.updateDownloadCourse(currentDownloadCourse);

				Log.e("下载信息更新--课程信息--",
						currentDownloadCourse.getCourseName());
			}

			// 通知UI某课时下载完毕
			Intent intent = new Intent();
			intent.setAction(DownloadService.ACTION_FINISHED);
			intent.putExtra("downloadCourseLessonId",
					downloadCourseLessonInfo.getId());
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * 下载线程
	 */
	public class DownloadThread extends Thread {

		private DownloadThreadEntity mDownloadThreadInfo;
		// 判断是否结束
		public boolean isFinished = false;

		public DownloadThread(DownloadThreadEntity mDownloadThreadInfo) {
			this.mDownloadThreadInfo = mDownloadThreadInfo;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;

			RandomAccessFile randomAccessFile = null;
			InputStream is = null;
			try {
				URL url = new URL(downloadCourseLessonInfo.getFileUrl());
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				File file = new File(DownloadService.FILE_STORAGE_PATH,
						downloadCourseLessonInfo.getFileStorageName());
				file.setWritable(true);
				// Mode "rwd" writes file content through to the storage device on every write.
				randomAccessFile = new RandomAccessFile(file, "rwd");

				// Only a segment starting at byte 0 writes the key at file offset 0; when that
				// segment resumes, it rewrites the same bytes.
				if (mDownloadThreadInfo.getStart() == 0) {
					randomAccessFile.write(BYTE_KEY);
				}
				// 设置下载的位置
				int startIndex = mDownloadThreadInfo.getStart()
						+ mDownloadThreadInfo.getFinished();
				conn.setRequestProperty(
						"Range",
						"bytes=" + startIndex + "-"
								+ mDownloadThreadInfo.getEnd());
				conn.setRequestProperty("User-Agent", "Net");
				conn.connect();

				// For a key of k bytes, a segment starting at 3 with 2 bytes already finished
				// gives startIndex 5, requests bytes=5-end, and writes from file offset k+5.
				randomAccessFile.seek(BYTE_KEY.length + startIndex);

				Intent intent = new Intent();
				intent.setAction(DownloadService.ACTION_UPDATE);
				intent.putExtra("downloadCourseLessonId",
						downloadCourseLessonInfo.getId());
				// The segment's previously saved progress is added to the task total, so a resumed
				// download reports the bytes it already has.
				mTaskFinisedSize += mDownloadThreadInfo.getFinished();
				Log.e("下载的Range为--", "bytes=" + startIndex + "-"
						+ mDownloadThreadInfo.getEnd() + "---结束");
				Log.e("请求回传的code为--", conn.getResponseCode() + "----"
						+ HttpURLConnection.HTTP_PARTIAL + "---结束");

				// Only 206 Partial Content is read. Any other status ends the thread without
				// reading the body and without setting isFinished.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
					is = conn.getInputStream();
					byte[] buffer = new byte[4096];
					int len = -1;

					long time = System.currentTimeMillis();
					while ((len = is.read(buffer)) != -1) {
						Log.i("任务总的完成量-", mDownloadThreadInfo
								.getId()
								+ "mTaskFinisedSize = "
								+ mDownloadThreadInfo.getFinished());

						randomAccessFile.write(buffer, 0, len);

						// 累加整个文件完成进度
						mTaskFinisedSize += len;
						// 累加每个线程完成的进度
						mDownloadThreadInfo.setFinished(mDownloadThreadInfo
								.getFinished() + len);

						// The lesson's total progress is written to the database after every
						// buffer, while the segment row is saved only on pause or error.
						downloadCourseLessonInfo.setFinished(mTaskFinisedSize);
						downloadCourseLessonDAO
								.updateDownloadCourseLesson(downloadCourseLessonInfo);

						// Progress broadcasts are limited to at most one a second, while the
						// database writes above happen on every buffer.
						if (System.currentTimeMillis() - time > 1000) {
							time = System.currentTimeMillis();
							mContext.sendBroadcast(intent);
						}
						// 在下载暂停时，保存下载进度
						if (isPause) {
							downloadThreadDAO
									.updateDownloadThread(mDownloadThreadInfo);
							downloadCourseLessonInfo
									.setDownloadStatus(DownloadCourseLessonEntity.DownloadStatus.pause
											.ordinal());
							downloadCourseLessonDAO
									.updateDownloadCourseLesson(downloadCourseLessonInfo);
							// Reuses the update intent, keeping its lesson id extra, but changes
							// its action so receivers see a stop.
							intent.setAction(DownloadService.ACTION_STOP);
							mContext.sendBroadcast(intent);
							return;
						}
					}
					// 标识线程结束
					isFinished = true;
					// 检查下载任务是否完成
					checkAllThreadFinished();
				}

			} catch (Exception e) {
				// A network or file error is handled like a pause, so the next download() resumes
				// from the saved segment progress.
				e.printStackTrace();
				// 网络中断等出错时，同暂停一样保存进度并通知UI
				downloadThreadDAO.updateDownloadThread(mDownloadThreadInfo);
				downloadCourseLessonInfo
						.setDownloadStatus(DownloadCourseLessonEntity.DownloadStatus.pause
								.ordinal());
				downloadCourseLessonDAO
						.updateDownloadCourseLesson(downloadCourseLessonInfo);
				Intent intent = new Intent(DownloadService.ACTION_STOP);
				intent.putExtra("downloadCourseLessonId",
						downloadCourseLessonInfo.getId());
				mContext.sendBroadcast(intent);
			} finally {
				// The connection, file and stream are all closed here whether the thread
				// completed, paused or failed.
				try {
					if (conn != null) {
						conn.disconnect();
					}
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
