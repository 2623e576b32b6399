/*
 * Drives the app's service, activity, topic and tag screens for nest 7 under Robolectric, with
 * network calls answered from ApiServer's in-memory Store, then checks both the screens and the
 * rows the Store holds. Each test starts from setUp, which creates two users and logs in the
 * first. Tests switch sides with login, seed rows with service, activity, holds and row, open
 * screens with build, detail and action, and drive them with click, type, confirm and popupRow.
 * Rows returned by the Store are live JSONObjects that later server updates change, so tests poll
 * them with waitFor instead of fetching again.
 */
package com.torreto.torreto.tasks;

import static com.torreto.torreto.TestSupport.texts;
import static com.torreto.torreto.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torreto.torreto.R;
import com.torreto.torreto.TestSupport;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.*;
import com.torreto.torreto.picker.TimePicker;
import com.torreto.torreto.ui.action.*;
import com.torreto.torreto.ui.community.TopicDetailActivity;
import com.torreto.torreto.ui.main.IndexActivity;
import com.torreto.torreto.ui.service.*;
import com.torreto.torreto.ui.setting.PhoneActivity;
import com.torreto.torreto.ui.tag.ChooseTagActivity;
import com.torreto.torreto.ui.tag.ServiceTagActivity;
import com.torreto.torreto.ui.usercenter.UserCenterActivity;
import com.torreto.torreto.widget.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import api.ApiServer;
import api.Store;

