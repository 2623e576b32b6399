/*
 * Wraps SharedPreferences as a string key-value cache with two scopes, chosen on each call: a
 * global file, or a per-user file named after the logged-in user's meeUserId. The file is looked
 * up again on every call, so after the user changes, the same key reaches the new user's own file.
 * Writes use commit, which blocks until the data is saved.
 */
package com.torreto.torreto.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.torreto.torreto.MyApplication;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.User;

/**
 * 缓存：第一个参数为true时存入当前登录用户自己的缓存，false时存入全局缓存
 */
public class CacheManager {
	private static final String GLOBAL = "cache_global";
	private static final String USER = "cache_user_";
	private static CacheManager instance;

	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	private SharedPreferences getStore(boolean isUser) {
		String name = GLOBAL;
		if (isUser) {
			User user = UserManager.getUser();
			// With no user or no id, the per-user file name is the prefix alone.
			name = USER + (user != null && user.getMeeUserId() != null ? user.getMeeUserId() : "");
		}
		return MyApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String get(boolean isUser, String key, String defValue) {
		return getStore(isUser).getString(key, defValue);
	}

	public void put(boolean isUser, String key, String value) {
		getStore(isUser).edit().putString(key, value).commit();
	}

	public void remove(boolean isUser, String key) {
		getStore(isUser).edit().remove(key).commit();
	}

	/**
	 * Clears every key in the chosen file; MyApplication.logout passes true, so only the per-user
	 * file is wiped.
	 */
	public void removeAll(boolean isUser) {
		getStore(isUser).edit().clear().commit();
	}
}
