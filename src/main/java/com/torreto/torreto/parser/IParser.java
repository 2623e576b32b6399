/*
 * Turns a response JSON object into a result, or throws ParseException when the response carries
 * an error code.
 */
package com.torreto.torreto.parser;

import com.torreto.torreto.http.ParseException;

import org.json.JSONObject;

public interface IParser {

	public static final int SUCCESS_CODE = 0; // 成功返回状态码
	
	public Object parse(JSONObject result) throws ParseException;
	
}
