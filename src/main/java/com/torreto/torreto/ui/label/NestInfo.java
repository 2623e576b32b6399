/*
 * Plain data holder with getters and setters for a day count, a servicer count, a tag count and a
 * change flag, with no logic beyond storing them.
 */
package com.torreto.torreto.ui.label;

public class NestInfo {
	private int days;
	private long servicerNum;
	private boolean isChange;
	private long tagNum;
	public long getServicerNum() {
		return servicerNum;
	}
	public void setServicerNum(long servicerNum) {
		this.servicerNum = servicerNum;
	}
	public int getDays() {
		return days;
	}
	public void setDays(int days) {
		this.days = days;
	}
	public boolean isChange() {
		return isChange;
	}
	public void setChange(boolean isChange) {
		this.isChange = isChange;
	}
	public long getTagNum() {
		return tagNum;
	}
	public void setTagNum(long tagNum) {
		this.tagNum = tagNum;
	}
	
	
}
