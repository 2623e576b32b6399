// Stands in for the app's API server: the login endpoints (session, SMS login code, phone login, WeChat login,
// user info, heartbeat). The WeChat account behind a sign-in is the one on the session's device. SendLoginCode and
// LoginByPhone errors carry the code alone: the app holds their texts (http/ErrorUtil).
package api;

import api.ApiServer.ApiError;
import api.ApiServer.Req;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class LoginApi {
	static final long CODE_LIFE = 10 * 60 * 1000;
	static final long RESEND_GAP = 60 * 1000;

	public static void register(ApiServer s) {
		final Store store = ApiServer.store;
		s.on("UpdateSessionStatus", r -> {
			JSONObject ses = r.session();
			if (ses == null) {
				ses = new JSONObject();
				ses.put("sessionId", newToken());
				store.insert("sessions", ses);
			}
			if (r.param("deviceId") != null)
				ses.put("deviceId", r.param("deviceId"));
			if (r.param("clientId") != null)
				ses.put("clientId", r.param("clientId"));
			JSONObject out = new JSONObject();
			out.put("sessionId", ses.get("sessionId"));
			out.put("status", r.user() != null ? "LOGINED" : "UNLOGIN");
			return out;
		});
		s.on("SendLoginCode", r -> {
			String phone = r.param("phoneNumber");
			if (phone == null || !phone.matches("1\\d{10}"))
				throw new ApiError(3, "");
			Long last = store.smsTimes.get(phone);
			if (last != null && System.currentTimeMillis() - last < RESEND_GAP)
				throw new ApiError(1, "");
			store.sendCode(phone);
			return null;
		});
		s.on("LoginByPhone", r -> {
			JSONObject ses = requireSession(r);
			String phone = r.param("phoneNumber");
			String sent = store.smsCodes.get(phone);
			if (sent == null || !sent.equals(r.param("code")))
				throw new ApiError(2, "");
			if (System.currentTimeMillis() - store.smsTimes.get(phone) > CODE_LIFE)
				throw new ApiError(1, "");
			store.smsCodes.remove(phone);
			JSONObject u = store.find("users", "mobilePhone", phone);
			if (u == null) {
				u = newUser(store, "用户" + phone.substring(7));
				u.put("mobilePhone", phone);
			}
			login(ses, u);
			return null;
		});
		s.on("UserInfo", r -> userInfoReply(r.requireUser()));
		s.on("v11/UserInfo", r -> userInfoReply(r.requireUser()));
		s.on("UpdateState", r -> {
			JSONObject st = new JSONObject();
			st.put("state", newToken());
			st.put("sessionId", requireSession(r).get("sessionId"));
			store.insert("wxStates", st);
			JSONObject out = new JSONObject();
			out.put("state", st.get("state"));
			return out;
		});
		s.on("CheckCode", r -> {
			String openid = wxOpenid(r);
			JSONObject u = store.find("users", "openid", openid);
			if (u == null) {
				u = newUser(store, "微信用户" + openid.substring(1, 5));
				u.put("openid", openid);
			}
			login(r.session(), u);
			return null;
		});
		s.on("UpdateTime", r -> {
			r.requireUser().put("activeTime", now());
			return null;
		});
	}

	/**
	 * Checks a WeChat sign-in answer (state from UpdateState for this session, a code not used before) and
	 * returns the openid of the WeChat account on the session's device.
	 */
	public static String wxOpenid(Req r) throws ApiError {
		Store store = ApiServer.store;
		JSONObject ses = requireSession(r);
		JSONObject st = store.find("wxStates", "state", r.param("state"));
		if (st == null || !st.get("sessionId").equals(ses.get("sessionId")))
			throw new ApiError(1, "操作超时，请重试");
		store.table("wxStates").remove(st);
		String code = r.param("code");
		// Any non-empty code not used before passes here, and the openid comes from the session's
		// device id rather than from WeChat. In a real WeChat sign-in, the server trades the code
		// with WeChat's OAuth service for the account's openid, and that exchange fails for a
		// forged or expired code.
		if (code == null || code.isEmpty() || store.find("wxCodes", "code", code) != null)
			throw new ApiError(3, "授权失败");
		JSONObject used = new JSONObject();
		used.put("code", code);
		store.insert("wxCodes", used);
		return "o" + UUID.nameUUIDFromBytes(("wx:" + ses.get("deviceId")).getBytes(StandardCharsets.UTF_8))
				.toString().replace("-", "");
	}

	/** A user row as the app reads it (entity User / UserInfo keys), without the openid. */
	public static JSONObject userView(JSONObject u) {
		JSONObject v = (JSONObject) u.clone();
		v.remove("openid");
		v.put("weixin", u.get("openid") != null);
		v.put("phoneStatus", u.getString("mobilePhone") != null && !u.getString("mobilePhone").isEmpty());
		v.put("certnum", u.get("certNum"));
		v.put("days", MapApi.daysLeft(u));
		JSONArray tags = new JSONArray();
		for (JSONObject ut : CommunityApi.rowsOf("userTags", "meeUserId", u.get("meeUserId"))) {
			JSONObject t = ApiServer.store.find("tags", "tagId", ut.get("tagId"));
			if (t != null) {
				JSONObject tv = new JSONObject();
				for (String k : new String[] { "tagId", "tagName", "tagType", "tagColor" })
					tv.put(k, t.get(k));
				tv.put("tagStatus", ut.get("tagStatus"));
				tv.put("tagScore", String.valueOf(CommunityApi.score(ut)));
				tags.add(tv);
			}
		}
		v.put("tagList", tags);
		return v;
	}

	static JSONObject userInfoReply(JSONObject u) {
		JSONObject out = new JSONObject();
		out.put("userInfo", userView(u));
		return out;
	}

	static JSONObject requireSession(Req r) throws ApiError {
		JSONObject ses = r.session();
		if (ses == null)
			throw new ApiError(-3, "请重新登录");
		return ses;
	}

	static JSONObject newUser(Store store, String nickname) {
		long id = store.nextId();
		JSONObject u = new JSONObject();
		u.put("id", id);
		u.put("meeUserId", String.valueOf(id));
		u.put("meeId", String.valueOf(100000 + id));
		u.put("nickname", nickname);
		u.put("gender", 3);
		u.put("headPic", "");
		u.put("credit", 100);
		u.put("certStatus", 0);
		u.put("joinTime", now());
		return store.insert("users", u);
	}

	static void login(JSONObject ses, JSONObject u) {
		ses.put("meeUserId", u.get("meeUserId"));
		u.put("loginDate", now());
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
