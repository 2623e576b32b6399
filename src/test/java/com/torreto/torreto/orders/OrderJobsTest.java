/*
 * Robolectric tests drive the app's order screens through their real views, while the ApiServer
 * reached through TestSupport.server() answers the calls and its Store holds the rows that the
 * assertions read. setUp creates a publisher with balance 100 and an applicant with balance 0 who
 * holds tag 1. The helpers then build on each other: publish posts through the HTTP API, applied
 * adds app's application through MyServiceActivity, and picked selects that applicant and pays
 * from pub's balance. Screens are driven by click, which runs the main looper around each tap, and
 * by waitFor polls on labels, toasts and dialogs, because results appear only after later looper
 * work. The acting user is logged in before each screen is built.
 */
package com.torreto.torreto.orders;

import static com.torreto.torreto.TestSupport.texts;
import static com.torreto.torreto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torreto.torreto.R;
import com.torreto.torreto.TestSupport;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.User;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.ui.label.AppointOrderActivity;
import com.torreto.torreto.ui.label.CommentListActivity;
import com.torreto.torreto.ui.label.FriendsStoreActivity;
import com.torreto.torreto.ui.label.IncomeActivity;
import com.torreto.torreto.ui.label.MyServiceActivity;
import com.torreto.torreto.ui.label.OrderTabhostActivity;
import com.torreto.torreto.ui.label.ReleaseActionActivity;
import com.torreto.torreto.ui.label.ReleaseFastGoodsActivity;
import com.torreto.torreto.ui.label.ReleaseServiceActivity;
import com.torreto.torreto.ui.email.SendEmailActivity;
import com.torreto.torreto.ui.service.ComplainActivity;
import com.torreto.torreto.ui.tag.TagDetailActivity;
import com.torreto.torreto.wxapi.WXEntryActivity;
import com.torreto.torreto.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import api.ApiServer;
import api.LoginApi;
import api.Store;

