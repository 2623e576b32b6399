/*
 * Plain data item for an order appointed to the user: service id, type, tag icon URL, content, a
 * time-ago text and an amount.
 */
package com.torreto.torreto.entity;

/**
 * An order appointed to me (v11/AppointOrderList); type 2 is an activity.
 */
public class AppointOrderList {

	private String serviceId;
	private int type;
	private String tagIconUrl;
	private String serviceContent;
	/**
	 * Display text as delivered, not a timestamp, so nothing here computes the elapsed time.
	 */
	private String timeAgo;
	/**
	 * Kept as text, so this class does no number parsing or rounding.
	 */
	private String money;

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTagIconUrl() {
		return tagIconUrl;
	}

	public void setTagIconUrl(String tagIconUrl) {
		this.tagIconUrl = tagIconUrl;
	}

	public String getServiceContent() {
		return serviceContent;
	}

	public void setServiceContent(String serviceContent) {
		this.serviceContent = serviceContent;
	}

	public String getTimeAgo() {
		return timeAgo;
	}

	public void setTimeAgo(String timeAgo) {
		this.timeAgo = timeAgo;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
