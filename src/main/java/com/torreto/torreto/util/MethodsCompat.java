/*
 * Returns the context's external cache directory, which is null when shared storage is
 * unavailable.
 */
package com.torreto.torreto.util;

import java.io.File;

import android.content.Context;

/**
 * 按系统版本调用的方法
 */
public class MethodsCompat {

	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
