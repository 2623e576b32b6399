// Stands in for the app's API server: the community endpoints (tag library, followed tags, tag holders, my store,
// community and own posts, unread counts). "Community" is everything whose user lives within 1 km of the caller
// (users' lat / lng, or locationId "lng,lat"). Tables: tags, tagGroups, userTags (a user's claimed tags), attentions
// (follows), and the posts services / fastProducts (publishUser) and activities (user) that OrderApi writes too
// (rows with a nestId are TaskApi's nest posts, left out here).
package api;

import api.ApiServer.ApiError;
import api.ApiServer.Req;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommunityApi {
	static Store store;

	public static void register(ApiServer s) {
		store = ApiServer.store;
		s.on("v11/NestRemind", r -> remind(r.requireUser()));
		s.on("v11/TagList", r -> {
			r.requireUser();
			Map<String, JSONArray> classes = new LinkedHashMap<String, JSONArray>();
			for (JSONObject t : store.table("tags")) {
				if (t.getIntValue("tagType") != r.intParam("type", 1))
					continue;
				if (!classes.containsKey(t.getString("tagClass")))
					classes.put(t.getString("tagClass"), new JSONArray());
				JSONObject v = new JSONObject();
				v.put("tagId", t.get("tagId"));
				v.put("tagName", t.get("tagName"));
				v.put("tagType", t.get("tagType"));
				v.put("tagGroup", t.get("tagClass"));
				v.put("tagIconUrl", t.getString("tagIconUrl") == null ? "" : t.getString("tagIconUrl"));
				classes.get(t.getString("tagClass")).add(v);
			}
			JSONArray list = new JSONArray();
			for (Map.Entry<String, JSONArray> e : classes.entrySet()) {
				JSONObject c = new JSONObject();
				c.put("tagClass", e.getKey());
				c.put("tag", e.getValue());
				list.add(c);
			}
			return reply("tagList", list);
		});
		s.on("v11/TagInfo", r -> {
			JSONObject me = located(r);
			JSONObject t = tag(r.param("tagId"));
			JSONObject v = tagView(t, me);
			v.put("have", userTag(me, t) != null);
			v.put("attention", attention(me, t) != null);
			return reply("serviceTag", v);
		});
		s.on("v11/AttentionTagList", r -> {
			JSONObject me = located(r);
			List<JSONObject> tags = new ArrayList<JSONObject>();
			for (JSONObject a : rowsOf("attentions", "meeUserId", me.get("meeUserId"))) {
				JSONObject t = store.find("tags", "tagId", a.get("tagId"));
				JSONObject v = tagView(t, me);
				JSONObject mine = userTag(me, t);
				v.put("tagSpeak", mine == null ? "" : mine.get("tagSpeak"));
				boolean fresh = false;
				for (JSONObject p : tagPosts(t, me))
					fresh |= p.getString("publishTime").compareTo(a.getString("seenTime")) > 0 && !TaskApi.isAuthor(p, me);
				v.put("hasNew", fresh ? 0 : 1); // the app hides its new-content dot at 1
				tags.add(v);
			}
			int others = 0;
			for (JSONObject p : openPosts(me))
				if (attention(me, store.find("tags", "tagId", p.get("tagId"))) == null && !TaskApi.isAuthor(p, me))
					others++;
			JSONObject out = reply("attentionTagList", byIndex(tags, r));
			out.put("currentNeedNum", others);
			return out;
		});
		s.on("v11/AttentionTag", r -> {
			JSONObject me = r.requireUser();
			if (empty(r.param("tagId")))
				throw new ApiError(1, "传入参数有空值");
			if (loc(me) == null)
				throw new ApiError(2, "住址信息错误");
			JSONObject t = tag(r.param("tagId"));
			if (attention(me, t) != null)
				throw new ApiError(3, "已关注过此标签");
			JSONObject a = new JSONObject();
			a.put("meeUserId", me.get("meeUserId"));
			a.put("tagId", t.get("tagId"));
			a.put("seenTime", now());
			store.insert("attentions", a);
			return null;
		});
		s.on("v11/CancelAttentionTag", r -> {
			JSONObject me = r.requireUser();
			JSONObject a = attention(me, store.find("tags", "tagId", r.param("tagId")));
			if (a == null)
				throw new ApiError(1, "取消关注失败，请稍后重试");
			store.table("attentions").remove(a);
			return null;
		});
		s.on("v11/UserDefinedTag", r -> {
			JSONObject me = r.requireUser();
			String name = r.param("tagName");
			int type = r.intParam("tagType", 0);
			if (empty(name) || empty(r.param("tagGroup")) || type < 1 || type > 3)
				throw new ApiError(1, "传入参数有空值");
			for (JSONObject t : store.table("tags"))
				if (name.equals(t.getString("tagName")) && t.getIntValue("tagType") == type)
					throw new ApiError(2, "标签已存在");
			JSONObject t = new JSONObject();
			t.put("tagId", store.nextId());
			t.put("tagName", name);
			t.put("tagType", type);
			t.put("tagClass", r.param("tagGroup"));
			t.put("tagColor", "37bc9b");
			t.put("tagIconUrl", s.tagIcon(t.getString("tagColor")));
			t.put("tagDescribe", r.param("tagSpeak"));
			t.put("status", 0);
			t.put("meeUserId", me.get("meeUserId"));
			store.insert("tags", t);
			claim(me, t, r.param("tagSpeak"));
			JSONObject out = new JSONObject();
			out.put("result", true);
			out.put("tagId", t.get("tagId"));
			return out;
		});
		s.on("v11/UserDefinedTagGroup", r -> {
			JSONObject me = r.requireUser();
			String group = r.param("tagGroup");
			if (empty(group))
				throw new ApiError(1, "传入参数有空值");
			if (store.find("tags", "tagClass", group) != null || store.find("tagGroups", "tagGroup", group) != null)
				throw new ApiError(2, "标签分类已存在");
			JSONObject g = new JSONObject();
			g.put("tagGroup", group);
			g.put("meeUserId", me.get("meeUserId"));
			g.put("status", 0);
			store.insert("tagGroups", g);
			JSONObject out = new JSONObject();
			out.put("result", true);
			return out;
		});
		s.on("v11/AddTag", r -> {
			JSONObject me = r.requireUser();
			JSONObject t = tag(r.param("tagId"));
			if (userTag(me, t) != null)
				throw new ApiError(2, "已申请该标签");
			claim(me, t, r.param("tagSpeak"));
			return null;
		});
		s.on("v11/TagServicerList", r -> {
			JSONObject me = located(r);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject ut : holders(tag(r.param("tagId")), me)) {
				JSONObject v = new JSONObject();
				v.put("user", publishUser(store.find("users", "meeUserId", ut.get("meeUserId"))));
				v.put("tagScore", score(ut));
				list.add(v);
			}
			list.sort((a, b) -> Double.compare(b.getDoubleValue("tagScore"), a.getDoubleValue("tagScore")));
			return reply("servicerList", byIndex(list, r));
		});
		s.on("v11/MyStore", r -> {
			JSONObject me = located(r, "地址信息错误");
			JSONObject st = new JSONObject();
			st.put("meeUserId", me.get("meeUserId"));
			double today = 0, total = 0;
			String day = now().substring(0, 10);
			JSONArray tags = new JSONArray();
			for (JSONObject ut : rowsOf("userTags", "meeUserId", me.get("meeUserId"))) {
				JSONObject t = store.find("tags", "tagId", ut.get("tagId"));
				double income = 0;
				for (JSONObject p : served(me))
					if (same(p.get("tagId"), t.get("tagId")))
						income += p.getDoubleValue("planPayment");
				JSONObject v = new JSONObject();
				for (String k : new String[] { "tagName", "tagType", "tagIconUrl", "tagColor" })
					v.put(k, t.get(k));
				v.put("tagId", String.valueOf(t.get("tagId")));
				v.put("tagStatus", ut.get("tagStatus"));
				v.put("serviceNum", String.valueOf(OrderApi.served(me, t.get("tagId"))));
				v.put("tagIncome", money(income));
				v.put("tagScore", String.valueOf(score(ut)));
				tags.add(v);
			}
			for (JSONObject p : served(me)) {
				total += p.getDoubleValue("planPayment");
				if (p.getString("endTime").startsWith(day))
					today += p.getDoubleValue("planPayment");
			}
			st.put("todayIncome", money(today));
			st.put("totalIncome", money(total));
			st.put("meeAccount", money(me.getDoubleValue("meeAccount")));
			int news = 0;
			for (String table : new String[] { "services", "activities", "fastProducts" })
				for (JSONObject p : store.table(table))
					if (p.get("nestId") == null && p.getIntValue("status") == 1 && same(p.get("appointUserId"), me.get("meeUserId")))
						news++;
			st.put("recentNewsNum", String.valueOf(news));
			st.put("tagList", tags);
			return reply("userStore", st);
		});
		s.on("v11/TagServiceList", r -> tagPostList(r, "services", "totalServiceNum", "serviceList"));
		s.on("v11/TagFastProductList", r -> tagPostList(r, "fastProducts", "totalFastProductNum", "serviceList"));
		s.on("v11/TagActivityList", r -> tagPostList(r, "activities", "totalActivityNum", "activityList"));
		s.on("v11/ServiceList", r -> reply("serviceList", byTime(community(located(r), "services"), r)));
		s.on("v11/FastProductList", r -> reply("serviceList", byTime(community(located(r), "fastProducts"), r)));
		s.on("v11/ActivityList", r -> reply("activityList", byTime(community(located(r), "activities"), r)));
		s.on("v11/MyServiceList", r -> reply("serviceList", byIndex(minePosts(r.requireUser(), "services"), r)));
		s.on("v11/MyFastProductList", r -> reply("serviceList", byIndex(minePosts(r.requireUser(), "fastProducts"), r)));
		s.on("v11/MyActivityList", r -> reply("activityList", byIndex(minePosts(r.requireUser(), "activities"), r)));
	}

	static JSONObject remind(JSONObject me) {
		JSONObject rm = new JSONObject();
		int tasks = 0, type = 0;
		String[] tables = { "services", "activities", "fastProducts" };
		for (int i = 0; i < 3; i++)
			for (JSONObject p : minePosts(me, tables[i]))
				if (p.getIntValue(i == 1 ? "isRead" : "readFlag") == 0) {
					tasks++;
					if (type == 0)
						type = i + 1;
				}
		rm.put("taskUnreadCount", tasks);
		rm.put("type", type);
		int mails = 0, feeds = 0;
		for (JSONObject d : rowsOf("messageDetails", "toId", me.get("meeUserId")))
			if (!d.getBooleanValue("isRead"))
				mails++;
		for (JSONObject f : rowsOf("feedbacks", "meeUserId", me.get("meeUserId")))
			for (JSONObject d : rowsOf("feedbackDetails", "feedBackId", f.get("feedBackId")))
				if (!d.getBooleanValue("isRead"))
					feeds++;
		int applies = 0;
		for (JSONObject a : rowsOf("friendApplies", "toId", me.get("meeUserId")))
			if ("WAIT".equals(a.getString("status")))
				applies++;
		rm.put("emailUnreadCount", mails);
		rm.put("friendApplyUnreadCount", applies);
		rm.put("feedBackUnreadCount", feeds);
		return reply("remind", rm);
	}

	static JSONObject tagPostList(Req r, String table, String totalKey, String listKey) throws ApiError {
		JSONObject me = located(r);
		JSONObject t = tag(r.param("tagId"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : community(me, table))
			if (same(p.get("tagId"), t.get("tagId")))
				rows.add(p);
		JSONObject a = attention(me, t);
		if (a != null && empty(r.param("publishTime")))
			a.put("seenTime", now());
		JSONObject out = reply(listKey, byTime(rows, r));
		out.put(totalKey, rows.size());
		return out;
	}

	/** Open posts (status 1, not a nest's) of the table whose publisher lives within 1 km, as the app's list rows. */
	static List<JSONObject> community(JSONObject me, String table) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : store.table(table))
			if (p.get("nestId") == null && p.getIntValue("status") == 1 && near(me, author(p)))
				out.add(view(p));
		return out;
	}

	/** Posts the user published, serves or applied to, newest first; unread only for their publisher. */
	static List<JSONObject> minePosts(JSONObject me, String table) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		String flag = table.equals("activities") ? "isRead" : "readFlag";
		for (JSONObject p : store.table(table)) {
			boolean author = TaskApi.isAuthor(p, me);
			if (p.get("nestId") != null || !author && !TaskApi.isServer(p, me)
					&& (table.equals("activities") ? TaskApi.activityApply(p, me) : TaskApi.applyOf(p, me)) == null)
				continue;
			JSONObject v = view(p);
			if (!author)
				v.put(flag, 1);
			out.add(v);
		}
		out.sort((a, b) -> b.getString("publishTime").compareTo(a.getString("publishTime")));
		return out;
	}

	/** Community services and fast products the user finished serving. */
	static List<JSONObject> served(JSONObject me) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (String table : new String[] { "services", "fastProducts" })
			for (JSONObject p : store.table(table))
				if (p.get("nestId") == null && p.getIntValue("status") == 3 && TaskApi.isServer(p, me))
					out.add(p);
		return out;
	}

	static List<JSONObject> openPosts(JSONObject me) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (String table : new String[] { "services", "activities", "fastProducts" })
			out.addAll(community(me, table));
		return out;
	}

	static List<JSONObject> tagPosts(JSONObject t, JSONObject me) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : community(me, t.getIntValue("tagType") == 2 ? "activities" : t.getIntValue("tagType") == 3 ? "fastProducts" : "services"))
			if (same(p.get("tagId"), t.get("tagId")))
				out.add(p);
		return out;
	}

	/** A post as the list entities read it: its stored keys, the publisher's current card and its age. */
	static JSONObject view(JSONObject p) {
		JSONObject v = (JSONObject) p.clone();
		String key = p.containsKey("user") ? "user" : "publishUser";
		JSONObject a = author(p);
		if (a != null)
			v.put(key, publishUser(a));
		v.put("timeAgo", timeAgo(p.getString("publishTime")));
		if (!v.containsKey(p.containsKey("user") ? "isRead" : "readFlag"))
			v.put(p.containsKey("user") ? "isRead" : "readFlag", 1);
		return v;
	}

	static JSONObject author(JSONObject p) {
		JSONObject u = p.getJSONObject(p.containsKey("user") ? "user" : "publishUser");
		return u == null ? null : store.find("users", "meeUserId", u.get("userId"));
	}

	static JSONObject publishUser(JSONObject u) {
		JSONObject v = new JSONObject();
		v.put("userId", u.get("meeUserId"));
		v.put("userNickname", u.get("nickname"));
		v.put("userHeadPic", u.get("headPic"));
		v.put("userGender", u.get("gender"));
		v.put("mobilePhone", u.get("mobilePhone"));
		return v;
	}

	static JSONObject tagView(JSONObject t, JSONObject me) {
		JSONObject v = new JSONObject();
		for (String k : new String[] { "tagId", "tagName", "tagType", "tagColor", "tagIconUrl", "tagDescribe" })
			v.put(k, t.get(k));
		v.put("servicerNum", String.valueOf(holders(t, me).size()));
		v.put("attentionNum", String.valueOf(rowsOf("attentions", "tagId", t.get("tagId")).size()));
		v.put("needNum", String.valueOf(tagPosts(t, me).size()));
		return v;
	}

	/** Approved holders of the tag who live within 1 km. */
	static List<JSONObject> holders(JSONObject t, JSONObject me) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject ut : rowsOf("userTags", "tagId", t.get("tagId")))
			if (ut.getIntValue("tagStatus") == 1 && near(me, store.find("users", "meeUserId", ut.get("meeUserId"))))
				out.add(ut);
		return out;
	}

	/** A holder's score for the tag: the mean of the ratings the holder got for it, 0 with none. */
	static double score(JSONObject ut) {
		JSONArray scores = ut.getJSONArray("scores");
		if (scores == null || scores.isEmpty())
			return 0;
		double sum = 0;
		for (int i = 0; i < scores.size(); i++)
			sum += scores.getDoubleValue(i);
		return Math.round(sum / scores.size() * 10) / 10.0;
	}

	/** Makes the user a holder of the tag; approved at once when the tag itself is approved. */
	static void claim(JSONObject me, JSONObject t, String speak) {
		JSONObject ut = new JSONObject();
		ut.put("meeUserId", me.get("meeUserId"));
		ut.put("tagId", t.get("tagId"));
		ut.put("tagSpeak", speak == null ? "" : speak);
		ut.put("tagStatus", t.getIntValue("status") == 0 ? 0 : 1);
		ut.put("applyTime", now());
		store.insert("userTags", ut);
	}

	static JSONObject tag(String tagId) throws ApiError {
		JSONObject t = empty(tagId) ? null : store.find("tags", "tagId", tagId);
		if (t == null)
			throw new ApiError(1, "传入参数有空值");
		return t;
	}

	static JSONObject userTag(JSONObject me, JSONObject t) {
		for (JSONObject ut : rowsOf("userTags", "meeUserId", me.get("meeUserId")))
			if (t != null && same(ut.get("tagId"), t.get("tagId")))
				return ut;
		return null;
	}

	static JSONObject attention(JSONObject me, JSONObject t) {
		for (JSONObject a : rowsOf("attentions", "meeUserId", me.get("meeUserId")))
			if (t != null && same(a.get("tagId"), t.get("tagId")))
				return a;
		return null;
	}

	static List<JSONObject> rowsOf(String table, String key, Object value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : store.table(table))
			if (same(row.get(key), value))
				out.add(row);
		return out;
	}

	static JSONObject located(Req r) throws ApiError {
		return located(r, "地址错误");
	}

	/** The caller, who must have a place (code 2 with the endpoint's message when not). */
	static JSONObject located(Req r, String msg) throws ApiError {
		JSONObject me = r.requireUser();
		if (loc(me) == null)
			throw new ApiError(2, msg);
		return me;
	}

	/** The user's place (lng, lat) from lat / lng or locationId "lng,lat", or null. */
	static double[] loc(JSONObject u) {
		if (u.get("lat") != null && u.get("lng") != null)
			return new double[] { u.getDoubleValue("lng"), u.getDoubleValue("lat") };
		try {
			String[] p = u.getString("locationId").split(",");
			return new double[] { Double.parseDouble(p[0]), Double.parseDouble(p[1]) };
		} catch (Exception e) {
			return null;
		}
	}

	static boolean near(JSONObject me, JSONObject other) {
		double[] a = loc(me), b = other == null ? null : loc(other);
		if (a == null || b == null)
			return false;
		double dLat = Math.toRadians(b[1] - a[1]), dLng = Math.toRadians(b[0] - a[0]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h)) <= 1000;
	}

	/** Rows from..to (1-based, both included). */
	static List<JSONObject> byIndex(List<JSONObject> rows, Req r) {
		int from = Math.max(r.intParam("from", 1), 1), to = Math.min(r.intParam("to", rows.size()), rows.size());
		return from > to ? new ArrayList<JSONObject>() : rows.subList(from - 1, to);
	}

	/** Up to count rows, newest first, older (direction OLD) or newer (NEW) than publishTime when it is given. */
	static List<JSONObject> byTime(List<JSONObject> rows, Req r) {
		rows.sort((a, b) -> b.getString("publishTime").compareTo(a.getString("publishTime")));
		String t = r.param("publishTime");
		boolean newer = "NEW".equals(r.param("direction"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : rows) {
			int c = empty(t) ? (newer ? 1 : -1) : p.getString("publishTime").compareTo(t);
			if ((newer ? c > 0 : c < 0) && out.size() < r.intParam("count", 10))
				out.add(p);
		}
		return out;
	}

	static JSONObject reply(String key, Object value) {
		JSONObject out = new JSONObject();
		out.put(key, value);
		return out;
	}

	static String timeAgo(String time) {
		try {
			long m = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime()) / 60000;
			return m < 1 ? "刚刚" : m < 60 ? m + "分钟前" : m < 1440 ? m / 60 + "小时前" : m / 1440 + "天前";
		} catch (Exception e) {
			return "";
		}
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	static boolean same(Object a, Object b) {
		return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
