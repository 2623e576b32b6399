/*
 * Groups one user's income and account figures with a list of tag entries as a Serializable bean.
 * Amounts and counts are kept as strings, so callers parse them before doing arithmetic.
 */
package com.torreto.torreto.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class UserStore implements Serializable
{
	private String						meeUserId;
	private String						todayIncome;
	private String						totalIncome;
	private String						meeAccount;
	private String						recentNewsNum;
	/**
	 * Stays null until setTagList is called; getTagList returns this same list object, so changes
	 * a caller makes to it show up here.
	 */
	private ArrayList<UserStoreTagList>	tagList;

	@Override
	public String toString()
	{
		// The tagList part prints each UserStoreTagList in Object's default class-and-hash form,
		// since that class has no toString of its own.
		return "UserStore [meeUserId=" + meeUserId + ", todayIncome=" + todayIncome + ", totalIncome=" + totalIncome + ", meeAccount=" + meeAccount + ", recentNewsNum=" + recentNewsNum + ", tagList="
				+ tagList + "]";
	}

	public String getMeeUserId()
	{
		return meeUserId;
	}

	public void setMeeUserId(String meeUserId)
	{
		this.meeUserId = meeUserId;
	}

	public String getTodayIncome()
	{
		return todayIncome;
	}

	public void setTodayIncome(String todayIncome)
	{
		this.todayIncome = todayIncome;
	}

	public String getTotalIncome()
	{
		return totalIncome;
	}

	public void setTotalIncome(String totalIncome)
	{
		this.totalIncome = totalIncome;
	}

	public String getMeeAccount()
	{
		return meeAccount;
	}

	public void setMeeAccount(String meeAccount)
	{
		this.meeAccount = meeAccount;
	}

	public String getRecentNewsNum()
	{
		return recentNewsNum;
	}

	public void setRecentNewsNum(String recentNewsNum)
	{
		this.recentNewsNum = recentNewsNum;
	}

	public ArrayList<UserStoreTagList> getTagList()
	{
		return tagList;
	}

	public void setTagList(ArrayList<UserStoreTagList> tagList)
	{
		this.tagList = tagList;
	}
}
