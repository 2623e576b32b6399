package com.torreto.torreto.entity;

/**
 * A user living in the nest.
 */
public class NestUser {

	private String meeUserId;
	private String nickname;
	private String headPic;
	private int gender;

	public String getMeeUserId() {
		return meeUserId;
	}

	public void setMeeUserId(String meeUserId) {
		this.meeUserId = meeUserId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
}
