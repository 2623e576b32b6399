package com.torreto.torreto.entity;

import java.io.Serializable;

/**
 * An applicant to a service with reward, comment and service count.
 */
public class ServiceApplyList implements Serializable {

	private String serviceApplyId;
	private double reward;
	private String comment;
	private String serviceNum;
	private ServiceUser applyUser;

	public String getServiceApplyId() {
		return serviceApplyId;
	}

	public void setServiceApplyId(String serviceApplyId) {
		this.serviceApplyId = serviceApplyId;
	}

	public double getReward() {
		return reward;
	}

	public void setReward(double reward) {
		this.reward = reward;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getServiceNum() {
		return serviceNum;
	}

	public void setServiceNum(String serviceNum) {
		this.serviceNum = serviceNum;
	}

	public ServiceUser getApplyUser() {
		return applyUser;
	}

	public void setApplyUser(ServiceUser applyUser) {
		this.applyUser = applyUser;
	}
}
