package com.torreto.torreto.entity;

/**
 * One tag of a user's store (v11/QueryUser tagList).
 */
public class QueryUserTag {

	private int tagId;
	private String tagName;
	private int tagType;
	private String tagIconUrl;
	private String tagScore;
	private String serviceNum;

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public int getTagType() {
		return tagType;
	}

	public void setTagType(int tagType) {
		this.tagType = tagType;
	}

	public String getTagIconUrl() {
		return tagIconUrl;
	}

	public void setTagIconUrl(String tagIconUrl) {
		this.tagIconUrl = tagIconUrl;
	}

	public String getTagScore() {
		return tagScore;
	}

	public void setTagScore(String tagScore) {
		this.tagScore = tagScore;
	}

	public String getServiceNum() {
		return serviceNum;
	}

	public void setServiceNum(String serviceNum) {
		this.serviceNum = serviceNum;
	}
}
