/*
 * Holds the single Application instance that other code reaches through getInstance, and at start
 * sets up the image loader, the screen metrics in HardInfo and the push client. It also tracks
 * open activities. addActivity and removeActivity keep a list without duplicates and a current
 * activity. logout clears the user's cache and login state, opens GuideActivity, then finishes
 * every tracked activity; exit only finishes them.
 */
package com.torreto.torreto;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torreto.torreto.cache.CacheManager;
import com.torreto.torreto.cache.SharedPreferencesManager;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.ui.login.GuideActivity;

/**
 * 应用入口：保存活动列表和当前活动，负责退出登录和退出程序
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private List<Activity> mActivityList = new ArrayList<Activity>();
	private Activity mCurrentActivity;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstance returns this object to any code that runs later, such as
		// CacheManager and SharedPreferencesManager, which open their files through it.
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		DisplayMetrics dm = getResources().getDisplayMetrics();
		HardInfo.disWidth = dm.widthPixels;
		HardInfo.disHeight = dm.heightPixels;
		// getIdentifier returns 0 when the system has no such dimen, and then
		// HardInfo.disStatusBarHeight keeps whatever value it already had.
		int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			HardInfo.disStatusBarHeight = getResources().getDimensionPixelSize(resId);
		}
		PushManager.getInstance().initialize(this);
	}

	public void addActivity(Activity activity) {
		if (!mActivityList.contains(activity)) {
			mActivityList.add(activity);
		}
		mCurrentActivity = activity;
	}

	public void removeActivity(Activity activity) {
		mActivityList.remove(activity);
		if (mCurrentActivity == activity) {
			// When the current activity is removed, the last activity still in the list becomes
			// current, or null once the list is empty.
			mCurrentActivity = mActivityList.isEmpty() ? null : mActivityList.get(mActivityList.size() - 1);
		}
	}

	public void setCurrentActivity(Activity activity) {
		mCurrentActivity = activity;
	}

	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	public List<Activity> getActivityList() {
		return mActivityList;
	}

	/**
	 * 清除登录信息和用户缓存，关闭其它界面并回到登录页
	 */
	public void logout(Activity activity) {
		CacheManager.getInstance().removeAll(true);
		UserManager.logoutUser();
		UserInfoManager.logoutUser();
		SharedPreferencesManager sp = new SharedPreferencesManager();
		sp.remove("Status");
		sp.remove("LoginDate");
		// The guide page is started from the given activity before finishAll runs; startActivity
		// returns before the new page is created, so it is not yet in mActivityList and finishAll
		// leaves it running.
		Intent intent = new Intent(activity, GuideActivity.class);
		intent.putExtra("isFirstLogin", true);
		activity.startActivity(intent);
		finishAll();
	}

	public void exit() {
		finishAll();
	}

	private void finishAll() {
		// A copy is iterated, so changes to mActivityList made while activities are finishing do
		// not disturb the loop.
		for (Activity a : new ArrayList<Activity>(mActivityList)) {
			a.finish();
		}
		mActivityList.clear();
		mCurrentActivity = null;
	}
}
