/*
 * Reads and writes string settings in one private preferences file. Each instance opens that same
 * file through MyApplication, and every write is committed synchronously.
 */
package com.torreto.torreto.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.torreto.torreto.MyApplication;

/**
 * 应用设置（登录状态、登录时间、引导页等）的键值存储
 */
public class SharedPreferencesManager {
	private static final String NAME = "torreto_settings";
	private SharedPreferences mSp;

	public SharedPreferencesManager() {
		// Needs MyApplication.onCreate to have run first, because getInstance returns null until
		// then.
		mSp = MyApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public String get(String key, String defValue) {
		return mSp.getString(key, defValue);
	}

	public void put(String key, String value) {
		mSp.edit().putString(key, value).commit();
	}

	public void remove(String key) {
		mSp.edit().remove(key).commit();
	}
}
