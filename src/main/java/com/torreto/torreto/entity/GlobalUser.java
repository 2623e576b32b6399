/*
 * Basic profile of another user: id, nickname, avatar URL and numeric gender. Conversations,
 * messages and friend requests hold it. It is Serializable, so it can travel inside serialized
 * objects such as EmailConversine.
 */
package com.torreto.torreto.entity;

import java.io.Serializable;

/**
 * Id, nickname, avatar and gender of another user.
 */
public class GlobalUser implements Serializable {

	private String userId;
	private String userNickname;
	private String userHeadPic;
	/**
	 * The adapters pass this number to UiUtils.getSexIcon to pick the gender icon.
	 */
	private int userGender;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserNickname() {
		return userNickname;
	}

	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}

	public String getUserHeadPic() {
		return userHeadPic;
	}

	public void setUserHeadPic(String userHeadPic) {
		this.userHeadPic = userHeadPic;
	}

	public int getUserGender() {
		return userGender;
	}

	public void setUserGender(int userGender) {
		this.userGender = userGender;
	}
}
