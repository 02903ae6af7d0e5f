package com.pelvevia.dgmath.entity;

import java.io.Serializable;

public class CourseLessonEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The ordinals are the image levels of the download select screen's check mark.
	 */
	public enum CheckStatus {
		noChecked, checked, complete
	}

	private Integer id;
	private String name; // 课时名称
	private String filePath; // 视频地址
	private String fileLength; // 播放时长
	private String videoSize; // 视频大小 (如 12.5MB, 1.2G)
	private int checked; // 选择状态: CheckStatus 的 ordinal

	public Integer getId() {
		return id;
	}

	/**
	 * The backend sends a long; the id is kept as an Integer because the download tables hold it in
	 * int columns and compare it with their Integer ids.
	 */
	public void setId(long id) {
		this.id = (int) id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileLength() {
		return fileLength;
	}

	public void setFileLength(String fileLength) {
		this.fileLength = fileLength;
	}

	public String getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(String videoSize) {
		this.videoSize = videoSize;
	}

	public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}
}
