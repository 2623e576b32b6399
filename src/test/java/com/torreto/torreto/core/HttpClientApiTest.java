/*
 * Exercises HttpClientApi's get and post against the server from TestSupport.server(), with a
 * BaseParser and an HttpResponseHandler, and checks that the login held by UserInfoManager and
 * UserManager is persisted. Each request goes through call or a direct post, and its outcome lands
 * in the shared two-slot reply array. On success that is the parsed sessionId and status; on
 * failure it is the code and message. Tests block on waitFor until reply[1] is set. setUp logs
 * both managers out so that every test begins without a session.
 */
package com.torreto.torreto.core;

import static com.torreto.torreto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.TestSupport;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import api.ApiServer;

/** What every job rests on: HttpClientApi with BaseParser against the API stand-in, and the stored login. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientApiTest {
	/**
	 * Slot 0 holds a String sessionId or an Integer failure code, and slot 1 a status or message;
	 * a non-null slot 1 marks the reply as arrived, so both slots are cleared before every
	 * request.
	 */
	private final Object[] reply = new Object[2];

	@Before
	public void setUp() {
		TestSupport.server();
		UserInfoManager.logoutUser();
		UserManager.logoutUser();
	}

	@Test
	public void successReachesOnSuccessParsed() {
		// With no session stored, the server opens one: the returned sessionId keys a sessions row
		// holding the deviceId sent, and the status is UNLOGIN.
		call("UpdateSessionStatus.html", new RequestParams("deviceId", "dev-1"));
		com.alibaba.fastjson.JSONObject session = ApiServer.store.find("sessions", "sessionId", reply[0]);
		assertEquals("dev-1", session.getString("deviceId"));
		assertEquals("UNLOGIN", reply[1]);
	}

	@Test
	public void errorsReachOnFailureWithTheServersTextOrErrorUtils() {
		// Asking for user info without a session fails with code -3 and the server's message.
		call("v11/UserInfo.html", new RequestParams());
		assertEquals(-3, reply[0]);
		assertEquals("请重新登录", reply[1]);

		// This gets a session and stores it as the current user, so the phone login below reaches
		// the server and is refused there with code 2.
		call("UpdateSessionStatus.html", new RequestParams());
		UserInfo info = new UserInfo();
		info.setSession((String) reply[0]);
		UserInfoManager.setUser(info);
		call("LoginByPhone.html", new RequestParams("phoneNumber", "13700000000", "code", "000000"));
		assertEquals(2, reply[0]);
		assertEquals("验证码错误", reply[1]);
	}

	@Test
	public void nullParamsAreSentWithTheSession() {
		// Null params still produce a session, which then becomes the current user.
		call("UpdateSessionStatus.html", null);
		UserInfo info = new UserInfo();
		info.setSession((String) reply[0]);
		UserInfoManager.setUser(info);
		// Cleared because the GET above left reply[1] set, which would end the wait at once.
		reply[0] = reply[1] = null;
		HttpClientApi.post(RuntimeEnvironment.getApplication(), "UpdateSessionStatus.html", null, parser(), handler());
		waitFor(() -> reply[1] != null);
		// The server reports the session it received, and it matches the stored one, so null
		// params still carry the session.
		assertEquals(info.getSession(), reply[0]);
	}

	@Test
	public void loginOutlivesARestart() {
		TestSupport.login("13800000002");
		String session = UserInfoManager.getUser().getSession();
		// Nulling the static caches makes the getters rebuild the user from what was persisted, as
		// after a process restart.
		ReflectionHelpers.setStaticField(UserInfoManager.class, "userInfo", null);
		ReflectionHelpers.setStaticField(UserManager.class, "user", null);
		assertEquals(session, UserInfoManager.getUser().getSession());
		assertEquals("阿潮", UserInfoManager.getUser().getNickname());
		assertEquals("2", UserManager.getUser().getMeeUserId());

		UserInfoManager.logoutUser();
		// After logout the rebuilt user is null, so logout removes the persisted copy as well as
		// the cached one.
		ReflectionHelpers.setStaticField(UserInfoManager.class, "userInfo", null);
		assertNull(UserInfoManager.getUser());
	}

	/** Sends a GET; on success reply holds the parsed sessionId and status, on failure the code and text. */
	private void call(String url, RequestParams params) {
		reply[0] = reply[1] = null;
		HttpClientApi.get(RuntimeEnvironment.getApplication(), url, params, parser(), handler());
		waitFor(() -> reply[1] != null);
	}

	private static BaseParser parser() {
		return new BaseParser() {
			@Override
			public Object parseIType(JSONObject json) throws JSONException {
				// Every success body must carry sessionId and status; org.json's getString throws
				// JSONException when either is missing.
				return new String[] { json.getString("sessionId"), json.getString("status") };
			}
		};
	}

	/** Puts the parsed sessionId and status in reply on success, the code and text on failure. */
	private HttpResponseHandler handler() {
		return new HttpResponseHandler() {
			@Override
			public void onSuccess(Object result) {
				reply[0] = ((String[]) result)[0];
				reply[1] = ((String[]) result)[1];
			}

			@Override
			public void onFailure(int code, String msg, boolean isServerError) {
				reply[0] = code;
				reply[1] = msg;
			}
		};
	}
}
