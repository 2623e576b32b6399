/*
 * Pairs a list of followed Tag objects with a current need count.
 */
package com.torreto.torreto.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class FollowTag implements Serializable{

	private ArrayList<Tag> attentionTagList;
	/**
	 * A boxed Long that stays null until set, so unboxing it without a check throws
	 * NullPointerException.
	 */
	private Long currentNeedNum;
	
	

	public Long getCurrentNeedNum() {
		return currentNeedNum;
	}

	public void setCurrentNeedNum(Long currentNeedNum) {
		this.currentNeedNum = currentNeedNum;
	}

	public ArrayList<Tag> getAttentionTagList() {
		return attentionTagList;
	}

	public void setAttentionTagList(ArrayList<Tag> attentionTagList) {
		this.attentionTagList = attentionTagList;
	}

}
