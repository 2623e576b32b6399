/*
 * Holds one user's profile, certification details and session string as a Serializable bean, and
 * converts it to and from JSON text through fastjson. Each field is private and reached only
 * through its getter and setter pair, so JSON mapping works through those accessors. The static
 * toJsonString and parseJson helpers turn the bean into text and back, and toString builds a
 * readable dump for logging.
 */
package com.torreto.torreto.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class UserInfo implements Serializable
{
	/**
	 * Int fields here stay 0 when a parsed JSON text lacks the key or the setter is never called,
	 * so a real 0 cannot be told apart from a missing value.
	 */
	private int	    days;
	private String	meeUserId;
	private String	locationId;
	private String	headPic;
	private String	nickname;
	private int	    gender;
	private String	meeId;
	private int	    credit;
	private String	description;
	private String	realName;
	private String	ageGroup;
	private String	mobilePhone;
	private String	certPicA;
	private String	certPicB;
	private int		certSex;
	private int	    certStatus;
	private String	certRefuseReason;
	/**
	 * Its accessors are isWeixin() and setWeixin(), so by JavaBeans naming the property is called
	 * weixin, not isWeixin, whenever it is mapped through accessors.
	 */
	private boolean	isWeixin;
	private String	session;
	private String	address;
	private String	certnum;
	
	

	public int getDays()
	{
        return days;
    }

	public void setDays(int days)
	{
        this.days = days;
    }

	public String getCertnum()
    {
        return certnum;
    }

	public void setCertnum(String certnum)
    {
        this.certnum = certnum;
    }

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public String getSession()
	{
		return session;
	}

	public void setSession(String session)
	{
		this.session = session;
	}

	public String getMeeUserId()
	{
		return meeUserId;
	}

	public void setMeeUserId(String meeUserId)
	{
		this.meeUserId = meeUserId;
	}

	public String getLocationId()
	{
		return locationId;
	}

	public void setLocationId(String locationId)
	{
		this.locationId = locationId;
	}

	public String getHeadPic()
	{
		return headPic;
	}

	public void setHeadPic(String headPic)
	{
		this.headPic = headPic;
	}

	public String getNickname()
	{
		return nickname;
	}

	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public int getGender()
	{
		return gender;
	}

	public void setGender(int gender)
	{
		this.gender = gender;
	}

	public String getMeeId()
	{
		return meeId;
	}

	public void setMeeId(String meeId)
	{
		this.meeId = meeId;
	}

	public int getCredit()
	{
		return credit;
	}

	public void setCredit(int credit)
	{
		this.credit = credit;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getRealName()
	{
		return realName;
	}

	public void setRealName(String realName)
	{
		this.realName = realName;
	}

	public String getAgeGroup()
	{
		return ageGroup;
	}

	public void setAgeGroup(String ageGroup)
	{
		this.ageGroup = ageGroup;
	}

	public String getMobilePhone()
	{
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone)
	{
		this.mobilePhone = mobilePhone;
	}

	public String getCertPicA()
	{
		return certPicA;
	}

	public void setCertPicA(String certPicA)
	{
		this.certPicA = certPicA;
	}

	public String getCertPicB()
	{
		return certPicB;
	}

	public void setCertPicB(String certPicB)
	{
		this.certPicB = certPicB;
	}

	public int getCertSex()
	{
		return certSex;
	}

	public void setCertSex(int certSex)
	{
		this.certSex = certSex;
	}

	public int getCertStatus()
	{
		return certStatus;
	}

	public void setCertStatus(int certStatus)
	{
		this.certStatus = certStatus;
	}

	public String getCertRefuseReason()
	{
		return certRefuseReason;
	}

	public void setCertRefuseReason(String certRefuseReason)
	{
		this.certRefuseReason = certRefuseReason;
	}

	public boolean isWeixin()
	{
		return isWeixin;
	}

	public void setWeixin(boolean isWeixin)
	{
		this.isWeixin = isWeixin;
	}

	/**
	 * Serializes the object through its getters; pair it with parseJson to keep a user as a string
	 * and rebuild it later.
	 */
	public static String toJsonString(UserInfo user)
	{
		return JSON.toJSONString(user);
	}

	/**
	 * Returns null for a null or zero-length string instead of handing it to fastjson, so callers
	 * must check for null before use; any other text is parsed into a new UserInfo.
	 */
	public static UserInfo parseJson(String jsonStr)
	{
		return TextUtils.isEmpty(jsonStr) ? null : JSON.parseObject(jsonStr, UserInfo.class);
	}

	@Override
	public String toString()
	{
		// Lists every field except days and certnum, so those two never appear in log output built
		// from this string.
		return "UserInfo [meeUserId=" + meeUserId + ", locationId=" + locationId + ", headPic=" + headPic + ", nickname=" + nickname + ", gender=" + gender + ", meeId=" + meeId + ", credit="
				+ credit + ", description=" + description + ", realName=" + realName + ", ageGroup=" + ageGroup + ", mobilePhone=" + mobilePhone + ", certPicA=" + certPicA + ", certPicB=" + certPicB
				+ ", certSex=" + certSex + ", certStatus=" + certStatus + ", certRefuseReason=" + certRefuseReason + ", isWeixin=" + isWeixin + ", session=" + session + ", address=" + address + "]";
	}
}
