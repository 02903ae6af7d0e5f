package com.pelvevia.dgmath.db.entity;

public class DownloadThreadEntity {
	private Integer id;
	private Integer downloadCourseLessonId;
	private int start;
	private int end;
	private int finished;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getDownloadCourseLessonId() {
		return downloadCourseLessonId;
	}

	public void setDownloadCourseLessonId(Integer downloadCourseLessonId) {
		this.downloadCourseLessonId = downloadCourseLessonId;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getFinished() {
		return finished;
	}

	public void setFinished(int finished) {
		this.finished = finished;
	}
}
