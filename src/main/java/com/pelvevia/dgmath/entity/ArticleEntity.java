package com.pelvevia.dgmath.entity;

public class ArticleEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private String title;
	private String authorName;
	private Long articleCategoryId;
	private String articleCategoryName;
	private String engineAvatar; // 作者头像
	private String createDate;
	private String content; // 正文 (HTML)
	private Long hits; // 阅读数
	private Integer upCount; // 点赞数
	private Integer commentQuantity; // 评论数
	private String image;
	private Boolean userIsFavorite;
	private Boolean userIsVote;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public Long getArticleCategoryId() {
		return articleCategoryId;
	}

	public void setArticleCategoryId(Long articleCategoryId) {
		this.articleCategoryId = articleCategoryId;
	}

	public String getArticleCategoryName() {
		return articleCategoryName;
	}

	public void setArticleCategoryName(String articleCategoryName) {
		this.articleCategoryName = articleCategoryName;
	}

	public String getEngineAvatar() {
		return engineAvatar;
	}

	public void setEngineAvatar(String engineAvatar) {
		this.engineAvatar = engineAvatar;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getHits() {
		return hits;
	}

	public void setHits(Long hits) {
		this.hits = hits;
	}

	public Integer getUpCount() {
		return upCount;
	}

	public void setUpCount(Integer upCount) {
		this.upCount = upCount;
	}

	public Integer getCommentQuantity() {
		return commentQuantity;
	}

	public void setCommentQuantity(Integer commentQuantity) {
		this.commentQuantity = commentQuantity;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Boolean getUserIsFavorite() {
		return userIsFavorite;
	}

	public void setUserIsFavorite(Boolean userIsFavorite) {
		this.userIsFavorite = userIsFavorite;
	}

	public Boolean getUserIsVote() {
		return userIsVote;
	}

	public void setUserIsVote(Boolean userIsVote) {
		this.userIsVote = userIsVote;
	}
}
