/*
 * Robolectric tests that drive the app's message, feedback and friend screens against the
 * in-process ApiServer. Each test creates its own users with Social.user, seeds rows straight into
 * ApiServer.store, logs in with as, and opens a screen through the community menu or open. It then
 * checks both the visible text and the rows held by the server or the local DB tasks. Screens
 * started by a click are fetched with TestSupport.next, and when a screen finishes with a result
 * the test passes that result back with receiveResult.
 */
package com.torreto.torreto.social;

import static com.torreto.torreto.social.Social.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torreto.torreto.R;
import com.torreto.torreto.TestSupport;
import com.torreto.torreto.db.EmailConversineDBTask;
import com.torreto.torreto.db.EmailDBTask;
import com.torreto.torreto.entity.Email;
import com.torreto.torreto.entity.EmailConversine;
import com.torreto.torreto.entity.NestUser;
import com.torreto.torreto.ui.email.EmailDetailListActivity;
import com.torreto.torreto.ui.email.EmailListActivity;
import com.torreto.torreto.ui.email.SendEmailActivity;
import com.torreto.torreto.ui.feedback.FeedDetailListActivity;
import com.torreto.torreto.ui.feedback.FeedHistoryListActivity;
import com.torreto.torreto.ui.friend.ApproveFriendListActivity;
import com.torreto.torreto.ui.friend.FriendListActivity;
import com.torreto.torreto.ui.friend.NestUsersActivity;
import com.torreto.torreto.ui.label.FriendsStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import api.ApiServer;

