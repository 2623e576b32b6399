/*
 * Carries the id, picture and nickname of a user in a friend approval, all as plain strings set
 * without checks.
 */
package com.torreto.torreto.entity;

public class ApproveFriend {

	private String approveuserId;
	private String approveuserHeadPic;
	/**
	 * The accessor names repeat this exact spelling, so renaming the field means renaming both
	 * accessors too.
	 */
	private String approveuerNickname;

	public String getApproveuserId() {
		return approveuserId;
	}

	public void setApproveuserId(String approveuserId) {
		this.approveuserId = approveuserId;
	}

	public String getApproveuserHeadPic() {
		return approveuserHeadPic;
	}

	public void setApproveuserHeadPic(String approveuserHeadPic) {
		this.approveuserHeadPic = approveuserHeadPic;
	}

	public String getApproveuerNickname() {
		return approveuerNickname;
	}

	public void setApproveuerNickname(String approveuerNickname) {
		this.approveuerNickname = approveuerNickname;
	}

}
