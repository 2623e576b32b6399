/*
 * Checks the community rules that the job tests build on. A list holding exactly one full page of
 * ten services offers a load-more footer, and that footer disappears after an empty second page.
 * Each refusal on the tag detail screen closes its progress dialog or ends its pull, and the
 * community tabs refuse a user with no address. Every test starts from setUp, which calls
 * TestSupport.server() and logs in a new user at a fresh point. Rows go straight into the shared
 * store through helpers from CommunityJobsTest, and waitFor polls until each asynchronous reply
 * shows on screen.
 */
package com.torreto.torreto.community;

import static com.torreto.torreto.TestSupport.waitFor;
import static com.torreto.torreto.community.CommunityJobsTest.footer;
import static com.torreto.torreto.community.CommunityJobsTest.listOf;
import static com.torreto.torreto.community.CommunityJobsTest.login;
import static com.torreto.torreto.community.CommunityJobsTest.post;
import static com.torreto.torreto.community.CommunityJobsTest.rows;
import static com.torreto.torreto.community.CommunityJobsTest.store;
import static com.torreto.torreto.community.CommunityJobsTest.tag;
import static com.torreto.torreto.community.CommunityJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torreto.torreto.R;
import com.torreto.torreto.TestSupport;
import com.torreto.torreto.ui.label.CommunityDetailActivity;
import com.torreto.torreto.ui.label.CommunityTabhostActivity;
import com.torreto.torreto.ui.label.OrderTabhostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the community jobs rest on: paging by pages of ten, and the stand-in's refusals. */
@RunWith(RobolectricTestRunner.class)
public class CommunityRulesTest {
	/**
	 * Static, so unlike me it is not rebuilt with each per-test instance; each setUp adds 0.5
	 * before use, so the first user in a run sits at 60.5, the next at 61.0, and no two setUp
	 * users share a point.
	 */
	private static double spot;
	private JSONObject me;

	@Before
	public void setUp() {
		TestSupport.server();
		// The increment happens inside the array literal, so the coordinate is already advanced
		// when user(...) stores the row.
		me = user("我", new double[] { 60 + (spot += 0.5), 100 });
		login(me);
	}

	@Test
	public void aFullPageOffersMoreAndAnEmptyNextPageEndsIt() {
		JSONObject t = tag(1, "修桌椅", "测试");
		// Ten posts fill exactly one page, which is the case where the screen cannot yet know
		// whether more rows exist.
		for (int i = 0; i < 10; i++)
			post("services", t, me, "修桌椅" + i, i + 1);
		// The extra key is spelled as the activity reads it; index 0 selects the tab that holds
		// the service list read below.
		Activity a = Robolectric.buildActivity(OrderTabhostActivity.class, new Intent().putExtra("tab_indext", 0)).setup().get();
		ListView list = listOf(a, R.id.fragment_order_service_listview);
		waitFor(() -> rows(list) == 10);
		// A full first page shows the footer; clicking it asks for page two, which is empty, so
		// the footer goes and the count stays at 10.
		assertEquals(View.VISIBLE, footer(list).getVisibility());
		footer(list).performClick();
		waitFor(() -> footer(list).getVisibility() == View.GONE);
		assertEquals(10, rows(list));
	}

	/** The tag screen's refusals show why and end its waiting dialog, or its pull. */
	@Test
	public void tagScreenRefusalsEndTheWait() {
		// Built with no extras, so the screen has no tag to load and must refuse with a toast
		// rather than leave its dialog up.
		CommunityDetailActivity none = Robolectric.buildActivity(CommunityDetailActivity.class).setup().get();
		waitFor(() -> "传入参数有空值".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(none.mProgressDialog.isShowing());
		// Pressing submit with no tag is only expected not to throw.
		none.findViewById(R.id.submit).performClick();

		JSONObject t = tag(1, "通下水道", "测试");
		CommunityDetailActivity a = detail(t, "关注此标签");
		// The follow row is written after detail(...) has seen the tag as unfollowed, so the
		// screen still offers to follow and the server refuses the duplicate.
		JSONObject followed = store().insert("attentions", CommunityJobsTest.row("meeUserId", me.get("meeUserId"), "tagId", t.get("tagId"), "seenTime", ""));
		a.findViewById(R.id.submit).performClick();
		waitFor(() -> "已关注过此标签".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.mProgressDialog.isShowing());

		CommunityDetailActivity b = detail(t, "取消关注");
		// Removing the row after the screen shows the unfollow label makes the unfollow request
		// fail on the server.
		store().table("attentions").remove(followed);
		b.findViewById(R.id.submit).performClick();
		// The unfollow asks for confirmation first; the dialog's right button confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
		waitFor(() -> "取消关注失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(b.mProgressDialog.isShowing());

		// With the tag row gone, the refresh can only fail, and the test requires the pull to end
		// anyway.
		store().table("tags").remove(t);
		PullToRefreshGridView pull = (PullToRefreshGridView) b.findViewById(R.id.pull_refresh_grid);
		pull.setRefreshing();
		waitFor(() -> !pull.isRefreshing());
	}

	/**
	 * Opens the detail screen for tag t and returns only once the submit button reads the expected
	 * follow label and the dialog is closed, so the first load is done before the caller acts;
	 * contentEquals is used because getText returns a CharSequence.
	 */
	private static CommunityDetailActivity detail(JSONObject t, String follow) {
		CommunityDetailActivity a = Robolectric.buildActivity(CommunityDetailActivity.class, new Intent()
				.putExtra("tagId", t.getIntValue("tagId")).putExtra("tagname", t.getString("tagName"))).setup().get();
		waitFor(() -> follow.contentEquals(((TextView) a.findViewById(R.id.submit)).getText()) && !a.mProgressDialog.isShowing());
		return a;
	}

	@Test
	public void aUserWithoutAddressGetsNoStore() {
		// A user row with only an id and a nickname, so it has no address or location for the
		// community screen to use.
		JSONObject homeless = store().insert("users", CommunityJobsTest.row("meeUserId", String.valueOf(store().nextId()), "nickname", "无址"));
		login(homeless);
		Robolectric.buildActivity(CommunityTabhostActivity.class, new Intent().putExtra("tab_indext", 2)).setup();
		waitFor(() -> "地址信息错误".equals(ShadowToast.getTextOfLatestToast()));
	}
}
