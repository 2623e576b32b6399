/*
 * Holds five unread counts, for tasks, messages, friend applications, feedback and topics. Each is
 * an int that starts at 0 and is set without checks.
 */
package com.torreto.torreto.entity;

/**
 * Not Serializable, unlike NestRemind, which lacks the topic count and adds a type.
 */
public class Remind{

	private int taskUnreadCount; //任务未读
	private int emailUnreadCount;  //消息未读
	private int friendApplyUnreadCount; //好友申请
	private int feedBackUnreadCount;//意见反馈未读
	private int topicUnreadCount; //话题未读
	
	
	
	public int getTaskUnreadCount() {
		return taskUnreadCount;
	}
	public void setTaskUnreadCount(int taskUnreadCount) {
		this.taskUnreadCount = taskUnreadCount;
	}
	public int getTopicUnreadCount() {
		return topicUnreadCount;
	}
	public void setTopicUnreadCount(int topicUnreadCount) {
		this.topicUnreadCount = topicUnreadCount;
	}
	
	public int getEmailUnreadCount() {
		return emailUnreadCount;
	}
	public void setEmailUnreadCount(int emailUnreadCount) {
		this.emailUnreadCount = emailUnreadCount;
	}
	public int getFeedBackUnreadCount() {
		return feedBackUnreadCount;
	}
	public void setFeedBackUnreadCount(int feedBackUnreadCount) {
		this.feedBackUnreadCount = feedBackUnreadCount;
	}
	public int getFriendApplyUnreadCount() {
		return friendApplyUnreadCount;
	}
	public void setFriendApplyUnreadCount(int friendApplyUnreadCount) {
		this.friendApplyUnreadCount = friendApplyUnreadCount;
	}
	
}
