/*
 * Creates and upgrades the local SQLite database that records downloads in three tables: courses,
 * their lessons, and per-lesson thread rows. Rows are linked only by matching id columns, not by
 * foreign keys. getInstance hands out one lazily built helper. onCreate builds the tables on first
 * open, and onUpgrade rebuilds them, which discards every stored row.
 */
package com.pelvevia.dgmath.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "dgmath.db"; // 数据库的名称
	/**
	 * Raising this makes onUpgrade run on the next open, which empties every table.
	 */
	private static final int VERSION = 1; // 数据库的版本
	private static DBHelper sDbHelper = null;
	/**
	 * A lesson belongs to the download_course row with the same download_course_id.
	 */
	private static final String SQL_CREATE_DOWNLOAD_COURSE_LESSON = "create table download_course_lesson("
			+ "_id integer primary key autoincrement,"
			+ "download_course_lesson_id integer, "
			+ "download_course_id integer,"
			+ "file_url text, "
			+ "file_name text, "
			+ "file_length integer, "
			+ "finished integer,"
			+ "download_status integer,"
			+"local_storage_path text,"
			+"file_storage_name text"
			+ ")";
	private static final String SQL_CREATE_DOWNLOAD_COURSE = "create table download_course("
			+ "_id integer primary key autoincrement,"+ "download_course_id integer, "
			+ "image text, "
			+"course_name text, "
			+ "downloaded_quantity integer, "
			+"total_download_quantity integer, "
			+"size integer"
			+")";
	/**
	 * Each row belongs to the lesson with the same download_course_lesson_id and stores its own
	 * start, end and finished values.
	 */
	private static final String SQL_CREATE_DOWNLOAD_THREAD = "create table download_thread("
			+ "_id integer primary key autoincrement,"
			+ "download_thread_id integer, "
			+ "download_course_lesson_id integer, "
			+ "start integer, "
			+ "end integer, " 
			+ "finished integer" 
			+ ")";
	private static final String SQL_DROP_DOWNLOAD_COURSE_LESSON = "drop table if exists download_course_lesson";
	private static final String SQL_DROP_DOWNLOAD_COURSE = "drop table if exists download_course";
	private static final String SQL_DROP_DOWNLOAD_THREAD = "drop table if exists download_thread";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	/**
	 * Synchronized so concurrent first calls build only one helper; only the first caller's
	 * context is kept.
	 */
	public synchronized static DBHelper getInstance(Context context) {
		if (sDbHelper == null) {
			sDbHelper = new DBHelper(context);
		}
		return sDbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_DOWNLOAD_COURSE);
		db.execSQL(SQL_CREATE_DOWNLOAD_COURSE_LESSON);
		db.execSQL(SQL_CREATE_DOWNLOAD_THREAD);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each table is dropped and then recreated; "if exists" lets a missing table pass without
		// error.
		db.execSQL(SQL_DROP_DOWNLOAD_COURSE);
		db.execSQL(SQL_CREATE_DOWNLOAD_COURSE);
		db.execSQL(SQL_DROP_DOWNLOAD_COURSE_LESSON);
		db.execSQL(SQL_CREATE_DOWNLOAD_COURSE_LESSON);
		db.execSQL(SQL_DROP_DOWNLOAD_THREAD);
		db.execSQL(SQL_CREATE_DOWNLOAD_THREAD);
	}

}
