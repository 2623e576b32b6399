/*
 * Holds unread counts for tasks, messages, friend applications and feedback, plus an int type.
 * Every field is an int that starts at 0.
 */
package com.torreto.torreto.entity;

import java.io.Serializable;

/**
 * Unlike Remind, it implements Serializable and has no topic count, but it adds the type field.
 */
public class NestRemind implements Serializable {

	private int taskUnreadCount; // 任务未读
	private int emailUnreadCount;  // 消息未读
	private int friendApplyUnreadCount; // 好友申请
	private int feedBackUnreadCount;// 意见反馈未读
	private int type;

	public int getTaskUnreadCount() {
		return taskUnreadCount;
	}

	public void setTaskUnreadCount(int taskUnreadCount) {
		this.taskUnreadCount = taskUnreadCount;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
