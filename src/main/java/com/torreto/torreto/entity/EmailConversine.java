/*
 * Serializable conversation summary: message id, the latest message text and its time, and the
 * friend as a GlobalUser. Because GlobalUser is Serializable too, the whole object can go into an
 * Intent extra. EmailListAdapter shows one of these per row.
 */
package com.torreto.torreto.entity;

import java.io.Serializable;

/**
 * A private message conversation with one friend and its latest message.
 */
public class EmailConversine implements Serializable {

	private String messageId;
	private String recentMessageDetail;
	private String recentTime;
	private GlobalUser friendUser;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getRecentMessageDetail() {
		return recentMessageDetail;
	}

	public void setRecentMessageDetail(String recentMessageDetail) {
		this.recentMessageDetail = recentMessageDetail;
	}

	public String getRecentTime() {
		return recentTime;
	}

	public void setRecentTime(String recentTime) {
		this.recentTime = recentTime;
	}

	public GlobalUser getFriendUser() {
		return friendUser;
	}

	public void setFriendUser(GlobalUser friendUser) {
		this.friendUser = friendUser;
	}
}
