package com.pelvevia.dgmath.entity;

public class TextImageEntity {
	public enum ItemType {
		text, image
	}

	private String type; // ItemType 的名称
	private String htmlText;
	private String imageUrl;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHtmlText() {
		return htmlText;
	}

	public void setHtmlText(String htmlText) {
		this.htmlText = htmlText;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
