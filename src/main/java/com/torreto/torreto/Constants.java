/*
 * Shared string constants: one storage key name and three user-facing error messages for response,
 * parse and network failures, all with identical text.
 */
package com.torreto.torreto;

/**
 * 变量
 */
public class Constants {

	public final static String LAST_LOGIN_KEY = "LAST_LOGIN_KEY";
	
	public final static String HTTP_RESPONSE_ERROR_MESSAGE = "出现一点小错误，请稍后重试";
	public final static String	HTTP_PARSE_ERROR_MESSAGE	= "出现一点小错误，请稍后重试";
	public final static String	HTTP_NET_ERROR_MESSAGE		= "出现一点小错误，请稍后重试";
	
}
