package com.torreto.torreto.entity;

/**
 * Details of a nest service (ServiceInfo); payment in fen.
 */
public class TorretoServiceInfo {

	private String serviceId;
	private String serviceContent;
	private String tagName;
	private String tagColor;
	private String tagScore;
	private String limited;
	private String orderNo;
	private int payment;
	private int status;
	private int cancelStatus;
	private PublishUser publishUser;
	private PublishUser serviceUser;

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

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getTagColor() {
		return tagColor;
	}

	public void setTagColor(String tagColor) {
		this.tagColor = tagColor;
	}

	public String getTagScore() {
		return tagScore;
	}

	public void setTagScore(String tagScore) {
		this.tagScore = tagScore;
	}

	public String getLimited() {
		return limited;
	}

	public void setLimited(String limited) {
		this.limited = limited;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public int getPayment() {
		return payment;
	}

	public void setPayment(int payment) {
		this.payment = payment;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCancelStatus() {
		return cancelStatus;
	}

	public void setCancelStatus(int cancelStatus) {
		this.cancelStatus = cancelStatus;
	}

	public PublishUser getPublishUser() {
		return publishUser;
	}

	public void setPublishUser(PublishUser publishUser) {
		this.publishUser = publishUser;
	}

	public PublishUser getServiceUser() {
		return serviceUser;
	}

	public void setServiceUser(PublishUser serviceUser) {
		this.serviceUser = serviceUser;
	}
}
