/*
 * Holds one downloaded-lesson row: its lesson and course ids, source URL, display and stored file
 * names, local path, total and finished byte counts, and download state. The state is stored as a
 * DownloadStatus ordinal. It is Serializable, so it can be put in an intent or bundle as a whole.
 * The checked flag marks rows selected in edit mode.
 */
package com.pelvevia.dgmath.db.entity;

import java.io.Serializable;

public class DownloadCourseLessonEntity implements Serializable {
	/**
	 * A fixed version id keeps serialized copies readable while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The ordinals are stored in download_course_lesson and used as the image level of the download
	 * control.
	 */
	public enum DownloadStatus {
		/**
		 * The ordinals are waiting 0, pause 1, downloading 2 and complete 3; reordering or
		 * inserting constants changes the meaning of stored values and image levels.
		 */
		waiting, pause, downloading, complete
	}

	private Integer id; // 课时ID
	private Integer downloadCourseId; // 课程ID
	private String fileUrl;
	private String fileName;
	/**
	 * An int holds at most 2,147,483,647 bytes.
	 */
	private int fileLength; // 文件大小 (字节)
	/**
	 * Progress is this over fileLength; for example 5,242,880 of 10,485,760 bytes is half done.
	 */
	private int finished; // 已下载 (字节)
	private int downloadStatus; // DownloadStatus 的 ordinal
	/**
	 * The video player opens this path and refuses to play when it is not an existing file.
	 */
	private String localStoragePath;
	private String fileStorageName;
	private boolean checked; // 编辑模式下是否选中

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getDownloadCourseId() {
		return downloadCourseId;
	}

	public void setDownloadCourseId(Integer downloadCourseId) {
		this.downloadCourseId = downloadCourseId;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFileLength() {
		return fileLength;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}

	public int getFinished() {
		return finished;
	}

	public void setFinished(int finished) {
		this.finished = finished;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public String getLocalStoragePath() {
		return localStoragePath;
	}

	public void setLocalStoragePath(String localStoragePath) {
		this.localStoragePath = localStoragePath;
	}

	public String getFileStorageName() {
		return fileStorageName;
	}

	public void setFileStorageName(String fileStorageName) {
		this.fileStorageName = fileStorageName;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
