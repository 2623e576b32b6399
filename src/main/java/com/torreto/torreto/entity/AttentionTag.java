/*
 * Describes one followable tag: its id, name, colour and icon, description, type, three counters
 * held as text, a has-new marker and a tagSpeak string. It is Serializable and holds only plain
 * values. Its toString prints every field on one line.
 */
package com.torreto.torreto.entity;

import java.io.Serializable;

public class AttentionTag implements Serializable{

	
	private int tagId;
	private String tagName;
	private String tagColor,tagIconUrl;//标签底色,标签图片
	private String tagDescribe;
	private int tagType;
	/**
	 * These counts are strings, not numbers, so comparing or adding them needs parsing first; for
	 * example, "10" sorts before "9" as text.
	 */
	private String servicerNum,attentionNum,needNum;
	/**
	 * An int flag kept as given; it reads 0 when never set.
	 */
	private int hasNew;
	private String tagSpeak;
	
	
	@Override
	public String toString() {
		// Labels tagIconUrl as tagIconUr and prints the colour after it, so the output order
		// differs from the field order.
		return "AttentionTag [tagId=" + tagId + ", tagName=" + tagName
				+ ", tagIconUr=" + tagIconUrl + ", tagColor=" + tagColor
				+ ", tagDescribe=" + tagDescribe + ", tagType=" + tagType
				+ ", servicerNum=" + servicerNum + ", attentionNum="
				+ attentionNum + ", needNum=" + needNum + ", hasNew=" + hasNew
				+ ", tagSpeak=" + tagSpeak + "]";
	}
	public String getServicerNum() {
		return servicerNum;
	}
	public void setServicerNum(String servicerNum) {
		this.servicerNum = servicerNum;
	}
	public String getTagSpeak() {
		return tagSpeak;
	}
	public void setTagSpeak(String tagSpeak) {
		this.tagSpeak = tagSpeak;
	}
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
	public String getTagColor() {
		return tagColor;
	}
	public String getTagIconUrl() {
		return tagIconUrl;
	}
	public void setTagIconUrl(String tagIconUrl) {
		this.tagIconUrl = tagIconUrl;
	}
	public void setTagColor(String tagColor) {
		this.tagColor = tagColor;
	}
	public String getTagDescribe() {
		return tagDescribe;
	}
	public void setTagDescribe(String tagDescribe) {
		this.tagDescribe = tagDescribe;
	}
	public int getTagType() {
		return tagType;
	}
	public void setTagType(int tagType) {
		this.tagType = tagType;
	}
	public String getAttentionNum() {
		return attentionNum;
	}
	public void setAttentionNum(String attentionNum) {
		this.attentionNum = attentionNum;
	}
	public String getNeedNum() {
		return needNum;
	}
	public void setNeedNum(String needNum) {
		this.needNum = needNum;
	}
	public int getHasNew() {
		return hasNew;
	}
	public void setHasNew(int hasNew) {
		this.hasNew = hasNew;
	}

	
	
}
