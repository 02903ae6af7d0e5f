/*
 * Records per-thread download progress for lessons in the download_thread table, where each row
 * links a download_thread_id to a download_course_lesson_id with start, end and finished values.
 * Update and the existence check match on that pair of ids, while delete and list cover all
 * threads of one lesson. SQL runs through DataBaseManger, and exceptions are printed and not
 * rethrown.
 */
package com.pelvevia.dgmath.db.dao.impl;

import android.content.Context;

import com.pelvevia.dgmath.db.DataBaseManger;
import com.pelvevia.dgmath.db.dao.DownloadThreadDAO;
import com.pelvevia.dgmath.db.entity.DownloadThreadEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadThreadDAOImpl implements DownloadThreadDAO {

	/**
	 * Shared by all methods. It is set in the constructor from DataBaseManger.getInstance before
	 * any statement can run.
	 */
	private DataBaseManger dataBaseManger = null;
	
	public DownloadThreadDAOImpl(Context mContext) {
		super();
		dataBaseManger = DataBaseManger.getInstance(mContext);
	}

	/**
	 * Binds the thread id, lesson id, start, end and finished in the same order as the column
	 * list.
	 */
	@Override
	public synchronized void insertDownloadThread(DownloadThreadEntity downloadThread) {
		String execSql = "insert into download_thread(download_thread_id, download_course_lesson_id, start, end, finished) values(?,?,?,?,?)";
		Object[] params = new Object[5];
		params[0] = downloadThread.getId();
		params[1] = downloadThread.getDownloadCourseLessonId();
		params[2] = downloadThread.getStart();
		params[3] = downloadThread.getEnd();
		params[4] = downloadThread.getFinished();
		try {
			dataBaseManger.execute(execSql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Despite its name, it deletes by lesson id, so it removes every thread row of that lesson at
	 * once.
	 */
	@Override
	public synchronized void deleteDownloadThread(int downloadCourseLessonId) {
		String execSql = "delete from download_thread where download_course_lesson_id = ?";
		Object[] params = new Object[1];
		params[0] = downloadCourseLessonId;
		try {
			dataBaseManger.execute(execSql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Changes only finished, and start and end keep their inserted values. Both the lesson id and
	 * the thread id must match for a row to change.
	 */
	@Override
	public synchronized void updateDownloadThread(DownloadThreadEntity downloadThread) {
		String execSql = "update download_thread set finished = ? where download_course_lesson_id = ? and download_thread_id = ?";
		Object[] params = new Object[3];
		params[0] = downloadThread.getFinished();
		params[1] = downloadThread.getDownloadCourseLessonId();
		params[2] = downloadThread.getId();
		try {
			dataBaseManger.execute(execSql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Returns every thread row of one lesson as entities, sorted descending on the id column. The
	 * list is empty when none match or the query fails.
	 */
	@Override
	public List<DownloadThreadEntity> selectDownloadThreadList(int downloadCourseLessonId) {
		List<DownloadThreadEntity> downloadThreadList = new ArrayList<DownloadThreadEntity>();
		String execSql = "select * from download_thread where download_course_lesson_id = ? order by id desc";
		String[] outFields  = new String[]{"download_thread_id", "download_course_lesson_id", "start", "end", "finished"};
		Object[] params = new Integer[1];
		params[0] = downloadCourseLessonId;
		try {
			List<Map<String, Object>> listMap = dataBaseManger.queryMapList(execSql, params, outFields);
			DownloadThreadEntity downloadThread;
			if(listMap != null && listMap.size() > 0) {
				for(Map<String, Object> map : listMap) {
					downloadThread = new DownloadThreadEntity();
					downloadThread.setId(Integer.valueOf(map.get(outFields[0]).toString()));
					downloadThread.setDownloadCourseLessonId(Integer.valueOf(map.get(outFields[1]).toString()));
					// start, end and finished are parsed as Integer from their string form. A
					// value outside int range or a null column throws, ending the loop with the
					// rows already added.
					downloadThread.setStart(Integer.valueOf(map.get(outFields[2]).toString()));
					downloadThread.setEnd(Integer.valueOf(map.get(outFields[3]).toString()));
					downloadThread.setFinished(Integer.valueOf(map.get(outFields[4]).toString()));
		
					downloadThreadList.add(downloadThread);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadThreadList;
	}

	

	/**
	 * Both ids are bound as strings in where-clause order. A positive value from execute counts as
	 * existing, and an exception leaves count at 0, giving false.
	 */
	@Override
	public boolean isExist(int downloadCourseLessonId, int downloadThredId) {
		String execSql = "select * from download_thread where download_course_lesson_id = ? and download_thread_id = ?";
		String[] params = new String[2];
		params[0] = downloadCourseLessonId + "";
		params[1] = downloadThredId + "";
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
	 * Deletes every thread row for all lessons, and is not synchronized.
	 */
	@Override
	public void clearDownloadThread() {
		String execSql = "delete from download_thread";
		try {
			dataBaseManger.execute(execSql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