/** Jobs J20-J32: orders published, applied for, picked, paid, cancelled, finished and rated, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/**
	 * Set in setUp from ApiServer.store. Tests both seed rows into it directly and read
	 * server-side results back from it.
	 */
	private Store s;
	/**
	 * The publisher and applicant user rows made by user() in setUp. Tests read meeAccount and
	 * openid straight from these objects after server calls, so they treat them as the rows the
	 * server updates.
	 */
	private JSONObject pub, app;

	@Before
	public void setUp() {
		// Called before ApiServer.store is read on the next line.
		TestSupport.server();
		s = ApiServer.store;
		pub = user("发布者", 100);
		app = user("接单者", 0);
		// app already holds tag 1, which every service posted by these tests uses, so applying
		// does not trigger the tag-claim dialog seen in rules_balanceShortAndTagNotClaimed.
		holds(app, 1);
	}

	@Test
	public void j20_publishServiceLandsInOrders() {
		login(pub);
		// release() fills only content and price. The stored limitMinutes of 15 checked below
		// therefore comes from the screen itself, not from the test.
		Activity a = release(ReleaseServiceActivity.class, "1", "电脑开不了机", "20");
		JSONObject row = s.find("services", "serviceContent", "电脑开不了机");
		assertEquals("20", row.get("planPayment"));
		assertEquals(15, row.getIntValue("limitMinutes"));
		assertEquals(pub.get("meeUserId"), row.getJSONObject("publishUser").get("userId"));
		Intent next = shadowOf(a).getNextStartedActivity();
		// The tab index extra ("tab_indext", spelled as the app reads it) is 0 after a service, 1
		// after an activity in j21, and 2 after a fast product in j22.
		assertEquals(0, next.getIntExtra("tab_indext", -1));
		Activity orders = TestSupport.open(next);
		assertTrue(orders instanceof OrderTabhostActivity);
		waitFor(() -> texts(orders.getWindow().getDecorView()).contains("电脑开不了机"));
	}

	@Test
	public void j21_publishActivityWithTimeAndPlace() {
		login(pub);
		ReleaseActionActivity a = Robolectric.buildActivity(ReleaseActionActivity.class,
				new Intent().putExtra("tagId", "6").putExtra("tagName", "跑步")).setup().get();
		// Opens the time dialog and confirms it unchanged. Whatever time the label then shows is
		// the value the stored row must carry.
		click(a.findViewById(R.id.tv_set_time));
		ShadowDialog.getLatestDialog().findViewById(R.id.time_activity_btn).performClick();
		String time = text(a, R.id.tv_action_time);
		click(a.findViewById(R.id.iv_selectmap));
		Intent map = shadowOf(a).getNextStartedActivityForResult().intent;
		// Feeds the map picker's result back as if the user chose a place. locationId is built as
		// "lon,lat", so lat 31.31 and lon 120.71 become "120.71,31.31".
		shadowOf(a).receiveResult(map, Activity.RESULT_OK,
				new Intent().putExtra("address", "金鸡湖广场").putExtra("lat", 31.31).putExtra("lon", 120.71));
		((EditText) a.findViewById(R.id.et_action_content)).setText("周末湖边夜跑");
		click(a.findViewById(R.id.bt_release_action));
		waitFor(() -> a.isFinishing());
		assertEquals("创建活动成功", ShadowToast.getTextOfLatestToast());
		JSONObject row = s.find("activities", "activityContent", "周末湖边夜跑");
		assertEquals(time, row.get("activityTime"));
		assertEquals("金鸡湖广场", row.get("locationName"));
		assertEquals("120.71,31.31", row.get("locationId"));
		assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("tab_indext", -1));
	}

	@Test
	public void j22_publishFastProductAppointed() {
		login(pub);
		// appointUserId is put as an int here. The stored row's appointUserId is compared as a
		// string below, since meeUserId is kept as a string.
		Activity a = Robolectric.buildActivity(ReleaseFastGoodsActivity.class, new Intent().putExtra("tagId", "9")
				.putExtra("tagName", "烘焙").putExtra("appointUserId", app.getIntValue("meeUserId"))).setup().get();
		fill(a, "要一个生日蛋糕", "88");
		JSONObject row = s.find("fastProducts", "serviceContent", "要一个生日蛋糕");
		assertEquals("88", row.get("planPayment"));
		assertEquals(app.get("meeUserId"), String.valueOf(row.get("appointUserId")));
		assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("tab_indext", -1));
	}

	@Test
	public void j23_bindWechatWhenAskedThenApplyAgain() {
		// Without an openid, the apply step asks to bind WeChat first. After the WXEntryActivity
		// round trip, the same application goes through and app gains a new openid longer than 8
		// characters.
		app.remove("openid");
		String id = publish(pub, "services", "1", "修洗衣机", "30");
		MyServiceActivity m = order(app, id, false);
		apply(m, "下午有空", "30");
		confirm("账号未绑定微信,需要授权登陆");
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		assertTrue(TestSupport.next(m) instanceof WXEntryActivity);
		toast("已成功接单");
		assertTrue(app.getString("openid").length() > 8);
		assertEquals("下午有空", s.find("serviceApplies", "serviceId", id).get("comment"));
	}

	/** The server refuses the bind (that WeChat account has another user): the reason shows, and analytics gets no credentials. */
	@Test
	public void j23_refusedBindSendsNoCredentialsToAnalytics() {
		pub.remove("openid");
		// Gives app an openid derived from pub's id with a name-based UUID, dashes removed.
		// Binding pub then hits an account already held by another user, and the server refuses
		// it.
		app.put("openid", "o" + UUID.nameUUIDFromBytes(("wx:dev" + pub.get("meeUserId")).getBytes(StandardCharsets.UTF_8))
				.toString().replace("-", ""));
		login(pub);
		User signedIn = new User();
		// Sets a UserManager user with pub's session alongside the UserInfoManager login above. It
		// is undone by logoutUser at the end of the test.
		signedIn.setSession("o" + pub.get("meeUserId"));
		UserManager.setUser(signedIn);
		Activity a = Robolectric.buildActivity(ReleaseFastGoodsActivity.class,
				new Intent().putExtra("tagId", "9").putExtra("tagName", "烘焙")).setup().get();
		((EditText) a.findViewById(R.id.et_service_content)).setText("要一盒月饼");
		((EditText) a.findViewById(R.id.et_pay_money)).setText("30");
		click(a.findViewById(R.id.bt_release_service));
		confirm("未绑定微信，是否去绑定？");
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertTrue(TestSupport.next(a) instanceof WXEntryActivity);
		toast("此微信已被其它账号绑定");
		// Takes the last MobclickAgent log line as the analytics event. It must name the failure
		// but contain neither pub's session nor the newest WeChat code recorded in wxCodes.
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("MobclickAgent");
		String event = sent.get(sent.size() - 1).msg;
		List<JSONObject> codes = s.table("wxCodes");
		assertTrue(event.startsWith("onUpdateOpenidFailure"));
		assertFalse(event.contains("o" + pub.get("meeUserId")));
		assertFalse(event.contains(codes.get(codes.size() - 1).getString("code")));
		UserManager.logoutUser();
	}

	@Test
	public void j24_applyAndPublisherSeesApplicant() {
		String id = publish(pub, "services", "1", "装个灯", "10");
		MyServiceActivity m = order(app, id, false);
		// Before applying, the submit button reads the applicant's apply label. Afterwards it
		// switches to the withdraw label.
		assertEquals("接单", submit(m));
		apply(m, "我有梯子", "12");
		waitFor(() -> "取消接单".equals(submit(m)));
		JSONObject a = s.find("serviceApplies", "serviceId", id);
		// The applicant's price of 12 is kept as the reward, not the planned 10.
		assertEquals(12.0, a.getDoubleValue("reward"), 0.001);
		MyServiceActivity p = order(pub, id, false);
		// Opening the same post as pub shows the publisher's close label. Applicant row 0 carries
		// the name, the "12.0元" price and the comment.
		waitFor(() -> "关闭订单".equals(submit(p)));
		String row = texts(row(p, 0));
		assertTrue(row.contains("接单者") && row.contains("12.0元") && row.contains("我有梯子"));
		assertEquals("左滑与参与者联系", text(p, R.id.toast_tv));
	}

	@Test
	public void j24_applyRefusedWhenExpired() {
		String id = publish(pub, "services", "1", "早就过期的单", "10");
		// Edits the stored row to a zero time limit, so the next apply is refused and no
		// serviceApplies row appears.
		s.find("services", "serviceId", id).put("limitMinutes", 0);
		MyServiceActivity m = order(app, id, false);
		apply(m, "", "5");
		toast("服务已失效");
		assertNull(s.find("serviceApplies", "serviceId", id));
	}

	@Test
	public void j25_pickApplicantWechatUnpaidThenBalance() {
		String id = applied("services", "擦窗户", "25");
		MyServiceActivity p = order(pub, id, false);
		menuItem(p, 0, "选择").performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		// The pay dialog shows the planned 25 as "25.0".
		assertEquals("25.0", text(pay, R.id.money));
		click(pay.findViewById(R.id.ok));
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		assertTrue(TestSupport.next(p) instanceof WXPayEntryActivity);
		JSONObject o = s.find("orders", "serviceId", id);
		// The order row keeps the amount as price times 100: 25 gives 2500.
		assertEquals(2500, o.getIntValue("total"));
		TestSupport.settle(300);
		// An unfinished WeChat payment leaves the post at status 1, the same status the tests see
		// after an application.
		assertEquals(1, post("services", id).getIntValue("status"));

		menuItem(p, 0, "选择").performClick();
		Dialog pay2 = ShadowDialog.getLatestDialog();
		// The second attempt chooses balance payment. Status moves to 2 and pub's balance drops
		// from 100 by 25 to 75.
		pay2.findViewById(R.id.pay_balance).performClick();
		click(pay2.findViewById(R.id.ok));
		waitFor(() -> "确认完成".equals(submit(p)));
		assertEquals(2, post("services", id).getIntValue("status"));
		assertEquals(75.0, pub.getDoubleValue("meeAccount"), 0.001);
		// The order number shown on screen must match the orderNo the server stored on the post.
		assertEquals(post("services", id).getString("orderNo"), text(p, R.id.order_number));
	}

	@Test
	public void j26_cancelAskedRefusedAgreedRefunds() {
		String id = picked("services", "搬沙发", "40");
		MyServiceActivity p = order(pub, id, false);
		// Popup row 2 opens the cancel-reason form for the publisher. Once confirmed, the post
		// moves to status -2.
		popupRow(p, 2);
		((EditText) p.findViewById(R.id.cancel_reason_edittext)).setText("不需要了");
		click(p.findViewById(R.id.cancel_reason_bt));
		confirm("是否确定申请撤销此订单？");
		waitFor(() -> p.isFinishing());
		assertEquals(-2, post("services", id).getIntValue("status"));

		MyServiceActivity sv = order(app, id, false);
		waitFor(() -> "同意撤单".equals(submit(sv)));
		assertEquals("撤单理由：不需要了", text(sv, R.id.toast_tv));
		click(sv.findViewById(R.id.cancel));
		confirm("是否拒绝撤销此订单？");
		// The servicer's refusal returns the post to status 2, the paid state.
		waitFor(() -> post("services", id).getIntValue("status") == 2);
		// The second cancel request goes straight to the API rather than through the screen.
		api(pub, "v11/CancelServiceApply", "serviceId", id, "reason", "还是不要了");
		MyServiceActivity sv2 = order(app, id, false);
		waitFor(() -> "同意撤单".equals(submit(sv2)));
		click(sv2.findViewById(R.id.submit));
		confirm("是否同意撤销此订单？");
		waitFor(() -> post("services", id).getIntValue("status") == -3);
		// Agreeing gives status -3 and refunds the 40 that picked() took, so pub is back at 100.
		assertEquals(100.0, pub.getDoubleValue("meeAccount"), 0.001);
	}

	@Test
	public void j26_withdrawCloseAndConfirmDone() {
		String open = applied("fastProducts", "要两斤草莓", "15");
		MyServiceActivity m = order(app, open, true);
		// A fast product with an application from app. Withdrawing brings back the apply label,
		// and the publisher then sees the no-applicant message and can close the post, reaching
		// status -1.
		waitFor(() -> "取消接单".equals(submit(m)));
		click(m.findViewById(R.id.submit));
		confirm("是否确定取消接单？");
		waitFor(() -> "接单".equals(submit(m)));
		MyServiceActivity p = order(pub, open, true);
		waitFor(() -> "目前没有人接单，请耐心等待……".equals(text(p, R.id.toast_tv)));
		click(p.findViewById(R.id.submit));
		confirm("是否确定关闭此订单？");
		waitFor(() -> p.isFinishing());
		assertEquals(-1, post("fastProducts", open).getIntValue("status"));

		String id = picked("services", "修水管", "50");
		MyServiceActivity done = order(pub, id, false);
		click(done.findViewById(R.id.submit));
		confirm("是否确定完成此订单？");
		// Confirming completion gives status 3 and pays the servicer: app's balance goes from 0 to
		// 50.
		waitFor(() -> "评价".equals(submit(done)));
		assertEquals(3, post("services", id).getIntValue("status"));
		assertEquals(50.0, app.getDoubleValue("meeAccount"), 0.001);
	}

	@Test
	public void j27_rateTheServicer() {
		String id = picked("services", "换锁芯", "30");
		MyServiceActivity p = order(pub, id, false);
		click(p.findViewById(R.id.submit));
		confirm("是否确定完成此订单？");
		waitFor(() -> "评价".equals(submit(p)));
		click(p.findViewById(R.id.submit));
		CommentListActivity c = (CommentListActivity) TestSupport.next(p);
		assertTrue(texts(c.getWindow().getDecorView()).contains("接单者"));
		((RatingBar) c.findViewById(R.id.start_layout)).setRating(4);
		((EditText) c.findViewById(R.id.content_edittext)).setText("又快又好");
		click(c.findViewById(R.id.submit));
		waitFor(() -> c.isFinishing());
		JSONObject comment = s.find("tagComments", "serviceId", id);
		assertEquals("4", comment.get("commentLevel"));
		assertEquals(app.get("meeUserId"), comment.get("meeUserId"));
		assertTrue(s.find("userTags", "meeUserId", app.get("meeUserId")).getJSONArray("scores").contains(4));
		MyServiceActivity again = order(pub, id, false);
		waitFor(() -> "订单已完成，继续发布".equals(text(again, R.id.order_finish_tv)));
	}

	@Test
	public void j28_complainAndReport() {
		String id = picked("services", "通下水道", "20");
		MyServiceActivity p = order(pub, id, false);
		// Popup row 1 opens ComplainActivity. For a participant on a picked order it is a
		// complaint stored on the post; for an outsider on an open post it files a report whose
		// targetId is the post id.
		popupRow(p, 1);
		ComplainActivity c = (ComplainActivity) TestSupport.next(p);
		assertEquals("投诉", text(c, R.id.top_title));
		((EditText) c.findViewById(R.id.content)).setText("服务者一直没来");
		click(c.findViewById(R.id.ok));
		waitFor(() -> c.isFinishing());
		assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
		assertEquals("服务者一直没来", post("services", id).get("complainReason"));

		JSONObject other = user("路人", 0);
		String open = publish(pub, "services", "1", "代收快递", "5");
		MyServiceActivity o = order(other, open, false);
		popupRow(o, 1);
		ComplainActivity r = (ComplainActivity) TestSupport.next(o);
		((EditText) r.findViewById(R.id.content)).setText("这是广告信息");
		click(r.findViewById(R.id.ok));
		waitFor(() -> r.isFinishing());
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		assertEquals(open, s.find("reports", "content", "这是广告信息").get("targetId"));
	}

	@Test
	public void j29_ordersAppointedToMe() {
		// The fourth argument appoints app. The list below shows this post at position 1, priced
		// "60元".
		String id = publish(pub, "services", "1", "指定你来修", "60", app.getString("meeUserId"));
		login(app);
		AppointOrderActivity a = Robolectric.buildActivity(AppointOrderActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.appoint_order_listview);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("60元"));
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MyServiceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("serviceId"));
		// The default of true makes the assertion fail if the extra is missing, not only if it is
		// true.
		assertFalse(next.getBooleanExtra("isFastProudct", true));
	}

	@Test
	public void j30_incomeAndRewards() {
		String id = picked("services", "遛狗一周", "35");
		// pub confirms the end of the job through the API, crediting app with 35.
		api(pub, "v11/EndServiceConfirm", "serviceId", id);
		login(app);
		IncomeActivity in = Robolectric.buildActivity(IncomeActivity.class, new Intent().putExtra("type", 1)
				.putExtra("title", "今日收入").putExtra("isIncome", true)).setup().get();
		// The total is split into whole part and cents: 35 shows as "35." and "00".
		waitFor(() -> "35.".equals(text(in, R.id.total_money_tv)));
		assertEquals("00", text(in, R.id.total_money_fen_tv));
		ListView list = (ListView) in.findViewById(R.id.income_listview);
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("遛狗一周"));

		// Sets the balance and a reward row by hand. A 6.5 reward gives cents "50".
		app.put("meeAccount", 6.5);
		s.insert("rewards", JSON.parseObject("{money:6.5,type:2,serviceContent:'新人奖励',accountTime:'2015-07-01 10:00:00',"
				+ "meeUserId:'" + app.get("meeUserId") + "'}"));
		IncomeActivity r = Robolectric.buildActivity(IncomeActivity.class, new Intent().putExtra("title", "我的奖励")).setup().get();
		waitFor(() -> "50".equals(text(r, R.id.total_money_fen_tv)));
		ListView rl = (ListView) r.findViewById(R.id.income_listview);
		assertTrue(texts(rl.getAdapter().getView(1, null, rl)).contains("新人奖励"));
	}

	@Test
	public void j31_storeFriendMessageAndAppoint() {
		// Inserts the friendship in both directions, so the store page opens with the
		// remove-friend label.
		for (String[] ids : new String[][] { { pub.getString("meeUserId"), app.getString("meeUserId") }, { app.getString("meeUserId"), pub.getString("meeUserId") } })
			s.insert("friends", JSON.parseObject("{userId:'" + ids[0] + "',friendId:'" + ids[1] + "'}"));
		login(pub);
		FriendsStoreActivity f = Robolectric.buildActivity(FriendsStoreActivity.class,
				new Intent().putExtra("userId", app.getString("meeUserId"))).setup().get();
		waitFor(() -> "解除好友".equals(text(f, R.id.cancel_friend_text)));
		assertEquals("接单者", text(f, R.id.store_username));
		click(f.findViewById(R.id.cancel_friend));
		confirm("确定要删除好友吗？");
		waitFor(() -> "添加好友".equals(text(f, R.id.cancel_friend_text)));
		assertEquals("删除好友成功", ShadowToast.getTextOfLatestToast());
		// After the removal, the same button opens the invitation form, whose message is stored as
		// applyInfo on the friendApplies row.
		click(f.findViewById(R.id.cancel_friend));
		((EditText) f.findViewById(R.id.addFriendMessage)).setText("邻居你好");
		click(f.findViewById(R.id.addFriendSend));
		toast("发送邀请成功");
		assertEquals("邻居你好", s.find("friendApplies", "fromId", pub.get("meeUserId")).get("applyInfo"));
		ListView tags = (ListView) f.findViewById(R.id.store_detail_listview);
		// The publish button on tag row 0 starts ReleaseServiceActivity with app's id as an int
		// appointUserId.
		click(tags.getAdapter().getView(0, null, tags).findViewById(R.id.publish_order));
		Intent appoint = shadowOf(f).getNextStartedActivity();
		assertEquals(ReleaseServiceActivity.class.getName(), appoint.getComponent().getClassName());
		assertEquals(app.getIntValue("meeUserId"), appoint.getIntExtra("appointUserId", 0));
		click(f.findViewById(R.id.emlail_layout));
		assertEquals(app.getString("meeUserId"), shadowOf(f).getNextStartedActivity().getStringExtra(SendEmailActivity.KEY_UID));
	}

	@Test
	public void j32_tagPageCommentsAndSlogan() {
		// Seeds one comment for tag 1 by app. The page counts one comment, and the list (4 rows)
		// shows it at position 2.
		s.insert("tagComments", JSON.parseObject("{tagId:1,comment:'修得很好',commentLevel:'5',commentTime:'2015-07-01 10:00:00',"
				+ "meeUserId:'" + app.get("meeUserId") + "'}"));
		login(app);
		TagDetailActivity t = Robolectric.buildActivity(TagDetailActivity.class, new Intent().putExtra("tagId", 1)
				.putExtra("userId", app.getIntValue("meeUserId")).putExtra("tagName", "家电维修")).setup().get();
		waitFor(() -> "共1条评论".equals(text(t, R.id.comment_number)));
		ListView list = (ListView) t.findViewById(R.id.tag_detail_listview);
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("修得很好"));
		click(t.findViewById(R.id.edit_slogan));
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.message)).setText("随叫随到");
		click(d.findViewById(R.id.ok));
		// The slogan entered in the dialog shows on the page and is stored as tagSpeak on app's
		// userTags row.
		waitFor(() -> "随叫随到".equals(text(t, R.id.slogan_content)));
		assertEquals("随叫随到", s.find("userTags", "meeUserId", app.get("meeUserId")).get("tagSpeak"));
	}

	@Test
	public void rules_balanceShortAndTagNotClaimed() {
		// pub's balance of 100 cannot cover 500. Balance payment is refused, the status stays 1
		// and the balance is untouched.
		String id = applied("services", "贵的单", "500");
		MyServiceActivity p = order(pub, id, false);
		menuItem(p, 0, "选择").performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		pay.findViewById(R.id.pay_balance).performClick();
		click(pay.findViewById(R.id.ok));
		toast("账户余额不足");
		assertEquals(1, post("services", id).getIntValue("status"));
		assertEquals(100.0, pub.getDoubleValue("meeAccount"), 0.001);

		// newcomer holds no tag, so applying first asks to claim tag 1 through a message dialog.
		// Only after that does the application go through.
		JSONObject newcomer = user("新邻居", 0);
		String open = publish(pub, "services", "1", "修电视", "10");
		MyServiceActivity m = order(newcomer, open, false);
		apply(m, "我会修", "10");
		confirm("是否认证该标签？");
		Dialog tag = ShadowDialog.getLatestDialog();
		((EditText) tag.findViewById(R.id.message)).setText("修家电十年");
		click(tag.findViewById(R.id.ok));
		toast("已成功接单");
		assertEquals(newcomer.get("meeUserId"), s.find("serviceApplies", "serviceId", open).get("userId"));
	}

	/** A post that is gone ends the waiting dialog with the reason; a closed order screen stops its countdown. */
	@Test
	public void rules_goneOrderEndsTheWaitAndAClosedOneStopsCounting() {
		login(app);
		// Service id "0" is not in the store. The screen shows the invalid-service toast and must
		// have hidden its progress dialog.
		MyServiceActivity gone = Robolectric.buildActivity(MyServiceActivity.class, new Intent().putExtra("serviceId", "0")).setup().get();
		toast("服务已失效");
		assertFalse(gone.mProgressDialog.isShowing());

		String id = publish(pub, "services", "1", "取个快递", "8");
		ActivityController<MyServiceActivity> c = Robolectric.buildActivity(MyServiceActivity.class,
				new Intent().putExtra("serviceId", id)).setup();
		waitFor(() -> "接单".equals(submit(c.get())));
		TextView limited = (TextView) c.get().findViewById(R.id.limited);
		// Once the screen is destroyed, three more seconds of main-looper time must leave the
		// limit label unchanged.
		c.pause().stop().destroy();
		String shown = limited.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(shown, limited.getText().toString());
	}

	// ---- helpers ----

	private JSONObject user(String name, double account) {
		// Each user gets the next store id. A session row with sessionId "o" + id is inserted
		// first, so login() and api() can use that session.
		String id = String.valueOf(s.nextId());
		s.insert("sessions", JSON.parseObject(String.format("{sessionId:'o%s',meeUserId:'%s',deviceId:'dev%s'}", id, id, id)));
		// Returns the inserted users row. The phone is 139 followed by the id padded to 8 digits,
		// so id 7 gives 13900000007; openid is "o" + id.
		return s.insert("users", JSON.parseObject(String.format("{meeUserId:'%s',meeId:'9%s',nickname:'%s',mobilePhone:'139%08d',"
				+ "openid:'o%s',meeAccount:%s,gender:1,headPic:'',credit:100,lat:31.317,lng:120.745,locationId:'120.745,31.317',"
				+ "address:'星海街200号',birthdate:'1990-05-01'}", id, id, name, Long.parseLong(id), id, account)));
	}

	private void holds(JSONObject u, int tagId) {
		// Gives the user tag tagId with tagStatus 1 and an empty slogan.
		s.insert("userTags", JSON.parseObject("{tagSpeak:'',tagStatus:1,meeUserId:'" + u.get("meeUserId") + "',tagId:" + tagId + "}"));
	}

	private void login(JSONObject u) {
		// Builds a UserInfo from LoginApi.userView(u) through a JSON round trip. It then sets the
		// same "o" + id session that user() stored.
		UserInfo info = JSON.parseObject(LoginApi.userView(u).toJSONString(), UserInfo.class);
		info.setSession("o" + u.get("meeUserId"));
		UserInfoManager.setUser(info);
	}

	/** Calls the stand-in as the app does for the user; the reply must be a success. */
	private JSONObject api(JSONObject u, String name, String... kv) {
		// kv holds name/value pairs, so it must have even length. Each value is URL-encoded as
		// UTF-8.
		StringBuilder q = new StringBuilder("sessionId=o" + u.get("meeUserId"));
		for (int i = 0; i < kv.length; i += 2)
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
		try (InputStream in = new URL(TestSupport.server().baseUrl() + name + ".html?" + q).openStream()) {
			JSONObject out = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			// A non-zero code fails with errMsg as the message. AssertionError is an Error, so the
			// catch below does not wrap it; I/O and parse failures become RuntimeExceptions.
			assertEquals(out.getString("errMsg"), 0, out.getIntValue("code"));
			return out;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private String publish(JSONObject u, String table, String tagId, String content, String pay, String... appoint) {
		// Any table other than "services" goes to the fast-product endpoint. The time limit is
		// always "60", and appointUserId is empty when none is given.
		return api(u, table.equals("services") ? "v11/PublishService" : "v11/PublishFastProduct", "limited", "60", "tagId", tagId,
				"planPayment", pay, "content", content, "appointUserId", appoint.length > 0 ? appoint[0] : "").getString("serviceId");
	}

	/** A post of pub that app has applied for through MyServiceActivity with the given price. */
	private String applied(String table, String content, String pay) {
		// Services use tag 1, which app holds from setUp. Fast products use tag 9, which app is
		// given just before applying.
		String id = publish(pub, table, table.equals("services") ? "1" : "9", content, pay);
		if (table.equals("fastProducts"))
			holds(app, 9);
		MyServiceActivity m = order(app, id, table.equals("fastProducts"));
		apply(m, "我来", pay);
		// Waits for the success toast, so the application is stored before the id is returned.
		toast("已成功接单");
		return id;
	}

	/** A post of pub whose applicant app was picked and paid from pub's balance. */
	private String picked(String table, String content, String pay) {
		String id = applied(table, content, pay);
		MyServiceActivity p = order(pub, id, table.equals("fastProducts"));
		// Selects applicant row 0, switches the pay dialog to balance, and waits until the stored
		// post reaches status 2.
		menuItem(p, 0, "选择").performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.pay_balance).performClick();
		click(d.findViewById(R.id.ok));
		waitFor(() -> post(table, id).getIntValue("status") == 2);
		return id;
	}

	private MyServiceActivity order(JSONObject as, String id, boolean fast) {
		// Logs in first, so the screen loads as the given user. The wait ends only when loading is
		// over, the list exists and the submit button has a label.
		login(as);
		MyServiceActivity m = Robolectric.buildActivity(MyServiceActivity.class,
				new Intent().putExtra("serviceId", id).putExtra("isFastProudct", fast)).setup().get();
		waitFor(() -> m.mProgressDialog != null && !m.mProgressDialog.isShowing()
				&& m.findViewById(R.id.swiplistview) != null && submit(m).length() > 0);
		return m;
	}

	private void apply(MyServiceActivity m, String comment, String price) {
		// The apply panel must be visible after the tap. The comment and price typed here become
		// comment and reward on the serviceApplies row.
		waitFor(() -> "接单".equals(submit(m)));
		click(m.findViewById(R.id.submit));
		assertEquals(View.VISIBLE, m.findViewById(R.id.apply_service).getVisibility());
		((EditText) m.findViewById(R.id.content_edittext)).setText(comment);
		((EditText) m.findViewById(R.id.eidtmoney_et)).setText(price);
		click(m.findViewById(R.id.apply_service_bt));
	}

	private JSONObject post(String table, String id) {
		return s.find(table, "serviceId", id);
	}

	private static View row(MyServiceActivity m, int i) {
		ListView lv = (ListView) m.findViewById(R.id.swiplistview);
		// Skips the list's header views, so i counts applicant rows from 0.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	/** The swipe-menu item with the title on the applicant row i. */
	private static View menuItem(MyServiceActivity m, int i, String title) {
		// Child 1 of the row is taken as the swipe-menu container. The first child whose text
		// contains the title is returned.
		ViewGroup menu = (ViewGroup) ((ViewGroup) row(m, i)).getChildAt(1);
		for (int k = 0; k < menu.getChildCount(); k++)
			if (texts(menu.getChildAt(k)).contains(title))
				return menu.getChildAt(k);
		throw new AssertionError("no menu item " + title);
	}

	private static void popupRow(MyServiceActivity m, int row) {
		click(m.findViewById(R.id.top_right));
		// Clicks the top-right button, then the item at position row in the latest popup window's
		// list.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) pop.getContentView().findViewById(R.id.more_popup_listview)).performItemClick(null, row, row);
	}

	private static String submit(Activity a) {
		return text(a, R.id.submit);
	}

	private static String text(Object in, int id) {
		// in must be an Activity or a Dialog; anything else fails the cast.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static void toast(String t) {
		waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String content(Dialog d) {
		// Returns "" while no dialog exists or it has no text content view, so confirm() keeps
		// polling instead of failing.
		View v = d == null ? null : d.findViewById(R.id.content);
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}

	private static void confirm(String message) {
		waitFor(() -> message.equals(content(ShadowDialog.getLatestDialog())));
		// Clicks the right button of the dialog whose text matched.
		ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
	}

	private static Activity release(Class<? extends Activity> c, String tagId, String content, String pay) {
		// Only tagId is passed. ReleaseServiceActivity accepts that in j20.
		Activity a = Robolectric.buildActivity(c, new Intent().putExtra("tagId", tagId)).setup().get();
		fill(a, content, pay);
		return a;
	}

	private static void fill(Activity a, String content, String pay) {
		((EditText) a.findViewById(R.id.et_service_content)).setText(content);
		((EditText) a.findViewById(R.id.et_pay_money)).setText(pay);
		click(a.findViewById(R.id.bt_release_service));
		// Waits for the screen to finish, then requires the service-created toast.
		waitFor(() -> a.isFinishing());
		assertEquals("创建服务成功", ShadowToast.getTextOfLatestToast());
	}

	private static void click(View v) {
		// Moves the main looper's clock on by one second and runs whatever falls due before the
		// tap, then runs what the tap posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
