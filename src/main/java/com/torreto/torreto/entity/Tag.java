/*
 * Serializable tag model with display data, scores, counts and per-user flags, exposed through
 * getter and setter pairs. Identity rests on tagId alone: equals and hashCode both read it, so two
 * Tag objects with the same id count as one in hash sets, maps and list lookups such as those on
 * User's tag lists.
 */
package com.torreto.torreto.entity;

import java.io.Serializable;

public class Tag implements Serializable {
    private String tagId;// 标签ID
    private String tagName;// 标签名字
    private String tagGroup;// 标签分组
    private String tagColor;// 标签颜色
    private int tagType;// 标签等级
    /**
     * Starts as "0" and keeps it until setTagScore is called, so it is never null unless null is
     * set explicitly.
     */
    private String tagScore = "0";//标签分
    /**
     * Same "0" default as tagScore.
     */
    private String tagGradeLevel = "0";// 标签段位评分
    private String tagGradeName ;// 段位评分名
    private String tagIconUr;//标签封面
    private String tagDescribe;//标签简介
    private String tagSpeak ;//标签宣言
    private String serviceNum;//服务量
    private String needNum;//需求量
    private int hasNew;//新服务标记
    /**
     * The accessors isAttention and setAttention follow bean naming for a property called
     * attention, as isHave and setHave do for have.
     */
    private boolean isAttention;// 关注
    private boolean isHave;// 拥有
    /**
     * Capitalised field; setMine assigns it without this because the parameter mine differs in
     * case.
     */
    private boolean Mine;// 是否是自己的标签
    private String attentionNum ;//关注用户数目
    private int tagStatus;//围观状态
    public String getTagSpeak() {
        return tagSpeak;
    }
    public void setTagSpeak(String tagSpeak) {
        this.tagSpeak = tagSpeak;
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
    public String getTagIconUr() {
        return tagIconUr;
    }
    public void setTagIconUr(String tagIconUr) {
        this.tagIconUr = tagIconUr;
    }
    public String getTagDescribe() {
        return tagDescribe;
    }
    public void setTagDescribe(String tagDescribe) {
        this.tagDescribe = tagDescribe;
    }
    public String getServiceNum() {
        return serviceNum;
    }
    public void setServiceNum(String serviceNum) {
        this.serviceNum = serviceNum;
    }
    public boolean isAttention() {
        return isAttention;
    }
    public void setAttention(boolean isAttention) {
        this.isAttention = isAttention;
    }
    public boolean isHave() {
        return isHave;
    }
    public void setHave(boolean isHave) {
        this.isHave = isHave;
    }
    public int getTagStatus() {
        return tagStatus;
    }
    public void setTagStatus(int tagStatus) {
        this.tagStatus = tagStatus;
    }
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
    public String getTagGroup() {
        return tagGroup;
    }
    public void setTagGroup(String tagGroup) {
        this.tagGroup = tagGroup;
    }
    public String getTagColor() {
        return tagColor;
    }
    public void setTagColor(String tagColor) {
        this.tagColor = tagColor;
    }
    public int getTagType() {
        return tagType;
    }
    public void setTagType(int tagType) {
        this.tagType = tagType;
    }
    public String getTagScore() {
        return tagScore;
    }
    public void setTagScore(String tagScore) {
        this.tagScore = tagScore;
    }
    public String getTagGradeLevel() {
        return tagGradeLevel;
    }
    public void setTagGradeLevel(String tagGradeLevel) {
        this.tagGradeLevel = tagGradeLevel;
    }
    public String getTagGradeName() {
        return tagGradeName;
    }
    public void setTagGradeName(String tagGradeName) {
        this.tagGradeName = tagGradeName;
    }
    public boolean isMine() {
        return Mine;
    }
    public void setMine(boolean mine) {
        Mine = mine;
    }
    
    /**
     * Two Tags are equal when their tagId strings are equal and all other fields are ignored, so
     * tags differing in name or score still match; tagId must be non-null on this object before
     * comparing.
     */
    @Override
	public boolean equals(Object o) {
		 if (o instanceof Tag){
			Tag temp=(Tag) o;
			return tagId.equals(temp.getTagId());
		}
		// Any non-Tag argument, null included, falls to Object.equals, which compares identity and
		// so returns false.
		return super.equals(o);
	}

    /**
     * Hashes tagId only, matching equals; changing tagId after a Tag is placed in a hash set or
     * map leaves it filed under the old hash.
     */
    @Override
	public int hashCode() {
		return tagId.hashCode();
	}
    
}
