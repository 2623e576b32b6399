/*
 * One message in a private conversation: its two ids, text, creation time, type and the friend on
 * the other side.
 */
package com.torreto.torreto.entity;

/**
 * One private message of a conversation; type 1 is sent by me, 0 received.
 */
public class Email {

	private String messageId;
	private String messageDetailId;
	private String content;
	/**
	 * Kept as text; nothing here parses it.
	 */
	private String createTime;
	private int type;
	/**
	 * A GlobalUser, the same type a conversation holds, so the same name, gender and avatar fields
	 * are available.
	 */
	private GlobalUser friendUser;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getMessageDetailId() {
		return messageDetailId;
	}

	public void setMessageDetailId(String messageDetailId) {
		this.messageDetailId = messageDetailId;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public GlobalUser getFriendUser() {
		return friendUser;
	}

	public void setFriendUser(GlobalUser friendUser) {
		this.friendUser = friendUser;
	}
}
