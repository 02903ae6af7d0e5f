package com.pelvevia.dgmath.entity;

public class ArticleCommentEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String userAvatar;
	private String userName;
	private String content;
	private String createDate;
	private Integer upCount; // 被点赞次数
	private Integer userVoteCount; // 当前用户的点赞 (0 或 1)

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public Integer getUpCount() {
		return upCount;
	}

	public void setUpCount(Integer upCount) {
		this.upCount = upCount;
	}

	public Integer getUserVoteCount() {
		return userVoteCount;
	}

	public void setUserVoteCount(Integer userVoteCount) {
		this.userVoteCount = userVoteCount;
	}
}
