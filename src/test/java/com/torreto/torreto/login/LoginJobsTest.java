/*
 * Drives the login flow with Robolectric: SplashActivity routing by login age, phone and WeChat
 * login on GuideActivity, and the web pages behind the agreement and About links. setUp calls
 * TestSupport.server(), grants permissions and logs out of both user managers, so each test starts
 * signed out. Results are checked on three sides: the started intents, the server's rows in
 * ApiServer.store, and the device keys Status, phoneNumber and LoginDate read through
 * SharedPreferencesManager. Each getNextStartedActivity call takes one intent off the activity's
 * queue, so a second call returning null proves that only one screen was started.
 */
package com.torreto.torreto.login;

import static com.torreto.torreto.TestSupport.click;
import static com.torreto.torreto.TestSupport.next;
import static com.torreto.torreto.TestSupport.settle;
import static com.torreto.torreto.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.TestSupport;
import com.torreto.torreto.cache.SharedPreferencesManager;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.ui.WebViewActivity;
import com.torreto.torreto.ui.label.AddressMapActivity;
import com.torreto.torreto.ui.label.AddressSetActivity;
import com.torreto.torreto.ui.login.GuideActivity;
import com.torreto.torreto.ui.login.SplashActivity;
import com.torreto.torreto.ui.setting.AboutActivity;
import com.torreto.torreto.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import api.ApiServer;

