/*
 * Regex checks for decimal text and all-Chinese names; null input gives false.
 */
package com.torreto.torreto.util;

/**
 * 字符串校验
 */
public class StringUtil {

	/**
	 * 带小数点的数字，如“12.50”
	 */
	public static boolean isDecimal(String str) {
		// Digits are required on both sides of the dot, so "12" and ".5" fail.
		return str != null && str.matches("^-?\\d+\\.\\d+$");
	}

	/**
	 * 全部为汉字
	 */
	public static boolean checkNameChese(String name) {
		return name != null && name.matches("^[\\u4e00-\\u9fa5]+$");
	}
}
