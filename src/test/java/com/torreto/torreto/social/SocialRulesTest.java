/*
 * Robolectric tests for the rules beneath the social screens: how the friend list groups names
 * under letters and how the letter bar scrolls and highlights, how friend requests are ordered and
 * refused, how the local conversation and message stores scope rows by thread and account, and
 * which inputs are turned away with a toast. Users and rows are seeded into ApiServer.store
 * through the Social helpers, and each screen is opened directly with open.
 */
package com.torreto.torreto.social;

import static com.torreto.torreto.social.Social.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torreto.torreto.R;
import com.torreto.torreto.TestSupport;
import com.torreto.torreto.db.EmailConversineDBTask;
import com.torreto.torreto.db.EmailDBTask;
import com.torreto.torreto.entity.Email;
import com.torreto.torreto.entity.EmailConversine;
import com.torreto.torreto.entity.Friend;
import com.torreto.torreto.entity.GlobalUser;
import com.torreto.torreto.ui.email.SendEmailActivity;
import com.torreto.torreto.ui.feedback.SendFeedBackActivity;
import com.torreto.torreto.ui.friend.ApproveFriendListActivity;
import com.torreto.torreto.ui.friend.FriendListActivity;
import com.torreto.torreto.ui.friend.NestUsersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import api.ApiServer;

/** The rules under J41-J47: letter grouping and the letter bar, request ordering, the conversation store, refusals. */
@RunWith(RobolectricTestRunner.class)
public class SocialRulesTest {

	/**
	 * Reads the nickname of the friend at an adapter position; position 0 is the header, so
	 * callers start at 1.
	 */
	static String name(ListView l, int position) {
		return ((Friend) l.getItemAtPosition(position)).getFriendUser().getUserNickname();
	}

	@Test
	public void lettersGroupFriendsAndTheBarLandsOnTheGroup() {
		String a = user("排序", 1, 31.3, 120.7);
		// Sixteen friends: names led by a digit, kana, an underscore, Chinese characters across
		// six letters, and one lowercase Latin name.
		for (String n : new String[] { "9号", "ミキ", "阿一", "阿二", "白一", "白二", "陈一", "陈二", "丁一", "丁二", "方一", "方二",
				"高一", "高二", "bob", "_x" })
			befriend(a, user(n, 1, 31.3, 120.7));
		as(a);
		final Activity screen = open(FriendListActivity.class, null);
		final ListView l = (ListView) screen.findViewById(R.id.list);
		// 17 is the header plus sixteen friends.
		TestSupport.waitFor(() -> l.getAdapter().getCount() == 17);
		List<String> names = new ArrayList<String>();
		for (int i = 1; i < 17; i++)
			names.add(((Friend) l.getItemAtPosition(i)).getFriendUser().pinyin + name(l, i));
		// Each entry is the friend's group letter plus nickname: the digit, kana and underscore
		// names all land under #, and the Latin bob joins B after the Chinese B names.
		assertEquals("[#9号, #ミキ, #_x, A阿一, A阿二, B白一, B白二, Bbob, C陈一, C陈二, D丁一, D丁二, F方一, F方二, G高一, G高二]",
				names.toString());

		LinearLayout bar = (LinearLayout) screen.findViewById(R.id.letterLin);
		// 2.6 cells down is the cell at index 2 (B), so the list jumps to its first B friend.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 27f * 2.6f, 0));
		TestSupport.settle(100);
		assertEquals("白一", name(l, l.getFirstVisiblePosition()));

		// the last friend of A at the top highlights A, not the next letter
		l.setSelection(5);
		TestSupport.settle(100);
		// Bar child 0 is #, so child 1 is A and child 2 is B; position 5 is 阿二, and the two
		// colours are the highlighted and the plain text colour.
		assertEquals(0xFFFF8F33, ((TextView) bar.getChildAt(1)).getCurrentTextColor());
		assertEquals(0xFF444444, ((TextView) bar.getChildAt(2)).getCurrentTextColor());
	}

