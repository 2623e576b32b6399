// Stands in for the app's API server: private messages, feedback threads, friends and friend requests, and the
// neighbours who live within a kilometre of the caller.
package api;

import api.ApiServer.ApiError;
import api.ApiServer.Req;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SocialApi {
	static final double NEAR_METERS = 1000;

	public static void register(ApiServer s) {
		final Store store = ApiServer.store;

		// ---- private messages: conversations {messageId, userA, userB}, messageDetails {messageDetailId,
		// messageId, fromId, toId, content, createTime, isRead}
		s.on("MessageList", r -> {
			String me = r.requireUser().getString("meeUserId");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : store.table("conversations")) {
				String other = other(c, me);
				JSONObject last = null;
				for (JSONObject d : details(c))
					last = d;
				if (other == null || last == null)
					continue;
				JSONObject e = new JSONObject();
				e.put("messageId", c.getString("messageId"));
				e.put("recentMessageDetail", last.getString("content"));
				e.put("recentTime", last.getString("createTime"));
				e.put("friendUser", globalUser(store.find("users", "meeUserId", other)));
				list.add(e);
			}
			list.sort(Comparator.comparing((JSONObject e) -> e.getString("recentTime")).reversed());
			JSONObject out = new JSONObject();
			out.put("messageList", list);
			return out;
		});
		s.on("MessageUnreadDetail", r -> {
			String me = r.requireUser().getString("meeUserId");
			JSONObject c = conversation(r.param("messageId"), me);
			JSONObject out = new JSONObject();
			out.put("messageDetailList", takeUnread(c, me));
			return out;
		});
		s.on("SendMessage", r -> {
			String me = r.requireUser().getString("meeUserId");
			String content = r.param("content");
			if (content == null || content.isEmpty())
				throw new ApiError(1, "传入参数有空值");
			JSONObject c;
			if (!empty(r.param("messageId"))) {
				c = conversation(r.param("messageId"), me);
			} else {
				String to = r.param("friendUserId");
				if (empty(to))
					throw new ApiError(1, "传入参数有空值");
				if (to.equals(me))
					throw new ApiError(3, "不可和自己聊天哦");
				if (store.find("users", "meeUserId", to) == null)
					throw new ApiError(2, "用户不存在");
				c = null;
				for (JSONObject x : store.table("conversations"))
					if (to.equals(other(x, me)))
						c = x;
				if (c == null) {
					c = new JSONObject();
					c.put("messageId", String.valueOf(store.nextId()));
					c.put("userA", me);
					c.put("userB", to);
					store.insert("conversations", c);
				}
			}
			JSONArray unread = takeUnread(c, me);
			JSONObject d = new JSONObject();
			d.put("messageDetailId", String.valueOf(store.nextId()));
			d.put("messageId", c.getString("messageId"));
			d.put("fromId", me);
			d.put("toId", other(c, me));
			d.put("content", content);
			d.put("createTime", LoginApi.now());
			d.put("isRead", false);
			store.insert("messageDetails", d);
			JSONObject out = new JSONObject();
			out.put("messageId", c.getString("messageId"));
			out.put("messageDetailId", d.getString("messageDetailId"));
			out.put("createTime", d.getString("createTime"));
			out.put("messageDetailList", unread);
			return out;
		});

		// ---- feedback: feedbacks {feedBackId, meeUserId, content, createTime, status 1 open / 0 closed},
		// feedbackDetails {feedBackId, content, type 0 user / 1 service, publishTime, userId, isRead}
		s.on("FeedBack", r -> {
			String me = r.requireUser().getString("meeUserId");
			String content = required(r, "content");
			JSONObject f = new JSONObject();
			f.put("feedBackId", String.valueOf(store.nextId()));
			f.put("meeUserId", me);
			f.put("content", content);
			f.put("createTime", LoginApi.now());
			f.put("status", 1);
			store.insert("feedbacks", f);
			addFeedDetail(f, me, content);
			return null;
		});
		s.on("PublishFeedBackDetail", r -> {
			String me = r.requireUser().getString("meeUserId");
			String content = required(r, "content");
			JSONObject f = feedback(r, me);
			addFeedDetail(f, me, content);
			f.put("status", 1);
			return null;
		});
		s.on("StopFeedBack", r -> {
			feedback(r, r.requireUser().getString("meeUserId")).put("status", 0);
			return null;
		});
		s.on("FeedBackList", r -> {
			String me = r.requireUser().getString("meeUserId");
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject f : store.table("feedbacks"))
				if (me.equals(f.getString("meeUserId")))
					mine.add(0, f);
			JSONArray list = new JSONArray();
			int from = Math.max(1, r.intParam("from", 1)), to = Math.min(mine.size(), r.intParam("to", mine.size()));
			for (int i = from - 1; i < to; i++) {
				JSONObject f = mine.get(i);
				int isRead = 1;
				for (JSONObject d : store.table("feedbackDetails"))
					if (d.getString("feedBackId").equals(f.getString("feedBackId")) && !d.getBooleanValue("isRead"))
						isRead = 0;
				JSONObject h = new JSONObject();
				h.put("feedBackId", f.getString("feedBackId"));
				h.put("content", f.getString("content"));
				h.put("createTime", f.getString("createTime"));
				h.put("isRead", isRead);
				list.add(h);
			}
			JSONObject out = new JSONObject();
			out.put("feedBackList", list);
			return out;
		});
		s.on("FeedBackDetailList", r -> {
			JSONObject f = feedback(r, r.requireUser().getString("meeUserId"));
			String at = r.param("publishTime");
			boolean newer = "NEW".equals(r.param("direction"));
			List<JSONObject> picked = new ArrayList<JSONObject>();
			for (JSONObject d : store.table("feedbackDetails")) {
				if (!d.getString("feedBackId").equals(f.getString("feedBackId")))
					continue;
				int cmp = empty(at) ? (newer ? 1 : -1) : d.getString("publishTime").compareTo(at);
				if (newer ? cmp > 0 : cmp < 0)
					picked.add(d);
			}
			int count = r.intParam("count", 20);
			if (picked.size() > count)
				picked = newer ? picked.subList(0, count) : picked.subList(picked.size() - count, picked.size());
			JSONArray list = new JSONArray();
			for (JSONObject d : picked) {
				d.put("isRead", true);
				JSONObject e = new JSONObject();
				e.put("content", d.getString("content"));
				e.put("type", d.getIntValue("type"));
				e.put("publishTime", d.getString("publishTime"));
				JSONObject p = new JSONObject();
				if (d.getIntValue("type") == 0)
					p = globalUser(store.find("users", "meeUserId", d.getString("userId")));
				else
					p.put("userNickname", "客服");
				e.put("publishUser", p);
				list.add(e);
			}
			JSONObject out = new JSONObject();
			out.put("feedBackStatus", f.getIntValue("status"));
			out.put("feedBackDetailList", list);
			return out;
		});

		// ---- friends: friends {userId, friendId, createTime} (one row each way), friendApplies {fromId, toId,
		// applyInfo, applyTime, status WAIT / APPROVED / REJECT}
		s.on("FriendList", r -> {
			String me = r.requireUser().getString("meeUserId");
			JSONArray list = new JSONArray();
			for (JSONObject f : store.table("friends")) {
				if (!me.equals(f.getString("userId")))
					continue;
				JSONObject u = store.find("users", "meeUserId", f.getString("friendId"));
				JSONObject fu = globalUser(u);
				fu.put("mobilePhone", u.getString("mobilePhone"));
				fu.put("userAge", u.getString("age"));
				fu.put("userCredit", u.getString("credit"));
				JSONObject e = new JSONObject();
				e.put("createTime", f.getString("createTime"));
				e.put("friendUser", fu);
				list.add(e);
			}
			JSONArray approves = new JSONArray();
			for (JSONObject a : store.table("friendApplies")) {
				if (me.equals(a.getString("toId")) && "WAIT".equals(a.getString("status"))) {
					JSONObject u = store.find("users", "meeUserId", a.getString("fromId"));
					JSONObject e = new JSONObject();
					e.put("approveuserId", u.getString("meeUserId"));
					e.put("approveuserHeadPic", u.getString("headPic"));
					e.put("approveuerNickname", u.getString("nickname"));
					approves.add(e);
				}
			}
			JSONObject out = new JSONObject();
			out.put("approveNum", approves.size());
			out.put("approveList", approves);
			out.put("list", list);
			return out;
		});
		s.on("FriendApproveList", r -> {
			String me = r.requireUser().getString("meeUserId");
			JSONArray approves = new JSONArray(), applies = new JSONArray();
			for (JSONObject a : store.table("friendApplies")) {
				boolean toMe = me.equals(a.getString("toId"));
				if (!toMe && !me.equals(a.getString("fromId")))
					continue;
				JSONObject e = new JSONObject();
				e.put("applyTime", a.getString("applyTime"));
				e.put("applyInfo", a.getString("applyInfo"));
				e.put("status", a.getString("status"));
				e.put(toMe ? "approveUser" : "applyUser",
						globalUser(store.find("users", "meeUserId", a.getString(toMe ? "fromId" : "toId"))));
				(toMe ? approves : applies).add(e);
			}
			JSONObject out = new JSONObject();
			out.put("approveList", approves);
			out.put("applyList", applies);
			return out;
		});
		s.on("FriendApply", r -> {
			String me = r.requireUser().getString("meeUserId");
			String to = required(r, "userId");
			if (to.equals(me) || store.find("users", "meeUserId", to) == null)
				throw new ApiError(1, "传入参数有空值");
			if (isFriend(me, to))
				throw new ApiError(2, "已经是好友");
			JSONObject a = apply(me, to);
			if (a == null) {
				a = new JSONObject();
				a.put("fromId", me);
				a.put("toId", to);
				store.insert("friendApplies", a);
			}
			a.put("applyInfo", r.param("ApplyInfo") == null ? "" : r.param("ApplyInfo"));
			a.put("applyTime", LoginApi.now());
			a.put("status", "WAIT");
			return null;
		});
		s.on("FriendAgree", r -> {
			String me = r.requireUser().getString("meeUserId");
			JSONObject a = waitingApply(r, me);
			a.put("status", "APPROVED");
			for (String[] pair : new String[][] { { me, a.getString("fromId") }, { a.getString("fromId"), me } }) {
				JSONObject f = new JSONObject();
				f.put("userId", pair[0]);
				f.put("friendId", pair[1]);
				f.put("createTime", LoginApi.now());
				store.insert("friends", f);
			}
			return null;
		});
		s.on("FriendReject", r -> {
			waitingApply(r, r.requireUser().getString("meeUserId")).put("status", "REJECT");
			return null;
		});
		s.on("FriendDelete", r -> {
			String me = r.requireUser().getString("meeUserId");
			String other = required(r, "userId");
			if (!isFriend(me, other))
				throw new ApiError(2, "不是好友");
			store.table("friends").removeIf(f -> me.equals(f.getString("userId")) && other.equals(f.getString("friendId"))
					|| other.equals(f.getString("userId")) && me.equals(f.getString("friendId")));
			return null;
		});

		// ---- neighbours: the users whose home (lat, lng) lies within a kilometre of the caller's, nearest first
		s.on("v11/NestUser", r -> {
			JSONObject me = r.requireUser();
			if (me.get("lat") == null || me.get("lng") == null)
				throw new ApiError(2, "住址信息错误");
			List<JSONObject> near = new ArrayList<JSONObject>();
			for (JSONObject u : store.table("users")) {
				if (u.get("lat") == null || u.get("lng") == null)
					continue;
				double m = meters(me.getDoubleValue("lat"), me.getDoubleValue("lng"), u.getDoubleValue("lat"),
						u.getDoubleValue("lng"));
				if (m <= NEAR_METERS) {
					JSONObject e = new JSONObject();
					e.put("meeUserId", u.getString("meeUserId"));
					e.put("nickname", u.getString("nickname"));
					e.put("headPic", u.getString("headPic"));
					e.put("gender", u.getIntValue("gender"));
					e.put("distance", m);
					near.add(e);
				}
			}
			near.sort(Comparator.comparingDouble(e -> e.getDoubleValue("distance")));
			JSONObject out = new JSONObject();
			out.put("userList", near);
			return out;
		});
	}

	static boolean empty(String v) {
		return v == null || v.isEmpty();
	}

	static String required(Req r, String name) throws ApiError {
		if (empty(r.param(name)))
			throw new ApiError(1, "传入参数有空值");
		return r.param(name);
	}

	/** The app's GlobalUser view of a user row. */
	static JSONObject globalUser(JSONObject u) {
		JSONObject g = new JSONObject();
		g.put("userId", u.getString("meeUserId"));
		g.put("userNickname", u.getString("nickname"));
		g.put("userHeadPic", u.getString("headPic"));
		g.put("userGender", u.getIntValue("gender"));
		return g;
	}

	/** The other member of a conversation, or null when me is not in it. */
	static String other(JSONObject c, String me) {
		if (me.equals(c.getString("userA")))
			return c.getString("userB");
		return me.equals(c.getString("userB")) ? c.getString("userA") : null;
	}

	static JSONObject conversation(String messageId, String me) throws ApiError {
		if (empty(messageId))
			throw new ApiError(1, "传入参数有空值");
		JSONObject c = ApiServer.store.find("conversations", "messageId", messageId);
		if (c == null || other(c, me) == null)
			throw new ApiError(2, "私信不存在");
		return c;
	}

	static List<JSONObject> details(JSONObject c) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject d : ApiServer.store.table("messageDetails"))
			if (d.getString("messageId").equals(c.getString("messageId")))
				list.add(d);
		return list;
	}

	/** The messages sent to me in the conversation that I have not read yet, now marked read. */
	static JSONArray takeUnread(JSONObject c, String me) {
		JSONArray list = new JSONArray();
		for (JSONObject d : details(c)) {
			if (me.equals(d.getString("toId")) && !d.getBooleanValue("isRead")) {
				d.put("isRead", true);
				JSONObject e = new JSONObject();
				e.put("messageDetailId", d.getString("messageDetailId"));
				e.put("content", d.getString("content"));
				e.put("createTime", d.getString("createTime"));
				list.add(e);
			}
		}
		return list;
	}

	/** The caller's own feedback thread named by feedBackId. */
	static JSONObject feedback(Req r, String me) throws ApiError {
		JSONObject f = ApiServer.store.find("feedbacks", "feedBackId", required(r, "feedBackId"));
		if (f == null || !me.equals(f.getString("meeUserId")))
			throw new ApiError(2, "反馈不存在");
		return f;
	}

	static void addFeedDetail(JSONObject f, String me, String content) {
		JSONObject d = new JSONObject();
		d.put("feedBackId", f.getString("feedBackId"));
		d.put("content", content);
		d.put("type", 0);
		d.put("publishTime", LoginApi.now());
		d.put("userId", me);
		d.put("isRead", true);
		ApiServer.store.insert("feedbackDetails", d);
	}

	static boolean isFriend(String a, String b) {
		for (JSONObject f : ApiServer.store.table("friends"))
			if (a.equals(f.getString("userId")) && b.equals(f.getString("friendId")))
				return true;
		return false;
	}

	static JSONObject apply(String from, String to) {
		for (JSONObject a : ApiServer.store.table("friendApplies"))
			if (from.equals(a.getString("fromId")) && to.equals(a.getString("toId")))
				return a;
		return null;
	}

	/** The waiting request that userId sent to me; code 2 when we are friends already. */
	static JSONObject waitingApply(Req r, String me) throws ApiError {
		String from = required(r, "userId");
		if (isFriend(me, from))
			throw new ApiError(2, "已添加为好友");
		JSONObject a = apply(from, me);
		if (a == null || !"WAIT".equals(a.getString("status")))
			throw new ApiError(3, "好友请求不存在");
		return a;
	}

	static double meters(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
