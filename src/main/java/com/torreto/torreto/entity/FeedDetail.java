/*
 * One entry in a feedback thread: text, type, publish time and the publisher as a PublishUser.
 * Unlike the conversation classes it does not implement Serializable, so it cannot be put into an
 * Intent as a Serializable extra.
 */
package com.torreto.torreto.entity;

/**
 * One message of a feedback thread; type 0 is the user's own.
 */
public class FeedDetail {

	private String content;
	private int type;
	private String publishTime;
	private PublishUser publishUser;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public PublishUser getPublishUser() {
		return publishUser;
	}

	public void setPublishUser(PublishUser publishUser) {
		this.publishUser = publishUser;
	}
}
