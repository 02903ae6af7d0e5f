package com.pelvevia.dgmath.entity;

import java.io.Serializable;

public class CourseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String title; // 标题
	private Integer lessonNum; // 课时数
	private String image; // 图片
	private Integer studentNum; // 学习人数
	private String userAuthority; // 观看权限 (free: 免费)
	private Boolean isProvideMaterial; // 是否提供资料
	private String forTheCrowd; // 适合人群
	private String description; // 课程介绍
	private String grade; // 课程等级
	private String firstLessonVideoPath; // 第一课时视频地址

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getLessonNum() {
		return lessonNum;
	}

	public void setLessonNum(Integer lessonNum) {
		this.lessonNum = lessonNum;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Integer getStudentNum() {
		return studentNum;
	}

	public void setStudentNum(Integer studentNum) {
		this.studentNum = studentNum;
	}

	public String getUserAuthority() {
		return userAuthority;
	}

	public void setUserAuthority(String userAuthority) {
		this.userAuthority = userAuthority;
	}

	public Boolean getIsProvideMaterial() {
		return isProvideMaterial;
	}

	public void setIsProvideMaterial(Boolean isProvideMaterial) {
		this.isProvideMaterial = isProvideMaterial;
	}

	public String getForTheCrowd() {
		return forTheCrowd;
	}

	public void setForTheCrowd(String forTheCrowd) {
		this.forTheCrowd = forTheCrowd;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getFirstLessonVideoPath() {
		return firstLessonVideoPath;
	}

	public void setFirstLessonVideoPath(String firstLessonVideoPath) {
		this.firstLessonVideoPath = firstLessonVideoPath;
	}
}
