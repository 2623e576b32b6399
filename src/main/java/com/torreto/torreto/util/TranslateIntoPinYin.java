/*
 * Maps a name's first non-blank character to an upper-case initial: Latin letters directly, other
 * characters through a GB2312 range lookup in getInitial.
 */
package com.torreto.torreto.util;

import java.io.UnsupportedEncodingException;

/**
 * 取名字第一个字的拼音首字母（大写）：汉字按GB2312编码区间查表，字母直接转大写，其余为“#”
 */
public class TranslateIntoPinYin {
	/** 各声母第一个汉字的GB2312编码，最后一项为一级汉字的结束 */
	private static final int[] BOUNDS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
			0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	/**
	 * One letter per range of BOUNDS, so LETTERS has one fewer entry than BOUNDS and BOUNDS[i + 1]
	 * stays in range.
	 */
	private static final char[] LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
			'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	/**
	 * 空名字返回""
	 */
	public static String getFirstPinYin(String name) {
		if (name == null || name.trim().length() == 0)
			return "";
		char c = name.trim().charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
			return String.valueOf(Character.toUpperCase(c));
		return String.valueOf(getInitial(c));
	}

	private static char getInitial(char c) {
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return '#';
		}
		// Characters GB2312 stores in one byte, such as digits, give a length other than two and
		// map to '#'.
		if (bytes.length != 2)
			return '#';
		// Joins the two bytes, each masked to unsigned, into one 16-bit code that is compared
		// against BOUNDS.
		int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
		for (int i = 0; i < LETTERS.length; i++) {
			if (code >= BOUNDS[i] && code < BOUNDS[i + 1])
				return LETTERS[i];
		}
		return '#';
	}
}
