/*
 * Models a friend entry, made of a creation time and a nested FriendUser profile, and orders
 * entries by one cached initial. Setting a nickname derives that initial through
 * TranslateIntoPinYin. compareTo reads the initial from both sides, so lists sort by it only when
 * nicknames were set through the setter.
 */
package com.torreto.torreto.entity;

import android.text.TextUtils;

import com.torreto.torreto.util.TranslateIntoPinYin;

import java.io.Serializable;

public class Friend implements Serializable,Comparable<Friend> {
	public static class FriendUser implements Serializable {
		private String mobilePhone, userId;
		private String userHeadPic, userNickname, userAge, userCredit;
		private int userGender;
		/**
		 * Written by setUserNickname; assigning it directly skips that derivation and can leave it
		 * out of step with the nickname.
		 */
		public String pinyin;//首字母
		public boolean hasTitle;//在这里无用
		public String titleString;//在这里无用
		
		public String getUserHeadPic() {
			return userHeadPic;
		}

		public void setUserHeadPic(String userHeadPic) {
			this.userHeadPic = userHeadPic;
		}

		public String getUserAge() {
			return userAge;
		}

		public void setUserAge(String userAge) {
			this.userAge = userAge;
		}

		public int getUserGender() {
			return userGender;
		}

		public void setUserGender(int userGender) {
			this.userGender = userGender;
		}

		public String getUserNickname() {
			return userNickname;
		}

		public void setUserNickname(String userNickname) {
			this.userNickname = userNickname;
			// Recomputed on every set, so a later nickname change also updates the sort key.
			pinyin = parsePinyin(userNickname);
		}

		public String getUserCredit() {
			return userCredit;
		}

		public void setUserCredit(String userCredit) {
			this.userCredit = userCredit;
		}

		public String getMobilePhone() {
			return mobilePhone;
		}

		public void setMobilePhone(String mobilePhone) {
			this.mobilePhone = mobilePhone;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
		
	    /**
	     * TextUtils.isEmpty treats null and empty alike and gives an empty initial; otherwise only
	     * the first character is kept, so a result of "abc" becomes "a".
	     */
	    private String parsePinyin(String chinese) {
	        String result = TranslateIntoPinYin.getFirstPinYin(chinese);
	        if (TextUtils.isEmpty(result)){
	            result = "";
	        }else{
	            result = result.substring(0, 1);
	        }
	        return result;
	    }	
	}

	private String createTime;
	private FriendUser friendUser;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public FriendUser getFriendUser() {
		return friendUser;
	}

	public void setFriendUser(FriendUser friendUser) {
		this.friendUser = friendUser;
	}

	/**
	 * Empty initials sort first and tie with each other. Otherwise the first characters are
	 * compared by char code, so "B" (66) sorts before "a" (97), and equal initials return 0. Both
	 * entries need a non-null FriendUser, or this throws NullPointerException.
	 */
	@Override
	public int compareTo(Friend another) {
		int i = 0;
        if(TextUtils.isEmpty(getFriendUser().pinyin) && TextUtils.isEmpty(another.getFriendUser().pinyin))
            return i;
        else if(TextUtils.isEmpty(getFriendUser().pinyin))
            return -1;
        else if(TextUtils.isEmpty(another.getFriendUser().pinyin))
            return 1;
        char currentchar = getFriendUser().pinyin.charAt(0);
        char input = another.getFriendUser().pinyin.charAt(0);
        if(currentchar - input > 0)
            i = 1;
        else if(currentchar - input < 0)
            i = -1;
        return i;
	}

}
