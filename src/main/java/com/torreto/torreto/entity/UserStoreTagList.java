/*
 * Describes one tag entry held in UserStore's tagList, with its identity, display look, service
 * count, income, status and score as plain getter and setter pairs. It is Serializable so that a
 * UserStore and its list can be serialized together.
 */
package com.torreto.torreto.entity;

import java.io.Serializable;

public class UserStoreTagList implements Serializable
{
	private String	tagId;
	private String	tagName;
	/**
	 * tagType and tagStatus are ints and read as 0 when never set, while the numeric-looking
	 * serviceNum, tagIncome and tagScore stay strings that callers must parse.
	 */
	private int	    tagType;
	private String	tagIconUrl;
	private String	tagColor;
	private String	serviceNum;
	private String	tagIncome;
	private int	    tagStatus;
	private String	tagScore;

	public String getTagId()
	{
		return tagId;
	}

	public void setTagId(String tagId)
	{
		this.tagId = tagId;
	}

	public String getTagName()
	{
		return tagName;
	}

	public void setTagName(String tagName)
	{
		this.tagName = tagName;
	}

	public int getTagType()
	{
		return tagType;
	}

	public void setTagType(int tagType)
	{
		this.tagType = tagType;
	}

	public String getTagIconUrl()
	{
		return tagIconUrl;
	}

	public void setTagIconUrl(String tagIconUrl)
	{
		this.tagIconUrl = tagIconUrl;
	}

	public String getTagColor()
	{
		return tagColor;
	}

	public void setTagColor(String tagColor)
	{
		this.tagColor = tagColor;
	}

	public String getServiceNum()
	{
		return serviceNum;
	}

	public void setServiceNum(String serviceNum)
	{
		this.serviceNum = serviceNum;
	}

	public String getTagIncome()
	{
		return tagIncome;
	}

	public void setTagIncome(String tagIncome)
	{
		this.tagIncome = tagIncome;
	}

	public int getTagStatus()
	{
		return tagStatus;
	}

	public void setTagStatus(int tagStatus)
	{
		this.tagStatus = tagStatus;
	}

	public String getTagScore()
	{
		return tagScore;
	}

	public void setTagScore(String tagScore)
	{
		this.tagScore = tagScore;
	}
}
