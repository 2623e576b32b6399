/*
 * Static UI helpers that read display metrics from MyApplication, keep one app-wide click
 * timestamp, format countdowns, map gender codes to icons and open a user's page.
 * goUserCenterActivity compares the id with the logged-in user from UserInfoManager and opens
 * UserCenterActivity or FriendsStoreActivity through ActivityUtil.
 */
package com.torreto.torreto.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import com.torreto.torreto.MyApplication;
import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.ui.label.FriendsStoreActivity;
import com.torreto.torreto.ui.usercenter.UserCenterActivity;

/**
 * 界面工具：尺寸换算、屏幕大小、防连点、倒计时文字、性别图标、进入用户主页
 */
public class UiUtils {
	private static final long DOUBLE_CLICK_TIME = 500;
	/**
	 * Starting 500 ms in the past makes the first isFastDoubleClick call return false.
	 */
	private static long lastClickTime = -DOUBLE_CLICK_TIME;

	public static int dp2px(float dp) {
		float density = MyApplication.getInstance().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dp * density + 0.5f);
	}

	public static int getScreenWidth() {
		return MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return MyApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 距上次点击不到500毫秒时返回true
	 */
	public static boolean isFastDoubleClick() {
		long now = SystemClock.uptimeMillis();
		long diff = now - lastClickTime;
		if (diff >= 0 && diff < DOUBLE_CLICK_TIME)
			return true;
		// The time is stored only for accepted clicks, so clicks at 1000, 1300 and 1600 ms give
		// false, true, false; this one timestamp is shared by every caller.
		lastClickTime = now;
		return false;
	}

	/**
	 * 剩余秒数显示为“剩余X天HH:mm:ss”，不大于0时为“已过期”
	 */
	public static String formatTime(long time) {
		if (time <= 0)
			return "已过期";
		long day = time / 86400;
		long hour = time % 86400 / 3600;
		long minute = time % 3600 / 60;
		long second = time % 60;
		String text = String.format("%02d:%02d:%02d", hour, minute, second);
		// Example: 90061 seconds is 1 day plus 3661 seconds, giving "剩余1天01:01:01"; under a day
		// the day part is left out.
		return "剩余" + (day > 0 ? day + "天" : "") + text;
	}

	/**
	 * 性别：0未设置 1男 2女 3保密
	 */
	public static int getSexIcon(int gender) {
		switch (gender) {
		case 1:
			return R.drawable.sex_icon_1;
		case 2:
			return R.drawable.sex_icon_2;
		case 3:
			return R.drawable.sex_icon_3;
		default:
			return R.drawable.sex_icon_0;
		}
	}

	/**
	 * 自己进入个人中心，其他人进入其店铺
	 */
	public static void goUserCenterActivity(Activity activity, String userId, String nickName) {
		Bundle bundle = new Bundle();
		bundle.putString("userId", userId);
		UserInfo me = UserInfoManager.getUser();
		if (me != null && me.getMeeUserId() != null && me.getMeeUserId().equals(userId)) {
			bundle.putString("nickName", nickName);
			ActivityUtil.next(activity, UserCenterActivity.class, bundle, -1);
		} else {
			ActivityUtil.next(activity, FriendsStoreActivity.class, bundle, -1);
		}
	}
}
