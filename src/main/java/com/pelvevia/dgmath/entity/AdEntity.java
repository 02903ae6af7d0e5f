package com.pelvevia.dgmath.entity;

public class AdEntity {
	public enum AdType {
		course, article, webpage
	}

	private Integer id; // 列表中的位置
	private String title;
	private String image;
	private String url;
	private String type; // AdType 的名称
	private CourseEntity course; // 仅 type 为 course 时

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public CourseEntity getCourse() {
		return course;
	}

	public void setCourse(CourseEntity course) {
		this.course = course;
	}
}
