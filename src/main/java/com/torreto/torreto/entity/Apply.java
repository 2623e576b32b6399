package com.torreto.torreto.entity;

import com.torreto.torreto.util.DateUtil;

import java.util.Date;

public class Apply implements Comparable {

	private String applyTime;
	private String applyInfo;
	private GlobalUser applyUser;
	private String status;

	/**
	 * Sorts newest first: the result is 1 when this apply time is earlier than the other, and 0 when
	 * the times are equal. Any non-Apply argument is cast to Approve.
	 */
	@Override
	public int compareTo(Object another) {
		Date be = null;
		if (another instanceof Apply) {
			be = DateUtil.strToDate(((Apply) another).getApplyTime(),
					"yyyy-MM-dd HH:mm:ss");
		}else{
			be = DateUtil.strToDate(((Approve) another).getApplyTime(),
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public GlobalUser getApplyUser() {
		return applyUser;
	}

	public void setApplyUser(GlobalUser applyUser) {
		this.applyUser = applyUser;
	}

}