	@Test
	public void requestsListNewestFirstAndAFriendCannotBeRejected() {
		String a = user("申请人", 1, 31.3, 120.7), x = user("小希", 2, 31.3, 120.7), y = user("小叶", 2, 31.3, 120.7),
				z = user("小赵", 1, 31.3, 120.7), w = user("小王", 1, 31.3, 120.7);
		// y's request is the oldest, a's own request to x is next, and z's and w's share the
		// newest time.
		request(y, a, "2015-07-04 08:00:00");
		request(a, x, "2015-07-05 08:00:00");
		request(z, a, "2015-07-06 08:00:00");
		request(w, a, "2015-07-06 08:00:00"); // same time: kept in the server's order
		// y is already a friend while its request stays WAIT, which sets up the refusal below.
		befriend(a, y);
		as(a);
		final Activity screen = open(ApproveFriendListActivity.class, null);
		final ListView l = (ListView) screen.findViewById(R.id.list);
		TestSupport.waitFor(() -> l.getChildCount() == 4);
		// Newest first; the outgoing request to x shows a's own message and no agree or refuse
		// buttons, and y's oldest request comes last.
		assertEquals("小赵\n我是小赵\n同意\n拒绝\n小王\n我是小王\n同意\n拒绝\n小希\n我是申请人\n小叶\n我是小叶\n同意\n拒绝\n",
				TestSupport.texts(l));

		// Child 3 is y's request; refusing an existing friend only shows a toast and leaves the
		// server row at WAIT.
		click(l.getChildAt(3).findViewById(R.id.refus));
		TestSupport.waitFor(() -> "已经是好友".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("WAIT", ApiServer.store.table("friendApplies").stream().filter(r -> y.equals(r.get("fromId")))
				.findFirst().get().get("status"));
	}

	/**
	 * Same seeding as SocialJobsTest.apply: a pending row carrying the applicant's greeting.
	 */
	static void request(String from, String to, String time) {
		JSONObject r = new JSONObject();
		r.put("fromId", from);
		r.put("toId", to);
		r.put("applyInfo", "我是" + row(from).getString("nickname"));
		r.put("applyTime", time);
		r.put("status", "WAIT");
		ApiServer.store.insert("friendApplies", r);
	}

	/**
	 * Builds a conversation with just the fields the store test reads; the friend user holds only
	 * an id.
	 */
	static EmailConversine conv(String id, String uid, String time, String text) {
		EmailConversine c = new EmailConversine();
		GlobalUser u = new GlobalUser();
		u.setUserId(uid);
		c.setFriendUser(u);
		c.setMessageId(id);
		c.setRecentTime(time);
		c.setRecentMessageDetail(text);
		return c;
	}

	@Test
	public void conversationStoreKeepsOneRowPerThreadAndAccount() {
		String me = user("存储", 1, 31.3, 120.7), other = user("别人", 1, 31.3, 120.7);
		as(me);
		EmailConversineDBTask store = EmailConversineDBTask.getInstance();
		// Adding c1 a second time replaces its row, so two rows remain and c1 comes first with its
		// later time and text.
		store.add(conv("c1", "u1", "2015-07-01 09:00:00", "早"));
		store.add(conv("c2", "u2", "2015-07-02 09:00:00", "午"));
		store.add(conv("c1", "u1", "2015-07-03 09:00:00", "晚"));
		List<EmailConversine> list = store.getConversineList();
		assertEquals(2, list.size());
		assertEquals("晚", list.get(0).getRecentMessageDetail());
		assertEquals("2015-07-03 09:00:00", list.get(0).getRecentTime());
		assertEquals("c2", store.getConversineByUid("u2").getMessageId());

		Email first = new Email(), second = new Email();
		first.setMessageId("c1");
		first.setContent("一");
		first.setCreateTime("2015-07-01 09:00:00");
		first.setFriendUser(list.get(0).getFriendUser());
		second.setMessageId("c1");
		second.setContent("二");
		second.setCreateTime("2015-06-30 09:00:00");
		second.setFriendUser(list.get(0).getFriendUser());
		ArrayList<Email> mails = new ArrayList<Email>();
		mails.add(first);
		mails.add(second);
		EmailDBTask.getInstance().addList(mails);
		// Messages come back oldest first by createTime, so the one added second but dated earlier
		// is at index 0.
		assertEquals("二", EmailDBTask.getInstance().getList("c1").get(0).getContent());

		// Both stores filter by the logged-in account, so another user sees nothing for the same
		// ids.
		as(other);
		assertTrue(store.getConversineList().isEmpty());
		assertTrue(EmailDBTask.getInstance().getList("c1").isEmpty());
		as(me);
		// Removing c1 from both stores leaves only c2.
		store.remove("c1");
		EmailDBTask.getInstance().remove("c1");
		assertEquals(1, store.getConversineList().size());
		assertTrue(EmailDBTask.getInstance().getList("c1").isEmpty());
	}

	@Test
	public void refusals() {
		String homeless = user("无址", 1, 0, 0);
		// Dropping lat leaves the user without a usable address, which the neighbour screen
		// rejects with a toast.
		ApiServer.store.find("users", "meeUserId", homeless).remove("lat");
		as(homeless);
		open(NestUsersActivity.class, null);
		TestSupport.waitFor(() -> "住址信息错误".equals(ShadowToast.getTextOfLatestToast()));

		Activity feed = open(SendFeedBackActivity.class, null);
		// An empty feedback is refused with a toast.
		click(feed.findViewById(R.id.top_right));
		assertEquals("请输入您的问题", ShadowToast.getTextOfLatestToast());

		android.os.Bundle self = new android.os.Bundle();
		self.putString(SendEmailActivity.KEY_UID, homeless);
		// Opening a chat with one's own id shows a toast and finishes the screen at once.
		Activity mail = open(SendEmailActivity.class, self);
		assertEquals("不可和自己聊天哦", ShadowToast.getTextOfLatestToast());
		assertTrue(mail.isFinishing());
	}
}
