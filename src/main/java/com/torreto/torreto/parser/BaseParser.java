/*
 * Checks a response's code field and hands successful bodies to the subclass's parseIType; every
 * other outcome becomes a ParseException.
 */
package com.torreto.torreto.parser;

import com.torreto.torreto.Constants;
import com.torreto.torreto.MyApplication;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.http.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser implements IParser {

	
	public Object parse(JSONObject result) throws ParseException {
		// optInt gives 0 for a missing or non-numeric code, which equals SUCCESS_CODE, so such
		// bodies are parsed as successes.
		int code = result.optInt("code");
		String msg = result.optString("errMsg");
		if(IParser.SUCCESS_CODE == code) {
			try {
				return parseIType(result);
			} catch (JSONException e) {
				// The caller then sees the success code together with the parse error message.
				throw new ParseException(code, Constants.HTTP_PARSE_ERROR_MESSAGE);
			}
		} else if (code==-3){
			if(UserManager.isLogin()){
				if(MyApplication.getInstance().getCurrentActivity()!=null){
					MyApplication.getInstance().logout(MyApplication.getInstance().getCurrentActivity());
				}
			}
			throw new ParseException(code,msg);
		}else {
			throw new ParseException(code,msg);
		}
	}
	
	public abstract Object parseIType(JSONObject result) throws JSONException;

}
