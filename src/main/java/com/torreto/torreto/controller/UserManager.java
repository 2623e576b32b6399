/*
 * Keeps the logged-in User the same way, under the cache key "user". A static field holds the
 * parsed value and the cache is read only while that field is null. Logout removes the key and
 * then clears the field.
 */
package com.torreto.torreto.controller;

import com.torreto.torreto.cache.CacheManager;
import com.torreto.torreto.entity.User;

/**
 * 用户管理
 */
public class UserManager {
    private static User user = null;

    public static boolean isLogin(){
        if(getUser()!=null){
            return true;
        }else{
            return false;
        }
    }

    public static void setUser(User user){
        UserManager.user = user;
        // The user is serialized into the cache so that getUser can rebuild it once the static
        // field is empty.
        CacheManager.getInstance().put(false,"user", User.toJsonString(user));
    }

    public static User getUser(){
        if(UserManager.user!=null){
            return UserManager.user;
        }else{
            String mUserStr = CacheManager.getInstance().get(false,"user",null);
            UserManager.user = User.parseJson(mUserStr);
            return UserManager.user;
        }
    }
    
    public static void logoutUser(){
        CacheManager.getInstance().remove(false,"user");
        UserManager.user = null;
    }
}
