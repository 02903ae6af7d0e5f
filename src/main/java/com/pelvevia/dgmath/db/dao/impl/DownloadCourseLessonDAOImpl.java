/*
 * Persists the lessons that belong to a downloaded course in the download_course_lesson table,
 * linking each lesson to its course through download_course_id. Each row carries the file's URL,
 * name, length, finished amount, download status, local storage path and stored file name. Inserts
 * write all nine columns, while updates change only the progress and location fields. Reads map
 * each row back into a DownloadCourseLessonEntity by column name, either for one course, for one
 * lesson, or for all lessons. Every method catches and prints its own exceptions, so a failed
 * statement leaves the table unchanged and returns normally.
 */
package com.pelvevia.dgmath.db.dao.impl;

import android.content.Context;

import com.pelvevia.dgmath.db.DataBaseManger;
import com.pelvevia.dgmath.db.dao.DownloadCourseLessonDAO;
import com.pelvevia.dgmath.db.entity.DownloadCourseLessonEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadCourseLessonDAOImpl implements DownloadCourseLessonDAO {
	/**
	 * Obtained in the constructor from DataBaseManger.getInstance, and used by every method for
	 * both writes and reads.
	 */
	private DataBaseManger dataBaseManger = null;

	public DownloadCourseLessonDAOImpl(Context mContext) {
		super();
		dataBaseManger = DataBaseManger.getInstance(mContext);
	}

	/**
	 * The nine params follow the column order in the insert statement: lesson id, course id, then
	 * the file fields. Changing one list without the other would shift values into the wrong
	 * columns.
	 */
	@Override
	public synchronized void insertDownloadCourseLesson(
			DownloadCourseLessonEntity downloadCourseLesson) {
		String sql = "insert into download_course_lesson(download_course_lesson_id, download_course_id," +
				"file_url, file_name, file_length, finished,download_status,local_storage_path,file_storage_name) values(?,?,?,?,?,?,?,?,?)";
		Object[] params = new Object[9];
		params[0] = downloadCourseLesson.getId();
		params[1] = downloadCourseLesson.getDownloadCourseId();
		params[2] = downloadCourseLesson.getFileUrl();
		params[3] = downloadCourseLesson.getFileName();
		params[4] = downloadCourseLesson.getFileLength();
		params[5] = downloadCourseLesson.getFinished();
		params[6]=downloadCourseLesson.getDownloadStatus();
		params[7]=downloadCourseLesson.getLocalStoragePath();
		params[8]=downloadCourseLesson.getFileStorageName();
		try {
			dataBaseManger.execute(sql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the single lesson row with this lesson id. Rows in other tables that refer to the
	 * lesson are not touched here.
	 */
	@Override
	public synchronized void deleteDownloadCourseLesson(int downloadCourseLessonId) {
		String sql = "delete from download_course_lesson where download_course_lesson_id = ?";
		Object[] params = new Object[1];
		params[0] = downloadCourseLessonId;
		try {
			dataBaseManger.execute(sql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Removes every lesson of one course in one statement. Unlike the single-lesson delete it is
	 * not synchronized, so it takes no lock on this object.
	 */
	@Override
	public void deleteDownloadCourseLessonByCourseId(
			int downloadCourseId) {
		String sql = "delete from download_course_lesson where download_course_id = ?";
		Object[] params = new Object[1];
		params[0] = downloadCourseId;
		try {
			dataBaseManger.execute(sql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Updates file_length, finished, download_status and local_storage_path only. URL, file name,
	 * stored file name and course link keep their inserted values, and the lesson id is bound last
	 * to fill the where clause.
	 */
	@Override
	public synchronized void updateDownloadCourseLesson(
			DownloadCourseLessonEntity downloadCourseLesson) {
		String sql = "update download_course_lesson set file_length = ?, finished = ?, download_status = ?, local_storage_path = ? where download_course_lesson_id = ?";
		Object[] params = new Object[5];
		params[0] = downloadCourseLesson.getFileLength();
		params[1] = downloadCourseLesson.getFinished();
		params[2]=downloadCourseLesson.getDownloadStatus();
		params[3]=downloadCourseLesson.getLocalStoragePath();
		params[4] = downloadCourseLesson.getId();
		try {
			dataBaseManger.execute(sql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Returns the lessons of one course sorted descending on the id column. The result is an empty
	 * list when none match or when the query fails.
	 */
	@Override
	public List<DownloadCourseLessonEntity> selectDownloadCourseLessonList(
			int downloadCourseId) {
		List<DownloadCourseLessonEntity> downloadCourseLessonList = new ArrayList<DownloadCourseLessonEntity>();
		String execSql = "select * from download_course_lesson where download_course_id = ? order by id desc";
		String[] outFields  = new String[]{"download_course_lesson_id", "download_course_id", "file_url", "file_name", "file_length", "finished","download_status","local_storage_path","file_storage_name"};
		// The array's runtime type is Integer[], so only Integer values can be stored in it.
		Object[] params = new Integer[1];
		params[0] = downloadCourseId;
		try {
			List<Map<String, Object>> listMap = dataBaseManger.queryMapList(execSql, params, outFields);
			DownloadCourseLessonEntity downloadCourseLesson;
			if(listMap != null && listMap.size() > 0) {
				for(Map<String, Object> map : listMap) {
					downloadCourseLesson = new DownloadCourseLessonEntity();
					// Numeric columns are parsed with Integer.valueOf from their string form, so a
					// file length above 2147483647, a null column or non-numeric text throws. The
					// exception ends the loop, and the rows built so far are still returned.
					downloadCourseLesson.setId(Integer.valueOf(map.get(outFields[0]).toString()));
					downloadCourseLesson.setDownloadCourseId(Integer.valueOf(map.get(outFields[1]).toString()));
					downloadCourseLesson.setFileUrl(map.get(outFields[2]).toString());
					downloadCourseLesson.setFileName(map.get(outFields[3]).toString());
					downloadCourseLesson.setFileLength(Integer.valueOf(map.get(outFields[4]).toString()));
					downloadCourseLesson.setFinished(Integer.valueOf(map.get(outFields[5]).toString()));
					downloadCourseLesson.setDownloadStatus(Integer.valueOf(map.get(outFields[6]).toString()));
					downloadCourseLesson.setLocalStoragePath(map.get(outFields[7]).toString());
					downloadCourseLesson.setFileStorageName(map.get(outFields[8]).toString());
					downloadCourseLessonList.add(downloadCourseLesson);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadCourseLessonList;
	}

	

	/**
	 * Binds the lesson id as a string and reports a match when execute returns a value above zero.
	 * A thrown exception leaves count at 0, so the answer becomes false.
	 */
	@Override
	public boolean isExist(int downloadCourseLessonId) {
		String execSql = "select * from download_course_lesson where download_course_lesson_id = ?";
		String[] params = new String[1];
		params[0] = downloadCourseLessonId + "";
		int count = 0;
		try {
			count = dataBaseManger.execute(execSql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(count <= 0)
			return false;
		else
			return true;
	}

	/**
	 * Builds an entity from the first matching row only. It returns null when nothing matches or
	 * when the query or parsing fails.
	 */
	@Override
	public DownloadCourseLessonEntity selectDownloadCourseLesson(
			int downloadCourseLessonId) {
		DownloadCourseLessonEntity downloadCourseLesson = null;
		String execSql = "select * from download_course_lesson where download_course_lesson_id = ? order by id desc";
		String[] outFields  = new String[]{"download_course_lesson_id", "download_course_id", "file_url", "file_name", "file_length", "finished","download_status","local_storage_path","file_storage_name"};
		Object[] params = new Integer[1];
		params[0] = downloadCourseLessonId;
		try {
			List<Map<String, Object>> listMap = dataBaseManger.queryMapList(execSql, params, outFields);
			if(listMap != null && listMap.size() > 0) {
				Map<String, Object> map = listMap.get(0);
				downloadCourseLesson = new DownloadCourseLessonEntity();
				downloadCourseLesson.setId(Integer.valueOf(map.get(outFields[0]).toString()));
				downloadCourseLesson.setDownloadCourseId(Integer.valueOf(map.get(outFields[1]).toString()));
				downloadCourseLesson.setFileUrl(map.get(outFields[2]).toString());
				downloadCourseLesson.setFileName(map.get(outFields[3]).toString());
				downloadCourseLesson.setFileLength(Integer.valueOf(map.get(outFields[4]).toString()));
				downloadCourseLesson.setFinished(Integer.valueOf(map.get(outFields[5]).toString()));
				downloadCourseLesson.setDownloadStatus(Integer.valueOf(map.get(outFields[6]).toString()));
				downloadCourseLesson.setLocalStoragePath(map.get(outFields[7]).toString());
				downloadCourseLesson.setFileStorageName(map.get(outFields[8]).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Resets the result so that a row which failed halfway through parsing is not returned
			// partly filled.
			downloadCourseLesson = null;
		}
		return downloadCourseLesson;
	}

	/**
	 * Same mapping as the per-course list, but with no where clause and no params, so it covers
	 * the lessons of every course.
	 */
	@Override
	public List<DownloadCourseLessonEntity> selectAllDownloadCourseLessonList() {
		List<DownloadCourseLessonEntity> downloadCourseLessonList = new ArrayList<DownloadCourseLessonEntity>();
		String execSql = "select * from download_course_lesson order by id desc";
		String[] outFields  = new String[]{"download_course_lesson_id", "download_course_id", "file_url", "file_name", "file_length", "finished","download_status","local_storage_path","file_storage_name"};
		try {
			List<Map<String, Object>> listMap = dataBaseManger.queryMapList(execSql, null, outFields);
			DownloadCourseLessonEntity downloadCourseLesson;
			if(listMap != null && listMap.size() > 0) {
				for(Map<String, Object> map : listMap) {
					downloadCourseLesson = new DownloadCourseLessonEntity();
					downloadCourseLesson.setId(Integer.valueOf(map.get(outFields[0]).toString()));
					downloadCourseLesson.setDownloadCourseId(Integer.valueOf(map.get(outFields[1]).toString()));
					downloadCourseLesson.setFileUrl(map.get(outFields[2]).toString());
					downloadCourseLesson.setFileName(map.get(outFields[3]).toString());
					downloadCourseLesson.setFileLength(Integer.valueOf(map.get(outFields[4]).toString()));
					downloadCourseLesson.setFinished(Integer.valueOf(map.get(outFields[5]).toString()));
					downloadCourseLesson.setDownloadStatus(Integer.valueOf(map.get(outFields[6]).toString()));
					downloadCourseLesson.setLocalStoragePath(map.get(outFields[7]).toString());
					downloadCourseLesson.setFileStorageName(map.get(outFields[8]).toString());
					downloadCourseLessonList.add(downloadCourseLesson);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadCourseLessonList;
	}

	/**
	 * Empties download_course_lesson only. The course and thread tables keep their rows unless
	 * their own clear methods are called.
	 */
	@Override
	public void clearDownloadCourseLesson() {
		String execSql = "delete from download_course_lesson";
		try {
			dataBaseManger.execute(execSql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
