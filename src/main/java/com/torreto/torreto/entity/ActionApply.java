/*
 * Holds one applicant for an activity: the apply record's id, comment, time and status as text,
 * the applying PublishUser, and a selection flag.
 */
package com.torreto.torreto.entity;

import java.io.Serializable;

// 活动申请人
public class ActionApply implements Serializable {

	private String activityApplyId; //任务申请ID
	private String comment;
	private String applyTime;
	/**
	 * Kept as a String here, whereas ServiceApply keeps its status as an int.
	 */
	private String status;
	/**
	 * Null until setUser is called; nothing here creates it.
	 */
	private PublishUser user;
	
	private boolean isChecke;//是否被选中
	
	public String getActivityApplyId() {
		return activityApplyId;
	}
	public void setActivityApplyId(String activityApplyId) {
		this.activityApplyId = activityApplyId;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getApplyTime() {
		return applyTime;
	}
	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public PublishUser getUser() {
		return user;
	}
	public void setUser(PublishUser user) {
		this.user = user;
	}
	public boolean isChecke() {
		return isChecke;
	}
	public void setChecke(boolean isChecke) {
		this.isChecke = isChecke;
	}
	
	
}
