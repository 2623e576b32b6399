/*
 * Serializable wrapper around one list of TagLibraryChilditem entries; the list is null until
 * setTagList stores one.
 */
package com.torreto.torreto.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TagLibray implements Serializable{
	private ArrayList<TagLibraryChilditem> tagList;

	public ArrayList<TagLibraryChilditem> getTagList() {
		return tagList;
	}

	public void setTagList(ArrayList<TagLibraryChilditem> tagList) {
		this.tagList = tagList;
	}
}
