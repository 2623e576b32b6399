/*
 * Holds one service applicant as a Serializable value: apply id, time, tag score and comment as
 * strings, an int status, and the applying ServiceUser.
 */
package com.torreto.torreto.entity;

import java.io.Serializable;

// 服务申请人
public class ServiceApply implements Serializable {

	private String serviceApplyId, applyTime, tagScore,  comment;
	/**
	 * An int here, while ActionApply keeps its status as a String; it reads 0 when never set.
	 */
	private int status;
	private ServiceUser applyUser; 
	
	public String getServiceApplyId() {
		return serviceApplyId;
	}
	public void setServiceApplyId(String serviceApplyId) {
		this.serviceApplyId = serviceApplyId;
	}
	
	public String getTagScore() {
		return tagScore;
	}
	public void setTagScore(String tagScore) {
		this.tagScore = tagScore;
	}
	public String getApplyTime() {
		return applyTime;
	}
	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	public ServiceUser getApplyUser() {
		return applyUser;
	}
	public void setApplyUser(ServiceUser applyUser) {
		this.applyUser = applyUser;
	}
	
}
