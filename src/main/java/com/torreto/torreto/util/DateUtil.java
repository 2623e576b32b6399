/*
 * Converts between Date and text with SimpleDateFormat in Locale.CHINA, building a new formatter
 * on each call so no formatter instance is shared between threads.
 */
package com.torreto.torreto.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与字符串互转
 */
public class DateUtil {

	/**
	 * 无法解析时返回null
	 */
	public static Date strToDate(String str, String pattern) {
		if (str == null)
			return null;
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String dateToStr(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 把一种格式的时间文字换成另一种格式，无法解析时原样返回
	 */
	public static String format(String str, String fromPattern, String toPattern) {
		Date date = strToDate(str, fromPattern);
		return date == null ? str : dateToStr(date, toPattern);
	}

	public static String getCurrentSdate() {
		return dateToStr(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 两个毫秒时间相差的天数（前者减后者），任一不是数字时返回-1
	 */
	public static long getDaysDiff(String time, String otherTime) {
		try {
			// Division by the milliseconds in a day truncates toward zero: 172800000 and 0 give 2,
			// and a gap of 1.5 days gives 1.
			return (Long.parseLong(time) - Long.parseLong(otherTime)) / (24L * 60 * 60 * 1000);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
