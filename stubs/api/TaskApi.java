// Stands in for the app's API server: nest services and activities (publish, lists, apply, pick, end, cancel,
// pay order), the activity life cycle shared with the v11 posts (v11/Activity*), topic comments, reports and the
// user's own tags. Nest posts live in the shared tables "services" / "activities" with a "nestId"; a nest service
// keeps payment (fen), limitMinutes and status 1 unpaid, 2 open, 3 served, 4 end asked, 5 done, -3 / -4 cancelled
// by publisher / server. Activities: status 1 sign-up, 2 running, 3 done, 0 cancelled. Other tables:
// serviceApplies, activityApplies (status "1" applied, "2" picked, "3" not picked, "0" quit), activityComments,
// activityInvites, orders, topics, topicComments, reports; a user's tags are CommunityApi's userTags.
package api;

import static api.CommunityApi.empty;
import static api.CommunityApi.now;
import static api.CommunityApi.publishUser;
import static api.CommunityApi.reply;
import static api.CommunityApi.rowsOf;
import static api.CommunityApi.same;

import api.ApiServer.ApiError;
import api.ApiServer.Req;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Registers request handlers on the ApiServer passed to register, which also sets the static store
 * that every helper below reads, so register has to run before any handler or helper is used. Each
 * handler fetches the caller's row through requireUser, finds the target service, activity, topic
 * or tag, and checks its conditions in order, throwing an ApiError with a code and message at the
 * first one that fails. If all checks pass, it changes the stored rows in place, for example by
 * moving a service's status from 2 to 3 to 4 to 5, and returns a reply object or null. The list
 * and info handlers return clones of the rows with derived fields added, such as the seconds left
 * (publishTime plus limitMinutes), the tag score and the apply count.
 */
public class TaskApi {
	static Store store;

