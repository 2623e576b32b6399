/*
 * Starts a phone call with ACTION_CALL and validates phone numbers and SMS codes by regex,
 * treating null as invalid.
 */
package com.torreto.torreto.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 拨打电话，校验手机号和验证码
 */
public class Utils {

	public static void callPhone(Activity activity, String phone) {
		// ACTION_CALL dials without showing the dialer first and needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		activity.startActivity(intent);
	}

	/**
	 * 11位手机号，以1开头
	 */
	public static boolean checkPhone(String phone) {
		return phone != null && phone.matches("^1\\d{10}$");
	}

	/**
	 * 4到6位数字的短信验证码
	 */
	public static boolean checkCode(String code) {
		return code != null && code.matches("^\\d{4,6}$");
	}
}
