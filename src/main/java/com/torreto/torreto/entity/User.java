/*
 * Serializable user profile: ids, session, contact and personal details, credit, verification and
 * permission flags, two lists of Tag objects and a list of nested Address entries. Beyond plain
 * accessors it offers a fastjson round trip: toJsonString turns a User into JSON text, and
 * parseJson turns text back into a User after rejecting empty input and anything org.json cannot
 * read as an object. The nested Address also implements Serializable, which Java serialization of
 * a User needs once addressList holds entries.
 */
package com.torreto.torreto.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
    /**
     * Has a getter like the profile fields, so toJsonString includes it when set.
     */
    private String session;
    private String meeUserId;// meeID
    private String meeId;// 梅潮号
    private String nestId;// 密巢ID
    private String mobilePhone;// 隐私信息
    private String nickname;// 用户名
    private String realName;// 真实姓名
    private String description;// 个人签名
    /**
     * A String here, while the service and tag classes keep status as an int.
     */
    private String status;
    /**
     * agePercent and gender are ints that read 0 until set.
     */
    private int agePercent;
    private int gender;// 性别
    private String headPic;// 头像
    private String credit;// 诚信分
    private String age;//年龄
    private String friendCount;//梅友数目
    private String birthdate;//生日
    private String address;//地址
    /**
     * Tag defines equals by tagId, so contains, indexOf and remove on these lists match tags by
     * id, not by instance.
     */
    private ArrayList<Tag> serviceTagList;
    private ArrayList<Tag> actionTagList;
    private String certNum;
    private String joinTime;//注册时间
    /**
     * Int code beside the boolean phoneStatus and realNameStatus below; the three are set
     * independently and nothing here keeps them in step.
     */
    private int certStatus;//是否实名认证
    private String certPicA;
    private String certPicB;
    private boolean friendShip;
    private boolean phoneStatus;//认证状态
    private boolean realNameStatus;//认证状态
    /**
     * serviceAccept, servicePublish and prohibiteStatus are int codes reading 0 until set; no
     * value is checked here.
     */
    private int serviceAccept;//是否允许服务
    private int servicePublish;//是否允许需求
    private int prohibiteStatus;//是否禁言
    private String loginDate;
    /**
     * Elements are the nested Address type; null until setAddressList is called.
     */
    private ArrayList<Address> addressList;

    public ArrayList<Address> getAddressList() {
        return addressList;
    }

    public void setAddressList(ArrayList<Address> addressList) {
        this.addressList = addressList;
    }


    public int getProhibiteStatus() {
        return prohibiteStatus;
    }

    public void setProhibiteStatus(int prohibiteStatus) {
        this.prohibiteStatus = prohibiteStatus;
    }

    public int getServiceAccept() {
        return serviceAccept;
    }

    public void setServiceAccept(int serviceAccept) {
        this.serviceAccept = serviceAccept;
    }

    public int getServicePublish() {
        return servicePublish;
    }

    public void setServicePublish(int servicePublish) {
        this.servicePublish = servicePublish;
    }

    public int getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(int certStatus) {
        this.certStatus = certStatus;
    }

    public String getCertPicB() {
        return certPicB;
    }

    public void setCertPicB(String certPicB) {
        this.certPicB = certPicB;
    }

    public String getCertPicA() {
        return certPicA;
    }

    public void setCertPicA(String certPicA) {
        this.certPicA = certPicA;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public String getMeeId() {
        return meeId;
    }

    public void setMeeId(String meeId) {
        this.meeId = meeId;
    }

    public String getMeeUserId() {
        return meeUserId;
    }

    public void setMeeUserId(String meeUserId) {
        this.meeUserId = meeUserId;
    }

    public String getNestId() {
        return nestId;
    }

    public void setNestId(String nestId) {
        this.nestId = nestId;
    }

    public int getAgePercent() {
        return agePercent;
    }

    public void setAgePercent(int agePercent) {
        this.agePercent = agePercent;
    }

    public boolean isFriendShip() {
        return friendShip;
    }

    public void setFriendShip(boolean friendShip) {
        this.friendShip = friendShip;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLoginDate() {
        return loginDate;
    }

    public void setLoginDate(String loginDate) {
        this.loginDate = loginDate;
    }

    /**
     * Static, so it takes the User to write; fastjson reads the private fields through their
     * getters to build the JSON text.
     */
    public static String toJsonString(User user) {
        return JSON.toJSONString(user);
    }

    /**
     * Returns null for null or empty text and for text that is not a JSON object, else the User
     * fastjson builds. For example, "" gives null, "[1]" gives null after the check throws, and
     * {"nickname":"a"} gives a User whose nickname is a.
     */
    public static User parseJson(String json) {
        User user = null;
        // TextUtils.isEmpty is true for both null and zero-length strings, so neither reaches
        // either parser.
        if (TextUtils.isEmpty(json)) {
            return user;
        } else {
            try {
                // validates the input before fastjson parses it
                new JSONObject(json);
                // The object built by the check is discarded; fastjson parses the same text again
                // and fills a User through its setters.
                user = JSON.parseObject(json, User.class);
            } catch (JSONException e) {
                // The catch names org.json's checked JSONException, so it covers only the check:
                // the error is printed and user stays null. Anything fastjson throws is not caught
                // here and reaches the caller.
                e.printStackTrace();
            }
        }
        return user;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getSession() {
        return session;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(String friendCount) {
        this.friendCount = friendCount;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<Tag> getServiceTagList() {
        return serviceTagList;
    }

    public void setServiceTagList(ArrayList<Tag> serviceTagList) {
        this.serviceTagList = serviceTagList;
    }

    public ArrayList<Tag> getActionTagList() {
        return actionTagList;
    }

    public void setActionTagList(ArrayList<Tag> actionTagList) {
        this.actionTagList = actionTagList;
    }

    public String getCertNum() {
        return certNum;
    }

    public void setCertNum(String certNum) {
        this.certNum = certNum;
    }

    public boolean isPhoneStatus() {
        return phoneStatus;
    }

    public void setPhoneStatus(boolean phoneStatus) {
        this.phoneStatus = phoneStatus;
    }

    public boolean isRealNameStatus() {
        return realNameStatus;
    }

    public void setRealNameStatus(boolean realNameStatus) {
        this.realNameStatus = realNameStatus;
    }

    /**
     * Static nested class, so an Address needs no enclosing User; it implements Serializable so
     * that a User holding addresses can be serialized.
     */
    public static class Address implements Serializable {
        private String addDetail;
        private String district;//地区
        private String city;
        private String province;
        /**
         * Reads false until set; nothing here limits how many addresses in a list are marked
         * default.
         */
        private boolean defaultAddress;
        /**
         * Same name as User.certStatus but stored per address and set independently of it.
         */
        private int certStatus;//是否实名认证

        public boolean isDefaultAddress() {
            return defaultAddress;
        }

        public void setDefaultAddress(boolean defaultAddress) {
            this.defaultAddress = defaultAddress;
        }

        public int getCertStatus() {
            return certStatus;
        }

        public void setCertStatus(int certStatus) {
            this.certStatus = certStatus;
        }

        public String getAddDetail() {
            return addDetail;
        }

        public void setAddDetail(String addDetail) {
            this.addDetail = addDetail;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }
    }
}
