/*
 * Friend request data: time, message, sender and status. compareTo parses applyTime with the
 * pattern "yyyy-MM-dd HH:mm:ss" so that sorting puts the newest request first.
 */
package com.torreto.torreto.entity;

import com.torreto.torreto.util.DateUtil;

import java.util.Date;

/**
 * A friend request sent to me. Sorted together with Apply by apply time, newest first.
 */
public class Approve implements Comparable {

	private String applyTime;
	private String applyInfo;
	private GlobalUser approveUser;
	private String status;

	@Override
	public int compareTo(Object another) {
		Date be = null;
		if (another instanceof Approve) {
			be = DateUtil.strToDate(((Approve) another).getApplyTime(),
					"yyyy-MM-dd HH:mm:ss");
		} else {
			be = DateUtil.strToDate(((Apply) another).getApplyTime(),
					"yyyy-MM-dd HH:mm:ss");
		}

		Date current = DateUtil.strToDate(getApplyTime(), "yyyy-MM-dd HH:mm:ss");
		return be.compareTo(current);
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getApplyInfo() {
		return applyInfo;
	}

	public void setApplyInfo(String applyInfo) {
		this.applyInfo = applyInfo;
	}

	public GlobalUser getApproveUser() {
		return approveUser;
	}

	public void setApproveUser(GlobalUser approveUser) {
		this.approveUser = approveUser;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