/** Jobs J41-J47: two or more users made for each test exchange messages, feedback and friend requests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SocialJobsTest {
	/**
	 * Joins all text under the view as TestSupport.texts renders it, so a whole list can be
	 * compared as one newline-separated string.
	 */
	static String text(Activity a, int id) {
		return TestSupport.texts(a.findViewById(id));
	}

	/**
	 * Counts data rows only: for a list with one header and no footer whose adapter reports 2,
	 * this gives 1, which is how the feedback history is checked.
	 */
	static int rows(ListView l) {
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	/** The friend picker (FriendListActivity in select mode) returns the friend at the index. */
	static Activity pick(Activity emailList, int index) {
		// The inbox's top-right button starts the picker for a result; the intent is read from the
		// shadow so its select-mode flag can be checked before the screen is built from it.
		click(emailList.findViewById(R.id.top_right));
		Intent req = shadowOf(emailList).getNextStartedActivity();
		assertTrue(req.getBooleanExtra("isSelectMode", false));
		final Activity picker = TestSupport.open(req);
		// Adapter position 0 is the friend list's header row, so friend index i sits at position i
		// + 1, and the list must hold more than i + 1 entries before the tap.
		TestSupport.waitFor(() -> list(picker).getAdapter().getCount() > index + 1);
		ListView l = list(picker);
		l.performItemClick(null, index + 1, 0);
		assertTrue(picker.isFinishing());
		// The picker's result code and intent are handed back to the inbox by hand; the screen the
		// inbox starts in response is what this method returns.
		shadowOf(emailList).receiveResult(req, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return TestSupport.next(emailList);
	}

	@Test
	public void j41_conversationsDeleteAndNewChat() {
		String a = user("阿兰", 2, 31.3, 120.7), b = user("Bob", 1, 31.3, 120.7);
		send(b, a, "明天借下梯子");
		as(a);
		final Activity inbox = menu(R.id.ll_email);
		TestSupport.waitFor(() -> list(inbox).getChildCount() == 1);
		// The regex strips the timestamp line, so only the sender's nickname and the message text
		// are compared.
		assertEquals("Bob\n明天借下梯子\n", TestSupport.texts(list(inbox).getChildAt(0).findViewById(R.id.front))
				.replaceAll("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n", ""));
		// The local conversation store must also hold the thread, keyed to the sender.
		assertEquals(b, EmailConversineDBTask.getInstance().getConversineList().get(0).getFriendUser().getUserId());

		// Tapping the row's back view and confirming the dialog removes the thread from both the
		// adapter and the local store.
		click(list(inbox).getChildAt(0).findViewById(R.id.back));
		confirmDialog();
		assertEquals(0, list(inbox).getAdapter().getCount());
		assertTrue(EmailConversineDBTask.getInstance().getConversineList().isEmpty());

		// Friendship is seeded only now, so the picker shows the sender as the single friend at
		// index 0.
		befriend(a, b);
		Activity next = pick(inbox, 0);
		assertTrue(next instanceof SendEmailActivity);
		assertEquals("Bob", ((TextView) next.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void j42_threadAndReply() {
		String a = user("小林", 1, 31.3, 120.7), b = user("小周", 2, 31.3, 120.7);
		send(b, a, "快递帮我收一下");
		as(a);
		final Activity inbox = menu(R.id.ll_email);
		TestSupport.waitFor(() -> list(inbox).getChildCount() == 1);
		click(list(inbox).getChildAt(0).findViewById(R.id.front));
		final Activity thread = TestSupport.next(inbox);
		assertTrue(thread instanceof EmailDetailListActivity);
		TestSupport.waitFor(() -> list(thread).getAdapter().getCount() == 1);
		// The received message in the thread carries the sender's nickname.
		assertTrue(text(thread, R.id.list).contains("小周\n"));

		type(thread, "好的，放门口了");
		click(thread.findViewById(R.id.send));
		TestSupport.waitFor(() -> list(thread).getAdapter().getCount() == 2);
		// Position 1 is the reply just sent; type 1 marks a message written by the logged-in user.
		Email mine = (Email) list(thread).getAdapter().getItem(1);
		assertEquals(1, mine.getType());
		assertEquals("好的，放门口了", mine.getContent());

		// the other side reads the reply in its thread
		as(b);
		final Activity theirs = menu(R.id.ll_email);
		TestSupport.waitFor(() -> list(theirs).getChildCount() == 1);
		assertTrue(text(theirs, R.id.list).contains("好的，放门口了"));
		click(list(theirs).getChildAt(0).findViewById(R.id.front));
		final Activity other = TestSupport.next(theirs);
		TestSupport.waitFor(() -> list(other).getAdapter().getCount() == 2);
		// Read while logged in as the other user: the same message id now lists the first message
		// as their own (type 1) and the reply as received (type 0).
		List<Email> stored = EmailDBTask.getInstance().getList(mine.getMessageId());
		assertEquals("快递帮我收一下", stored.get(0).getContent());
		assertEquals(1, stored.get(0).getType());
		assertEquals("好的，放门口了", stored.get(1).getContent());
		assertEquals(0, stored.get(1).getType());
	}

	@Test
	public void j43_firstMessageToPickedFriend() {
		String a = user("陈", 1, 31.3, 120.7), b = user("Dora", 2, 31.3, 120.7);
		befriend(a, b);
		as(a);
		final Activity inbox = menu(R.id.ll_email);
		TestSupport.settle(200);
		Activity compose = pick(inbox, 0);
		// Sending with an empty body only shows a toast, and no conversation row with this user as
		// userA may reach the server.
		click(compose.findViewById(R.id.top_right));
		assertEquals("请填写邮件内容", ShadowToast.getTextOfLatestToast());
		assertTrue(ApiServer.store.table("conversations").stream().noneMatch(c -> a.equals(c.get("userA"))));

		type(compose, "周六一起遛狗？");
		click(compose.findViewById(R.id.top_right));
		// A successful first send finishes the compose screen and opens the thread, whose message
		// id must match the conversation row the server created for this pair.
		TestSupport.waitFor(() -> compose.isFinishing());
		final Activity thread = TestSupport.next(compose);
		assertTrue(thread instanceof EmailDetailListActivity);
		TestSupport.waitFor(() -> list(thread).getAdapter().getCount() == 1);
		JSONObject conv = ApiServer.store.table("conversations").stream().filter(c -> a.equals(c.get("userA")))
				.findFirst().get();
		assertEquals(b, conv.get("userB"));
		assertEquals(conv.get("messageId"), ((Email) list(thread).getAdapter().getItem(0)).getMessageId());
		// The local store keys the conversation by the friend's id and keeps the sent text as its
		// latest line.
		assertEquals("周六一起遛狗？", EmailConversineDBTask.getInstance().getConversineByUid(b).getRecentMessageDetail());
	}

	@Test
	public void j44_feedbackSendListReadReplyClose() {
		String a = user("反馈人", 1, 31.3, 120.7);
		as(a);
		final Activity send = menu(R.id.ll_feedback);
		type(send, "私信列表打不开");
		assertEquals("限493字内", ((TextView) send.findViewById(R.id.limit)).getText().toString());
		click(send.findViewById(R.id.top_right));
		TestSupport.waitFor(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));

		click(send.findViewById(R.id.history));
		final FeedHistoryListActivity history = (FeedHistoryListActivity) TestSupport.next(send);
		// rows() leaves out the header view, so exactly one feedback thread is expected, and
		// position 1 below is that thread.
		TestSupport.waitFor(() -> rows(list(history)) == 1);
		assertTrue(text(history, R.id.list).startsWith("私信列表打不开\n"));
		list(history).performItemClick(null, 1, 0);
		final Activity detail = TestSupport.next(history);
		assertTrue(detail instanceof FeedDetailListActivity);
		TestSupport.waitFor(() -> list(detail).getAdapter().getCount() == 1);
		// An open thread shows the inline reply bar (wrap).
		assertEquals(View.VISIBLE, detail.findViewById(R.id.wrap).getVisibility());

		type(detail, "清了缓存也不行");
		click(detail.findViewById(R.id.send));
		TestSupport.waitFor(() -> list(detail).getAdapter().getCount() == 2);
		JSONObject thread = ApiServer.store.find("feedbacks", "meeUserId", a);
		// The thread now has two detail rows, the original text and the reply, both linked by its
		// feedBackId.
		assertEquals(2, ApiServer.store.table("feedbackDetails").stream()
				.filter(d -> d.get("feedBackId").equals(thread.get("feedBackId"))).count());

		// Closing through top_right and the confirm dialog finishes the screen and is expected to
		// leave the thread row with status 0.
		click(detail.findViewById(R.id.top_right));
		confirmDialog();
		TestSupport.waitFor(() -> detail.isFinishing());
		assertEquals(0, thread.getIntValue("status"));
		// a closed thread offers the reply screen instead of the inline bar
		list(history).performItemClick(null, 1, 0);
		final Activity closed = TestSupport.next(history);
		TestSupport.waitFor(() -> list(closed).getAdapter().getCount() == 2);
		assertEquals(View.GONE, closed.findViewById(R.id.wrap).getVisibility());
		// action2 starts the separate reply screen; its isReply flag is checked on the intent
		// without launching it.
		click(closed.findViewById(R.id.action2));
		assertTrue(shadowOf(closed).getNextStartedActivity().getBooleanExtra("isReply", false));
	}

	@Test
	public void j45_friendsByLetterAndPick() {
		String a = user("我", 1, 31.3, 120.7);
		// Names led by a Chinese character, a Latin letter and a digit exercise grouping and the
		// letter headers.
		String[] names = { "周洁", "anna", "3号楼王", "白露", "Ben" };
		for (String n : names)
			befriend(a, user(n, 2, 31.3, 120.7));
		as(a);
		final FriendListActivity friends = (FriendListActivity) menu(R.id.ll_friends);
		// Six entries are the new-friends header plus five friends; letter labels are part of the
		// rows, not extra adapter items.
		TestSupport.waitFor(() -> list(friends).getAdapter().getCount() == 6);
		// The digit-led name falls under #, and within B the Chinese name sorts before the Latin
		// one.
		assertEquals("新的好友\n#\n3号楼王\nA\nanna\nB\n白露\nBen\nZ\n周洁\n", text(friends, R.id.list));

		View bar = friends.findViewById(R.id.letterLin);
		// the top edge of the third cell selects its own letter
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 10, bar.getHeight() / 27f * 2.05f, 0));
		assertEquals("B", ((TextView) friends.findViewById(R.id.displayLetter)).getText().toString());

		ListView l = list(friends);
		// Position 4 counts the header, then 3号楼王, anna and 白露, so the tap opens Ben's store page
		// with his id as extra.
		l.performItemClick(null, 4, 0);
		Intent store = shadowOf(friends).getNextStartedActivity();
		assertEquals(FriendsStoreActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("Ben", row(store.getStringExtra("userId")).getString("nickname"));
	}

	@Test
	public void j46_agreeAndReject() {
		String a = user("新邻居", 1, 31.3, 120.7), b = user("老王", 1, 31.3, 120.7), c = user("老李", 1, 31.3, 120.7);
		// Two pending requests to a; the one with the later application time should be listed
		// first.
		apply(b, a, "2015-07-02 08:00:00");
		apply(c, a, "2015-07-03 08:00:00");
		as(a);
		final FriendListActivity friends = (FriendListActivity) menu(R.id.ll_friends);
		TestSupport.waitFor(() -> friends.findViewById(R.id.wrap).getVisibility() == View.VISIBLE);
		// The badge counts both pending requests.
		assertEquals("2", ((TextView) friends.findViewById(R.id.num)).getText().toString());

		click(friends.findViewById(R.id.contentWrap));
		Intent req = shadowOf(friends).getNextStartedActivity();
		// Built from the captured intent so its result can later be returned to the friend list by
		// hand.
		final ApproveFriendListActivity approve = (ApproveFriendListActivity) TestSupport.open(req);
		TestSupport.waitFor(() -> list(approve).getChildCount() == 2);
		assertTrue(text(approve, R.id.list).startsWith("老李\n我是老李\n同意\n拒绝\n老王\n"));
		// Row 1 is the older request; agreeing turns its buttons into the accepted label, and
		// refusing row 0 gives the refused label.
		click(list(approve).getChildAt(1).findViewById(R.id.agree));
		TestSupport.waitFor(() -> text(approve, R.id.list).contains("老王\n我是老王\n已通过"));
		click(list(approve).getChildAt(0).findViewById(R.id.refus));
		TestSupport.waitFor(() -> text(approve, R.id.list).contains("老李\n我是老李\n已拒绝"));

		// Leaving the approval screen returns a result that makes the friend list reload, now
		// showing the header and the accepted friend under L.
		approve.onBackPressed();
		shadowOf(friends).receiveResult(req, shadowOf(approve).getResultCode(), shadowOf(approve).getResultIntent());
		TestSupport.waitFor(() -> list(friends).getAdapter().getCount() == 2);
		assertEquals("新的好友\nL\n老王\n", text(friends, R.id.list));
		// Acceptance is mutual: the applicant's own friend list also ends with the accepting user.
		as(b);
		final Activity theirs = open(FriendListActivity.class, null);
		TestSupport.waitFor(() -> list(theirs).getAdapter().getCount() == 2);
		assertTrue(text(theirs, R.id.list).endsWith("新邻居\n"));
	}

	/**
	 * Seeds a pending (WAIT) request whose message is 我是 followed by the applicant's nickname, the
	 * text the approval rows display.
	 */
	static void apply(String from, String to, String time) {
		JSONObject r = new JSONObject();
		r.put("fromId", from);
		r.put("toId", to);
		r.put("applyInfo", "我是" + row(from).getString("nickname"));
		r.put("applyTime", time);
		r.put("status", "WAIT");
		ApiServer.store.insert("friendApplies", r);
	}

	@Test
	public void j47_neighboursWithGenderFilter() {
		// Distances from a: 0.003° of latitude is about 333 m, 0.005° of longitude at this
		// latitude about 476 m, and 0.02° of latitude about 2.2 km.
		String a = user("居民甲", 1, 31.2000, 120.6000);
		user("近女", 2, 31.2030, 120.6000);
		user("近男", 1, 31.2000, 120.6050);
		user("远女", 2, 31.2200, 120.6000);
		as(a);
		final Activity friends = menu(R.id.ll_friends);
		click(friends.findViewById(R.id.iv_building));
		final NestUsersActivity nest = (NestUsersActivity) TestSupport.next(friends);
		final GridView grid = (GridView) nest.findViewById(R.id.grid);
		// Three entries means the farthest user is left out; a comes first and the nearest
		// neighbour second.
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals("居民甲", ((NestUser) grid.getAdapter().getItem(0)).getNickname());
		assertEquals("近女", ((NestUser) grid.getAdapter().getItem(1)).getNickname());

		click(nest.findViewById(R.id.iv_building));
		// The filter dialog's man option reloads the grid to a single entry, whose store page
		// opens on tap.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.man));
		assertEquals(1, nest.<GridView>findViewById(R.id.grid).getAdapter().getCount());
		nest.<GridView>findViewById(R.id.grid).performItemClick(null, 0, 0);
		Intent store = shadowOf(nest).getNextStartedActivity();
		assertEquals("近女", row(store.getStringExtra("userId")).getString("nickname"));
	}
}
