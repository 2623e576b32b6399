package com.torreto.torreto.entity;

import java.io.Serializable;

/**
 * A tag of the tag library; icon "torreto_add" marks the add entry.
 */
public class TagLibraryTag implements Serializable {

	private String tagId;
	private String tagName;
	private int tagType;
	private String tagGroup;
	private String tagIconUrl;

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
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

	public String getTagGroup() {
		return tagGroup;
	}

	public void setTagGroup(String tagGroup) {
		this.tagGroup = tagGroup;
	}

	public String getTagIconUrl() {
		return tagIconUrl;
	}

	public void setTagIconUrl(String tagIconUrl) {
		this.tagIconUrl = tagIconUrl;
	}
}
