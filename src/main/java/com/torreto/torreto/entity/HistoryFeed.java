/*
 * Summary of one feedback thread: id, content, creation time and read flag.
 */
package com.torreto.torreto.entity;

/**
 * One feedback thread of the user; isRead 0 when unread.
 */
public class HistoryFeed {

	private String feedBackId;
	private String content;
	private String createTime;
	/**
	 * HistoryFeedListAdapter tints the row only when this is 0; any other value is drawn as read.
	 */
	private int isRead;

	public String getFeedBackId() {
		return feedBackId;
	}

	public void setFeedBackId(String feedBackId) {
		this.feedBackId = feedBackId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