	public static void register(ApiServer s) {
		store = ApiServer.store;
		s.on("PublishService", r -> {
			JSONObject me = r.requireUser();
			JSONObject t = store.find("tags", "tagId", r.param("tagId"));
			long pay = r.intParam("payment", -1);
			if (t == null || empty(r.param("serviceContent")) || pay < 0)
				throw new ApiError(1, "传入参数有空值");
			if (pay != 0 && (pay < 100 || pay > 100000))
				throw new ApiError(1, "支付金额1-1000元");
			if (empty(me.getString("nestId")))
				throw new ApiError(2, "地址错误");
			if (empty(me.getString("mobilePhone")))
				throw new ApiError(3, "未绑定手机号");
			long id = store.nextId();
			JSONObject p = post(id, "serviceId", me, t);
			p.put("serviceContent", r.param("serviceContent"));
			p.put("payment", pay);
			p.put("planPayment", String.valueOf(pay / 100));
			p.put("limitMinutes", r.intParam("limited", 60));
			p.put("status", pay > 0 ? 1 : 2);
			p.put("cancelStatus", 0);
			p.put("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
			p.put("publishUser", ref(me));
			p.put("readFlag", 1);
			store.insert("services", p);
			JSONObject out = new JSONObject();
			out.put("serviceId", p.get("serviceId"));
			out.put("payTime", String.valueOf(left(p)));
			out.put("orderNum", p.get("orderNo"));
			return out;
		});
		s.on("PublishActivity", r -> {
			JSONObject me = r.requireUser();
			JSONObject t = store.find("tags", "tagId", r.param("tagId"));
			int count = r.intParam("userCount", 0);
			if (t == null || empty(r.param("activityContent")) || empty(r.param("locationName")) || empty(r.param("activityTime")))
				throw new ApiError(1, "传入参数有空值");
			if (count < 2 || count > 100)
				throw new ApiError(1, "活动人数限制2-100人");
			if (empty(me.getString("nestId")))
				throw new ApiError(2, "住址信息错误");
			if (empty(me.getString("mobilePhone")))
				throw new ApiError(3, "没有绑定手机号");
			Date time = parse(r.param("activityTime"));
			if (time == null)
				throw new ApiError(4, "时间格式错误");
			if (time.before(new Date()))
				throw new ApiError(5, "所填活动时间已过");
			JSONObject p = post(store.nextId(), "activityId", me, t);
			for (String k : new String[] { "activityContent", "activityTitle", "activityTime", "locationId", "locationName" })
				p.put(k, r.param(k));
			p.put("userCount", count);
			p.put("limitMinutes", r.intParam("limited", 60));
			p.put("status", 1);
			p.put("applyCount", "0");
			p.put("isRead", 1);
			p.put("user", ref(me));
			store.insert("activities", p);
			return reply("activityId", p.get("activityId"));
		});
		s.on("ServiceList", r -> {
			r.requireUser();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : store.table("services"))
				if (same(p.get("nestId"), r.param("nestId")) && p.getIntValue("status") >= 2)
					rows.add(serviceView(p));
			return reply("serviceList", CommunityApi.byTime(rows, r));
		});
		s.on("ActivityList", r -> {
			r.requireUser();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : store.table("activities"))
				if (same(p.get("nestId"), r.param("nestId")) && p.getIntValue("status") != 0)
					rows.add(activityView(p, "publishUser"));
			return reply("activityList", CommunityApi.byTime(rows, r));
		});
		s.on("MyServiceList", r -> {
			JSONObject me = r.requireUser();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : store.table("services"))
				if (p.get("nestId") != null && (isAuthor(p, me) || same(p.getJSONObject("serviceUser") == null ? null
						: p.getJSONObject("serviceUser").get("userId"), me.get("meeUserId")) || applyOf(p, me) != null))
					rows.add(serviceView(p));
			return reply("serviceList", CommunityApi.byIndex(newest(rows), r));
		});
		s.on("MyActivityList", r -> {
			JSONObject me = r.requireUser();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : store.table("activities"))
				if (p.get("nestId") != null && (isAuthor(p, me) || activityApply(p, me) != null))
					rows.add(activityView(p, "publishUser"));
			return reply("activityList", CommunityApi.byIndex(newest(rows), r));
		});
		s.on("ServiceInfo", r -> {
			JSONObject me = r.requireUser();
			JSONObject p = service(r);
			if (isAuthor(p, me))
				p.put("readFlag", 1);
			return reply("serviceInfo", serviceView(p));
		});
		s.on("CreateOrder", r -> {
			JSONObject me = r.requireUser();
			JSONObject p = service(r);
			if (!isAuthor(p, me) || p.getIntValue("status") != 1 || left(p) <= 0)
				throw new ApiError(1, "服务已失效");
			JSONObject o = new JSONObject();
			o.put("orderNo", p.get("orderNo"));
			o.put("serviceId", p.get("serviceId"));
			o.put("total", p.get("payment"));
			o.put("state", "NOTPAY");
			o.put("appid", "wxtorretostandin");
			o.put("partnerid", "1230000109");
			o.put("prepayid", "wx" + p.get("orderNo") + store.nextId());
			o.put("packageName", "Sign=WXPay");
			o.put("noncestr", md5(o.getString("prepayid") + System.nanoTime()).substring(0, 16));
			o.put("timestamp", System.currentTimeMillis() / 1000);
			o.put("sign", md5("appid=" + o.get("appid") + "&noncestr=" + o.get("noncestr") + "&package=" + o.get("packageName")
					+ "&partnerid=" + o.get("partnerid") + "&prepayid=" + o.get("prepayid") + "&timestamp=" + o.get("timestamp")).toUpperCase());
			store.insert("orders", o);
			return (JSONObject) o.clone();
		});
		s.on("ServiceApplyList", r -> {
			r.requireUser();
			JSONObject p = service(r);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject a : rowsOf("serviceApplies", "serviceId", p.get("serviceId")))
				if (a.getIntValue("status") == 2 || a.getIntValue("status") == 1 && p.getIntValue("status") <= 2) {
					JSONObject u = store.find("users", "meeUserId", a.get("userId"));
					JSONObject v = (JSONObject) a.clone();
					v.put("serviceApplyId", String.valueOf(a.get("id")));
					v.put("reward", p.getDoubleValue("payment") / 100);
					v.put("serviceNum", String.valueOf(served(u)));
					v.put("tagScore", String.valueOf(score(u, p.get("tagId"))));
					v.put("applyUser", publishUser(u));
					rows.add(v);
				}
			return reply("applyList", CommunityApi.byIndex(rows, r));
		});
		s.on("ApplyService", r -> {
			JSONObject me = r.requireUser();
			JSONObject p = service(r);
			if (isAuthor(p, me))
				throw new ApiError(1, "传入的参数有误");
			if (!same(me.get("nestId"), p.get("nestId")))
				throw new ApiError(2, "接单者和发布者不在同一个巢");
			if (empty(me.getString("mobilePhone")))
				throw new ApiError(3, "手机号码为空");
			if (applyOf(p, me) != null)
				throw new ApiError(4, "已申请该服务");
			if (p.getIntValue("status") != 2 || left(p) <= 0)
				throw new ApiError(6, "服务已失效");
			if (p.getLongValue("payment") > 0 && empty(me.getString("openid")))
				throw new ApiError(7, "未绑定微信");
			String comment = r.param("comment");
			if (empty(comment) || comment.length() > 140)
				throw new ApiError(1, "接单留言字数为1-140");
			JSONObject a = new JSONObject();
			a.put("serviceId", p.get("serviceId"));
			a.put("userId", me.get("meeUserId"));
			a.put("comment", comment);
			a.put("applyTime", now());
			a.put("status", 1);
			store.insert("serviceApplies", a);
			p.put("readFlag", 0);
			return null;
		});
		s.on("ConfirmService", r -> {
			JSONObject me = r.requireUser();
			JSONObject p = service(r);
			if (!isAuthor(p, me))
				throw new ApiError(5, "无权选择服务者");
			if (p.getIntValue("status") != 2)
				throw new ApiError(4, "服务已失效");
			JSONObject a = store.find("serviceApplies", "id", r.param("serviceApplyId"));
			if (a == null || a.getIntValue("status") != 1 || !same(a.get("serviceId"), p.get("serviceId")))
				throw new ApiError(7, "所选接单者已撤单");
			a.put("status", 2);
			JSONObject su = new JSONObject();
			su.put("userId", a.get("userId"));
			p.put("serviceUser", su);
			p.put("status", 3);
			return null;
		});
		s.on("EndServiceApply", r -> {
			JSONObject p = service(r);
			if (!isServer(p, r.requireUser()) || p.getIntValue("status") != 3)
				throw new ApiError(2, "服务完成失败");
			p.put("status", 4);
			p.put("readFlag", 0);
			return null;
		});
		s.on("EndServiceConfirm", r -> {
			JSONObject p = service(r);
			if (!isAuthor(p, r.requireUser()) || p.getIntValue("status") != 4)
				throw new ApiError(2, "服务完成失败");
			p.put("status", 5);
			p.put("endTime", now());
			JSONObject server = store.find("users", "meeUserId", p.getJSONObject("serviceUser").get("userId"));
			server.put("meeAccount", server.getDoubleValue("meeAccount") + p.getDoubleValue("payment") / 100);
			return null;
		});
		s.on("CancelServiceApply", r -> {
			JSONObject me = r.requireUser();
			JSONObject p = service(r);
			boolean author = isAuthor(p, me), server = isServer(p, me);
			if (!author && !server)
				throw new ApiError(3, "不是发布者无权取消");
			if (p.getIntValue("status") < 1 || p.getIntValue("status") > 3)
				throw new ApiError(2, "服务已失效");
			p.put("status", author ? -3 : -4);
			p.put("cancelStatus", author ? 1 : 2);
			p.put("cancelReason", r.param("cancelReason"));
			return null;
		});
		s.on("CancelApply", r -> {
			JSONObject me = r.requireUser();
			JSONObject a = store.find("serviceApplies", "id", r.param("serviceApplyId"));
			if (a == null || !same(a.get("userId"), me.get("meeUserId")) || a.getIntValue("status") != 1)
				throw new ApiError(1, "传入的参数有误");
			a.put("status", 0);
			return null;
		});
		s.on("v11/ActivityInfo", r -> {
			JSONObject me = r.requireUser();
			JSONObject p = activity(r);
			if (isAuthor(p, me))
				p.put("isRead", 1);
			JSONObject v = activityView(p, "user");
			v.put("comment", p.getIntValue("status") == 3 && participants(p).contains(String.valueOf(me.get("meeUserId")))
					&& !toRate(p, me).isEmpty());
			return reply("activityInfo", v);
		});
		s.on("v11/ActivityApplyList", r -> {
			r.requireUser();
			JSONObject p = activity(r);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			String shown = p.getIntValue("status") == 1 ? "1" : "2";
			for (JSONObject a : rowsOf("activityApplies", "activityId", p.get("activityId")))
				if (shown.equals(a.getString("status"))) {
					JSONObject v = (JSONObject) a.clone();
					v.put("activityApplyId", String.valueOf(a.get("id")));
					v.put("user", publishUser(store.find("users", "meeUserId", a.get("userId"))));
					rows.add(v);
				}
			return reply("applyList", rows);
		});
		s.on("v11/ActivityApply", r -> apply(r, r.param("comment"), 8, "活动已经开始"));
		s.on("ActivityApply", r -> apply(r, "", 2, "活动报名已截止"));
		s.on("v11/ConfirmActivity", r -> {
			JSONObject me = r.requireUser();
			JSONObject p = activity(r);
			if (empty(r.param("userIds")))
				throw new ApiError(1, "传入参数有空值");
			if (p.getIntValue("status") != 1)
				throw new ApiError(3, "活动已失效");
			if (!isAuthor(p, me))
				throw new ApiError(4, "不是发布者无权进行此操作");
			List<String> ids = Arrays.asList(r.param("userIds").split(",", -1));
			List<JSONObject> applies = rowsOf("activityApplies", "activityId", p.get("activityId"));
			for (String id : ids) {
				boolean found = false;
				for (JSONObject a : applies)
					found |= same(a.get("userId"), id.trim()) && "1".equals(a.getString("status"));
				if (!found)
					throw new ApiError(5, "有申请者已退出活动");
			}
			for (JSONObject a : applies)
				if ("1".equals(a.getString("status")))
					a.put("status", ids.contains(String.valueOf(a.get("userId"))) ? "2" : "3");
			p.put("status", 2);
			p.put("applyCount", String.valueOf(ids.size()));
			return null;
		});
		s.on("v11/QuitActivity", r -> {
			JSONObject p = activity(r);
			JSONObject a = activityApply(p, r.requireUser());
			if (a == null || p.getIntValue("status") != 1)
				throw new ApiError(1, "未参与该活动");
			a.put("status", "0");
			p.put("applyCount", String.valueOf(p.getIntValue("applyCount") - 1));
			return null;
		});
		s.on("v11/CancelActivity", r -> {
			JSONObject p = activity(r);
			if (!isAuthor(p, r.requireUser()))
				throw new ApiError(3, "不是发布者无权进行此操作");
			if (p.getIntValue("status") != 1)
				throw new ApiError(2, "活动已失效");
			p.put("status", 0);
			return null;
		});
		s.on("v11/EndActivity", r -> {
			JSONObject p = activity(r);
			if (!isAuthor(p, r.requireUser()))
				throw new ApiError(3, "不是发布者无权进行此操作");
			if (p.getIntValue("status") != 2)
				throw new ApiError(2, "活动已失效");
			p.put("status", 3);
			p.put("endTime", now());
			return null;
		});
		s.on("ActivityInvite", r -> {
			JSONObject me = r.requireUser();
			JSONObject p = activity(r);
			JSONObject u = store.find("users", "meeUserId", r.param("userId"));
			if (u == null || p.getIntValue("status") != 1)
				throw new ApiError(1, "传入参数有空值");
			JSONObject i = new JSONObject();
			i.put("activityId", p.get("activityId"));
			i.put("fromId", me.get("meeUserId"));
			i.put("toId", u.get("meeUserId"));
			i.put("inviteTime", now());
			store.insert("activityInvites", i);
			return null;
		});
		s.on("v11/CommentUserList", r -> {
			JSONObject me = r.requireUser();
			JSONArray list = new JSONArray();
			for (String id : toRate(activity(r), me))
				list.add(publishUser(store.find("users", "meeUserId", id)));
			return reply("userList", list);
		});
		s.on("v11/PublishActivityComment", r -> {
			JSONObject me = r.requireUser();
			JSONObject p = activity(r);
			int level = r.intParam("commentLevel", 0);
			if (empty(r.param("userIds")) || level < 1 || level > 5)
				throw new ApiError(1, "传入参数有空值");
			if (p.getIntValue("status") == 0)
				throw new ApiError(2, "活动已失效");
			if (p.getIntValue("status") != 3)
				throw new ApiError(3, "活动未确认完成");
			List<String> open = toRate(p, me);
			for (String id : r.param("userIds").split(","))
				if (!open.contains(id.trim()))
					throw new ApiError(4, "已评论");
			for (String id : r.param("userIds").split(",")) {
				JSONObject c = new JSONObject();
				c.put("activityId", p.get("activityId"));
				c.put("fromId", me.get("meeUserId"));
				c.put("toId", id.trim());
				c.put("content", r.param("content"));
				c.put("commentLevel", level);
				c.put("commentTime", now());
				store.insert("activityComments", c);
				JSONObject ut = CommunityApi.userTag(store.find("users", "meeUserId", id.trim()), store.find("tags", "tagId", p.get("tagId")));
				if (ut != null) {
					if (ut.getJSONArray("scores") == null)
						ut.put("scores", new JSONArray());
					ut.getJSONArray("scores").add(level);
				}
			}
			return null;
		});
		s.on("TopicCommentList", r -> {
			r.requireUser();
			JSONObject t = topic(r.param("topicId"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : rowsOf("topicComments", "topicId", t.get("topicId")))
				if (empty(c.getString("parentId"))) {
					JSONObject v = new JSONObject();
					v.put("commentId", c.get("commentId"));
					v.put("comment", c.get("comment"));
					v.put("publishTime", c.get("publishTime"));
					v.put("publishUser", publishUser(store.find("users", "meeUserId", c.get("userId"))));
					JSONArray children = new JSONArray();
					for (JSONObject k : rowsOf("topicComments", "rootId", c.get("commentId"))) {
						JSONObject kv = new JSONObject();
						kv.put("comment", k.get("comment"));
						kv.put("publishUser", publishUser(store.find("users", "meeUserId", k.get("userId"))));
						kv.put("targetUser", publishUser(store.find("users", "meeUserId", k.get("targetId"))));
						children.add(kv);
					}
					v.put("childCommentList", children);
					rows.add(v);
				}
			rows.sort((a, b) -> b.getString("publishTime").compareTo(a.getString("publishTime")));
			return reply("commentList", CommunityApi.byIndex(rows, r));
		});
		s.on("PublishComment", r -> {
			JSONObject me = r.requireUser();
			JSONObject t = topic(r.param("topicId"));
			if (empty(r.param("comment")))
				throw new ApiError(1, "传入参数有空值");
			JSONObject c = new JSONObject();
			if (!empty(r.param("parentId"))) {
				JSONObject parent = store.find("topicComments", "commentId", r.param("parentId"));
				if (parent == null || !same(parent.get("topicId"), t.get("topicId")))
					throw new ApiError(1, "传入参数有空值");
				c.put("parentId", parent.get("commentId"));
				c.put("rootId", empty(parent.getString("rootId")) ? parent.get("commentId") : parent.get("rootId"));
				c.put("targetId", parent.get("userId"));
			}
			c.put("commentId", String.valueOf(store.nextId()));
			c.put("topicId", t.get("topicId"));
			c.put("userId", me.get("meeUserId"));
			c.put("comment", r.param("comment"));
			c.put("publishTime", now());
			store.insert("topicComments", c);
			t.put("commentCount", String.valueOf(t.getIntValue("commentCount") + 1));
			return null;
		});
		s.on("Report", r -> {
			boolean onTopic = empty(r.param("commentId"));
			String id = onTopic ? r.param("topicId") : r.param("commentId");
			if (store.find(onTopic ? "topics" : "topicComments", onTopic ? "topicId" : "commentId", id) == null)
				throw new ApiError(1, "传入参数有空值");
			return report(r.requireUser(), onTopic ? "topic" : "comment", id, r.param("reportContent"));
		});
		s.on("ReportActivity", r -> {
			JSONObject me = r.requireUser();
			return report(me, "activity", activity(r).getString("activityId"), r.param("ReportContent"));
		});
		s.on("TagList", r -> {
			r.requireUser();
			JSONArray list = new JSONArray();
			for (JSONObject t : store.table("tags"))
				if (t.getIntValue("tagType") == r.intParam("tagType", 1) && t.getIntValue("status") == 1)
					list.add(tagView(t));
			return reply("tagList", list);
		});
		s.on("UserDefinedTag", r -> {
			JSONObject me = r.requireUser();
			String name = r.param("tagName");
			int type = r.intParam("tagType", 0);
			if (empty(name) || type < 1 || type > 2)
				throw new ApiError(1, "传入参数有空值");
			for (JSONObject t : store.table("tags"))
				if (name.trim().equals(t.getString("tagName")) && t.getIntValue("tagType") == type)
					throw new ApiError(2, "标签已存在");
			JSONObject t = new JSONObject();
			t.put("tagId", store.nextId());
			t.put("tagName", name.trim());
			t.put("tagType", type);
			t.put("tagClass", "自定义");
			t.put("tagColor", "37bc9b");
			t.put("tagIconUrl", s.tagIcon(t.getString("tagColor")));
			t.put("status", 0);
			t.put("meeUserId", me.get("meeUserId"));
			store.insert("tags", t);
			CommunityApi.claim(me, t, "");
			return null;
		});
		s.on("AddTag", r -> {
			JSONObject me = r.requireUser();
			JSONObject t = CommunityApi.tag(r.param("tagId"));
			if (CommunityApi.userTag(me, t) != null)
				throw new ApiError(2, "已拥有该标签");
			CommunityApi.claim(me, t, "");
			return null;
		});
		s.on("DeleteTag", r -> {
			JSONObject ut = CommunityApi.userTag(r.requireUser(), store.find("tags", "tagId", r.param("tagId")));
			if (ut == null)
				throw new ApiError(1, "未拥有该标签");
			store.table("userTags").remove(ut);
			return null;
		});
	}

	/** Applies the user to an activity; closedCode / closedMsg when sign-up is over. */
	static JSONObject apply(Req r, String comment, int closedCode, String closedMsg) throws ApiError {
		JSONObject me = r.requireUser();
		JSONObject p = activity(r);
		if (isAuthor(p, me))
			throw new ApiError(1, "参数有空值");
		if (empty(me.getString("mobilePhone")))
			throw new ApiError(3, "未绑定手机号");
		if (p.getIntValue("status") == 0)
			throw new ApiError(7, "活动已取消");
		Date time = parse(p.getString("activityTime"));
		if (p.getIntValue("status") != 1 || time != null && time.before(new Date()))
			throw new ApiError(closedCode, closedMsg);
		if (activityApply(p, me) != null)
			throw new ApiError(5, "已申请过该活动");
		if (CommunityApi.userTag(me, store.find("tags", "tagId", p.get("tagId"))) == null)
			throw new ApiError(6, "未认证该标签");
		JSONObject a = new JSONObject();
		a.put("activityId", p.get("activityId"));
		a.put("userId", me.get("meeUserId"));
		a.put("comment", comment);
		a.put("applyTime", now());
		a.put("status", "1");
		store.insert("activityApplies", a);
		p.put("applyCount", String.valueOf(p.getIntValue("applyCount") + 1));
		p.put("isRead", 0);
		return null;
	}

	static JSONObject report(JSONObject me, String type, String id, String content) throws ApiError {
		if (content == null || content.length() < 5 || content.length() > 500)
			throw new ApiError(1, "发布内容要在5-500个字");
		JSONObject rep = new JSONObject();
		rep.put("targetType", type);
		rep.put("targetId", id);
		rep.put("content", content);
		rep.put("meeUserId", me.get("meeUserId"));
		rep.put("reportTime", now());
		store.insert("reports", rep);
		return null;
	}

	/** A new post row of the user's nest with its tag's name and colour. */
	static JSONObject post(long id, String idKey, JSONObject me, JSONObject t) {
		JSONObject p = new JSONObject();
		p.put("id", id);
		p.put(idKey, String.valueOf(id));
		p.put("nestId", me.get("nestId"));
		p.put("tagId", t.get("tagId"));
		p.put("tagName", t.get("tagName"));
		p.put("tagColor", t.get("tagColor"));
		p.put("tagIconUrl", t.get("tagIconUrl"));
		p.put("publishTime", now());
		return p;
	}

	static JSONObject ref(JSONObject u) {
		JSONObject v = new JSONObject();
		v.put("userId", u.get("meeUserId"));
		return v;
	}

	static JSONObject serviceView(JSONObject p) {
		JSONObject v = (JSONObject) p.clone();
		JSONObject author = CommunityApi.author(p);
		v.put("publishUser", publishUser(author));
		JSONObject su = p.getJSONObject("serviceUser");
		v.put("serviceUser", su == null ? null : publishUser(store.find("users", "meeUserId", su.get("userId"))));
		v.put("limited", String.valueOf(left(p)));
		v.put("tagScore", String.valueOf(score(author, p.get("tagId"))));
		int count = 0;
		for (JSONObject a : rowsOf("serviceApplies", "serviceId", p.get("serviceId")))
			if (a.getIntValue("status") > 0)
				count++;
		v.put("applyCount", String.valueOf(count));
		return v;
	}

	/** An activity as TorretoAction (userKey publishUser) or MoreAction (user) reads it. */
	static JSONObject activityView(JSONObject p, String userKey) {
		JSONObject v = (JSONObject) p.clone();
		v.remove("user");
		v.put(userKey, publishUser(CommunityApi.author(p)));
		Date time = parse(p.getString("activityTime"));
		v.put("limited", String.valueOf(time == null ? 0 : Math.max(0, (time.getTime() - System.currentTimeMillis()) / 1000)));
		v.put("timeAgo", CommunityApi.timeAgo(p.getString("publishTime")));
		JSONObject t = store.find("tags", "tagId", p.get("tagId"));
		if (t != null) {
			v.put("tagName", t.get("tagName"));
			v.put("tagColor", t.get("tagColor"));
		}
		return v;
	}

	/** Seconds left before a nest service's deadline (publish time + limitMinutes). */
	static long left(JSONObject p) {
		Date t = parse(p.getString("publishTime"));
		return t == null ? 0 : Math.max(0, (t.getTime() + p.getLongValue("limitMinutes") * 60000 - System.currentTimeMillis()) / 1000);
	}

	static double score(JSONObject u, Object tagId) {
		JSONObject ut = u == null ? null : CommunityApi.userTag(u, store.find("tags", "tagId", tagId));
		return ut == null ? 0 : CommunityApi.score(ut);
	}

	/** Nest services the user finished as the server. */
	static int served(JSONObject u) {
		int n = 0;
		for (JSONObject p : store.table("services"))
			if (p.getIntValue("status") == 5 && isServer(p, u))
				n++;
		return n;
	}

	static JSONObject service(Req r) throws ApiError {
		JSONObject p = empty(r.param("serviceId")) ? null : store.find("services", "serviceId", r.param("serviceId"));
		if (p == null || p.get("nestId") == null)
			throw new ApiError(3, "服务已失效");
		return p;
	}

	static JSONObject activity(Req r) throws ApiError {
		if (empty(r.param("activityId")))
			throw new ApiError(1, "传入参数有空值");
		JSONObject p = store.find("activities", "activityId", r.param("activityId"));
		if (p == null)
			throw new ApiError(2, "活动不存在");
		return p;
	}

	static JSONObject topic(String id) throws ApiError {
		JSONObject t = empty(id) ? null : store.find("topics", "topicId", id);
		if (t == null)
			throw new ApiError(2, "话题不存在");
		return t;
	}

	static boolean isAuthor(JSONObject p, JSONObject me) {
		JSONObject a = CommunityApi.author(p);
		return a != null && same(a.get("meeUserId"), me.get("meeUserId"));
	}

	static boolean isServer(JSONObject p, JSONObject me) {
		JSONObject su = p.getJSONObject("serviceUser");
		return su != null && me != null && same(su.get("userId"), me.get("meeUserId"));
	}

	/** The user's live (not withdrawn) application to the service, or null. */
	static JSONObject applyOf(JSONObject p, JSONObject me) {
		for (JSONObject a : rowsOf("serviceApplies", "serviceId", p.get("serviceId")))
			if (same(a.get("userId"), me.get("meeUserId")) && a.getIntValue("status") > 0)
				return a;
		return null;
	}

	/** The user's application to the activity, applied or picked, or null. */
	static JSONObject activityApply(JSONObject p, JSONObject me) {
		for (JSONObject a : rowsOf("activityApplies", "activityId", p.get("activityId")))
			if (same(a.get("userId"), me.get("meeUserId")) && ("1".equals(a.getString("status")) || "2".equals(a.getString("status"))))
				return a;
		return null;
	}

	/** User ids of the publisher and the picked applicants. */
	static List<String> participants(JSONObject p) {
		List<String> ids = new ArrayList<String>();
		ids.add(String.valueOf(CommunityApi.author(p).get("meeUserId")));
		for (JSONObject a : rowsOf("activityApplies", "activityId", p.get("activityId")))
			if ("2".equals(a.getString("status")))
				ids.add(String.valueOf(a.get("userId")));
		return ids;
	}

	/** Participants the user took part with and has not rated yet. */
	static List<String> toRate(JSONObject p, JSONObject me) {
		List<String> ids = participants(p);
		if (p.getIntValue("status") != 3 || !ids.remove(String.valueOf(me.get("meeUserId"))))
			return new ArrayList<String>();
		for (JSONObject c : rowsOf("activityComments", "activityId", p.get("activityId")))
			if (same(c.get("fromId"), me.get("meeUserId")))
				ids.remove(String.valueOf(c.get("toId")));
		return ids;
	}

	static JSONObject tagView(JSONObject t) {
		JSONObject v = new JSONObject();
		for (String k : new String[] { "tagId", "tagName", "tagType", "tagColor", "tagIconUrl", "tagDescribe" })
			v.put(k, t.get(k));
		v.put("tagGroup", t.get("tagClass"));
		v.put("tagStatus", t.get("status"));
		return v;
	}

	static List<JSONObject> newest(List<JSONObject> rows) {
		rows.sort((a, b) -> b.getString("publishTime").compareTo(a.getString("publishTime")));
		return rows;
	}

	static Date parse(String s) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setLenient(false);
			return f.parse(s);
		} catch (Exception e) {
			return null;
		}
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
