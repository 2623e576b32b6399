/*
 * Data for an activity post: id, content, time fields, location, tag, status and read flags,
 * application count, and the publishing user. Times are kept as text, with timeAgo ready for
 * display.
 */
package com.torreto.torreto.entity;

/**
 * An activity post with its publisher; isRead 0 when unread.
 */
public class MoreAction {

	private String activityId;
	private String activityContent;
	private String activityTime;
	private String publishTime;
	private String timeAgo;
	private String locationId;
	private String locationName;
	private String tagId;
	private String tagIconUrl;
	/**
	 * An int whose values this class does not interpret.
	 */
	private int status;
	private int isRead;
	/**
	 * A string, not a number, so any code that compares counts must parse it first.
	 */
	private String applyCount;
	/**
	 * A boolean field, so its getter is isComment, following the JavaBean naming for boolean
	 * properties.
	 */
	private boolean comment;
	/**
	 * A PublishUser, the same type FeedDetail and the rating avatar list use.
	 */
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

	public String getActivityTime() {
		return activityTime;
	}

	public void setActivityTime(String activityTime) {
		this.activityTime = activityTime;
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

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getTagIconUrl() {
		return tagIconUrl;
	}

	public void setTagIconUrl(String tagIconUrl) {
		this.tagIconUrl = tagIconUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getApplyCount() {
		return applyCount;
	}

	public void setApplyCount(String applyCount) {
		this.applyCount = applyCount;
	}

	public boolean isComment() {
		return comment;
	}

	public void setComment(boolean comment) {
		this.comment = comment;
	}

	public PublishUser getUser() {
		return user;
	}

	public void setUser(PublishUser user) {
		this.user = user;
	}
}
