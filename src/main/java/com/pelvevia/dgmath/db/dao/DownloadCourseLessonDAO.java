package com.pelvevia.dgmath.db.dao;

import com.pelvevia.dgmath.db.entity.DownloadCourseLessonEntity;

import java.util.List;

/**
 * Access to download_course_lesson rows; each one belongs to a course through downloadCourseId.
 */
public interface DownloadCourseLessonDAO {

	/**
	 * 插入下载课时
	 * 
	 * @param downloadCourseLesson
	 */
	public void insertDownloadCourseLesson(DownloadCourseLessonEntity downloadCourseLesson);

	/**
	 * 更新下载课时
	 * 
	 * @param downloadCourseLesson
	 */
	public void updateDownloadCourseLesson(DownloadCourseLessonEntity downloadCourseLesson);

	/**
	 * 清空下载课时
	 */
	public void clearDownloadCourseLesson();

	/**
	 * 查询指定课程的所有下载课时
	 * 
	 * @return 指定课程的所有下载课时
	 */
	public List<DownloadCourseLessonEntity> selectDownloadCourseLessonList(int downloadCourseId);
	
	/**
	 * 查询所有下载课时
	 * @return 所有下载课时列表
	 */
	public List<DownloadCourseLessonEntity> selectAllDownloadCourseLessonList();

	/**
	 * 根据id查询下载课时
	 * 
	 * @param downloadCourseLessonId
	 *            下载课时id
	 * @return 下载课时
	 */
	public DownloadCourseLessonEntity selectDownloadCourseLesson(int downloadCourseLessonId);

	/**
	 * 根据id删除下载课时
	 * 
	 * @param downloadCourseLessonId
	 * 		下载课时id
	 */
	public void deleteDownloadCourseLesson(int downloadCourseLessonId);
	
	/**
	 * 根据下载课程id删除下载课时
	 * @param downloadCourseId	下载课程id
	 */
	public void deleteDownloadCourseLessonByCourseId(int downloadCourseId);
	
	/**
	 * 判断id为downloadCourseLessonId的下载课时是否存在
	 * @param downloadCourseLessonId
	 * 		下载课时id
	 * @return boolean 是否已存在
	 */
	public boolean isExist(int downloadCourseLessonId);
	
}
