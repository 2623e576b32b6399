package com.torreto.torreto.entity;

/**
 * A service or fast product post with its publisher; readFlag 0 when unread.
 */
public class MoreService {

	private String serviceId;
	private String serviceContent;
	private String publishTime;
	private String timeAgo;
	private String tagIconUrl;
	private String planPayment;
	private int status;
	private int readFlag;
	private PublishUser publishUser;

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceContent() {
		return serviceContent;
	}

	public void setServiceContent(String serviceContent) {
		this.serviceContent = serviceContent;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getTimeAgo() {
		return timeAgo;
	}

	public void setTimeAgo(String timeAgo) {
		this.timeAgo = timeAgo;
	}

	public String getTagIconUrl() {
		return tagIconUrl;
	}

	public void setTagIconUrl(String tagIconUrl) {
		this.tagIconUrl = tagIconUrl;
	}

	public String getPlanPayment() {
		return planPayment;
	}

	public void setPlanPayment(String planPayment) {
		this.planPayment = planPayment;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}

	public PublishUser getPublishUser() {
		return publishUser;
	}

	public void setPublishUser(PublishUser publishUser) {
		this.publishUser = publishUser;
	}
}
