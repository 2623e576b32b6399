/*
 * Drives the community, tag, store and order screens under Robolectric against ApiServer. The
 * fixture helpers at the bottom seed its shared Store directly, and the tests assert on views,
 * started intents and Store rows. setUp runs before each test: it points the app at the server,
 * creates a user at a fresh latitude and logs that user in, so each test sees only its own
 * neighbourhood. Replies arrive off the main thread, so checks go through waitFor, which idles the
 * main looper until a condition holds. failThenRetry swaps BASE_HTTP_URL to exercise failed loads,
 * then restores it.
 */
package com.torreto.torreto.community;

import static com.torreto.torreto.TestSupport.texts;
import static com.torreto.torreto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.TestSupport;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.TagLibraryChilditem;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.ui.action.ActionDetailActivity;
import com.torreto.torreto.ui.label.AppointOrderActivity;
import com.torreto.torreto.ui.label.CommunityDetailActivity;
import com.torreto.torreto.ui.label.CommunityTabhostActivity;
import com.torreto.torreto.ui.label.FriendsStoreActivity;
import com.torreto.torreto.ui.label.IncomeActivity;
import com.torreto.torreto.ui.label.MoreTagTabhostActivity;
import com.torreto.torreto.ui.label.MyServiceActivity;
import com.torreto.torreto.ui.label.OrderTabhostActivity;
import com.torreto.torreto.ui.label.PublishTabhostActivity;
import com.torreto.torreto.ui.label.ReleaseActionActivity;
import com.torreto.torreto.ui.label.ReleaseServiceActivity;
import com.torreto.torreto.ui.label.TagDynamic;
import com.torreto.torreto.ui.tag.TagDetailActivity;
import com.torreto.torreto.widget.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import api.ApiServer;
import api.Store;

