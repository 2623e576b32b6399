/*
 * Wraps startActivity and finish with slide transitions. Every next overload fills in defaults (no
 * extras, requestCode -1, in_from_right/out_to_left, keep the caller) and delegates to the
 * seven-argument next; every goBack variant finishes the activity and applies
 * in_from_left/out_to_right.
 */
package com.torreto.torreto.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torreto.torreto.R;

/**
 * 界面跳转：打开下一个界面（可带参数、请求码、动画，可关闭当前界面），返回（可带结果）
 */
public class ActivityUtil {

	public static void next(Activity from, Class<?> cls) {
		next(from, cls, null, -1, R.anim.in_from_right, R.anim.out_to_left, false);
	}

	public static void next(Activity from, Class<?> cls, boolean finish) {
		next(from, cls, null, -1, R.anim.in_from_right, R.anim.out_to_left, finish);
	}

	public static void next(Activity from, Class<?> cls, Bundle bundle, int requestCode) {
		next(from, cls, bundle, requestCode, R.anim.in_from_right, R.anim.out_to_left, false);
	}

	public static void next(Activity from, Class<?> cls, Bundle bundle, int requestCode, boolean finish) {
		next(from, cls, bundle, requestCode, R.anim.in_from_right, R.anim.out_to_left, finish);
	}

	public static void next(Activity from, Class<?> cls, int inAnim, int outAnim, boolean finish) {
		next(from, cls, null, -1, inAnim, outAnim, finish);
	}

	/**
	 * requestCode小于0时不等待结果
	 */
	public static void next(Activity from, Class<?> cls, Bundle bundle, int requestCode,
			int inAnim, int outAnim, boolean finish) {
		Intent intent = new Intent(from, cls);
		if (bundle != null)
			intent.putExtras(bundle);
		// The short overloads pass -1, so they never wait for a result.
		if (requestCode < 0)
			from.startActivity(intent);
		else
			from.startActivityForResult(intent, requestCode);
		// overridePendingTransition applies to the transition just started, so it sits right after
		// the start and before the optional finish.
		from.overridePendingTransition(inAnim, outAnim);
		if (finish)
			from.finish();
	}

	public static void goBack(Activity activity) {
		goBack(activity, R.anim.in_from_left, R.anim.out_to_right);
	}

	public static void goBack(Activity activity, int inAnim, int outAnim) {
		activity.finish();
		activity.overridePendingTransition(inAnim, outAnim);
	}

	public static void goBackWithResult(Activity activity, int resultCode, Bundle bundle) {
		Intent intent = new Intent();
		if (bundle != null)
			intent.putExtras(bundle);
		// setResult has to happen before goBack calls finish, or the result is not delivered; an
		// Intent is sent even when bundle is null.
		activity.setResult(resultCode, intent);
		goBack(activity);
	}

	public static void hide_keyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null)
			view = activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
