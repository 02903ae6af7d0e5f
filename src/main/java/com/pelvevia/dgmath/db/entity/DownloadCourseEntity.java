/*
 * Holds one downloaded-course row: course id, image, name, how many of its lessons are downloaded
 * out of how many were chosen, and a size. The download manager lists these, and it passes the id
 * on to the lesson list screen.
 */
package com.pelvevia.dgmath.db.entity;

public class DownloadCourseEntity {
	private Integer id; // 课程ID
	private String image;
	private String courseName;
	/**
	 * Read together with the total below; for example 3 and 10 mean three of ten lessons are done.
	 */
	private int downloadedQuantity; // 已下载课时数
	private int totalDownloadQuantity; // 下载课时总数
	private int size;

	/**
	 * Integer, so it is null until set.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public int getDownloadedQuantity() {
		return downloadedQuantity;
	}

	public void setDownloadedQuantity(int downloadedQuantity) {
		this.downloadedQuantity = downloadedQuantity;
	}

	public int getTotalDownloadQuantity() {
		return totalDownloadQuantity;
	}

	public void setTotalDownloadQuantity(int totalDownloadQuantity) {
		this.totalDownloadQuantity = totalDownloadQuantity;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
