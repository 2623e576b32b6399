/*
 * Drives the address and nest map screens against the Baidu map classes and the API server.
 * Address search and selection set a user's home, the home map shows community counts and the
 * 30-day change window, and the place picker returns a chosen point. The nest map opens nests by
 * tap or number and lets a user join one. Each test makes its own rows through login, user and
 * userTag, which write to ApiServer.store; login also fills both UserInfoManager and UserManager.
 * Assertions read the server's changes back through the row objects store.insert returned. Map
 * taps go through tap, which projects a latitude and longitude onto view pixels from the current
 * map bounds. A locationId is "longitude,latitude", so LatLng(31.3243, 120.7278) is stored as
 * "120.7278,31.3243".
 */
package com.torreto.torreto.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.TestSupport;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.AddressInfo;
import com.torreto.torreto.entity.User;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.ui.email.EmailListActivity;
import com.torreto.torreto.ui.label.AddressMapActivity;
import com.torreto.torreto.ui.label.AddressSearchActivity;
import com.torreto.torreto.ui.label.AddressSetActivity;
import com.torreto.torreto.ui.label.CommunityTabhostActivity;
import com.torreto.torreto.ui.main.IndexActivity;
import com.torreto.torreto.ui.main.MainActivity;
import com.torreto.torreto.ui.main.MapSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.List;

import api.ApiServer;
import api.Store;

