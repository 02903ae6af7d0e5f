/*
 * Opens dgmath.db under the app's internal storage path through the SQLDroid JDBC driver. The
 * constructor stores that path in a static field. When the file is absent, it creates the file and
 * runs three table scripts read from assets. execute and queryMapList each use a fresh connection
 * per call, while executeSelectSql returns the open statement and result set for its caller to
 * close.
 */
package com.pelvevia.dgmath.db;

import android.content.Context;
import android.util.Log;

import com.pelvevia.dgmath.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBaseManger {
	private static DataBaseManger dataBaseManger;

	private static String DB_NAME = "dgmath.db";
	/**
	 * Written by every constructor call and read by execute and queryMapList to build the
	 * connection URL.
	 */
	private static String DB_PATH = "";

	public DataBaseManger(Context mContext) {
		DB_PATH = FileUtils.getInternalStoragePath(mContext) + "/" + DB_NAME;
		checkDatabase(mContext, DB_PATH);
	}

	public synchronized static DataBaseManger getInstance(Context mContext) {
		if (dataBaseManger == null) {
			dataBaseManger = new DataBaseManger(mContext);
		}
		return dataBaseManger;
	}

	/**
	 * 检查数据库是否存在，并初始化数据库
	 */
	private void checkDatabase(Context mcContext, String dbpath) {
		File dbFile = null;
		try {
			// Loading the driver class registers it with DriverManager, which the jdbc:sqldroid:
			// URLs in execute need. If the class is missing, dbFile is still null and no file is
			// touched.
			Class.forName("org.sqldroid.SQLDroidDriver");
			dbFile = new File(dbpath);
			// Tables are built only when the file is absent; an existing file is taken as already
			// set up.
			if (!dbFile.exists()) {
				dbFile.createNewFile();
				// With isLine false, lines are joined with no separator. A script split as "create
				// table t(" and "id integer)" therefore runs as one statement.
				String create_download_course_sql = DataBaseManger.readFile(mcContext.getResources().getAssets().open("create_download_course.sql"),
						"UTF-8", 1, false);
				String create_download_course_lesson_sql = DataBaseManger.readFile(mcContext.getResources().getAssets()
						.open("create_download_course_lesson.sql"), "UTF-8", 1, false);
				String create_download_thread_sql = DataBaseManger.readFile(mcContext.getResources().getAssets()
						.open("create_download_thread.sql"), "UTF-8", 1, false);
				execute(create_download_course_sql, null);
				execute(create_download_course_lesson_sql, null);
				execute(create_download_thread_sql, null);
			}
		} catch (Exception e) {
			// Any failure, including a missing asset or bad SQL, is logged. Once dbFile is set only
			// the table creation can fail, so the file it created goes and the next start tries again.
			Log.e(this.getClass().getName(), e.getMessage(), e);
			if (dbFile != null) {
				dbFile.delete();
			}
		}
	}

	/**
	 * Returns the lines from beginLine onward; 0 or less counts as 1, so 3 skips two lines. A
	 * blank encoding falls back to UTF-8, and the given stream is closed before returning.
	 */
	public static String readFile(InputStream input, String encoding, int beginLine, boolean isLine) throws Exception {
		String resultStr = "";
		String thisLine;
		int line = 0;
		if (beginLine <= 0) {
			beginLine = 1;
		}
		encoding = isBlank(encoding) ? "UTF-8" : encoding;
		InputStreamReader read = new InputStreamReader(input, encoding);
		BufferedReader reader = new BufferedReader(read);
		while ((thisLine = reader.readLine()) != null) {
			line++;
			if (line < beginLine) {
				continue;
			}
			resultStr += isLine ? (thisLine + "\n") : thisLine;
		}
		reader.close();
		read.close();
		input.close();
		return resultStr;
	}

	public static boolean isBlank(String str) {
		return (str == null || str.trim().length() == 0);
	}

	public static void copyFile(InputStream input, File newFile) throws Exception {
		OutputStream output = new FileOutputStream(newFile);
		byte[] buffer = new byte[1024];
		int length = -1;
		while ((length = input.read(buffer)) != -1) {
			output.write(buffer, 0, length);
		}
		output.flush();
		output.close();
		input.close();
	}

	/**
	 * Every argument is bound as a string at 1-based positions, with null sent as an empty string.
	 * For example, args {5, null} binds "5" to the first ? and "" to the second.
	 */
	public PreparedStatement getPrepared(Connection connection, String sql, Object[] args) throws Exception {
		PreparedStatement prepared = connection.prepareStatement(sql);
		if (args != null && args.length > 0) {
			for (int index = 0; index < args.length; index++) {
				prepared.setString(index + 1, args[index] == null ? "" : args[index].toString());
			}
		}
		return prepared;
	}

	/**
	 * Each call opens its own connection and closes it in finally, even when the update throws;
	 * the result is executeUpdate's row count.
	 */
	public int execute(String sql, Object[] args) throws Exception {
		int result = 0;
		Connection connection = DriverManager.getConnection("jdbc:sqldroid:" + DB_PATH);
		PreparedStatement prepared = null;
		try {
			prepared = getPrepared(connection, sql, args);
			result = prepared.executeUpdate();
		} finally {
			close(connection, prepared ,null);
		}
		return result;
	 }
	
	 /**
	  * Null or empty keys return an empty list without connecting. Otherwise each row becomes a
	  * map from each key to that column's string value, so every key must name a result column.
	  */
	 public List<Map<String, Object>> queryMapList(String sql,Object[] args,String[] keys)throws Exception{
		 List<Map<String, Object>> result=new ArrayList<Map<String,Object>>();
		 if(keys==null||keys.length==0){
			 return result;
		 }
		 Connection connection = DriverManager.getConnection("jdbc:sqldroid:" + DB_PATH);
		 Map<String, Object> map=this.executeSelectSql(connection, sql, args);
		 Statement statement=(Statement) map.get("statement");
	     ResultSet resultSet = (ResultSet) map.get("resultSet");
	     while (resultSet.next()) {
              Map<String, Object> temp=new HashMap<String, Object>();
              for(int i=0;i<keys.length;i++){
            	  temp.put(keys[i], resultSet.getString(keys[i]));
              }
              result.add(temp);
	     }
	     close(connection, statement, resultSet);
		 return result;
	 }
	 
	 /**
	  * Uses a plain Statement when there are no arguments and a prepared one otherwise. Both
	  * objects stay open and are returned under "statement" and "resultSet".
	  */
	 public Map<String, Object> executeSelectSql(Connection connection, String sql, Object[] args) throws Exception {
		Statement statement = null;
		ResultSet resultSet = null;
		Map<String, Object> map = new HashMap<String, Object>();
		if (args == null || args.length <= 0) {
			statement = connection.createStatement();
			resultSet = statement.executeQuery(sql);
		} else {
			statement = getPrepared(connection, sql, args);
			resultSet = ((PreparedStatement) statement).executeQuery();
		}

		map.put("statement", statement);
		map.put("resultSet", resultSet);

		return map;
	}
	 
	 /**
	  * Closes in reverse order of opening and skips null arguments; the connection is skipped if
	  * it is already closed.
	  */
	 public void  close(Connection connection,Statement statement,ResultSet resultSet)throws Exception{
	     if(resultSet!=null){
	    	 resultSet.close();
	     }
	     if(statement!=null){
	    	 statement.close();
	     }
	     if(connection!=null&&!connection.isClosed()){
	    	 connection.close();
	     }
	 }
	
}
