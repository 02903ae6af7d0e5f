package com.pelvevia.dgmath.db.dao;

import com.pelvevia.dgmath.db.entity.DownloadThreadEntity;

import java.util.List;

/**
 * Access to download_thread rows, which hold each thread's start, end and finished byte positions
 * for a lesson.
 */
public interface DownloadThreadDAO {

	/**
	 * 插入下载线程
	 * 
	 * @param downloadThread
	 */
	public void insertDownloadThread(DownloadThreadEntity downloadThread);

	/**
	 * 更新下载线程
	 * 
	 * @param downloadThread
	 */
	public void updateDownloadThread(DownloadThreadEntity downloadThread);

	/**
	 * 清空下载线程
	 */
	public void clearDownloadThread();

	/**
	 * 查询指定课时下载所占用的线程
	 * 
	 * @return 指定课时下载占用的线程
	 */
	public List<DownloadThreadEntity> selectDownloadThreadList(int downloadCourseLessonId);

	/**
	 * 删除下载线程
	 * 
	 * @param downloadCourseLessonId
	 *            下载课时id
	 */
	public void deleteDownloadThread(int downloadCourseLessonId);

	/**
	 * 判断id为downloadThreadId、所属下载课时id为downloadCourseLessonId的下载线程是否存在
	 * @param downloadCourseLessonId
	 * @param downloadThreadId
	 */
	public boolean isExist(int downloadCourseLessonId,int downloadThreadId);
}