/** Jobs J11-J19: the community screens against the API stand-in, each user at a place of its own. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {
	/**
	 * Static, so it keeps growing across the tests of one run: each setUp moves another 0.5
	 * degrees of latitude (20.5, 21.0, …). This keeps a test's users far from rows that earlier
	 * tests left in the shared Store.
	 */
	private static double spot;
	/**
	 * The latitude/longitude pair for this test's users; user() stores it as lat, lng and a
	 * 'lng,lat' locationId.
	 */
	private double[] here;
	private JSONObject me;

	@Before
	public void setUp() {
		TestSupport.server();
		// spot is incremented before use, so the first test gets latitude 20.5.
		here = new double[] { 20 + (spot += 0.5), 100 };
		me = user("我", here);
		login(me);
	}

	@Test
	public void j11_tabsUnreadDotsAndMenu() {
		JSONObject friend = user("邻居", here);
		Store s = store();
		s.insert("friendApplies", row("fromId", friend.get("meeUserId"), "toId", me.get("meeUserId"), "status", "WAIT"));
		// Tag 6 comes from the Store's existing rows; the returned row is then marked unread.
		post("activities", s.find("tags", "tagId", 6), me, "夜跑", 5).put("isRead", 0);
		CommunityTabhostActivity a = Robolectric.buildActivity(CommunityTabhostActivity.class,
				new Intent().putExtra("address_entrance", true)).setup().get();
		// The menu becoming visible is the signal that the screen has applied the replies.
		waitFor(() -> a.findViewById(R.id.menu_center).getVisibility() == View.VISIBLE);
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown.contains("已关注") && shown.contains("标签库") && shown.contains("我的店铺"));
		a.findViewById(R.id.community_top_menu).performClick();
		// The popup is read through the application shadow, not the activity's.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View menu = pop.getContentView();
		assertEquals("我", ((TextView) menu.findViewById(R.id.menu_username)).getText().toString());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.friends_center).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.order_center).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.email_center).getVisibility());
		menu.findViewById(R.id.ll_order).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderTabhostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("tab_indext", -1));
	}

	@Test
	public void j12_followedTagsUnfollowAndMore() {
		JSONObject h = user("师傅", here);
		JSONObject t = tag(1, "修伞", "测试"), other = tag(1, "磨刀", "测试");
		holds(h, t, 1, 5);
		post("services", t, h, "伞骨断了", 1);
		post("services", other, h, "菜刀钝了", 2);
		// Only tag t is followed, so the list holds one row, while the service under the other tag
		// is what the footer counts as '1个其它需求'.
		store().insert("attentions", row("meeUserId", me.get("meeUserId"), "tagId", t.get("tagId"), "seenTime", "2015-01-01 00:00:00"));
		CommunityTabhostActivity a = Robolectric.buildActivity(CommunityTabhostActivity.class).setup().get();
		ListView list = listOf(a, R.id.follow_tag_listview);
		waitFor(() -> rows(list) == 1);
		// Passing a null convertView makes the adapter build a fresh row view to inspect.
		View row = list.getAdapter().getView(0, null, list);
		String shown = texts(row);
		assertTrue(shown, shown.contains("1位服务者") && shown.contains("1人关注") && shown.contains("实时需求：1条"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.message_prompt_circle_img).getVisibility());
		// Position 1 is just past the single data row, so it is the footer view.
		View footer = list.getAdapter().getView(1, null, list);
		assertEquals("当前还有1个其它需求正在等待被响应", ((TextView) footer.findViewById(R.id.more_workuser_number)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TagDynamic.class.getName(), next.getComponent().getClassName());
		assertEquals(t.getIntValue("tagId"), next.getIntExtra("tagId", 0));
		footer.performClick();
		assertEquals(MoreTagTabhostActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
		// R.id.right confirms the unfollow dialog that the row's inner button opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
		// The unfollow is proven twice: the list empties and the Store loses the attentions row.
		waitFor(() -> rows(list) == 0);
		assertNull(store().find("attentions", "meeUserId", me.get("meeUserId")));
	}

	@Test
	public void j13_tagLibraryAndProposals() {
		CommunityTabhostActivity a = Robolectric.buildActivity(CommunityTabhostActivity.class,
				new Intent().putExtra("tab_indext", 1)).setup().get();
		ListView list = listOf(a, R.id.taglibrary_listview);
		waitFor(() -> classRow(list, "生活服务") >= 0);
		GridView grid = grid(list, "生活服务");
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.mygridview_item_iamge).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CommunityDetailActivity.class.getName(), next.getComponent().getClassName());
		// Relies on the Store already holding tag 1, 家电维修, first in the 生活服务 class.
		assertEquals(1, next.getIntExtra("tagId", 0));
		assertEquals("家电维修", next.getStringExtra("tagname"));
		// the last grid entry proposes a tag of this class
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.mygridview_item_iamge).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_tagname)).setText("修自行车");
		((EditText) d.findViewById(R.id.et_declare)).setText("补胎换链条");
		// performClick bypasses TestSupport.click's one-second idle, so the app's double-click
		// guard is reset before the dialog's OK.
		TestSupport.allowClick();
		d.findViewById(R.id.ok).performClick();
		// The toast marks success; the Store then must hold the new tag in this class and a
		// pending userTags row (tagStatus 0) for me.
		waitFor(() -> "等待审核".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject t = store().find("tags", "tagName", "修自行车");
		assertEquals("生活服务", t.getString("tagClass"));
		JSONObject mine = store().find("userTags", "tagId", t.get("tagId"));
		assertEquals(me.get("meeUserId"), mine.get("meeUserId"));
		assertEquals(0, mine.getIntValue("tagStatus"));
		// Switching to the activity tab and back reloads the service library, which must now list
		// the proposed tag under 生活服务.
		a.findViewById(R.id.taglist_action).performClick();
		waitFor(() -> classRow(list, "运动健身") >= 0);
		a.findViewById(R.id.taglist_service).performClick();
		// The row's item is serialised to JSON so that its tag names can be searched as text.
		waitFor(() -> classRow(list, "生活服务") >= 0 && JSON.toJSONString(list.getAdapter().getItem(classRow(list, "生活服务"))).contains("修自行车"));
		a.findViewById(R.id.bt_add_taggroup).performClick();
		d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_taggroup)).setText("宠物寄养");
		TestSupport.allowClick();
		d.findViewById(R.id.ok).performClick();
		waitFor(() -> store().find("tagGroups", "tagGroup", "宠物寄养") != null);
	}

	@Test
	public void j14_myStore() {
		JSONObject t = tag(1, "修表", "测试"), pending = tag(1, "刻章", "测试");
		holds(me, t, 1, 4, 5);
		holds(me, pending, 0);
		JSONObject done = post("services", t, user("顾客", here), "手表不走了", 30);
		done.put("status", 3);
		done.put("serviceUser", row("userId", me.get("meeUserId")));
		done.put("planPayment", "12.5");
		done.put("endTime", time(0));
		me.put("meeAccount", 3);
		ActivityController<CommunityTabhostActivity> c = Robolectric.buildActivity(CommunityTabhostActivity.class,
				new Intent().putExtra("tab_indext", 2)).setup();
		CommunityTabhostActivity a = c.get();
		ListView list = listOf(a, R.id.mystore_listview);
		// Two rows: the approved tag and the pending one.
		waitFor(() -> rows(list) == 2);
		// Money is split into whole and hundredths views: the 12.5 payment shows as '12' and '50'.
		assertEquals("12", text(a, R.id.mystore_today_getmoney));
		assertEquals("50", text(a, R.id.mystore_today_getmoney_fen));
		assertEquals("12.50", text(a, R.id.mystore_all_getmoney) + "." + text(a, R.id.mystore_all_getmoney_fen));
		// meeAccount 3 shows as '3' and '00'.
		assertEquals("3.00", text(a, R.id.mystore_accoun_money) + "." + text(a, R.id.mystore_accoun_money_fen));
		String first = texts(list.getAdapter().getView(0, null, list));
		assertTrue(first, first.contains("服务次数：1") && first.contains("12.50"));
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("\"刻章\"标签申请中"));
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TagDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(t.getIntValue("tagId"), next.getIntExtra("tagId", 0));
		assertEquals(me.getIntValue("meeUserId"), next.getIntExtra("userId", 0));
		a.findViewById(R.id.today_money_layout).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(IncomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("type", 0));
		a.findViewById(R.id.publish_action_layout).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(PublishTabhostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("tab_indext", 0));
		// no news, then an order appointed to me: the link shows on the next resume
		assertEquals(View.GONE, a.findViewById(R.id.mystore_new_message).getVisibility());
		post("services", t, user("邻居", here), "指定你修表", 1).put("appointUserId", me.get("meeUserId"));
		// Pausing and resuming re-runs the screen's resume-time query, which must now count the
		// newly appointed order.
		c.pause().resume();
		waitFor(() -> a.findViewById(R.id.mystore_new_message).getVisibility() == View.VISIBLE);
		assertEquals("发现1条最新消息", text(a, R.id.mystore_new_message));
	}

	@Test
	public void j15_tagDetailFollowClaimAndServicers() {
		JSONObject h = user("老王", here);
		JSONObject t = tag(1, "修鞋", "测试");
		holds(h, t, 1, 5);
		Activity a = Robolectric.buildActivity(CommunityDetailActivity.class, new Intent()
				.putExtra("tagId", t.getIntValue("tagId")).putExtra("tagname", "修鞋").putExtra("tagType", 1)).setup().get();
		// Waits on the servicer count because it arrives over the network; only h holds the tag so
		// far.
		waitFor(() -> text(a, R.id.all_servicer_num).equals("一公里社区内共有1位服务者"));
		assertEquals("修鞋的介绍", text(a, R.id.tag_count));
		assertEquals("关注此标签", text(a, R.id.submit));
		a.findViewById(R.id.submit).performClick();
		waitFor(() -> text(a, R.id.submit).equals("取消关注"));
		assertNotNull(store().find("attentions", "meeUserId", me.get("meeUserId")));
		a.findViewById(R.id.tag_state).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.message)).setText("皮鞋布鞋都能修");
		TestSupport.allowClick();
		d.findViewById(R.id.ok).performClick();
		// Claiming the tag through the dialog makes me the second servicer and stores my dialog
		// text as tagSpeak.
		waitFor(() -> text(a, R.id.tag_state).equals("已是服务者") && text(a, R.id.all_servicer_num).contains("2位"));
		assertEquals("皮鞋布鞋都能修", store().find("userTags", "meeUserId", me.get("meeUserId")).getString("tagSpeak"));
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// The first grid item must be the earlier holder h, not me.
		grid.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(FriendsStoreActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(h.getString("meeUserId"), next.getStringExtra("userId"));
	}

	@Test
	public void j16_tagDynamicPagesPostsAndTopServicers() {
		// far sits 0.1 degrees of latitude away, about 11 km, and the checks below expect its post
		// and its score of 5 to stay out of this neighbourhood's results.
		JSONObject h = user("阿姨", here), far = user("远方", new double[] { here[0] + 0.1, 100 });
		JSONObject t = tag(1, "做饭", "测试");
		holds(h, t, 1, 4);
		holds(far, t, 1, 5);
		for (int i = 0; i < 12; i++)
			post("services", t, h, "做饭" + i, i + 1);
		post("services", t, far, "远处的需求", 0);
		Activity a = Robolectric.buildActivity(TagDynamic.class, new Intent()
				.putExtra("tagId", t.getIntValue("tagId")).putExtra("tagname", "做饭").putExtra("tagTyPe", 1)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.tag_dynamic_listview);
		// Pages hold 10, so the 12 nearby posts show 10 at first. The single top servicer is h
		// with score 4.0, so the second top slot stays invisible.
		waitFor(() -> rows(list) == 10 && text(a, R.id.tag_dynamic_scroe1).equals("4.0"));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.tag_dynamic_head_laytou2).getVisibility());
		assertEquals(View.VISIBLE, footer(list).getVisibility());
		footer(list).performClick();
		// One load-more brings the other 2; with nothing left, the footer hides.
		waitFor(() -> rows(list) == 12);
		assertEquals(View.GONE, footer(list).getVisibility());
		// Position 0 is the refresh header, so position 1 is the newest post, 做饭0 (1 minute ago).
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MyServiceActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(store().find("services", "serviceContent", "做饭0").getString("serviceId"), next.getStringExtra("serviceId"));
	}

	@Test
	public void j17_publishPicksTagThenReleaseScreen() {
		Activity a = Robolectric.buildActivity(PublishTabhostActivity.class, new Intent().putExtra("tab_indext", 0)).setup().get();
		assertEquals("选择标签", text(a, R.id.publish_top_title));
		ListView services = listOf(a, R.id.fragment_publish_service_listview);
		waitFor(() -> classRow(services, "生活服务") >= 0);
		GridView grid = grid(services, "生活服务");
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.mygridview_item_iamge).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ReleaseServiceActivity.class.getName(), next.getComponent().getClassName());
		// The service release screen gets tagId as a String, unlike the int extras of the tag
		// screens.
		assertEquals("1", next.getStringExtra("tagId"));
		assertEquals("家电维修", next.getStringExtra("tagName"));
		// the last tile proposes a tag; its release screen opens under the typed name
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.mygridview_item_iamge).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_tagname)).setText("修雨伞");
		TestSupport.allowClick();
		d.findViewById(R.id.ok).performClick();
		// The proposed tag's release screen is started only after the server replies. peek waits
		// without consuming the intent, which next() then takes.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Activity release = TestSupport.next(a);
		assertTrue(release instanceof ReleaseServiceActivity);
		assertEquals("修雨伞", text(release, R.id.top_title));
		((FragmentTabHost) a.findViewById(R.id.publish_tabhost)).setCurrentTab(1);
		ListView actions = listOf(a, R.id.fragment_publish_action_listview);
		waitFor(() -> classRow(actions, "运动健身") >= 0);
		grid = grid(actions, "运动健身");
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.mygridview_item_iamge).performClick();
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(ReleaseActionActivity.class.getName(), next.getComponent().getClassName());
		// 跑步 must be the first tag already in 运动健身.
		assertEquals("跑步", next.getStringExtra("tagName"));
	}

	@Test
	public void j18_communityPostsPaged() {
		JSONObject h = user("邻居", here), far = user("远方", new double[] { here[0] + 0.1, 100 });
		JSONObject t = tag(1, "遛狗", "测试");
		for (int i = 0; i < 11; i++)
			post("services", t, h, "遛狗" + i, i + 1);
		post("services", t, far, "远处的遛狗", 0);
		JSONObject run = post("activities", store().find("tags", "tagId", 6), h, "河边夜跑", 3);
		Activity a = Robolectric.buildActivity(MoreTagTabhostActivity.class).setup().get();
		ListView list = listOf(a, R.id.fragment_service_listview);
		// 11 nearby posts fill a first page of 10; the far post is excluded.
		waitFor(() -> rows(list) == 10);
		String first = texts(list.getAdapter().getView(1, null, list));
		// Position 1 skips the header; the price text comes from post()'s planPayment of '20'.
		assertTrue(first, first.contains("遛狗0") && first.contains("邻居") && first.contains("￥20 元"));
		footer(list).performClick();
		// The load-more adds the last nearby post, reaching 11 in total.
		waitFor(() -> rows(list) == 11);
		assertEquals(View.GONE, footer(list).getVisibility());
		((FragmentTabHost) a.findViewById(R.id.moretag_tabhost)).setCurrentTab(1);
		ListView acts = listOf(a, R.id.fragment_action_listview);
		waitFor(() -> rows(acts) == 1);
		// The activity list also has a header at 0, so 1 is the only activity.
		acts.performItemClick(null, 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActionDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(run.getString("activityId"), next.getStringExtra("action"));
	}

	@Test
	public void j18_j19_emptyHeaderLeavesOnTabReturn() {
		JSONObject t = tag(1, "浇花", "测试");
		String[] tables = { "services", "activities", "fastProducts" };
		int[] tabIds = { R.id.moretag_tabhost, R.id.order_tabhost };
		int[][] ids = { { R.id.fragment_service_listview, R.id.fragment_action_listview, R.id.fragment_fastproudct_listview },
				{ R.id.fragment_order_service_listview, R.id.fragment_order_action_listview, R.id.fragment_order_fastproudct_listview } };
		// Both hosts show the same three kinds (services, activities, fast products) on tabs 0 to
		// 2, checked in lockstep.
		Activity[] hosts = { Robolectric.buildActivity(MoreTagTabhostActivity.class).setup().get(),
				Robolectric.buildActivity(OrderTabhostActivity.class, new Intent().putExtra("tab_indext", 0)).setup().get() };
		for (int k = 0; k < 3; k++) {
			for (int h = 0; h < 2; h++) {
				((FragmentTabHost) hosts[h].findViewById(tabIds[h])).setCurrentTab(k);
				// Two headers means the refresh header plus the empty placeholder; a hidden header
				// spinner means the reload finished.
				ListView list = listOf(hosts[h], ids[h][k]);
				// the empty placeholder, once this tab's own reload is done
				waitFor(() -> list.getHeaderViewsCount() == 2 && spinner(list, 0, R.id.xlistview_header_progressbar) == View.GONE);
			}
			JSONObject p = post(tables[k], t, me, "第一条", 1); // a community post, and my order
			// Activities are keyed by activityId and open with an 'action' extra; the other two
			// tables use serviceId for both.
			String key = k == 1 ? "activityId" : "serviceId";
			for (int h = 0; h < 2; h++) {
				FragmentTabHost tabs = (FragmentTabHost) hosts[h].findViewById(tabIds[h]);
				// Leaving the tab and coming back makes the fragment reload; (k + 1) % 3 wraps tab
				// 2 to tab 0.
				tabs.setCurrentTab((k + 1) % 3);
				tabs.setCurrentTab(k);
				ListView list = listOf(hosts[h], ids[h][k]);
				waitFor(() -> rows(list) == 1);
				// Clicking at getHeaderViewsCount lands on the first data row whether or not the
				// empty header is still there.
				list.performItemClick(null, list.getHeaderViewsCount(), 0);
				assertEquals(p.getString(key), shadowOf(hosts[h]).getNextStartedActivity().getStringExtra(k == 1 ? "action" : key));
			}
		}
	}

	@Test
	public void lists_failedLoadsStopSpinnersAndRetryThePage() {
		JSONObject t = tag(1, "修车", "测试"), other = tag(1, "洗车", "测试"), h = user("顾客", here);
		holds(me, t, 1, 5);
		String[] tables = { "services", "activities", "fastProducts" };
		for (int i = 0; i < 11; i++) {
			for (String table : tables)
				post(table, t, me, table + i, i + 1);
			JSONObject done = post("services", other, h, "已完成" + i, i + 1);
			done.put("status", 3);
			done.put("serviceUser", row("userId", me.get("meeUserId")));
			// Each endTime is spaced one minute apart, i minutes ago.
			done.put("endTime", time(i));
			post("services", other, h, "指定" + i, i + 1).put("appointUserId", me.get("meeUserId"));
			// Eleven rewards of 1 each, which feed the income lists below.
			store().insert("rewards", row("meeUserId", me.get("meeUserId"), "money", 1, "type", 2, "serviceContent", "奖励" + i,
					"accountTime", time(i)));
		}
		Activity more = Robolectric.buildActivity(MoreTagTabhostActivity.class).setup().get();
		Activity orders = Robolectric.buildActivity(OrderTabhostActivity.class, new Intent().putExtra("tab_indext", 0)).setup().get();
		int[] moreIds = { R.id.fragment_service_listview, R.id.fragment_action_listview, R.id.fragment_fastproudct_listview };
		int[] orderIds = { R.id.fragment_order_service_listview, R.id.fragment_order_action_listview,
				R.id.fragment_order_fastproudct_listview };
		for (int k = 0; k < 3; k++) {
			// services: 11 of mine and 11 appointed to me nearby; my orders: 11 of mine and 11 I served
			((FragmentTabHost) more.findViewById(R.id.moretag_tabhost)).setCurrentTab(k);
			// Services hold 22 rows (11 of mine and 11 appointed to me nearby). After a failed and
			// then retried load-more they show 2 pages, 20 rows; the other kinds have 11, so they
			// show all 11.
			failThenRetry(listOf(more, moreIds[k]), k == 0 ? 20 : 11);
			((FragmentTabHost) orders.findViewById(R.id.order_tabhost)).setCurrentTab(k);
			failThenRetry(listOf(orders, orderIds[k]), k == 0 ? 20 : 11);
			// tagTyPe takes 1, 2 and 3 in turn, and each page of tag t must reach 11 rows.
			Activity d = Robolectric.buildActivity(TagDynamic.class, new Intent().putExtra("tagId", t.getIntValue("tagId"))
					.putExtra("tagname", "修车").putExtra("tagTyPe", k + 1)).setup().get();
			failThenRetry((ListView) d.findViewById(R.id.tag_dynamic_listview), 11);
		}
		// Both the income list and the other list must page to 11 rows.
		for (boolean income : new boolean[] { true, false }) {
			Activity in = Robolectric.buildActivity(IncomeActivity.class, new Intent().putExtra("type", 0)
					.putExtra("isIncome", income)).setup().get();
			failThenRetry((ListView) in.findViewById(R.id.income_listview), 11);
		}
		Activity appointed = Robolectric.buildActivity(AppointOrderActivity.class).setup().get();
		failThenRetry((ListView) appointed.findViewById(R.id.appoint_order_listview), 11);
		Activity detail = Robolectric.buildActivity(TagDetailActivity.class, new Intent().putExtra("tagId", t.getIntValue("tagId"))
				.putExtra("userId", me.getIntValue("meeUserId")).putExtra("tagName", "修车")).setup().get();
		// The comment count marks the first load as done. rowsAfter 0 skips the load-more check
		// and tests only a failed refresh.
		waitFor(() -> text(detail, R.id.comment_number).startsWith("共"));
		failThenRetry((ListView) detail.findViewById(R.id.tag_detail_listview), 0);
	}

	@Test
	public void j19_myOrdersPaged() {
		ActivityController<OrderTabhostActivity> c = Robolectric.buildActivity(OrderTabhostActivity.class,
				new Intent().putExtra("tab_indext", 0)).setup();
		Activity a = c.get();
		ListView list = listOf(a, R.id.fragment_order_service_listview);
		// With no orders yet, the empty state shows the release-service prompt.
		waitFor(() -> a.findViewById(R.id.ll_release_service).getVisibility() == View.VISIBLE);
		// back on the list after publishing, the empty header is gone and each row opens its own order
		JSONObject t = tag(1, "搬家", "测试");
		for (int i = 0; i < 11; i++)
			post("services", t, me, "搬家" + i, i + 1);
		// Resuming reloads the list after the 11 new orders.
		c.pause().resume();
		waitFor(() -> rows(list) == 10);
		String first = texts(list.getAdapter().getView(1, null, list));
		assertTrue(first, first.contains("搬家0") && first.contains("等待中"));
		// Clicking at the header count hits the first data row whatever headers remain.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals(store().find("services", "serviceContent", "搬家0").getString("serviceId"),
				shadowOf(a).getNextStartedActivity().getStringExtra("serviceId"));
		footer(list).performClick();
		waitFor(() -> rows(list) == 11);
		assertEquals(View.GONE, footer(list).getVisibility());
		((FragmentTabHost) a.findViewById(R.id.order_tabhost)).setCurrentTab(2);
		// The fast-goods tab's views exist only once its fragment is attached, hence the null
		// check.
		waitFor(() -> a.findViewById(R.id.ll_release_fastgoods) != null
				&& a.findViewById(R.id.ll_release_fastgoods).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.bt_release_fastgoods).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PublishTabhostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("tab_indext", 0));
	}

	// ---- fixtures: rows put straight into the stand-in's store, as its seed would hold them

	static Store store() {
		return ApiServer.store;
	}

	/**
	 * Builds a JSONObject from alternating key/value arguments. Keys must be Strings, and an odd
	 * count throws ArrayIndexOutOfBoundsException on the last key.
	 */
	static JSONObject row(Object... kv) {
		JSONObject r = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static JSONObject user(String name, double[] at) {
		// The Store's id counter doubles as meeUserId.
		String id = String.valueOf(store().nextId());
		// The phone is 139 followed by 10000000 + id, so id 42 gives 13910000042, unique per user.
		return store().insert("users", row("meeUserId", id, "nickname", name, "mobilePhone", "139" + (10000000 + Long.parseLong(id)),
				"gender", 1, "headPic", "", "lat", at[0], "lng", at[1], "locationId", at[1] + "," + at[0], "address", "测试小区"));
	}

	static void login(JSONObject u) {
		// The session id 's' + meeUserId goes both into the Store and onto the app's UserInfo, so
		// requests carry a session that matches the stored one.
		store().insert("sessions", row("sessionId", "s" + u.get("meeUserId"), "meeUserId", u.get("meeUserId")));
		UserInfo info = JSON.parseObject(u.toJSONString(), UserInfo.class);
		info.setSession("s" + u.get("meeUserId"));
		UserInfoManager.setUser(info);
	}

	static JSONObject tag(int type, String name, String cls) {
		// tagId also comes from the id counter, and the description '<name>的介绍' is what j15 reads
		// back.
		return store().insert("tags", row("tagId", store().nextId(), "tagName", name, "tagType", type, "tagClass", cls,
				"tagColor", "37bc9b", "tagIconUrl", "", "tagDescribe", name + "的介绍", "status", 1));
	}

	static void holds(JSONObject u, JSONObject t, int status, Integer... scores) {
		// The varargs become the scores array; holds(h, t, 1, 4, 5) stores two scores.
		store().insert("userTags", row("meeUserId", u.get("meeUserId"), "tagId", t.get("tagId"), "tagSpeak", "",
				"tagStatus", status, "scores", scores));
	}

	static JSONObject post(String table, JSONObject t, JSONObject by, String content, int minutesAgo) {
		// activities rows use activityId, activityContent and user; every other table uses
		// serviceId, serviceContent and publishUser, so fastProducts rows look like services.
		boolean act = table.equals("activities");
		String id = String.valueOf(store().nextId());
		// planPayment is always '20' and status 1; callers change fields on the returned row where
		// a test needs them.
		return store().insert(table, row(act ? "activityId" : "serviceId", id, act ? "activityContent" : "serviceContent", content,
				"planPayment", "20", "status", 1, "tagId", t.get("tagId"), "tagIconUrl", "", "publishTime", time(minutesAgo),
				act ? "user" : "publishUser", row("userId", by.get("meeUserId")), "applyCount", "0"));
	}

	static String time(int minutesAgo) {
		// 60000L makes the product long, so large minute counts cannot overflow int; the text is
		// in local time.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Data rows of a list, without its header and footer views; -1 before it has an adapter. */
	static int rows(ListView list) {
		ListAdapter ad = list.getAdapter();
		// HeaderViewListAdapter's own count includes headers and footers, so the wrapped adapter
		// is counted instead.
		if (ad instanceof HeaderViewListAdapter)
			return ((HeaderViewListAdapter) ad).getWrappedAdapter().getCount();
		return ad == null ? -1 : ad.getCount();
	}

	static int classRow(ListView list, String tagClass) {
		// Each item must be a TagLibraryChilditem; the search also returns -1 before an adapter is
		// set.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (tagClass.equals(((TagLibraryChilditem) list.getAdapter().getItem(i)).getTagClass()))
				return i;
		return -1;
	}

	static GridView grid(ListView list, String tagClass) {
		// Builds that class row afresh and returns its inner grid; callers first wait for classRow
		// >= 0, since -1 would be passed to getView otherwise.
		return (GridView) list.getAdapter().getView(classRow(list, tagClass), null, list).findViewById(R.id.taglibrary_gridview);
	}

	/** A list of a tab's fragment, once the tab switch has put it on screen. */
	static ListView listOf(Activity a, int id) {
		// The fragment's view appears only after the looper has run the tab switch.
		waitFor(() -> a.findViewById(id) != null);
		return (ListView) a.findViewById(id);
	}

	/**
	 * With the stand-in unreachable, a load-more (unless rowsAfter is 0) and a refresh fail and stop their spinners; the
	 * load-more, tried again once the stand-in is back, brings the page it missed, up to rowsAfter rows.
	 */
	static void failThenRetry(ListView list, int rowsAfter) {
		// down adds 'down/' to the working base URL, so loads sent there come back as failures.
		String up = GlobalConfig.BASE_HTTP_URL, down = up + "down/";
		if (rowsAfter > 0) {
			// A full first page of 10 is needed before load-more can be tried.
			waitFor(() -> rows(list) == 10);
			GlobalConfig.BASE_HTTP_URL = down;
			footer(list).performClick();
			// The failed load-more must still hide the spinner in the last adapter view, the
			// footer.
			waitFor(() -> spinner(list, list.getAdapter().getCount() - 1, R.id.xlistview_footer_progressbar) == View.GONE);
			GlobalConfig.BASE_HTTP_URL = up;
			// With the URL restored, the same footer click must fetch the page it missed.
			footer(list).performClick();
			waitFor(() -> rows(list) == rowsAfter);
		}
		GlobalConfig.BASE_HTTP_URL = down;
		((XListView) list).startRefresh();
		waitFor(() -> spinner(list, 0, R.id.xlistview_header_progressbar) == View.GONE);
		// BASE_HTTP_URL is static, so it is put back for the steps and tests that follow.
		GlobalConfig.BASE_HTTP_URL = up;
	}

	static int spinner(ListView list, int position, int id) {
		// Builds a fresh view at that adapter position: 0 is the refresh header and the last
		// position is the footer.
		return list.getAdapter().getView(position, null, list).findViewById(id).getVisibility();
	}

	static View footer(ListView list) {
		// The last adapter position is the load-more footer; its content view is what gets clicked
		// and hidden.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content);
	}

}
