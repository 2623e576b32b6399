package com.torreto.torreto.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A tag class of the tag library with its tags.
 */
public class TagLibraryChilditem implements Serializable {

	private String tagClass;
	private ArrayList<TagLibraryTag> tag;

	public String getTagClass() {
		return tagClass;
	}

	public void setTagClass(String tagClass) {
		this.tagClass = tagClass;
	}

	public ArrayList<TagLibraryTag> getTag() {
		return tag;
	}

	public void setTag(ArrayList<TagLibraryTag> tag) {
		this.tag = tag;
	}
}
