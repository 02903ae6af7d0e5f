package com.pelvevia.dgmath.db.dao;

import com.pelvevia.dgmath.db.entity.DownloadCourseEntity;

import java.util.List;

/**
 * Access to download_course rows, identified by downloadCourseId.
 */
public interface DownloadCourseDAO {

	/**
	 * 插入一条下载课程信息
	 * 
	 * @param downloadCourse
	 */
	public void insertDownloadCourse(DownloadCourseEntity downloadCourse);

	/**
	 * 更新一条下载课程信息
	 * 
	 * @param downloadCourse
	 */
	public void updateDownloadCourse(DownloadCourseEntity downloadCourse);

	/**
	 * 清空下载课程
	 */
	public void clearDownloadCourse();

	/**
	 * 查询下载课程列表
	 * 
	 * @return 下载课程列表
	 */
	public List<DownloadCourseEntity> selectDownloadCourseList();

	/**
	 * 根据id查询下载课程
	 * 
	 * @param downloadCourseId
	 *            下载课程id
	 * @return 下载课程
	 */
	public DownloadCourseEntity selectDownloadCourseById(int downloadCourseId);

	/**
	 * 根据id删除下载课程
	 * 
	 * @param downloadCourseId
	 * 		下载课程id
	 */
	public void deleteDownloadCourse(int downloadCourseId);

	/**
	 * 判断id为downloadCourseId的下载课程是否存在
	 * @param downloadCourseId
	 * 		下载课程id
	 */
	public boolean isExist(int downloadCourseId);

}
