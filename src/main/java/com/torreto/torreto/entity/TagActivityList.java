package com.torreto.torreto.entity;

/**
 * An activity of a tag (v11/TagActivityList) with its publisher.
 */
public class TagActivityList {

	private String activityId;
	private String activityContent;
	private String publishTime;
	private String timeAgo;
	private String applyCount;
	private PublishUser user;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityContent() {
		return activityContent;
	}

	public void setActivityContent(String activityContent) {
		this.activityContent = activityContent;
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

	public String getApplyCount() {
		return applyCount;
	}

	public void setApplyCount(String applyCount) {
		this.applyCount = applyCount;
	}

	public PublishUser getUser() {
		return user;
	}

	public void setUser(PublishUser user) {
		this.user = user;
	}
}
