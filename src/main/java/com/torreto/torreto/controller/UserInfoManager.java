/*
 * Holds the logged-in UserInfo in a static field backed by the cache key "user_info". setUser
 * writes both the field and the cache, getUser falls back to parsing the cached JSON while the
 * field is null, and logoutUser clears both. isLogin is true whenever that lookup yields a
 * non-null user.
 */
package com.torreto.torreto.controller;

import com.torreto.torreto.cache.CacheManager;
import com.torreto.torreto.entity.UserInfo;

/**
 * 用户管理
 */
public class UserInfoManager {
    private static UserInfo userInfo = null;

    public static boolean isLogin(){
        if(getUser()!=null){
            return true;
        }else{
            return false;
        }
    }

    public static void setUser(UserInfo user){
        UserInfoManager.userInfo = user;
        CacheManager.getInstance().put(false,"user_info", UserInfo.toJsonString(user));
    }

    public static UserInfo getUser(){
        if(UserInfoManager.userInfo!=null){
            return UserInfoManager.userInfo;
        }else{
            // When parsing yields null the field stays null, so the next call reads the cache
            // again.
            String mUserStr = CacheManager.getInstance().get(false,"user_info",null);
            UserInfoManager.userInfo = UserInfo.parseJson(mUserStr);
            return UserInfoManager.userInfo;
        }
    }
    
    public static void logoutUser(){
        CacheManager.getInstance().remove(false,"user_info");
        UserInfoManager.userInfo = null;
    }
}
