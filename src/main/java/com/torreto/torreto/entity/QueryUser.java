/*
 * Holds a user profile: picture, nickname, two ids, location, age group, verification and
 * friendship flags, service and credit figures, and a list of stored tags. It only stores values;
 * no setter checks or converts its input.
 */
package com.torreto.torreto.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class QueryUser implements Serializable {

	/**
	 * meeId is a string while meeUserId below is an int, so the two ids cannot be compared without
	 * converting one of them.
	 */
	private String headPic, nickname, meeId, locationId, ageGroup,addressStatus;
	private int meeUserId, gender, serviceNumSum;
	/**
	 * Primitive booleans default to false, so an unset status reads the same as a negative one.
	 */
	private boolean realNameStatus, phoneStatus, friendShip;
	/**
	 * Null until setTagList is called, so iterating a list that was never set throws
	 * NullPointerException.
	 */
	private ArrayList<UserStoreTagList> tagList;
	private int credit;
	/**
	 * Kept as text while credit and serviceNumSum are ints, so totals across these fields need
	 * parsing first.
	 */
	private String tagScoreSum;
	
	public int getMeeUserId() {
		return meeUserId;
	}

	public void setMeeUserId(int meeUserId) {
		this.meeUserId = meeUserId;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getMeeId() {
		return meeId;
	}

	public void setMeeId(String meeId) {
		this.meeId = meeId;
	}

	public String getAgeGroup() {
		return ageGroup;
	}

	public void setAgeGroup(String ageGroup) {
		this.ageGroup = ageGroup;
	}

	public boolean isRealNameStatus() {
		return realNameStatus;
	}

	public void setRealNameStatus(boolean realNameStatus) {
		this.realNameStatus = realNameStatus;
	}

	public boolean isPhoneStatus() {
		return phoneStatus;
	}

	public void setPhoneStatus(boolean phoneStatus) {
		this.phoneStatus = phoneStatus;
	}

	public boolean isFriendShip() {
		return friendShip;
	}

	public void setFriendShip(boolean friendShip) {
		this.friendShip = friendShip;
	}

	public ArrayList<UserStoreTagList> getTagList() {
		return tagList;
	}

	public void setTagList(ArrayList<UserStoreTagList> tagList) {
		this.tagList = tagList;
	}

	public String getAddressStatus() {
		return addressStatus;
	}

	public void setAddressStatus(String addressStatus) {
		this.addressStatus = addressStatus;
	}

	public int getServiceNumSum() {
		return serviceNumSum;
	}

	public void setServiceNumSum(int serviceNumSum) {
		this.serviceNumSum = serviceNumSum;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public String getTagScoreSum() {
		return tagScoreSum;
	}

	public void setTagScoreSum(String tagScoreSum) {
		this.tagScoreSum = tagScoreSum;
	}
	
	

}
