/*
 * Sends GET and POST requests to paths under GlobalConfig.BASE_HTTP_URL through one shared
 * AsyncHttpClient and reports each outcome to the caller's HttpResponseHandler. The class-based
 * overloads wrap a fastjson mapping of one JSON field in a BaseParser, then delegate to the
 * parser-based ones. createHandler adapts the library's text callbacks. The body is read as a JSON
 * object and run through the parser, and its result goes to onSuccess. Network errors, unreadable
 * bodies and server error codes end in onFailure with a message.
 */
package com.torreto.torreto.http;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.torreto.torreto.Constants;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.parser.IParser;
import com.torreto.torreto.util.LogTool;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientApi {

	/**
	 * Shared by all calls, so the timeout set in get stays on it, and cancel stops requests
	 * grouped under the Context they were started with.
	 */
	private static AsyncHttpClient httpClient = new AsyncHttpClient();

	public static void get(Context context, String url, RequestParams params,
			IParser parser, @NonNull final HttpResponseHandler responseHandler) {
		// No request is made: onStart runs now, then 500 ms later, on the calling thread's looper,
		// onFinish runs followed by onSuccess(null).
		if (TextUtils.isEmpty(url)) {
			responseHandler.onStart();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					responseHandler.onFinish();
					responseHandler.onSuccess(null);
				}
			}, 500);
			return;
		}
		// A parser that returns null still runs BaseParser's code check, so a success code gives
		// onSuccess(null) and any other code gives onFailure.
		if (null == parser) {
			parser = new BaseParser() {
				@Override
				public Object parseIType(JSONObject jsonObject)
						throws JSONException {
					return null;
				}
			};
		}

		// GET always carries sessionId, empty when logged out. POST below adds it only when logged
		// in. Null params are sent as empty ones that carry it.
		if (params == null) {
			params = new RequestParams();
		}
		if (UserInfoManager.isLogin()) {
			params.put("sessionId", UserInfoManager.getUser().getSession());
		} else {
			params.put("sessionId", "");
		}

		if (params != null) {
			LogTool.i(GlobalConfig.BASE_HTTP_URL+url+"?"+params.toString());	
		}
		
		httpClient.setTimeout(60000);
		httpClient.get(context, GlobalConfig.BASE_HTTP_URL + url, params,
				createHandler(url, parser, responseHandler));
	}

	/**
	 * Maps the field named key with fastjson, giving a List of clazz when isList is true and one
	 * clazz object otherwise. For {"code":0,"items":[...]}, key "items" with isList true gives a
	 * List. A missing or mistyped field makes getJSONArray or getJSONObject throw JSONException,
	 * which BaseParser reports as a ParseException.
	 */
	public static void get(Context context, String url, RequestParams params,
			@NonNull final Class clazz, final String key,final boolean isList,
			@NonNull final HttpResponseHandler responseHandler) {
		IParser iParser = new BaseParser() {

			@Override
			public Object parseIType(JSONObject jsonObject) throws JSONException {
				return isList?JSON.parseArray(jsonObject.getJSONArray(key).toString(), clazz):JSON.parseObject(jsonObject.getJSONObject(key).toString(), clazz);
			}
		};
		get(context, url, params, iParser, responseHandler);
	}

	public static void post(Context context, String url, RequestParams params,
			IParser parser, @NonNull final HttpResponseHandler responseHandler) {
		if (TextUtils.isEmpty(url)) {
			responseHandler.onStart();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					responseHandler.onFinish();
					responseHandler.onSuccess(null);
				}
			}, 500);
			return;
		}

		if (null == parser) {
			parser = new BaseParser() {
				@Override
				public Object parseIType(JSONObject jsonObject)
						throws JSONException {
					return null;
				}
			};
		}

		if (params == null) {
			params = new RequestParams();
		}
		if (UserInfoManager.isLogin()) {
			params.put("sessionId", UserInfoManager.getUser().getSession());
		}

		LogTool.i(GlobalConfig.BASE_HTTP_URL + url);
		if (params != null) {
			LogTool.i(params.toString());
		}
		httpClient.post(context, GlobalConfig.BASE_HTTP_URL + url, params,
				createHandler(url, parser, responseHandler));
	}

	/**
	 * Same mapping as the key-based GET overload, but always from the field named data.
	 */
	public static void post(Context context, String url, RequestParams params,
			@NonNull final Class clazz,final boolean isList, @NonNull final HttpResponseHandler responseHandler) {
		IParser iParser = new BaseParser() {

			@Override
			public Object parseIType(JSONObject jsonObject) throws JSONException {
				return isList?JSON.parseArray(jsonObject.getJSONArray(
						"data").toString(), clazz):JSON.parseObject(jsonObject.getJSONObject("data").toString(), clazz);
			}
		};
		post(context, url, params, iParser, responseHandler);

	}

	/**
	 * Cancels every pending request started with this Context, interrupting those already running.
	 */
	public static void cancel(Context context) {
		httpClient.cancelRequests(context, true);
	}

	/**
	 * url is kept only so ErrorUtil can pick a fallback message for a server error code; the
	 * lifecycle callbacks pass straight through.
	 */
	private static TextHttpResponseHandler createHandler(final String url,
			final IParser parser, final HttpResponseHandler responseHandler) {
		return new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				responseHandler.onStart();
			}

			@Override
			public void onFinish() {
				responseHandler.onFinish();
			}

			@Override
			public void onRetry(int retryNo) {
				responseHandler.onRetry(retryNo);
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				responseHandler.onProgress(bytesWritten, totalSize);
			}

			// Reports status 0 with the generic error message, flagged as a server error, then
			// calls onFinish itself.
			@Override
			public void onUserException(Throwable error) {
				if (error != null) {
					error.printStackTrace();
				}
				responseHandler.onFailure(0, Constants.HTTP_RESPONSE_ERROR_MESSAGE, true);
				responseHandler.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Covers transport and non-2xx failures: the body is only logged, and the caller
				// gets the network error message with isServerError false.
				if (throwable != null) {
					throwable.printStackTrace();
				}
				if (responseString != null) {
					LogTool.i(responseString);
				}
				// No onFinish here or in onSuccess; the library calls it after either.
				responseHandler.onFailure(statusCode, Constants.HTTP_NET_ERROR_MESSAGE, false);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					if (responseString != null) {
						LogTool.i(responseString.toString());
					}
					// A body that is not a JSON object throws JSONException, which is reported
					// with the HTTP status and the parse error message. parser.parse throws
					// ParseException for a non-success code.
					JSONObject jsonObject = new JSONObject(responseString);
					Object object = parser.parse(jsonObject);
					responseHandler.onSuccess(object);
				} catch (ParseException e) {
					if (e != null) {
						e.printStackTrace();
					}
					// e.SERVER_ERROR_CODE is the body's code, not the HTTP status. When errMsg is
					// empty, ErrorUtil supplies the text; for example, code 5 with errMsg "" uses
					// getErrorMessage(url, 5).
					if(TextUtils.isEmpty(e.getMessage())){
						responseHandler.onFailure(e.SERVER_ERROR_CODE, ErrorUtil.getErrorMessage(url, e.SERVER_ERROR_CODE), true);
					}else{
						responseHandler.onFailure(e.SERVER_ERROR_CODE, e.getMessage(), true);
					}					
				} catch (JSONException e) {
					if (e != null) {
						e.printStackTrace();
					}
					responseHandler.onFailure(statusCode, Constants.HTTP_PARSE_ERROR_MESSAGE, true);
				}
			}

			@Override
			public void onCancel() {
				responseHandler.onCancel();
			}
		};
	}

}