/** Jobs J33-J40: nest services and activities, topics and own tags against the API stand-in, in nest 7. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {
	/**
	 * The Store behind ApiServer: tests insert seed rows into it and read back what the screens
	 * sent.
	 */
	private Store s;
	/**
	 * The two users made fresh in setUp, both in nest 7: me publishes, and mate applies, serves or
	 * comments.
	 */
	private JSONObject me, mate;

	@Before
	public void setUp() {
		TestSupport.server();
		s = ApiServer.store;
		me = user("小雨");
		mate = user("老王");
		// Logging in me last leaves me as the current user until a test calls login again.
		login(me);
	}

	@Test
	public void j33_publishNestServiceAndActivity() {
		IndexActivity index = build(IndexActivity.class, new Intent());
		// The sendTask button opens ReleaseTaskActivity, which shows the service form when the
		// Intent has no "type" extra.
		click(index.findViewById(R.id.sendTask));
		ReleaseTaskActivity rel = (ReleaseTaskActivity) TestSupport.next(index);
		View form = frag(rel, ReleaseServiceFragment.class).getView();
		pickTag(rel, form, "家政保洁");
		type(form, R.id.editContent, "帮忙打扫厨房");
		// The free option leaves the stored payment at 0 fen, which the last assertion checks.
		click(form.findViewById(R.id.select_paid_free));
		click(form.findViewById(R.id.ok));
		waitFor(() -> rel.isFinishing());
		assertEquals("创建服务成功", ShadowToast.getTextOfLatestToast());
		Intent detail = shadowOf(rel).getNextStartedActivity();
		assertEquals(ServiceDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail Intent's "id" extra is the new serviceId, so this finds the row the form
		// created.
		JSONObject row = s.find("services", "serviceId", detail.getStringExtra("id"));
		assertEquals("帮忙打扫厨房", row.get("serviceContent"));
		assertEquals("7", row.get("nestId"));
		// A free service is stored as open (status 2) at once, while j34 shows a paid one waiting
		// at 1 until it is paid.
		assertEquals(2, row.getIntValue("status"));
		assertEquals(0, row.getIntValue("payment"));

		// A "type" extra of 2 opens the same screen on the activity form.
		ReleaseTaskActivity act = build(ReleaseTaskActivity.class, new Intent().putExtra("type", 2));
		View f = frag(act, ReleaseActionFragment.class).getView();
		pickTag(act, f, "跑步");
		// 180 minutes clears the one-hour lead that releaseRules checks; the returned display text
		// must equal the stored activityTime string.
		String time = setTime(f, 180);
		type(f, R.id.action_address, "星海广场");
		type(f, R.id.action_num, "6");
		type(f, R.id.editContent, "周末一起夜跑");
		click(f.findViewById(R.id.ok));
		waitFor(() -> act.isFinishing());
		assertEquals("创建活动成功", ShadowToast.getTextOfLatestToast());
		JSONObject a = s.find("activities", "activityContent", "周末一起夜跑");
		assertEquals(time, a.getString("activityTime"));
		assertEquals("星海广场", a.getString("locationName"));
		assertEquals(6, a.getIntValue("userCount"));
		// Compared through String.valueOf so the check holds whether tagId is kept as a number or
		// a string.
		assertEquals("6", String.valueOf(a.get("tagId")));
	}

	@Test
	public void j34_payServiceBillAndUnpaidWechat() {
		ReleaseTaskActivity rel = build(ReleaseTaskActivity.class, new Intent());
		View form = frag(rel, ReleaseServiceFragment.class).getView();
		pickTag(rel, form, "家教");
		type(form, R.id.editContent, "周末辅导数学");
		// Typed in yuan and stored in fen, so "25" becomes 2500 and is shown back as "25元".
		type(form, R.id.pay_money, "25");
		click(form.findViewById(R.id.ok));
		waitFor(() -> rel.isFinishing());
		// A priced service opens the bill screen, PayServiceActivity, instead of the detail
		// screen.
		PayServiceActivity pay = (PayServiceActivity) TestSupport.next(rel);
		waitFor(() -> text(pay, R.id.payment).length() > 0);
		JSONObject row = s.find("services", "serviceContent", "周末辅导数学");
		assertEquals(2500, row.getIntValue("payment"));
		assertEquals("25元", text(pay, R.id.payment));
		assertEquals(row.getString("orderNo"), text(pay, R.id.ordId));
		assertEquals("家教", text(pay, R.id.task_tag_name));
		// Submitting creates an order and starts another screen; that screen is taken off the
		// queue without paying, so the order stays NOTPAY and the service stays at status 1.
		click(pay.findViewById(R.id.submit));
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		TestSupport.next(pay);
		assertEquals("NOTPAY", s.find("orders", "serviceId", row.get("serviceId")).get("state"));
		assertEquals(1, row.getIntValue("status"));
		// Drains every remaining started Intent to prove no detail screen opened for the unpaid
		// service.
		for (Intent i; (i = shadowOf(pay).getNextStartedActivity()) != null;)
			assertFalse(i.getComponent().getClassName().endsWith("ServiceDetailActivity"));
	}

	@Test
	public void j35_applyPickEndAndConfirmService() {
		// A 3000 fen service, open for applying (status 2), published one minute ago.
		JSONObject svc = service(me, "装个新水龙头", 3000, 2, 1);
		login(mate);
		ServiceDetailActivity d = detail(svc);
		assertEquals("巢內服务", text(d, R.id.top_title));
		type(d, R.id.leave_message, "我下班后可以来");
		click(d.findViewById(R.id.submit));
		waitFor(() -> "已成功接单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("我下班后可以来", s.find("serviceApplies", "serviceId", svc.get("serviceId")).get("comment"));

		login(me);
		ServiceDetailActivity p = detail(svc);
		ListView list = (ListView) p.findViewById(R.id.service_detail_listview);
		// With one applicant the list holds four rows, and the applicant's row is position 2, as
		// the next line checks by its comment text.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("我下班后可以来"));
		// Selecting row 2 picks mate; the confirmed submit moves the service to status 3 with mate
		// as serviceUser.
		list.performItemClick(null, 2, 2);
		click(p.findViewById(R.id.submit));
		confirm("确定选择的服务人员？");
		waitFor(() -> svc.getIntValue("status") == 3);
		assertEquals(mate.get("meeUserId"), svc.getJSONObject("serviceUser").get("userId"));

		login(mate);
		ServiceDetailActivity server = detail(svc);
		// Waiting on the button text makes sure the serving user's view has loaded before it is
		// clicked.
		waitFor(() -> "完成服务".equals(text(server, R.id.submit)));
		click(server.findViewById(R.id.submit));
		confirm("是否完成服务？");
		// The serving user's finish only moves the status to 4; the publisher must still confirm.
		waitFor(() -> svc.getIntValue("status") == 4);

		login(me);
		ServiceDetailActivity end = detail(svc);
		// The publisher's bottom bar shows only once the status-4 detail has loaded.
		waitFor(() -> end.findViewById(R.id.bottom).getVisibility() == View.VISIBLE);
		click(end.findViewById(R.id.submit));
		confirm("是否完成服务？");
		waitFor(() -> svc.getIntValue("status") == 5);
		// After the publisher's confirm (status 5) the payment reaches mate's account in yuan:
		// 3000 fen / 100 = 30.0.
		assertEquals(30.0, mate.getDoubleValue("meeAccount"), 0.001);

		// the publisher cancels a service in progress from the "more" menu's first row
		JSONObject busy = service(me, "换灯泡", 0, 3, 1);
		// Status 3 plus a serviceUser puts the service in progress without the apply and pick
		// steps.
		busy.put("serviceUser", row("userId", mate.get("meeUserId")));
		ServiceDetailActivity cancel = detail(busy);
		waitFor(() -> "完成服务".equals(text(cancel, R.id.submit)));
		cancelFromMenu(cancel);
		// A publisher's cancel gives status -3 and cancelStatus 1; in
		// serviceWithdrawCancelAndMenus the serving user's cancel gives -4 and 2.
		waitFor(() -> busy.getIntValue("status") == -3);
		assertEquals(1, busy.getIntValue("cancelStatus"));
	}

	@Test
	public void j36_nestAndOwnTaskLists() {
		// Twelve open services by mate, published 1 to 12 minutes ago, so the one numbered 12 is
		// the oldest.
		for (int i = 1; i <= 12; i++)
			service(mate, "邻居求助" + i, 0, 2, i);
		// An unpaid (status 1) 2050 fen service of mine, which must stay out of the nest list but
		// appear in my own list.
		JSONObject unpaid = service(me, "我的待付服务", 2050, 1, 0);
		JSONObject run = activity(mate, "湖边晨跑", 1);
		IndexActivity index = build(IndexActivity.class, new Intent());
		click(index.findViewById(R.id.allTask));
		Activity all = TestSupport.next(index);
		// lists walks the view tree depth first, so the service list comes before the activity
		// list.
		List<XListView> lists = lists(all.getWindow().getDecorView(), new ArrayList<XListView>());
		XListView services = lists.get(0), acts = lists.get(1);
		// The first page reaches 12 rows without the oldest service, which appears only after the
		// load-more footer is clicked.
		waitFor(() -> services.getAdapter().getCount() == 12);
		assertEquals(-1, rowOf(services, "我的待付服务"));
		click(services.findViewById(R.id.xlistview_footer_content));
		waitFor(() -> rowOf(services, "邻居求助12") > 0);
		tap(services, rowOf(services, "邻居求助12"));
		Intent open = shadowOf(all).getNextStartedActivity();
		assertTrue(open.getComponent().getClassName().endsWith("ServiceDetailActivity"));
		assertEquals(s.find("services", "serviceContent", "邻居求助12").get("serviceId"), open.getStringExtra("id"));
		waitFor(() -> rowOf(acts, "湖边晨跑") > 0);
		tap(acts, rowOf(acts, "湖边晨跑"));
		// Activity rows pass their id in the "action" extra rather than "id".
		assertEquals(run.get("activityId"), shadowOf(all).getNextStartedActivity().getStringExtra("action"));

		click(index.findViewById(R.id.myTask));
		Activity mine = TestSupport.next(index);
		XListView own = lists(mine.getWindow().getDecorView(), new ArrayList<XListView>()).get(0);
		waitFor(() -> rowOf(own, "我的待付服务") > 0);
		tap(own, rowOf(own, "我的待付服务"));
		Intent bill = shadowOf(mine).getNextStartedActivity();
		assertEquals(unpaid.get("serviceId"), bill.getStringExtra("payServiceId"));
		// The bill Intent carries the amount in yuan as a string: 2050 fen becomes "20.5".
		assertEquals("20.5", bill.getStringExtra("payment"));
	}

	@Test
	public void j37_applyQuitPickEndActivity() {
		JSONObject act = activity(me, "周六羽毛球", 1);
		// Applying needs the activity's tag 7, which activity() sets; activityApplyNeedsTheTag
		// covers a user without it.
		holds(mate, 7);
		login(mate);
		ActionDetailActivity a = action(act, "申请参与活动");
		click(a.findViewById(R.id.submit));
		// The first submit opens the apply form, and the comment typed here is stored on the apply
		// row.
		type(a, R.id.apply_activity_edittext, "我带球拍");
		click(a.findViewById(R.id.apply_activity_bt));
		waitFor(() -> "取消参与活动".equals(submitText(a)));
		assertEquals("我带球拍", s.find("activityApplies", "activityId", act.get("activityId")).get("comment"));
		click(a.findViewById(R.id.submit));
		confirm("是否确定取消参与此活动？");
		waitFor(() -> "申请参与活动".equals(submitText(a)));
		// Quitting takes the apply count back to "0".
		assertEquals("0", act.getString("applyCount"));
		click(a.findViewById(R.id.submit));
		click(a.findViewById(R.id.apply_activity_bt));
		waitFor(() -> "取消参与活动".equals(submitText(a)));

		// A second pending applicant (status "1") inserted directly, so the organizer's list has
		// two rows and one can be left out.
		JSONObject late = s.insert("activityApplies", row("activityId", act.get("activityId"), "userId", user("小李").get("meeUserId"), "status", "1", "comment", ""));

		login(me);
		ActionDetailActivity o = action(act, "组织活动");
		ListView applicants = (ListView) o.findViewById(R.id.listview);
		waitFor(() -> applicants.getAdapter().getCount() == 2);
		applicants.performItemClick(applicants.getAdapter().getView(0, null, applicants), 0, 0); // the last one stays unchecked
		click(o.findViewById(R.id.submit));
		confirm("已选好参与活动的小伙伴，开始活动？");
		// Starting moves the activity to status 2 and sets the unpicked applicant's row to status
		// "3".
		waitFor(() -> "活动圆满完成".equals(submitText(o)));
		assertEquals(2, act.getIntValue("status"));
		assertEquals("3", late.getString("status"));
		click(o.findViewById(R.id.submit));
		confirm("确定完成活动？");
		waitFor(() -> "评价".equals(submitText(o)));
		click(o.findViewById(R.id.submit));
		// Once the activity is finished, the button turns to rating and opens
		// ActionCommentActivity.
		assertEquals(ActionCommentActivity.class.getName(), started(o));

		JSONObject other = activity(me, "取消的活动", 1);
		ActionDetailActivity c = action(other, "组织活动");
		click(c.findViewById(R.id.top_right));
		// For the organizer, menu row 1 is the cancel; confirming sets status 0 and finishes the
		// screen with RESULT_OK.
		popupRow(1);
		confirm("确定取消活动？");
		waitFor(() -> c.isFinishing());
		assertEquals(0, other.getIntValue("status"));
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
	}

	@Test
	public void j38_rateParticipants() {
		JSONObject act = activity(me, "读绘本", 1);
		// Set directly to 3, skipping the start and finish steps that j37 walks through.
		act.put("status", 3);
		holds(mate, 7);
		// A participant row with apply status "2", which the rating list shows as its only entry.
		s.insert("activityApplies", row("activityId", act.get("activityId"), "userId", mate.get("meeUserId"), "status", "2", "comment", ""));
		Activity pick = build(ActionCommentActivity.class, new Intent().putExtra("actionid", act.getString("activityId")));
		ListView users = (ListView) pick.findViewById(R.id.action_comment_listview);
		waitFor(() -> users.getAdapter().getCount() == 1);
		assertTrue(texts(users.getAdapter().getView(0, null, users)).contains("老王"));
		users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
		click(pick.findViewById(R.id.submit));
		Activity rate = TestSupport.next(pick);
		((RatingBar) rate.findViewById(R.id.start_layout)).setRating(4);
		type(rate, R.id.content_edittext, "很准时，球技好");
		click(rate.findViewById(R.id.submit));
		waitFor(() -> rate.isFinishing());
		JSONObject c = s.find("activityComments", "activityId", act.get("activityId"));
		// Joined into one string so that a single assertion checks the target user, the level of 4
		// and the text.
		assertEquals(mate.get("meeUserId") + " 4 很准时，球技好", c.get("toId") + " " + c.get("commentLevel") + " " + c.get("content"));
		// The rating also lands in mate's userTags scores, so one rating of 4 gives [4].
		assertEquals("[4]", s.find("userTags", "meeUserId", mate.get("meeUserId")).getJSONArray("scores").toJSONString());
		// With a null button, action waits on the toast text instead, since this screen has no
		// bottom bar.
		ActionDetailActivity after = action(act, null);
		assertEquals("多多参与活动，会有更多小伙伴哦~", text(after, R.id.toast_tv));
		assertEquals(View.GONE, after.findViewById(R.id.bottom).getVisibility());
	}

	@Test
	public void j39_topicCommentsReplyAndReport() {
		// The topic is built by hand and handed over as a parsed Topic in the "data" extra, not
		// fetched by id.
		String tid = String.valueOf(s.nextId());
		JSONObject tr = s.insert("topics", row("topicId", tid, "topicTitle", "垃圾分类", "topicContent", "大家怎么分？",
				"commentCount", "0", "topicType", 2, "publishTime", time(5), "publishUser", row("userId", mate.get("meeUserId"))));
		Topic topic = JSON.parseObject(tr.toJSONString(), Topic.class);
		TopicDetailActivity t = build(TopicDetailActivity.class, new Intent().putExtra("data", topic));
		ListView list = (ListView) t.findViewById(R.id.list);
		type(t, R.id.replyTopic, "厨余单独装袋");
		click(t.findViewById(R.id.sendComment));
		waitFor(() -> rowOf(list, "厨余单独装袋") > 0);
		int pos = rowOf(list, "厨余单独装袋");
		// Tapping my own comment opens a popup whose right button makes that comment the reply
		// target, so mate's next comment is sent to me.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.right).performClick();
		login(mate);
		type(t, R.id.replyTopic, "同意");
		click(t.findViewById(R.id.sendComment));
		waitFor(() -> rowOf(list, "同意") > 0);
		JSONObject reply = s.find("topicComments", "comment", "同意");
		// targetId holding my id proves the second comment went out as a reply to the first.
		assertEquals(me.get("meeUserId"), reply.get("targetId"));
		// commentCount counts both the comment and the reply.
		assertEquals("2", s.find("topics", "topicId", tid).getString("commentCount"));
		View row = list.getAdapter().getView(rowOf(list, "同意"), null, list);
		// Replies render inside the row's childWrap; the avatar in its first child opens the user
		// centre.
		click(((ViewGroup) row.findViewById(R.id.childWrap)).getChildAt(0).findViewById(R.id.avatar));
		assertEquals(UserCenterActivity.class.getName(), started(t));

		// On the topic screen the top-right button opens ComplainActivity directly rather than a
		// menu.
		click(t.findViewById(R.id.top_right));
		Activity report = TestSupport.next(t);
		assertTrue(report instanceof ComplainActivity);
		type(report, R.id.content, "话题内容与小区无关");
		click(report.findViewById(R.id.ok));
		waitFor(() -> report.isFinishing());
		JSONObject rep = s.find("reports", "content", "话题内容与小区无关");
		assertEquals("topic", rep.get("targetType"));
		assertEquals(tid, rep.get("targetId"));
	}

	@Test
	public void j40_ownTagsAddRemoveDefineAndPages() {
		// tagType 1 opens the service tag grid; at least five tags must load before it is used.
		Activity choose = build(ChooseTagActivity.class, new Intent().putExtra("tagType", 1));
		AdapterView<?> grid = (AdapterView<?>) choose.findViewById(R.id.label_activity_gridview);
		waitFor(() -> grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() >= 5);
		int lock = tagPos(grid, "开锁换锁");
		// The same grid item toggles: the first tap adds a userTags row with tagId 2 and updates
		// UserManager's service tag list, and the second tap deletes the row.
		grid.performItemClick(null, lock, 0);
		waitFor(() -> "添加标签成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", String.valueOf(s.find("userTags", "meeUserId", me.get("meeUserId")).get("tagId")));
		assertEquals("开锁换锁", UserManager.getUser().getServiceTagList().get(0).getTagName());
		grid.performItemClick(null, lock, 0);
		waitFor(() -> "删除标签成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(s.find("userTags", "meeUserId", me.get("meeUserId")));
		// A self-defined tag goes through a dialog; it is stored with status 0, its userTags row
		// with tagStatus 0, and the screen then finishes.
		click(choose.findViewById(R.id.add_tag_bt));
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.add_tag_eidttext, "修自行车");
		dialog.findViewById(R.id.add_tag_submit_bt).performClick();
		waitFor(() -> choose.isFinishing());
		JSONObject t = s.find("tags", "tagName", "修自行车");
		assertEquals("0 0", t.get("status") + " " + s.find("userTags", "tagId", t.get("tagId")).get("tagStatus"));

		ArrayList<Tag> mine = new ArrayList<Tag>();
		// Six tags with tagStatus 1 replace the logged-in user's service list, so
		// ServiceTagActivity has enough to page.
		for (int i = 1; i <= 6; i++)
			mine.add(JSON.parseObject(JSON.toJSONString(row("tagId", "9" + i, "tagName", "标签" + i, "tagColor", "37bc9b", "tagStatus", 1, "tagScore", "4.5")), Tag.class));
		UserManager.getUser().setServiceTagList(mine);
		// Kept as a controller rather than made with build, so the test can pause and resume it
		// below.
		ActivityController<ServiceTagActivity> pc = Robolectric.buildActivity(ServiceTagActivity.class, new Intent()).setup();
		Activity pages = pc.get();
		ViewGroup dots = (ViewGroup) pages.findViewById(R.id.pointer_layout);
		// Six tags give two pages and so two dots; the first page shows the user's name, tag 5 and
		// its score "4.5".
		assertEquals(2, dots.getChildCount());
		String first = texts(pages.findViewById(R.id.banner_viewpager));
		assertTrue(first, first.contains("小雨") && first.contains("标签5") && first.contains("4.5"));
		ViewPager pager = (ViewPager) pages.findViewById(R.id.banner_viewpager);
		pager.setCurrentItem(1);
		click(pages.findViewById(R.id.add_tag));
		// started consumes the Intent, so the queue is empty for the checks that follow.
		assertEquals(ChooseTagActivity.class.getName(), started(pages));
		// back on the first page after the return, paging on lights the second dot alone
		pc.pause().resume();
		pager.setCurrentItem(1);
		// pointer is the drawable of an unlit dot and pointer_ the lit one, so only dot 1 is lit.
		assertEquals(R.drawable.pointer, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.pointer_, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		// ReleaseServiceSucceedActivity needs no extras to show its text.
		Activity done = build(ReleaseServiceSucceedActivity.class, new Intent());
		assertTrue(texts(done.getWindow().getDecorView()).contains("发布服务成功"));
	}

	/** The publish rules: a price of 1-1000 yuan, a start at least an hour ahead, 2-100 people. */
	@Test
	public void releaseRules() {
		ReleaseTaskActivity rel = build(ReleaseTaskActivity.class, new Intent());
		View form = frag(rel, ReleaseServiceFragment.class).getView();
		// An empty form is refused first for its missing tag.
		click(form.findViewById(R.id.ok));
		assertEquals("请选择服务标签", ShadowToast.getTextOfLatestToast());
		EditText money = (EditText) form.findViewById(R.id.pay_money);
		// pay_money clamps as text is set: 0 rises to 1 and 5000 falls to 1000, the yuan limits.
		money.setText("0");
		assertEquals("1", money.getText().toString());
		money.setText("5000");
		assertEquals("1000", money.getText().toString());
		pickTag(rel, form, "钢琴");
		type(form, R.id.editContent, "陪练一小时");
		click(form.findViewById(R.id.ok));
		waitFor(() -> rel.isFinishing());
		// The clamped 1000 yuan is stored as 100000 fen.
		assertEquals(100000, s.find("services", "serviceContent", "陪练一小时").getIntValue("payment"));

		ReleaseTaskActivity act = build(ReleaseTaskActivity.class, new Intent().putExtra("type", 2));
		View f = frag(act, ReleaseActionFragment.class).getView();
		pickTag(act, f, "羽毛球");
		// 30 minutes is under the 60-minute lead, so the first submit is refused with a toast and
		// nothing is saved.
		setTime(f, 30);
		type(f, R.id.action_address, "体育馆");
		EditText num = (EditText) f.findViewById(R.id.action_num);
		// "1" is below the 2-person minimum; once the time passes, the count is checked and the
		// rule shows as the field's error.
		num.setText("1");
		type(f, R.id.editContent, "双打");
		click(f.findViewById(R.id.ok));
		assertEquals("需要给巢友留60分钟报名时间哦！", ShadowToast.getTextOfLatestToast());
		setTime(f, 120);
		click(f.findViewById(R.id.ok));
		assertEquals("活动人数限制2-100人", num.getError().toString());
		// 150 is clamped to 100 as set, which then passes and is stored as userCount.
		num.setText("150");
		assertEquals("100", num.getText().toString());
		click(f.findViewById(R.id.ok));
		waitFor(() -> act.isFinishing());
		assertEquals(100, s.find("activities", "activityContent", "双打").getIntValue("userCount"));
	}

	/** Withdrawing an application, the server's cancel, and the menus' rows as PopListAdapter shows them. */
	@Test
	public void serviceWithdrawCancelAndMenus() {
		JSONObject svc = service(me, "修门铃", 0, 2, 1);
		ServiceDetailActivity p = detail(svc);
		// The top-right menu only becomes visible once the detail has loaded.
		waitFor(() -> p.findViewById(R.id.top_right).getVisibility() == View.VISIBLE);
		click(p.findViewById(R.id.top_right));
		// For the publisher of an open service, menu row 1 opens PhoneActivity.
		popupRow(1);
		assertEquals(PhoneActivity.class.getName(), started(p));

		login(mate);
		ServiceDetailActivity m = detail(svc);
		type(m, R.id.leave_message, "我来");
		click(m.findViewById(R.id.submit));
		// A one-element array lets the lambda pass the found row out to the test body.
		JSONObject[] apply = new JSONObject[1];
		waitFor(() -> (apply[0] = s.find("serviceApplies", "serviceId", svc.get("serviceId"))) != null);
		// Waits for the bottom bar to hide after applying, before the menu is opened.
		waitFor(() -> m.findViewById(R.id.bottom).getVisibility() != View.VISIBLE);
		// For an applicant, menu row 0 withdraws the application and sets its status to 0.
		cancelFromMenu(m);
		waitFor(() -> "已成功撤销抢单申请".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, apply[0].getIntValue("status"));

		// Status 3 with mate as serviceUser makes mate the serving user on the next screen.
		svc.put("status", 3);
		svc.put("serviceUser", row("userId", mate.get("meeUserId")));
		ServiceDetailActivity server = detail(svc);
		waitFor(() -> "完成服务".equals(text(server, R.id.submit)));
		cancelFromMenu(server);
		// The serving user's cancel gives status -4 and cancelStatus 2.
		waitFor(() -> svc.getIntValue("status") == -4);
		assertEquals(2, svc.getIntValue("cancelStatus"));
	}

	/** The applicant list: a failed pull-to-refresh stops its spinner, and a short page ends load-more; payment in yuan and fen. */
	@Test
	public void serviceApplicantPagesAndFailedRefresh() {
		// 1250 fen, shown below as "12.5元".
		JSONObject svc = service(me, "搬冰箱", 1250, 2, 1);
		for (int i = 1; i <= 12; i++)
			s.insert("serviceApplies", row("serviceId", svc.get("serviceId"), "userId", user("邻居" + i).get("meeUserId"), "comment", "我来" + i, "status", 1));
		ServiceDetailActivity d = detail(svc);
		XListView list = (XListView) d.findViewById(R.id.service_detail_listview);
		// 13 rows although 12 applicants were inserted, so load-more still has rows to fetch.
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("12.5元", text(d, R.id.payment));
		// Without a nestId the refresh fails with the invalid-service toast, and the header hint
		// must return to its idle text.
		svc.remove("nestId");
		list.startRefresh();
		waitFor(() -> "服务已失效".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("下拉刷新", text(list, R.id.xlistview_header_hint_textview));
		// Restored so the load-more request succeeds.
		svc.put("nestId", "7");
		View more = list.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		click(more);
		waitFor(() -> list.getAdapter().getCount() == 15);
		// The second fetch adds two rows to reach 15, and because it is short it hides the footer.
		assertEquals(View.GONE, more.getVisibility());
	}

	/** Applying needs the activity's tag: the app offers to claim it (v11/AddTag) and applies again. */
	@Test
	public void activityApplyNeedsTheTag() {
		JSONObject act = activity(me, "亲子共读", 1);
		// Tag 8 is one mate does not hold, unlike j37, where holds gives tag 7.
		act.put("tagId", 8);
		login(mate);
		ActionDetailActivity a = action(act, "申请参与活动");
		click(a.findViewById(R.id.submit));
		click(a.findViewById(R.id.apply_activity_bt));
		// Without the tag the app asks to claim it; the claim dialog's text is stored as tagSpeak.
		confirm("是否认证该标签？");
		Dialog claim = ShadowDialog.getLatestDialog();
		type(claim, R.id.message, "家有两个娃");
		click(claim.findViewById(R.id.ok));
		// After the claim the app applies again, so the button flips and applyCount reaches "1".
		waitFor(() -> "取消参与活动".equals(submitText(a)));
		assertEquals(mate.get("meeUserId"), s.find("userTags", "tagSpeak", "家有两个娃").get("meeUserId"));
		assertEquals("1", act.getString("applyCount"));
	}

	// ---- helpers ----

	private JSONObject user(String name) {
		// Ids come from s.nextId; the phone is "137" plus 10000000+id, e.g. id 5 gives
		// 13710000005.
		String id = String.valueOf(s.nextId());
		return s.insert("users", row("meeUserId", id, "meeId", "9" + id, "nickname", name, "mobilePhone", "137" + (10000000 + Long.parseLong(id)),
				"gender", 2, "headPic", "", "nestId", "7", "openid", "o" + id, "credit", 100, "age", "30",
				"lat", 31.314148, "lng", 120.751129, "locationId", "120.751129,31.314148"));
	}

	private void login(JSONObject u) {
		// The session id is "t" plus the user id, and the row is inserted only on first login, so
		// switching back and forth adds no duplicates.
		String sid = "t" + u.get("meeUserId");
		if (s.find("sessions", "sessionId", sid) == null)
			s.insert("sessions", row("sessionId", sid, "meeUserId", u.get("meeUserId")));
		// Works on a clone so the weixin and session keys stay out of the user's row in the Store.
		JSONObject v = (JSONObject) u.clone();
		v.put("weixin", true);
		v.put("session", sid);
		// Both managers are set from the same JSON, one as UserInfo and one as User.
		UserInfoManager.setUser(JSON.parseObject(v.toJSONString(), UserInfo.class));
		User user = JSON.parseObject(v.toJSONString(), User.class);
		// Tag lists start empty; j40 replaces the service list.
		user.setServiceTagList(new ArrayList<Tag>());
		user.setActionTagList(new ArrayList<Tag>());
		UserManager.setUser(user);
	}

	private void holds(JSONObject u, int tagId) {
		// A held tag with tagStatus 1 and an empty tagSpeak, inserted without any screen.
		s.insert("userTags", row("meeUserId", u.get("meeUserId"), "tagId", tagId, "tagSpeak", "", "tagStatus", 1));
	}

	/**
	 * fen is the price in fen, and planPayment is whole yuan by integer division, so 2050 gives
	 * "20"; minutesAgo sets publishTime in the past.
	 */
	private JSONObject service(JSONObject by, String content, int fen, int status, int minutesAgo) {
		long id = s.nextId();
		return s.insert("services", row("id", id, "serviceId", String.valueOf(id), "nestId", "7", "serviceContent", content,
				"tagId", 1, "tagName", "家电维修", "tagColor", "37bc9b", "payment", fen, "planPayment", String.valueOf(fen / 100),
				"limitMinutes", 600, "status", status, "cancelStatus", 0, "orderNo", "T" + id, "publishTime", time(minutesAgo),
				"publishUser", row("userId", by.get("meeUserId")), "readFlag", 1));
	}

	private JSONObject activity(JSONObject by, String content, int daysAhead) {
		long id = s.nextId();
		// activityTime passes a negative minutesAgo, so daysAhead 1 gives a time 1440 minutes
		// ahead; status 1 and applyCount "0" leave it open with no applicants.
		return s.insert("activities", row("id", id, "activityId", String.valueOf(id), "nestId", "7", "activityContent", content,
				"activityTime", time(-daysAhead * 1440), "publishTime", time(1), "locationId", "120.75,31.31", "locationName", "小区会所",
				"tagId", 7, "userCount", 5, "status", 1, "applyCount", "0", "isRead", 1, "user", row("userId", by.get("meeUserId"))));
	}

	private ServiceDetailActivity detail(JSONObject svc) {
		ServiceDetailActivity d = build(ServiceDetailActivity.class, new Intent().putExtra("id", svc.getString("serviceId")).putExtra("nestId", "7"));
		// An empty title means the detail request has not come back yet.
		waitFor(() -> text(d, R.id.top_title).length() > 0);
		return d;
	}

	private ActionDetailActivity action(JSONObject act, String button) {
		ActionDetailActivity a = build(ActionDetailActivity.class, new Intent().putExtra("action", act.getString("activityId")));
		// A null button waits on toast_tv instead, for screens that show no action button.
		waitFor(() -> button == null ? text(a, R.id.toast_tv).length() > 0 : button.equals(submitText(a)));
		return a;
	}

	private static String submitText(Activity a) {
		return text(a, R.id.submit);
	}

	/** The text of the view with the id in an Activity, Dialog or View. */
	private static String text(Object v, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if the
		// id is not found.
		return ((TextView) root(v).findViewById(id)).getText().toString();
	}

	private static void type(Object v, int id, String text) {
		((EditText) root(v).findViewById(id)).setText(text);
	}

	private static View root(Object v) {
		// Anything that is neither an Activity nor a Dialog is cast to View, so other types throw
		// ClassCastException.
		return v instanceof Activity ? ((Activity) v).getWindow().getDecorView() : v instanceof Dialog ? ((Dialog) v).getWindow().getDecorView() : (View) v;
	}

	private static <T extends Activity> T build(Class<T> c, Intent i) {
		// setup runs the lifecycle through resume and makes the window visible, so views can be
		// clicked at once.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static String started(Activity a) {
		// Takes the Intent off the shadow's queue, so a second call sees the next one; it throws
		// NullPointerException if nothing was started.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Picks a tag on SelectTagActivity as the form's tag row opens it, and hands the result back. */
	private static void pickTag(Activity host, View form, String name) {
		click(form.findViewById(R.id.select_tag_ll));
		// The tag row starts its picker for a result, and that request is used both to open the
		// picker and to deliver its result.
		ShadowActivity.IntentForResult req = shadowOf(host).getNextStartedActivityForResult();
		Activity pick = TestSupport.open(req.intent);
		AdapterView<?> grid = (AdapterView<?>) pick.findViewById(R.id.label_activity_gridview);
		waitFor(() -> grid.getAdapter() != null);
		grid.performItemClick(null, tagPos(grid, name), 0);
		// Picking a tag must finish the picker straight away.
		assertTrue(pick.isFinishing());
		// receiveResult calls the host's onActivityResult with the picker's code and data, as a
		// real return would.
		shadowOf(host).receiveResult(req.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals(name, text(form, R.id.select_tag));
	}

	private static int tagPos(AdapterView<?> grid, String name) {
		// Casts each item to Tag and returns the first position whose name matches.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (name.equals(((Tag) grid.getAdapter().getItem(i)).getTagName()))
				return i;
		throw new AssertionError("no tag " + name);
	}

	/** Picks the activity time in the TimeDialog, minutes from now; returns the time shown. */
	private static String setTime(View form, int minutes) {
		click(form.findViewById(R.id.setTime));
		Dialog d = ShadowDialog.getLatestDialog();
		// The current clock plus minutes, e.g. 30 for a start under the 60-minute lead or 120 for
		// one past it.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		((TimePicker) d.findViewById(R.id.time_activity_time)).setCalendar(c);
		d.findViewById(R.id.time_activity_btn).performClick();
		// The returned text is what the form shows, and j33 compares it with the stored
		// activityTime.
		return text(form, R.id.actionTime);
	}

	private static void confirm(String message) {
		// Polls until the newest dialog is showing with the expected content, so an older dialog
		// or one still loading is never clicked.
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.content) != null && message.equals(text(d, R.id.content));
		});
		// right is the confirming button in these dialogs.
		ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
	}

	/** The "more" menu's first row, 取消服务, confirmed. */
	private static void cancelFromMenu(Activity d) {
		click(d.findViewById(R.id.top_right));
		// Row 0 cancels for the publisher and for the serving user, and withdraws for an
		// applicant, all behind the same confirm text.
		popupRow(0);
		confirm("取消服务可能影响诚信分，确定要取消服务么？");
	}

		private static void popupRow(int row) {
		// Reads the newest PopupWindow the application has shown, so this must follow the click
		// that opened it.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) pop.getContentView().findViewById(R.id.more_popup_listview)).performItemClick(null, row, row);
	}

	private static <T> T frag(Activity a, Class<T> c) {
		// Searches the framework FragmentManager, so only android.app fragments are found; the
		// first instance of the class wins, and AssertionError is thrown if there is none.
		for (android.app.Fragment f : a.getFragmentManager().getFragments())
			if (c.isInstance(f))
				return c.cast(f);
		throw new AssertionError("no " + c.getSimpleName());
	}

	private static List<XListView> lists(View v, List<XListView> out) {
		// Depth first in child order, and it does not look inside an XListView once found.
		if (v instanceof XListView)
			out.add((XListView) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				lists(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/** The list position (headers counted) of the first row showing the text, or -1. */
	private static int rowOf(ListView list, String text) {
		// Each item is serialized with fastjson and matched as a substring, so the text can match
		// any field; null items, such as header slots, are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) != null && JSON.toJSONString(list.getAdapter().getItem(i)).contains(text))
				return i;
		return -1;
	}

	private static void tap(ListView list, int pos) {
		// Advances the main looper clock one second first, so tasks posted with a delay up to then
		// run before the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.performItemClick(null, pos, pos);
	}

	private static void click(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.performClick();
		// Runs what the click posted before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String time(int minutesAgo) {
		// minutes * 60000L uses long math so large spans do not overflow int; negative values give
		// future times.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
	}

	private static JSONObject row(Object... kv) {
		// Keys and values alternate and keys must be Strings; an odd count throws
		// ArrayIndexOutOfBoundsException, and a repeated key keeps the last value.
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}
}
