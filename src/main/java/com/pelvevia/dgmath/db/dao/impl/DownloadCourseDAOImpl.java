/*
 * Stores and reads rows of the download_course table through the DataBaseManger obtained in the
 * constructor; each row holds a course's image, name, downloaded and total quantity, and size.
 * Writes pass positional parameters to execute, and reads take maps keyed by column name from
 * queryMapList and turn them back into DownloadCourseEntity objects. Every method catches its own
 * exceptions, so callers never see a failure: writes leave the table unchanged, list reads return
 * an empty or partial list, and single reads return null.
 */
package com.pelvevia.dgmath.db.dao.impl;

import android.content.Context;
import android.util.Log;

import com.pelvevia.dgmath.db.DataBaseManger;
import com.pelvevia.dgmath.db.dao.DownloadCourseDAO;
import com.pelvevia.dgmath.db.entity.DownloadCourseEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadCourseDAOImpl implements DownloadCourseDAO {

	/**
	 * Set once per DAO through DataBaseManger.getInstance, and every statement in this class runs
	 * through it.
	 */
	private DataBaseManger dataBaseManger = null;

	public DownloadCourseDAOImpl(Context mContext) {
		super();
		dataBaseManger = DataBaseManger.getInstance(mContext);
	}


	/**
	 * The params order matches the column list in the SQL, with the id first. A failure is logged
	 * with Log.e instead of printed, and the row is simply not written.
	 */
	@Override
	public synchronized void insertDownloadCourse(DownloadCourseEntity downloadCourse) {
		String execSql = "insert into download_course(download_course_id, image, course_name, downloaded_quantity, total_download_quantity, size) values(?,?,?,?,?,?)";
		Object[] params = new Object[6];
		params[0] = downloadCourse.getId();
		params[1] = downloadCourse.getImage();
		params[2] = downloadCourse.getCourseName();
		params[3] = downloadCourse.getDownloadedQuantity();
		params[4] = downloadCourse.getTotalDownloadQuantity();
		params[5] = downloadCourse.getSize();
		try {
			dataBaseManger.execute(execSql, params);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}
	}

	/**
	 * Removes every row whose download_course_id equals the argument, so an id with no row just
	 * deletes nothing.
	 */
	@Override
	public synchronized void deleteDownloadCourse(int downloadCourseId) {
		String execSql = "delete from download_course where download_course_id = ?";
		Object[] params = new Object[1];
		params[0] = downloadCourseId;
		try {
			dataBaseManger.execute(execSql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Changes only the three progress fields, and image and course name stay as inserted. The id
	 * is bound last because it fills the where-clause placeholder.
	 */
	@Override
	public synchronized void updateDownloadCourse(
			DownloadCourseEntity downloadCourse) {
		String execSql = "update download_course set downloaded_quantity = ?, total_download_quantity = ?, size = ? where download_course_id = ?";
		Object[] params = new Object[4];
		params[0] = downloadCourse.getDownloadedQuantity();
		params[1] = downloadCourse.getTotalDownloadQuantity();
		params[2] = downloadCourse.getSize();
		params[3] = downloadCourse.getId();
		try {
			dataBaseManger.execute(execSql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Not synchronized, unlike the insert, delete and update methods, so it can run while another
	 * thread holds this object's lock in one of them.
	 */
	@Override
	public List<DownloadCourseEntity> selectDownloadCourseList() {
		List<DownloadCourseEntity> downloadCourseList = new ArrayList<DownloadCourseEntity>();
		String[] outFields = new String[]{"download_course_id", "image", "course_name", "downloaded_quantity", "total_download_quantity", "size"};
		try {
			// Sorted descending on the id column, which is a different column name from
			// download_course_id.
			String execSql = "select * from download_course order by id desc";
			List<Map<String, Object>> listMap = dataBaseManger.queryMapList(execSql, null, outFields);
			DownloadCourseEntity downloadCourse;
			if(listMap != null && listMap.size() > 0) {
				for(Map<String, Object> map : listMap) {
					downloadCourse = new DownloadCourseEntity();
					// Each value is looked up by column name and parsed from its string form. A
					// null or non-numeric value throws, which ends the loop and returns the rows
					// already added.
					downloadCourse.setId(Integer.valueOf(map.get(outFields[0]).toString()));
					downloadCourse.setImage(map.get(outFields[1]).toString());
					downloadCourse.setCourseName(map.get(outFields[2]).toString());
					downloadCourse.setDownloadedQuantity(Integer.valueOf(map.get(outFields[3]).toString()));
					downloadCourse.setTotalDownloadQuantity(Integer.valueOf(map.get(outFields[4]).toString()));
					downloadCourse.setSize(Integer.valueOf(map.get(outFields[5]).toString()));

					downloadCourseList.add(downloadCourse);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadCourseList;
	}


	/**
	 * Passes the id as a string and treats any positive value returned by execute as a match. If
	 * execute throws, count stays 0 and the answer is false.
	 */
	@Override
	public boolean isExist(int downloadCourseId) {
		String execSql = "select * from download_course where download_course_id = ?";
		String[] params = new String[1];
		params[0] = downloadCourseId + "";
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
	 * Returns null both when no row matches and when reading or parsing fails, so a caller cannot
	 * tell the two apart.
	 */
	@Override
	public DownloadCourseEntity selectDownloadCourseById(int downloadCourseId) {
		DownloadCourseEntity downloadCourse = null;
		String[] outFields = new String[]{"download_course_id", "image", "course_name", "downloaded_quantity", "total_download_quantity", "size"};
		String execSql = "select * from download_course where download_course_id = ? order by id desc";
		Object[] params = new Integer[1];
		params[0] = downloadCourseId;
		try {
			List<Map<String, Object>> listMap = dataBaseManger.queryMapList(execSql, params, outFields);
			if(listMap != null && listMap.size() > 0) {
				// Only the first row is used, which under the descending order is the one with the
				// highest id.
				Map<String, Object> map = listMap.get(0);
				downloadCourse = new DownloadCourseEntity();
				downloadCourse.setId(Integer.valueOf(map.get(outFields[0]).toString()));
				downloadCourse.setImage(map.get(outFields[1]).toString());
				downloadCourse.setCourseName(map.get(outFields[2]).toString());
				downloadCourse.setDownloadedQuantity(Integer.valueOf(map.get(outFields[3]).toString()));
				downloadCourse.setTotalDownloadQuantity(Integer.valueOf(map.get(outFields[4]).toString()));
				downloadCourse.setSize(Integer.valueOf(map.get(outFields[5]).toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			downloadCourse = null;
		}
		return downloadCourse;
	}

	/**
	 * Deletes every row of download_course, and unlike the other writers it is not synchronized.
	 */
	@Override
	public void clearDownloadCourse() {
		String execSql = "delete from download_course";
		try {
			dataBaseManger.execute(execSql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
