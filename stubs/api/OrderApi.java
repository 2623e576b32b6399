// Stands in for the app's API server: the v11 order endpoints (publish a service, fast product or activity; an
// order's info and applicants; apply, pick and pay, cancel, withdraw, finish, rate, complain, report; orders
// appointed to me; income and rewards; a user's store and tag page). Posts live in CommunityApi's tables
// services / fastProducts / activities (rows without nestId), applications in serviceApplies (status 1 applied,
// 2 picked, 3 not picked, 0 withdrawn). Order status: 1 open, 2 picked and paid, 3 done, -1 closed, -2 cancel asked,
// -3 cancelled. Money: the user's balance is meeAccount; picking pays the reward from it, finishing pays it to the
// servicer. Other tables: orders (WeChat pay orders, never paid here), tagComments, rewards, reports.
package api;

import static api.CommunityApi.empty;
import static api.CommunityApi.money;
import static api.CommunityApi.now;
import static api.CommunityApi.publishUser;
import static api.CommunityApi.reply;
import static api.CommunityApi.rowsOf;
import static api.CommunityApi.same;

import api.ApiServer.ApiError;
import api.ApiServer.Req;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderApi {
	static Store store;

	public static void register(ApiServer s) {
		store = ApiServer.store;
		for (final boolean fast : new boolean[] { false, true }) {
			final String table = fast ? "fastProducts" : "services";
			final String gone = fast ? "快销品已失效" : "服务已失效";
			s.on(fast ? "v11/PublishFastProduct" : "v11/PublishService", r -> publish(r, table));
			s.on(fast ? "v11/FastProductInfo" : "v11/ServiceInfo", r -> {
				JSONObject me = CommunityApi.located(r);
				JSONObject p = post(r, table, 3, "服务已失效");
				if (TaskApi.isAuthor(p, me))
					p.put("readFlag", 1);
				return reply("serviceInfo", view(p));
			});
			s.on(fast ? "v11/FastProductApplyList" : "v11/ServiceApplyList", r -> {
				CommunityApi.located(r);
				JSONObject p = post(r, table, 1, gone);
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject a : rowsOf("serviceApplies", "serviceId", p.get("serviceId")))
					if (a.getIntValue("status") == (p.getIntValue("status") == 1 ? 1 : 2)) {
						JSONObject u = user(a.get("userId"));
						JSONObject v = new JSONObject();
						v.put("serviceApplyId", String.valueOf(a.get("id")));
						v.put("reward", a.getDoubleValue("reward"));
						v.put("comment", a.get("comment"));
						v.put("serviceNum", String.valueOf(served(u, p.get("tagId"))));
						v.put("applyUser", publishUser(u));
						rows.add(v);
					}
				return reply("applyList", CommunityApi.byIndex(rows, r));
			});
			s.on(fast ? "v11/ApplyFastProduct" : "v11/ApplyService", r -> {
				JSONObject me = r.requireUser();
				JSONObject p = post(r, table, 6, gone);
				if (TaskApi.isAuthor(p, me))
					throw new ApiError(1, "传入的参数有误");
				if (!CommunityApi.near(me, CommunityApi.author(p)))
					throw new ApiError(2, "接单者和发布者不在同一个巢");
				if (empty(me.getString("mobilePhone")))
					throw new ApiError(3, "手机号码为空");
				if (TaskApi.applyOf(p, me) != null)
					throw new ApiError(4, fast ? "已申请该快销品" : "已申请该服务");
				if (p.getIntValue("status") != 1 || expired(p))
					throw new ApiError(6, gone);
				if (empty(me.getString("openid")))
					throw new ApiError(7, "未绑定微信");
				if (CommunityApi.userTag(me, store.find("tags", "tagId", p.get("tagId"))) == null)
					throw new ApiError(5, fast ? "未申请该快销品标签" : "未申请该服务标签");
				double reward;
				try {
					reward = Double.parseDouble(r.param("reward"));
				} catch (Exception e) {
					throw new ApiError(1, "传入的参数有误");
				}
				if (reward < 0 || reward > 1000)
					throw new ApiError(1, "传入的参数有误");
				JSONObject a = new JSONObject();
				a.put("serviceId", p.get("serviceId"));
				a.put("userId", me.get("meeUserId"));
				a.put("comment", r.param("comment") == null ? "" : r.param("comment"));
				a.put("reward", reward);
				a.put("applyTime", now());
				a.put("status", 1);
				store.insert("serviceApplies", a);
				p.put("readFlag", 0);
				return null;
			});
			s.on(fast ? "v11/ConfirmFastProduct" : "v11/ConfirmService", r -> {
				JSONObject me = r.requireUser();
				if (empty(r.param("serviceApplyId")))
					throw new ApiError(1, "传入参数有空值");
				JSONObject p = post(r, table, 4, gone);
				if (p.getIntValue("status") != 1)
					throw new ApiError(4, gone);
				if (!TaskApi.isAuthor(p, me))
					throw new ApiError(5, "无权选择服务者");
				if (empty(me.getString("mobilePhone")))
					throw new ApiError(3, "未绑定手机号码");
				JSONObject a = liveApply(p, r.param("serviceApplyId"), 7);
				double reward = a.getDoubleValue("reward");
				if (me.getDoubleValue("meeAccount") < reward)
					throw new ApiError(6, "账户余额不足");
				me.put("meeAccount", me.getDoubleValue("meeAccount") - reward);
				for (JSONObject o : rowsOf("serviceApplies", "serviceId", p.get("serviceId")))
					if (o.getIntValue("status") == 1)
						o.put("status", o == a ? 2 : 3);
				p.put("serviceUser", TaskApi.ref(user(a.get("userId"))));
				p.put("serviceApplyId", String.valueOf(a.get("id")));
				p.put("planPayment", plain(reward));
				p.put("paid", reward);
				p.put("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + p.get("serviceId"));
				p.put("status", 2);
				return null;
			});
			s.on(fast ? "v11/CreateOrderFastProduct" : "v11/CreateOrder", r -> {
				JSONObject me = r.requireUser();
				JSONObject p = post(r, table, 1, "服务已失效");
				if (!TaskApi.isAuthor(p, me) || p.getIntValue("status") != 1)
					throw new ApiError(1, "服务已失效");
				JSONObject a = liveApply(p, r.param("serviceApplyId"), 10);
				JSONObject o = new JSONObject();
				o.put("serviceId", p.get("serviceId"));
				o.put("serviceApplyId", String.valueOf(a.get("id")));
				o.put("total", Math.round(a.getDoubleValue("reward") * 100));
				o.put("state", "NOTPAY");
				o.put("appid", "wxtorretostandin");
				o.put("partnerid", "1230000109");
				// The prepayid is built locally from the post id and a store id, and the appid and
				// partnerid are fixed values. A real WeChat Pay app order gets its prepayid from
				// WeChat's unified-order call for the merchant's own app and account.
				o.put("prepayid", "wx" + p.get("serviceId") + store.nextId());
				o.put("packageName", "Sign=WXPay");
				o.put("noncestr", TaskApi.md5(o.getString("prepayid") + System.nanoTime()).substring(0, 16));
				o.put("timestamp", System.currentTimeMillis() / 1000);
				o.put("sign", TaskApi.md5("appid=" + o.get("appid") + "&noncestr=" + o.get("noncestr") + "&package="
						+ o.get("packageName") + "&partnerid=" + o.get("partnerid") + "&prepayid=" + o.get("prepayid")
						+ "&timestamp=" + o.get("timestamp")).toUpperCase());
				store.insert("orders", o);
				return (JSONObject) o.clone();
			});
			s.on(fast ? "v11/AgreeCancelFastProduct" : "v11/AgreeCancelService", r -> {
				JSONObject p = cancelAsked(r, table, fast, "同意");
				JSONObject author = CommunityApi.author(p);
				author.put("meeAccount", author.getDoubleValue("meeAccount") + p.getDoubleValue("paid"));
				p.put("status", -3);
				return null;
			});
			s.on(fast ? "v11/RefusedCancelFastProduct" : "v11/RefusedCancelService", r -> {
				cancelAsked(r, table, fast, "拒绝").put("status", 2);
				return null;
			});
			s.on(fast ? "v11/QuitFastProduct" : "v11/CancelApply", r -> {
				JSONObject p = post(r, table, 1, gone);
				JSONObject a = TaskApi.applyOf(p, r.requireUser());
				if (a == null || a.getIntValue("status") != 1 || p.getIntValue("status") != 1)
					throw new ApiError(1, "传入的参数有误");
				a.put("status", 0);
				return null;
			});
			s.on(fast ? "v11/EndFastProductConfirm" : "v11/EndServiceConfirm", r -> {
				JSONObject p = post(r, table, 1, gone);
				int st = p.getIntValue("status");
				if (!TaskApi.isAuthor(p, r.requireUser()) || st != 2 && st != -2 && st != -4)
					throw new ApiError(2, "服务完成失败");
				JSONObject server = user(p.getJSONObject("serviceUser").get("userId"));
				server.put("meeAccount", server.getDoubleValue("meeAccount") + p.getDoubleValue("paid"));
				p.put("status", 3);
				p.put("endTime", now());
				p.put("comment", true);
				return null;
			});
			s.on(fast ? "v11/CancelFastProductApply" : "v11/CancelServiceApply", r -> {
				JSONObject p = post(r, table, 2, "服务已失效");
				if (!TaskApi.isAuthor(p, r.requireUser()))
					throw new ApiError(3, "不是发布者无权取消");
				if (p.getIntValue("status") == 1) {
					p.put("status", -1);
				} else if (p.getIntValue("status") == 2) {
					p.put("status", -2);
					p.put("cancelStatus", 1);
					p.put("cancelReason", r.param("reason"));
				} else {
					throw new ApiError(2, "服务已失效");
				}
				return null;
			});
			s.on(fast ? "v11/PublishFastProductComment" : "v11/PublishServiceComment", r -> {
				JSONObject me = r.requireUser();
				int level = r.intParam("commentLevel", 0);
				JSONObject p = post(r, table, 1, gone);
				JSONObject su = p.getJSONObject("serviceUser");
				if (level < 1 || level > 5 || su == null || !same(su.get("userId"), r.param("userId")) || !TaskApi.isAuthor(p, me))
					throw new ApiError(1, "传入参数有空值");
				if (p.getIntValue("status") < 0)
					throw new ApiError(2, gone);
				if (p.getIntValue("status") != 3)
					throw new ApiError(3, fast ? "快销品未确认完成" : "服务未确认完成");
				if (!p.getBooleanValue("comment"))
					throw new ApiError(4, "已评论");
				p.put("comment", false);
				JSONObject c = new JSONObject();
				c.put("meeUserId", su.get("userId"));
				c.put("tagId", p.get("tagId"));
				c.put("serviceId", p.get("serviceId"));
				c.put("comment", r.param("content") == null ? "" : r.param("content"));
				c.put("commentLevel", String.valueOf(level));
				c.put("commentTime", now());
				store.insert("tagComments", c);
				JSONObject ut = CommunityApi.userTag(user(su.get("userId")), store.find("tags", "tagId", p.get("tagId")));
				if (ut != null) {
					if (ut.getJSONArray("scores") == null)
						ut.put("scores", new JSONArray());
					ut.getJSONArray("scores").add(level);
				}
				return null;
			});
			s.on(fast ? "v11/ComplaintFastProduct" : "v11/ComplaintService", r -> {
				JSONObject me = r.requireUser();
				if (empty(r.param("complaintReason")))
					throw new ApiError(1, "所传有空值");
				JSONObject p = post(r, table, 2, gone);
				int st = p.getIntValue("status");
				if (!TaskApi.isAuthor(p, me) && !TaskApi.isServer(p, me))
					throw new ApiError(4, "不是发布者或服务者，无权投诉");
				if (st != 2 && st != 3 && st != -2 && st != -4)
					throw new ApiError(3, fast ? "该快销品不能投诉" : "该服务不能投诉");
				p.put("complainStatus", 1);
				p.put("complainReason", r.param("complaintReason"));
				return null;
			});
			s.on(fast ? "v11/ReprotFastProduct" : "v11/ReprotService", r -> {
				JSONObject me = r.requireUser();
				return TaskApi.report(me, fast ? "fastProduct" : "service", post(r, table, 1, gone).getString("serviceId"),
						r.param("reportContent"));
			});
		}
		s.on("v11/PublishActivity", r -> {
			JSONObject me = r.requireUser();
			JSONObject t = store.find("tags", "tagId", r.param("tagId"));
			if (t == null || empty(r.param("activityContent")) || empty(r.param("locationName")) || empty(r.param("activityTime")))
				throw new ApiError(1, "传入参数有空值");
			if (CommunityApi.loc(me) == null)
				throw new ApiError(2, "住址信息错误");
			if (empty(me.getString("mobilePhone")))
				throw new ApiError(3, "没有绑定手机号");
			Date time = TaskApi.parse(r.param("activityTime"));
			if (time == null)
				throw new ApiError(4, "时间格式错误");
			if (time.before(new Date()))
				throw new ApiError(5, "所填活动时间已过");
			JSONObject p = newPost(r, me, t, "activityId", "user");
			for (String k : new String[] { "activityContent", "activityTime", "locationId", "locationName" })
				p.put(k, r.param(k));
			p.put("applyCount", "0");
			p.put("isRead", 1);
			store.insert("activities", p);
			return reply("activityId", p.get("activityId"));
		});
		s.on("v11/AppointOrderList", r -> {
			JSONObject me = r.requireUser();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			String[] tables = { "services", "activities", "fastProducts" };
			for (int i = 0; i < 3; i++)
				for (JSONObject p : store.table(tables[i]))
					if (same(p.get("appointUserId"), me.get("meeUserId"))) {
						JSONObject v = new JSONObject();
						v.put("serviceId", p.get(i == 1 ? "activityId" : "serviceId"));
						v.put("type", i + 1);
						v.put("tagIconUrl", p.get("tagIconUrl"));
						v.put("serviceContent", p.get(i == 1 ? "activityContent" : "serviceContent"));
						v.put("publishTime", p.get("publishTime"));
						v.put("timeAgo", CommunityApi.timeAgo(p.getString("publishTime")));
						v.put("money", p.get("planPayment"));
						rows.add(v);
					}
			return reply("orderList", CommunityApi.byIndex(TaskApi.newest(rows), r));
		});
		s.on("v11/IncomeList", r -> {
			JSONObject me = CommunityApi.located(r);
			String day = r.intParam("type", 0) == 1 ? now().substring(0, 10) : "";
			List<JSONObject> rows = new ArrayList<JSONObject>();
			double total = 0;
			for (String table : new String[] { "services", "fastProducts" })
				for (JSONObject p : store.table(table))
					if (p.get("nestId") == null && p.getIntValue("status") == 3 && TaskApi.isServer(p, me)
							&& p.getString("endTime").startsWith(day)) {
						JSONObject v = new JSONObject();
						v.put("serviceId", p.get("serviceId"));
						v.put("source", table.equals("services") ? 1 : 2);
						v.put("type", 1);
						v.put("tagIconUrl", p.get("tagIconUrl"));
						v.put("serviceContent", p.get("serviceContent"));
						v.put("accountTime", p.get("endTime"));
						v.put("money", money(p.getDoubleValue("planPayment")));
						rows.add(v);
						total += p.getDoubleValue("planPayment");
					}
			rows.sort((a, b) -> b.getString("accountTime").compareTo(a.getString("accountTime")));
			JSONObject out = reply("accountList", CommunityApi.byIndex(rows, r));
			out.put("totalMoney", money(total));
			return out;
		});
		s.on("v11/ReadPacketList", r -> {
			JSONObject me = r.requireUser();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject w : rowsOf("rewards", "meeUserId", me.get("meeUserId"))) {
				JSONObject v = (JSONObject) w.clone();
				v.put("source", 3);
				v.put("money", money(w.getDoubleValue("money")));
				rows.add(v);
			}
			rows.sort((a, b) -> b.getString("accountTime").compareTo(a.getString("accountTime")));
			JSONObject out = reply("accountList", CommunityApi.byIndex(rows, r));
			out.put("totalMoney", money(me.getDoubleValue("meeAccount")));
			return out;
		});
		s.on("v11/QueryUser", r -> {
			JSONObject me = r.requireUser();
			JSONObject u = user(r.param("userId"));
			if (u == null)
				throw new ApiError(1, "传入参数有空值");
			JSONObject v = new JSONObject();
			for (String k : new String[] { "headPic", "nickname", "meeId", "locationId", "gender", "credit" })
				v.put(k, u.get(k));
			v.put("meeUserId", u.getIntValue("meeUserId"));
			String birth = u.getString("birthdate");
			v.put("ageGroup", empty(birth) ? "" : birth.substring(2, 3) + "0后");
			v.put("addressStatus", CommunityApi.loc(u) == null ? "0" : "1");
			v.put("realNameStatus", u.getIntValue("certStatus") == 3);
			v.put("phoneStatus", !empty(u.getString("mobilePhone")));
			v.put("friendShip", SocialApi.isFriend(me.getString("meeUserId"), u.getString("meeUserId")));
			JSONArray tags = new JSONArray();
			int sum = 0;
			double scores = 0;
			int rated = 0;
			for (JSONObject ut : rowsOf("userTags", "meeUserId", u.get("meeUserId"))) {
				JSONObject t = store.find("tags", "tagId", ut.get("tagId"));
				if (ut.getIntValue("tagStatus") != 1 || t == null)
					continue;
				int n = served(u, t.get("tagId"));
				sum += n;
				JSONObject tv = new JSONObject();
				for (String k : new String[] { "tagId", "tagName", "tagType", "tagIconUrl" })
					tv.put(k, t.get(k));
				tv.put("tagScore", String.valueOf(CommunityApi.score(ut)));
				tv.put("serviceNum", String.valueOf(n));
				tags.add(tv);
				if (ut.getJSONArray("scores") != null)
					for (Object sc : ut.getJSONArray("scores")) {
						scores += Double.parseDouble(String.valueOf(sc));
						rated++;
					}
			}
			v.put("tagList", tags);
			v.put("serviceNumSum", sum);
			v.put("tagScoreSum", String.valueOf(rated == 0 ? 0 : Math.round(scores / rated * 10) / 10.0));
			return reply("userInfo", v);
		});
		s.on("v11/ServicerTagDetail", r -> {
			JSONObject me = r.requireUser();
			JSONObject u = user(r.param("userId"));
			JSONObject t = store.find("tags", "tagId", r.param("tagId"));
			JSONObject ut = u == null || t == null ? null : CommunityApi.userTag(u, t);
			if (ut == null)
				throw new ApiError(1, "传入参数有空值");
			JSONObject d = new JSONObject();
			d.put("user", publishUser(u));
			d.put("tagScore", String.valueOf(CommunityApi.score(ut)));
			d.put("serviceNum", String.valueOf(served(u, t.get("tagId"))));
			d.put("responseTime", responseTime(u, t));
			d.put("tagSpeak", ut.get("tagSpeak"));
			d.put("commentNum", String.valueOf(comments(u, t).size()));
			JSONArray others = new JSONArray();
			for (JSONObject o : CommunityApi.holders(t, me))
				if (!same(o.get("meeUserId"), u.get("meeUserId"))) {
					JSONObject ov = new JSONObject();
					ov.put("user", publishUser(user(o.get("meeUserId"))));
					ov.put("tagScore", String.valueOf(CommunityApi.score(o)));
					others.add(ov);
				}
			d.put("otherServicer", others);
			return reply("TagDetail", d);
		});
		s.on("v11/TagCommentList", r -> {
			r.requireUser();
			JSONObject u = user(r.param("userId"));
			JSONObject t = store.find("tags", "tagId", r.param("tagId"));
			if (u == null || t == null)
				throw new ApiError(1, "传入参数有空值");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : comments(u, t)) {
				JSONObject v = new JSONObject();
				v.put("comment", c.get("comment"));
				v.put("commentTime", c.get("commentTime"));
				v.put("commentLevel", c.get("commentLevel"));
				v.put("publishTime", c.get("commentTime"));
				rows.add(v);
			}
			List<JSONObject> page = CommunityApi.byTime(rows, reCursor(r));
			for (JSONObject v : page)
				v.remove("publishTime");
			return reply("tagCommentList", page);
		});
		s.on("v11/UpdateTagSpeak", r -> {
			JSONObject me = r.requireUser();
			JSONObject ut = CommunityApi.userTag(me, store.find("tags", "tagId", r.param("tagId")));
			if (ut == null || empty(r.param("tagSpeak")) || !same(me.get("meeUserId"), r.param("userId")))
				throw new ApiError(1, "传入参数有空值");
			ut.put("tagSpeak", r.param("tagSpeak"));
			return null;
		});
	}

	static JSONObject publish(Req r, String table) throws ApiError {
		JSONObject me = r.requireUser();
		JSONObject t = store.find("tags", "tagId", r.param("tagId"));
		double pay;
		try {
			pay = Double.parseDouble(r.param("planPayment"));
		} catch (Exception e) {
			pay = -1;
		}
		int limit = r.intParam("limited", 0);
		JSONObject appoint = empty(r.param("appointUserId")) ? null : user(r.param("appointUserId"));
		if (t == null || empty(r.param("content")) || pay < 0 || pay > 1000 || limit <= 0
				|| !empty(r.param("appointUserId")) && appoint == null)
			throw new ApiError(1, "传入参数有空值");
		if (CommunityApi.loc(me) == null)
			throw new ApiError(2, "地址错误");
		if (empty(me.getString("mobilePhone")))
			throw new ApiError(3, "未绑定手机号");
		JSONObject p = newPost(r, me, t, "serviceId", "publishUser");
		p.put("serviceContent", r.param("content"));
		p.put("planPayment", plain(pay));
		p.put("limitMinutes", limit);
		p.put("readFlag", 1);
		p.put("cancelStatus", 0);
		p.put("comment", false);
		store.insert(table, p);
		return reply("serviceId", p.get("serviceId"));
	}

	/** A new open post of the user under the tag, appointed to appointUserId when the request names one. */
	static JSONObject newPost(Req r, JSONObject me, JSONObject t, String idKey, String userKey) {
		long id = store.nextId();
		JSONObject p = new JSONObject();
		p.put("id", id);
		p.put(idKey, String.valueOf(id));
		for (String k : new String[] { "tagId", "tagName", "tagColor", "tagIconUrl" })
			p.put(k, t.get(k));
		p.put("publishTime", now());
		p.put("status", 1);
		p.put(userKey, TaskApi.ref(me));
		if (!empty(r.param("appointUserId")))
			p.put("appointUserId", r.param("appointUserId"));
		return p;
	}

	/** The post of the request's serviceId in the table (not a nest post), else code missing. */
	static JSONObject post(Req r, String table, int missing, String msg) throws ApiError {
		if (empty(r.param("serviceId")))
			throw new ApiError(1, "传入参数有空值");
		JSONObject p = store.find(table, "serviceId", r.param("serviceId"));
		if (p == null || p.get("nestId") != null)
			throw new ApiError(missing, msg);
		return p;
	}

	/** The still-applied application of the post, else code gone (the applicant withdrew). */
	static JSONObject liveApply(JSONObject p, String applyId, int gone) throws ApiError {
		JSONObject a = empty(applyId) ? null : store.find("serviceApplies", "id", applyId);
		if (a == null || a.getIntValue("status") != 1 || !same(a.get("serviceId"), p.get("serviceId")))
			throw new ApiError(gone, "所选接单者已撤单");
		return a;
	}

	/** The post whose cancel the caller, its servicer, answers (codes as AgreeCancel* / RefusedCancel*). */
	static JSONObject cancelAsked(Req r, String table, boolean fast, String verb) throws ApiError {
		JSONObject me = r.requireUser();
		JSONObject p = post(r, table, 2, fast ? "快销品已失效" : "服务已失效");
		if (p.getIntValue("status") != -2)
			throw new ApiError(3, fast ? "快销品不处于申请取消状态" : "服务不处于申请取消状态");
		if (!TaskApi.isServer(p, me))
			throw new ApiError(4, "不是服务者无权" + verb + "取消申请");
		return p;
	}

	/** A post as ServiceInfo reads it: stored keys, the users' cards and the seconds left. */
	static JSONObject view(JSONObject p) {
		JSONObject v = CommunityApi.view(p);
		JSONObject su = p.getJSONObject("serviceUser");
		v.put("serviceUser", su == null ? null : publishUser(user(su.get("userId"))));
		v.put("limited", String.valueOf(TaskApi.left(p)));
		return v;
	}

	static boolean expired(JSONObject p) {
		return TaskApi.left(p) <= 0;
	}

	static JSONObject user(Object meeUserId) {
		return meeUserId == null ? null : store.find("users", "meeUserId", meeUserId);
	}

	/** Posts under the tag that the user finished serving. */
	static int served(JSONObject u, Object tagId) {
		int n = 0;
		for (String table : new String[] { "services", "fastProducts" })
			for (JSONObject p : store.table(table))
				if (p.get("nestId") == null && p.getIntValue("status") == 3 && same(p.get("tagId"), tagId)
						&& TaskApi.isServer(p, u))
					n++;
		return n;
	}

	/** The user's mean time from a post under the tag to the user's application, as "number|unit". */
	static String responseTime(JSONObject u, JSONObject t) {
		long sum = 0;
		int n = 0;
		for (JSONObject a : rowsOf("serviceApplies", "userId", u.get("meeUserId"))) {
			JSONObject p = store.find("services", "serviceId", a.get("serviceId"));
			if (p == null)
				p = store.find("fastProducts", "serviceId", a.get("serviceId"));
			if (p != null && same(p.get("tagId"), t.get("tagId"))) {
				sum += TaskApi.parse(a.getString("applyTime")).getTime() - TaskApi.parse(p.getString("publishTime")).getTime();
				n++;
			}
		}
		long minutes = n == 0 ? 0 : sum / n / 60000;
		return minutes < 60 ? minutes + "|分钟" : minutes / 60 + "|小时";
	}

	static List<JSONObject> comments(JSONObject u, JSONObject t) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : rowsOf("tagComments", "meeUserId", u.get("meeUserId")))
			if (same(c.get("tagId"), t.get("tagId")))
				out.add(c);
		return out;
	}

	/** The request with its comment cursor as the publishTime that CommunityApi.byTime pages by. */
	static Req reCursor(Req r) {
		Req q = new Req();
		q.params().putAll(r.params());
		q.params().put("publishTime", r.param("commentTime") == null ? "" : r.param("commentTime"));
		return q;
	}

	/** An amount as plain text: 50.0 as "50", 12.5 as "12.5". */
	static String plain(double v) {
		return new BigDecimal(String.valueOf(v)).stripTrailingZeros().toPlainString();
	}
}