/** Address and maps: jobs J5-J10 against the Baidu stand-ins and the API stand-in, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
	/**
	 * One day in milliseconds, 86,400,000; it is declared long, so multiples such as 31 * DAY
	 * cannot overflow int.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * An alias for ApiServer.store, taken after TestSupport.server() has run.
	 */
	private Store store;

	@Before
	public void setUp() {
		TestSupport.server();
		store = ApiServer.store;
	}

	@Test
	public void j5SetHomeAddress() {
		// login(null, null) makes a user with no location and no nest, so the screen falls back to
		// its default centre.
		JSONObject u = login(null, null);
		AddressSetActivity set = Robolectric.buildActivity(AddressSetActivity.class).setup().get();
		set.findViewById(R.id.bt_search).performClick();
		AddressSearchActivity search = (AddressSearchActivity) TestSupport.next(set);
		((EditText) search.findViewById(R.id.et_search_text)).setText("邻里");
		// Suggestions follow the typed text, so the test only waits for the list to fill.
		TestSupport.waitFor(() -> ((ListView) search.findViewById(R.id.lv_addresses)).getCount() == 2);
		((EditText) search.findViewById(R.id.et_search_text)).setText("火星基地");
		// This text matches nothing. settle lets the screen take in the text before the explicit
		// search, which must toast and leave the list empty.
		TestSupport.settle(600);
		search.findViewById(R.id.ll_search).performClick();
		TestSupport.settle(100);
		assertEquals("未找到结果", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) search.findViewById(R.id.lv_addresses)).getCount());

		// The test is back on the first address screen, which shows its overlay once located; with
		// no user location the map sits on GlobalConfig.SU_ZHOU_LOCTION.
		TestSupport.waitFor(() -> set.findViewById(R.id.my_over).getVisibility() == View.VISIBLE);
		BaiduMap map = ((MapView) set.findViewById(R.id.bmapView)).getMap();
		assertEquals(GlobalConfig.SU_ZHOU_LOCTION.longitude, map.getMapStatus().target.longitude, 1e-9);
		// Moving the map and settling makes the new centre the point that select saves.
		map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(31.3243, 120.7278), 16));
		TestSupport.settle(600);
		set.findViewById(R.id.select).performClick();
		TestSupport.waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
		// u is the row store.insert returned, so the server's address and locationId updates are
		// read straight from it.
		assertEquals("苏州市工业园区旺墩路268号", u.getString("address"));
		assertEquals("120.7278,31.3243", u.getString("locationId"));
		assertEquals("120.7278,31.3243", UserInfoManager.getUser().getLocationId());
		Activity home = TestSupport.next(set);
		assertTrue(home instanceof AddressMapActivity);
		TextView days = (TextView) home.findViewById(R.id.tv_count3);
		TestSupport.waitFor(() -> days.length() > 0);
		// An address set just now leaves the full 30 days before the next change.
		assertEquals("还有30天可更换住址", days.getText().toString());
	}

	@Test
	public void j6SearchAddressBySuggestion() {
		JSONObject u = login(null, null);
		AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.et_search_text)).setText("邻里");
		ListView list = (ListView) search.findViewById(R.id.lv_addresses);
		TestSupport.waitFor(() -> list.getCount() == 2);
		assertEquals("湖东邻里中心", ((AddressInfo) list.getItemAtPosition(0)).getAddStr());
		assertEquals("东沙湖邻里中心", ((AddressInfo) list.getItemAtPosition(1)).getAddStr());
		// Position 1 is the second suggestion; the click opens the address screen at that place,
		// and select saves it.
		list.performItemClick(null, 1, 1);
		AddressSetActivity set = (AddressSetActivity) TestSupport.next(search);
		TestSupport.settle(600);
		set.findViewById(R.id.select).performClick();
		TestSupport.waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
		assertEquals("苏州市工业园区方洲路1168号", u.getString("address"));
		assertEquals("120.7583,31.3196", u.getString("locationId"));
		assertEquals(AddressMapActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j7HomeMapShowsCommunityStatsAndEnters() {
		// near 静安寺: two holders of approved tags (three holdings, two tags), one unapproved, one 3 km away
		JSONObject a = user("121.4530,31.2300"), b = user("121.4520,31.2290"), c = user("121.4525,31.2298");
		// Worked count: approved holders are a (tags 1 and 2) and b (tag 2), giving 2 servicers
		// and 2 distinct tags. c's tag has status 0, and the last holder is out of range, so
		// neither counts.
		userTag(a, 1, 1);
		userTag(a, 2, 1);
		userTag(b, 2, 1);
		userTag(c, 3, 0);
		userTag(user("121.4818,31.2383"), 4, 1);
		login("121.4527,31.2296", null);
		AddressMapActivity home = Robolectric.buildActivity(AddressMapActivity.class).setup().get();
		TextView servicers = (TextView) home.findViewById(R.id.tv_count1);
		TestSupport.waitFor(() -> servicers.length() > 0);
		assertEquals("本社区共有2位服务者", servicers.getText().toString());
		assertEquals("共产生2个标签", ((TextView) home.findViewById(R.id.tv_count2)).getText().toString());
		// The row has no addressTime, and the day counter shows the change-address label instead
		// of a count.
		assertEquals("更换地址", ((TextView) home.findViewById(R.id.tv_count3)).getText().toString());
		home.findViewById(R.id.fl_entrance).performClick();
		assertEquals(CommunityTabhostActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.ll_day_count).performClick();
		Intent change = shadowOf(home).getNextStartedActivity();
		assertEquals(AddressSetActivity.class.getName(), change.getComponent().getClassName());
		// The day counter reopens the address screen with isShow set.
		assertTrue(change.getBooleanExtra("isShow", false));
	}

	@Test
	public void j8PickPlaceReturnsPointAndAddress() {
		login(null, null);
		MapSelectActivity pick = Robolectric.buildActivity(MapSelectActivity.class,
				new Intent().putExtra("locationId", "120.7278,31.3243")).setup().get();
		TextView address = (TextView) pick.findViewById(R.id.address);
		TestSupport.waitFor(() -> address.length() > 0);
		// The picker starts at the given locationId and reverse-looks up its district for the
		// label.
		assertEquals("苏州市工业园区", address.getText().toString());

		pick.findViewById(R.id.bt_search).performClick();
		// The search is started for a result, and the test opens it by hand from the recorded
		// intent.
		Intent searchIntent = shadowOf(pick).getNextStartedActivityForResult().intent;
		AddressSearchActivity search = (AddressSearchActivity) TestSupport.open(searchIntent);
		((EditText) search.findViewById(R.id.et_search_text)).setText("湖东");
		TestSupport.settle(600);
		search.findViewById(R.id.ll_search).performClick();
		ListView list = (ListView) search.findViewById(R.id.lv_addresses);
		TestSupport.waitFor(() -> list.getCount() == 1 && "华池街88号".equals(((AddressInfo) list.getItemAtPosition(0)).getAddStr()));
		list.performItemClick(null, 0, 0);
		// The search screen returns its pick as a locationid string in longitude,latitude order.
		assertEquals("120.7402,31.3139", shadowOf(search).getResultIntent().getStringExtra("locationid"));
		// Robolectric does not route results between activities, so the result is handed back to
		// the picker by hand.
		shadowOf(pick).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		TestSupport.settle(600);
		pick.findViewById(R.id.select).performClick();
		TestSupport.waitFor(() -> pick.isFinishing());
		Intent result = shadowOf(pick).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// The picker splits the point into lat and lon doubles and returns the full address with
		// it.
		assertEquals(31.3139, result.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(120.7402, result.getDoubleExtra("lon", 0), 1e-9);
		assertEquals("苏州市工业园区华池街88号", result.getStringExtra("address"));
	}

	@Test
	public void j9NestMapOpensTappedNestAndFindsNestByNumber() {
		login(null, null);
		// startMain returns only once nests have loaded; a tap before then would find no nest.
		MainActivity main = startMain();
		JSONObject n3 = store.find("nests", "nestNum", "10003");
		tap(main, n3.getDoubleValue("centerLatitude"), n3.getDoubleValue("centerLongitude"));
		IndexActivity other = (IndexActivity) nextStarted(main);
		assertEquals("10003", ((TextView) other.findViewById(R.id.top_title)).getText().toString());
		// This user has no nest, so a nest they are not standing in offers neither joining nor
		// sending a task.
		assertEquals(View.GONE, other.findViewById(R.id.nestJoin).getVisibility());
		assertEquals(View.GONE, other.findViewById(R.id.sendTask).getVisibility());

		main.findViewById(R.id.search).performClick();
		((EditText) main.findViewById(R.id.message)).setText("10002");
		main.findViewById(R.id.searchBtn).performClick();
		JSONObject n2 = store.find("nests", "nestNum", "10002");
		BaiduMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
		// The search recentres the map on the nest's stored centre, and the search box closes.
		TestSupport.waitFor(() -> map.getMapStatus().target.latitude == n2.getDoubleValue("centerLatitude"));
		assertEquals(n2.getDoubleValue("centerLongitude"), map.getMapStatus().target.longitude, 1e-9);
		assertEquals(View.GONE, main.findViewById(R.id.searchWrap).getVisibility());
	}

	@Test
	public void j10JoinNestFromTheMapThenNestHome() {
		JSONObject u = login(null, null);
		MainActivity main = startMain();
		// the device stands in nest 10001, so the server offers to join it
		JSONObject n1 = store.find("nests", "nestNum", "10001");
		// Tapping 0.001 north of the centre still lands inside nest 10001.
		tap(main, n1.getDoubleValue("centerLatitude") + 0.001, n1.getDoubleValue("centerLongitude"));
		IndexActivity index = (IndexActivity) nextStarted(main);
		assertEquals("10001", ((TextView) index.findViewById(R.id.top_title)).getText().toString());
		assertEquals(View.VISIBLE, index.findViewById(R.id.nestJoin).getVisibility());
		index.findViewById(R.id.user).performClick();
		// Joining asks for confirmation; the right button confirms, and the server then sets
		// nestId "1" on the user's row.
		ShadowDialog.getLatestDialog().findViewById(R.id.right).performClick();
		TestSupport.waitFor(() -> "1".equals(u.getString("nestId")));
		TestSupport.waitFor(() -> "入住成功".equals(ShadowToast.getTextOfLatestToast()));
		// After joining, the join button gives way to the task button, and UserManager holds the
		// new nestId.
		assertEquals(View.GONE, index.findViewById(R.id.nestJoin).getVisibility());
		assertEquals(View.VISIBLE, index.findViewById(R.id.sendTask).getVisibility());
		assertEquals("1", UserManager.getUser().getNestId());
		// activeTime is written on the row separately, so it gets its own wait.
		TestSupport.waitFor(() -> u.getString("activeTime") != null);
		index.findViewById(R.id.email).performClick();
		assertEquals(EmailListActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j10OwnNestShowsNumberAndUnreadTips() {
		JSONObject u = login(null, "5");
		// The server row and the device's User both say nest 5, which the title shows as nest
		// number 10005.
		u.put("nestId", "5");
		JSONObject mail = new JSONObject();
		mail.put("toId", u.getString("meeUserId"));
		mail.put("isRead", false);
		// The test plants an unread mail, a waiting friend application and an unread topic by this
		// user. Three tips must show and the feed and task tips stay hidden.
		store.insert("messageDetails", mail);
		JSONObject apply = new JSONObject();
		apply.put("toId", u.getString("meeUserId"));
		apply.put("status", "WAIT");
		store.insert("friendApplies", apply);
		JSONObject topic = new JSONObject();
		topic.put("publishUser", new JSONObject());
		topic.getJSONObject("publishUser").put("userId", u.getString("meeUserId"));
		topic.put("isRead", 0);
		store.insert("topics", topic);
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		TestSupport.waitFor(() -> "10005".equals(((TextView) index.findViewById(R.id.top_title)).getText().toString()));
		TestSupport.waitFor(() -> index.findViewById(R.id.emailTips).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, index.findViewById(R.id.managerTips).getVisibility());
		assertEquals(View.VISIBLE, index.findViewById(R.id.communityTips).getVisibility());
		assertEquals(View.GONE, index.findViewById(R.id.feedTips).getVisibility());
		assertEquals(View.GONE, index.findViewById(R.id.taskTips).getVisibility());
	}

	/** The 30-day window: a recent address cannot be changed yet, and the home map counts the days left. */
	@Test
	public void addressChangesOnlyAfterThirtyDays() {
		JSONObject u = login("120.7445,31.3180", null);
		u.put("address", "苏州市工业园区现代大道999号");
		// With the address set 10 days ago, 30 − 10 = 20 days remain, so the change is refused and
		// the row keeps its address.
		u.put("addressTime", System.currentTimeMillis() - 10 * DAY);
		AddressInfo info = new AddressInfo();
		info.setLatitude(31.3243);
		info.setLongitude(120.7278);
		AddressSetActivity set = Robolectric.buildActivity(AddressSetActivity.class,
				new Intent().putExtra("info", info)).setup().get();
		TestSupport.settle(600);
		set.findViewById(R.id.select).performClick();
		TestSupport.waitFor(() -> "还有20天可更换地址".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal closes the dialog and starts no screen.
		assertFalse(set.mProgressDialog.isShowing());
		assertEquals("苏州市工业园区现代大道999号", u.getString("address"));
		assertNull(shadowOf(set).getNextStartedActivity());

		AddressMapActivity home = Robolectric.buildActivity(AddressMapActivity.class).setup().get();
		TextView days = (TextView) home.findViewById(R.id.tv_count3);
		TestSupport.waitFor(() -> days.length() > 0);
		// The home map counts the same 20 days from the row's addressTime.
		assertEquals("还有20天可更换住址", days.getText().toString());

		// Backdating the same row to 31 days passes the window, and the same screen's select now
		// saves the new address.
		u.put("addressTime", System.currentTimeMillis() - 31 * DAY);
		set.findViewById(R.id.select).performClick();
		TestSupport.waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
		assertEquals("苏州市工业园区旺墩路268号", u.getString("address"));
	}

	/** Handed an address and holding one, the home map opens the community once. */
	@Test
	public void homeMapEntersTheCommunityOnce() {
		login("120.7278,31.3243", null);
		AddressInfo info = new AddressInfo();
		info.setLatitude(31.3243);
		info.setLongitude(120.7278);
		AddressMapActivity home = Robolectric.buildActivity(AddressMapActivity.class,
				new Intent().putExtra("info", info).putExtra("already_set_map", 1)).setup().get();
		// Idling the main looper for 3 seconds runs the delayed entry, and exactly one start must
		// follow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotNull(shadowOf(home).getNextStartedActivity());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** The address screen stops its last location client when the user locates again and when it closes. */
	@Test
	public void addressScreenStopsItsLocationClients() {
		login(null, null);
		ActivityController<AddressSetActivity> c = Robolectric.buildActivity(AddressSetActivity.class).setup();
		// mLocClient is private, so reflection reads it before and after pressing locate.
		LocationClient first = ReflectionHelpers.getField(c.get(), "mLocClient");
		TestSupport.click(c.get().findViewById(R.id.location));
		LocationClient second = ReflectionHelpers.getField(c.get(), "mLocClient");
		// Locating again replaces the client and stops the old one; destroying the screen stops
		// the new one.
		assertFalse(first.isStarted());
		assertTrue(second.isStarted());
		c.pause().stop().destroy();
		assertFalse(second.isStarted());
	}

	/** Point in nest: a tap just inside a nest's edge opens it, just across the edge opens the neighbour. */
	@Test
	public void tapOpensTheNestThatContainsThePoint() {
		login(null, null);
		MainActivity main = startMain();
		JSONObject n1 = store.find("nests", "nestNum", "10001");
		// Tapping 0.0003 below the shared edge stays in 10001, and 0.0003 above it falls in 10003.
		double edge = n1.getDoubleValue("bLatitude"); // b and c make the top edge, shared with nest 10003
		tap(main, edge - 0.0003, n1.getDoubleValue("centerLongitude"));
		assertEquals("10001", ((TextView) nextStarted(main).findViewById(R.id.top_title)).getText().toString());
		tap(main, edge + 0.0003, n1.getDoubleValue("centerLongitude"));
		assertEquals("10003", ((TextView) nextStarted(main).findViewById(R.id.top_title)).getText().toString());

		main.findViewById(R.id.search).performClick();
		((EditText) main.findViewById(R.id.message)).setText("99999");
		main.findViewById(R.id.searchBtn).performClick();
		// An unknown nest number ends with a toast instead of a map move.
		TestSupport.waitFor(() -> "未搜索到该巢".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The nest map zooms from 10 to 15: a fix without a city is passed over, the Suzhou fix lands at 14, zooming out shows my nest's marker. */
	@Test
	public void nestMapZoomRangeAndFixWithoutCity() {
		login(null, "1");
		MainActivity main = startMain();
		// BDLocation is built by reflection with a null city; this update must not hide the locate
		// button.
		main.mLocListener.onReceiveLocation(ReflectionHelpers.callConstructor(BDLocation.class, ClassParameter.from(double.class, 31.3),
				ClassParameter.from(double.class, 120.7), ClassParameter.from(String.class, null)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.location).getVisibility());
		BaiduMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
		// The map sits at zoom 14 afterwards. Five zoom-out clicks would reach 14 − 5 = 9, but the
		// zoom stops at 10.
		assertEquals(14, map.getMapStatus().zoom, 0);
		// Zooming out is checked only once my nest's marker exists, since the check reads its
		// visible field.
		TestSupport.waitFor(() -> ReflectionHelpers.getField(main, "mMyNestMarker") != null);
		for (int i = 0; i < 5; i++)
			TestSupport.click(main.findViewById(R.id.zoomdDown));
		TestSupport.settle(100);
		assertEquals(10, map.getMapStatus().zoom, 0);
		assertTrue(ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(main, "mMyNestMarker"), "visible"));
	}

	/** Closing the place picker stops its location client. */
	@Test
	public void pickPlaceStopsLocatingWhenClosed() {
		login(null, null);
		ActivityController<MapSelectActivity> pick = Robolectric.buildActivity(MapSelectActivity.class).setup();
		// The picker starts its client on setup, and destroying the screen must stop it.
		LocationClient client = ReflectionHelpers.getField(pick.get(), "mLocClient");
		assertTrue(client.isStarted());
		pick.pause().stop().destroy();
		assertFalse(client.isStarted());
	}

	private MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The nest list is private, so reflection watches it until the first load fills it.
		TestSupport.waitFor(() -> !((List<?>) ReflectionHelpers.getField(main, "mNestList")).isEmpty());
		return main;
	}

	/** Taps the map view at the screen point of (lat, lng), as the map projects it. */
	private static void tap(Activity activity, double lat, double lng) {
		MapView view = (MapView) activity.findViewById(R.id.bmapView);
		MapStatus st = view.getMap().getMapStatus();
		// x is the longitude's fraction of the bounds' width in pixels: a longitude midway between
		// west and east gives width / 2.
		float x = (float) ((lng - st.bound.southwest.longitude)
				/ (st.bound.northeast.longitude - st.bound.southwest.longitude) * view.getWidth());
		// Screen y grows downward, so y is measured from the north edge: a point on the north
		// bound gives y = 0.
		float y = (float) ((st.bound.northeast.latitude - lat)
				/ (st.bound.northeast.latitude - st.bound.southwest.latitude) * view.getHeight());
		// Only an ACTION_UP at the projected point is dispatched, with zero times and meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static Activity nextStarted(Activity from) {
		// Starts can come from asynchronous replies, so it waits for the intent before opening it.
		TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return TestSupport.next(from);
	}

	/** A fresh user with a session, logged in on the device (both user caches). */
	private JSONObject login(String locationId, String nestId) {
		// The user row is created first, and its meeUserId ties together the session row, UserInfo
		// and User.
		JSONObject u = user(locationId);
		String id = u.getString("meeUserId");
		JSONObject session = new JSONObject();
		// The session id is "s" plus the user id, so user 7 gets "s7".
		session.put("sessionId", "s" + id);
		session.put("meeUserId", id);
		store.insert("sessions", session);
		UserInfo info = new UserInfo();
		info.setSession("s" + id);
		info.setMeeUserId(id);
		// UserInfo carries the locationId and User carries the nickname and nestId; with nulls the
		// screens see no address or nest.
		info.setLocationId(locationId);
		UserInfoManager.setUser(info);
		User user = new User();
		user.setSession("s" + id);
		user.setMeeUserId(id);
		user.setNickname(u.getString("nickname"));
		user.setNestId(nestId);
		UserManager.setUser(user);
		return u;
	}

	private JSONObject user(String locationId) {
		// nextId supplies a fresh id, so users never collide with rows already in the store.
		String id = String.valueOf(store.nextId());
		JSONObject u = new JSONObject();
		u.put("meeUserId", id);
		u.put("nickname", "邻居" + id);
		u.put("gender", 1);
		u.put("locationId", locationId);
		return store.insert("users", u);
	}

	private void userTag(JSONObject u, int tagId, int status) {
		JSONObject ut = new JSONObject();
		ut.put("meeUserId", u.getString("meeUserId"));
		ut.put("tagId", tagId);
		// Status 1 counts as an approved tag in the community stats, and 0 does not.
		ut.put("tagStatus", status);
		store.insert("userTags", ut);
	}
}