/** Jobs J1-J4: launch, phone login, WeChat login and web pages, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	/**
	 * Made fresh in setUp and used to read and plant the keys the app writes.
	 */
	private SharedPreferencesManager sp;

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.grantPermissions();
		UserInfoManager.logoutUser();
		UserManager.logoutUser();
		sp = new SharedPreferencesManager();
	}

	/** J1: a login of today resumes on the map screen; one older than 30 days is cleared for the guide, opened once. */
	@Test
	public void launch() throws InterruptedException {
		Intent map = shadowOf(TestSupport.login("13800000001")).getNextStartedActivity();
		assertEquals(AddressMapActivity.class.getName(), map.getComponent().getClassName());
		// The default of 0 makes a missing extra fail the check.
		assertEquals(1, map.getIntExtra("already_set_map", 0));
		// A new splash after login routes straight back to the map, because the stored login is
		// recent.
		assertEquals(AddressMapActivity.class.getName(), started(launchSplash()));
		assertEquals("小梅", UserManager.getUser().getNickname());

		// LoginDate is kept as a string of epoch milliseconds. The 31L forces long arithmetic: 31
		// × 24 × 3600 × 1000 = 2,678,400,000, which exceeds the int maximum of 2,147,483,647.
		sp.put("LoginDate", String.valueOf(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));
		// the main thread is busy while the timer queues several ticks: the guide still opens once
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Sleeping on the test thread holds back the queued timer ticks, and settle then runs them
		// all together.
		Thread.sleep(2800);
		settle(2000);
		Intent guide = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(guide.getBooleanExtra("isFirstLogin", false));
		// A second null start proves the guide was opened only once.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The stale login is wiped from preferences and from both user caches, not just skipped.
		assertNull(sp.get("Status", null));
		assertNull(UserInfoManager.getUser());
		assertNull(UserManager.getUser());
	}

	/** J2: a new phone logs in with the code the stand-in sent; both user stores hold the user the server bound. */
	@Test
	public void phoneLogin() {
		// TestSupport.login returns the guide it drove, and next(guide) opens what the guide
		// started.
		Activity guide = TestSupport.login("13912345678");
		Activity set = next(guide);
		assertTrue(set instanceof AddressSetActivity);
		JSONObject row = ApiServer.store.find("users", "mobilePhone", "13912345678");
		UserInfo info = UserInfoManager.getUser();
		assertEquals(row.getString("meeUserId"), info.getMeeUserId());
		// The generated nickname ends with the phone's last four digits, 5678 here.
		assertEquals("用户5678", info.getNickname());
		assertEquals(row.getString("meeUserId"), UserManager.getUser().getMeeUserId());
		assertEquals(info.getSession(), UserManager.getUser().getSession());
		// The server's session row is bound to the same user id that the device stores.
		assertEquals(row.getString("meeUserId"), ApiServer.store.find("sessions", "sessionId", info.getSession()).getString("meeUserId"));
		assertEquals("LOGINED", sp.get("Status", null));
		assertEquals("13912345678", sp.get("phoneNumber", null));
	}

	/** J2: an empty phone is refused on the screen; a wrong code is refused by the server with ErrorUtil's text. */
	@Test
	public void phoneLoginRefusesBadInput() {
		Activity guide = openGuide();
		EditText phone = (EditText) guide.findViewById(R.id.login_phone_register_edittext);
		click(guide.findViewById(R.id.login_byphone_bt));
		// The empty phone is refused locally with a field error and no request; String.valueOf
		// turns a null error into "null", which fails the check.
		assertEquals("手机号为空", String.valueOf(phone.getError()));

		phone.setText("13912340000");
		click(guide.findViewById(R.id.login_phone_getcode));
		waitFor(() -> "短信验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		String code = ApiServer.store.smsCodes.get("13912340000");
		((EditText) guide.findViewById(R.id.login_phonecode_edittext)).setText(code.equals("123456") ? "654321" : "123456");
		click(guide.findViewById(R.id.login_byphone_bt));
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the guide stays open, no Status is stored and no user row is created.
		assertFalse(guide.isFinishing());
		assertNull(sp.get("Status", null));
		assertNull(ApiServer.store.find("users", "mobilePhone", "13912340000"));
	}

	/** J3: WeChat sign-in (stand-in) answers through WXEntryActivity; CheckCode logs the device's WeChat user in. */
	@Test
	public void weChatLogin() {
		Activity guide = openGuide();
		click(guide.findViewById(R.id.login));
		// The WeChat answer arrives as a started intent, so the test waits for it and then hands
		// it to WXEntryActivity itself.
		waitFor(() -> shadowOf(guide).peekNextStartedActivity() != null);
		Intent answer = shadowOf(guide).getNextStartedActivity();
		assertTrue(TestSupport.open(answer) instanceof WXEntryActivity);
		// The guide finishes once the login completes, and its next start is the address screen.
		waitFor(guide::isFinishing);
		assertEquals(AddressSetActivity.class.getName(), started(guide));
		UserInfo info = UserInfoManager.getUser();
		JSONObject row = ApiServer.store.find("users", "meeUserId", info.getMeeUserId());
		assertTrue(row.getString("openid").startsWith("o"));
		assertTrue(info.isWeixin());
		assertEquals(row.getString("nickname"), UserManager.getUser().getNickname());
		// A WeChat login stores an empty phoneNumber rather than leaving the key absent.
		assertEquals("", sp.get("phoneNumber", null));

		// the same answer handed in again is refused; analytics gets neither the session nor the code
		List<JSONObject> codes = ApiServer.store.table("wxCodes");
		// The newest wxCodes row is the code this login just used.
		String code = codes.get(codes.size() - 1).getString("code");
		// Replaying the same intent reuses a spent code, which the server refuses.
		TestSupport.open(answer);
		waitFor(() -> "操作超时，请重试".equals(ShadowToast.getTextOfLatestToast()));
		String event = ShadowLog.getLogsForTag("MobclickAgent").stream().map(l -> l.msg)
				.filter(m -> m.startsWith("onCheckCodeFailure")).findFirst().get();
		assertFalse(event.contains(info.getSession()));
		assertFalse(event.contains(code));
	}

	/** J2, J3: a session request the server fails takes the spinner away; leaving the guide stops the resend countdown. */
	@Test
	public void failedRequestAndLeavingStopSpinnerAndCountdown() {
		// The controller is kept so the test can later run pause, stop and destroy itself.
		ActivityController<GuideActivity> screen = Robolectric.buildActivity(GuideActivity.class,
				new Intent().putExtra("isFirstLogin", true)).setup();
		GuideActivity guide = screen.get();
		// BASE_HTTP_URL is a static, and the appended path makes the session request fail on the
		// server; TestSupport.server() is called again before the next request.
		GlobalConfig.BASE_HTTP_URL += "down/";
		click(guide.findViewById(R.id.login));
		waitFor(() -> "出现一点小错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(guide.mProgressDialog.isShowing());

		TestSupport.server();
		((EditText) guide.findViewById(R.id.login_phone_register_edittext)).setText("13912340001");
		// The helper returns the countdown thread that the code request starts.
		Thread countdown = TestSupport.clickStartingTimer(guide.findViewById(R.id.login_phone_getcode));
		waitFor(() -> "短信验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		guide.finish();
		// finish alone does not run the lifecycle under Robolectric, so the controller drives it
		// through destroy, after which the countdown thread must end.
		screen.pause().stop().destroy();
		waitFor(() -> !countdown.isAlive());
	}

	/** J4: the agreement link (and About's function row) opens the server's page under its title. */
	@Test
	public void webPage() {
		Activity guide = openGuide();
		click(guide.findViewById(R.id.user_agreement));
		Activity web = next(guide);
		assertTrue(web instanceof WebViewActivity);
		assertEquals("用户协议", ((TextView) web.findViewById(R.id.top_title)).getText().toString());
		WebView view = (WebView) web.findViewById(R.id.webView);
		// The agreement page is loaded from the app's own base URL.
		assertEquals(GlobalConfig.BASE_HTTP_URL + "pages/Agreement.html", shadowOf(view).getLastLoadedUrl());
		// a logged-in user follows links: the session cookie goes to the app's server only
		UserInfo me = new UserInfo();
		me.setSession("web-session");
		UserInfoManager.setUser(me);
		// The WebViewClient is called directly, as the WebView would call it when a link is
		// followed.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, GlobalConfig.BASE_HTTP_URL + "pages/UserGuide.html");
		assertEquals("JSESSIONID=web-session", shadowOf(view).getLastAdditionalHttpHeaders().get("Cookie"));
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.example.com/");
		assertEquals("https://www.example.com/", shadowOf(view).getLastLoadedUrl());
		assertNull(shadowOf(view).getLastAdditionalHttpHeaders());

		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		click(about.findViewById(R.id.function));
		// About's function row opens the same web screen, titled for the product features page.
		assertEquals("产品功能", ((TextView) next(about).findViewById(R.id.top_title)).getText().toString());
	}

	private Activity openGuide() {
		Intent i = new Intent().putExtra("isFirstLogin", true);
		// isFirstLogin=true opens the guide as a first login, the same extra that the launch test
		// expects the splash to pass.
		return Robolectric.buildActivity(GuideActivity.class, i).setup().get();
	}

	private Activity launchSplash() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// settle(2000) lets the splash's delayed routing run before the caller reads the started
		// intent.
		settle(2000);
		return splash;
	}

	private static String started(Activity from) {
		// Consumes the next started intent; if none was started, getComponent is called on null
		// and throws.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}
}
