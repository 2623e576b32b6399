/*
 * Drives the user-centre, profile, certification, phone, settings and push screens under
 * Robolectric and checks both what the screens show and what the server's in-memory store ends up
 * holding. setUp inserts a fresh user row and logs it in by writing a matching session row and
 * seeding UserInfoManager and UserManager with the same user view. Most tests reach the user
 * centre through center(), which enters via the community screen. They follow each screen change
 * by taking the next started intent with started(), opening it with TestSupport.open and returning
 * its result with back(). The tests treat `me` as the stored row: they read the handlers' writes
 * from it and, in certificationAndWechatStatesShown, set server state by writing to it.
 */
package com.torreto.torreto.user;

import static com.torreto.torreto.TestSupport.click;
import static com.torreto.torreto.TestSupport.open;
import static com.torreto.torreto.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.TestSupport;
import com.torreto.torreto.cache.SharedPreferencesManager;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.User;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.ui.WebViewActivity;
import com.torreto.torreto.ui.label.AddressSetActivity;
import com.torreto.torreto.ui.label.CommunityTabhostActivity;
import com.torreto.torreto.ui.login.GuideActivity;
import com.torreto.torreto.ui.login.SplashActivity;
import com.torreto.torreto.ui.setting.AboutActivity;
import com.torreto.torreto.ui.setting.PhoneActivity;
import com.torreto.torreto.ui.setting.SettingActivity;
import com.torreto.torreto.ui.usercenter.AuthActivity;
import com.torreto.torreto.ui.usercenter.AuthStateActivity;
import com.torreto.torreto.ui.usercenter.CodeActivity;
import com.torreto.torreto.ui.usercenter.PhoneInputActivity;
import com.torreto.torreto.ui.usercenter.SelfDescriptionActivity;
import com.torreto.torreto.ui.usercenter.UpdateRealnameActivity;
import com.torreto.torreto.ui.usercenter.UserCenterActivity;
import com.torreto.torreto.ui.userinfo.UpdateNicknameActivity;
import com.torreto.torreto.ui.userinfo.UserInfoActivity;
import com.torreto.torreto.widget.photo.PhotoPickerActivity;
import com.torreto.torreto.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import api.ApiServer;
import api.LoginApi;

/** Jobs J48-J53: the user centre, profile, certification, phone, settings and push against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserJobsTest {
	/**
	 * The logged-in user's row as returned by the store's insert. Assertions read it to see what
	 * the endpoints saved, and writes to it before center() change what the screens load.
	 */
	private JSONObject me;

	@Before
	public void setUp() {
		// Runs first because user() and login() both go through ApiServer.store.
		TestSupport.server();
		// The phone is null, so the user starts with no bound number; j51 and the refused-input
		// test assert mobilePhone stays null until a code is accepted. The other starting values
		// (gender 1, certStatus 0) are what j48 and j50 read back.
		me = user("小林", null);
		login(me);
	}

	@Test
	public void j48_userCentreAvatarGenderAddressWechatSettings() throws Exception {
		// Order 1 dates the file a second ahead of now, so it sits at grid position 0 in the
		// picker's newest-first list, the cell clicked below.
		picture("a.jpg", 0xFF3366CC, 1);
		UserCenterActivity uc = center();
		assertEquals("小林", text(uc, R.id.tv_nickname));
		// user() stored gender 1, which the centre is expected to show as this text; j48 and j49
		// show 2 and 3 for the other choices.
		assertEquals("男", text(uc, R.id.tv_gender3));
		// certStatus 0 from user() is expected to show this text.
		assertEquals("申请认证", text(uc, R.id.authState));
		// avatar: the picker's first picture, cropped, uploaded and served back
		click(uc.findViewById(R.id.headPic));
		Intent pick = started(uc, PhotoPickerActivity.class);
		Activity picker = open(pick);
		((GridView) picker.findViewById(R.id.image_grid)).performItemClick(null, 0, 0);
		back(uc, pick, picker);
		// Polled because the upload and save run off the main thread. It passes only once the
		// stored headPic is an upload address and the local UserInfo holds the very same address.
		waitFor(() -> me.getString("headPic").startsWith(GlobalConfig.BASE_HTTP_URL + "upload/")
				&& me.getString("headPic").equals(UserInfoManager.getUser().getHeadPic()));
		// Reads the upload back over HTTP. The first two bytes 0xFF 0xD8 are the JPEG
		// start-of-image marker, so a JPEG is what gets stored.
		byte[] served = fetch(me.getString("headPic"));
		assertEquals(0xFF, served[0] & 0xFF);
		assertEquals(0xD8, served[1] & 0xFF);
		assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
		// gender
		click(uc.findViewById(R.id.rl_gender));
		// The gender choice opens as a dialog, found as the latest one the shadow recorded.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.woman));
		waitFor(() -> "女".equals(text(uc, R.id.tv_gender3)));
		// Choosing woman stores gender 2.
		assertEquals(2, me.getIntValue("gender"));
		// WeChat bind through the stand-in's sign-in and WXEntryActivity
		click(uc.findViewById(R.id.add_weixin));
		// peekNextStartedActivity leaves the intent queued, so started() on the next line can
		// still take it and check its class.
		waitFor(() -> shadowOf(uc).peekNextStartedActivity() != null);
		open(started(uc, WXEntryActivity.class));
		waitFor(() -> "已认证".equals(text(uc, R.id.weixin_status)));
		// The bind stores an openid beginning with "o"; certificationAndWechatStatesShown uses the
		// same prefix when it sets one by hand.
		assertTrue(me.getString("openid").startsWith("o"));
		// Once bound, the bind button is disabled.
		assertFalse(uc.findViewById(R.id.add_weixin).isEnabled());
		// address and settings
		click(uc.findViewById(R.id.rl_change_address));
		assertTrue(started(uc, AddressSetActivity.class).getBooleanExtra("isShow", false));
		click(uc.findViewById(R.id.top_right));
		// Called only for its class assertion; the intent is dropped.
		started(uc, SettingActivity.class);
	}

	@Test
	public void j49_profileEdits() {
		UserCenterActivity uc = center();
		click(uc.findViewById(R.id.ll_nickname));
		Intent i = started(uc, UpdateNicknameActivity.class);
		Activity nick = open(i);
		// The nickname screen is pre-filled with the current nickname. Its field uses the id
		// realName, the same id the real-name screen uses.
		assertEquals("小林", ((EditText) nick.findViewById(R.id.realName)).getText().toString());
		((EditText) nick.findViewById(R.id.realName)).setText("林间小屋");
		click(nick.findViewById(R.id.ok));
		// The screen finishes only after the save reply arrives, so the test polls for it.
		waitFor(nick::isFinishing);
		back(uc, i, nick);
		assertEquals("林间小屋", text(uc, R.id.tv_nickname));
		assertEquals("林间小屋", me.getString("nickname"));

		// Built directly rather than opened from the centre, so nothing receives its result. The
		// saved value is checked instead through a freshly built UserCenterActivity.
		Activity real = Robolectric.buildActivity(UpdateRealnameActivity.class).setup().get();
		((EditText) real.findViewById(R.id.realName)).setText("林小梅");
		click(real.findViewById(R.id.ok));
		waitFor(real::isFinishing);
		assertEquals("林小梅", text(Robolectric.buildActivity(UserCenterActivity.class).setup().get(), R.id.tv_realname));
		// The description extra is three characters long, so the counter reads 3/140: the current
		// length over the limit of 140.
		Activity desc = Robolectric.buildActivity(SelfDescriptionActivity.class,
				new Intent().putExtra("description", "爱做饭")).setup().get();
		assertEquals("3/140", text(desc, R.id.activity_self_describ_text));
		((EditText) desc.findViewById(R.id.activity_self_describ_edit)).setText("爱做饭，会修自行车");
		click(desc.findViewById(R.id.ok));
		waitFor(desc::isFinishing);
		assertEquals("爱做饭，会修自行车", me.getString("description"));
		// Both the server row and UserManager's cached user must hold the new text.
		assertEquals("爱做饭，会修自行车", UserManager.getUser().getDescription());
		Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("林间小屋", text(info, R.id.nickName));
		click(info.findViewById(R.id.gender_ll));
		// The secret choice stores gender 3, after woman's 2 in j48.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.secret));
		waitFor(() -> "保密".equals(text(info, R.id.gender)));
		assertEquals(3, me.getIntValue("gender"));
		// the user centre, opened again from the start, shows what the screens saved
		UserCenterActivity again = center();
		assertEquals("林小梅", text(again, R.id.tv_realname));
		assertEquals("保密", text(again, R.id.tv_gender3));
	}

	@Test
	public void j50_certificationWithPictures() throws Exception {
		// Front has order 2 and back has order 1, so front is newer. It therefore lands at grid
		// position 0 and back at position 1, which is why front's bytes are later expected under
		// certPicA and back's under certPicB.
		File front = picture("front.jpg", 0xFFCC3333, 2), back = picture("back.jpg", 0xFF33CC33, 1);
		UserCenterActivity uc = center();
		click(uc.findViewById(R.id.realName_ll));
		Intent i = started(uc, AuthActivity.class);
		// The status extra carries the user's certStatus, 0 from user().
		assertEquals(0, i.getIntExtra("status", -1));
		Activity auth = open(i);
		click(auth.findViewById(R.id.photo));
		Intent pick = started(auth, PhotoPickerActivity.class);
		Activity picker = open(pick);
		GridView grid = (GridView) picker.findViewById(R.id.image_grid);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 1);
		// With both cells chosen, the commit label shows the chosen count over the limit of 2.
		assertEquals("完成(2/2)", text(picker, R.id.commit));
		click(picker.findViewById(R.id.commit));
		back(auth, pick, picker);
		// Each chosen picture becomes one child of imageLine1, and the add-photo view is hidden
		// once two are held.
		assertEquals(2, ((android.view.ViewGroup) auth.findViewById(R.id.imageLine1)).getChildCount());
		assertEquals(View.GONE, auth.findViewById(R.id.photo).getVisibility());
		((EditText) auth.findViewById(R.id.realName)).setText("林小梅");
		((EditText) auth.findViewById(R.id.idNumber)).setText("320501199001011234");
		click(auth.findViewById(R.id.submit));
		waitFor(auth::isFinishing);
		// Submitting stores certStatus 2. The centre and state screen show that as pending; the
		// last test uses 4 for refused and 3 for certified.
		assertEquals(2, me.getIntValue("certStatus"));
		assertEquals("320501199001011234", me.getString("certNum"));
		// Byte-for-byte equality with the gallery files means the pictures are uploaded exactly as
		// stored, with no re-encoding.
		assertArrayEquals(Files.readAllBytes(front.toPath()), fetch(me.getString("certPicA")));
		assertArrayEquals(Files.readAllBytes(back.toPath()), fetch(me.getString("certPicB")));
		back(uc, i, auth);
		assertEquals("审核中", text(uc, R.id.authState));
		click(uc.findViewById(R.id.realName_ll));
		Activity state = open(started(uc, AuthStateActivity.class));
		assertEquals("审核中", text(state, R.id.state));
		assertEquals("林小梅", text(state, R.id.realName));
		// The 18-character id number keeps its first and last characters, and each of the 16
		// between becomes '*'.
		assertEquals("3****************4", text(state, R.id.idNumber));
		// line1 shows while the check is pending; the last test expects it gone once certified.
		assertEquals(View.VISIBLE, state.findViewById(R.id.line1).getVisibility());
	}

	@Test
	public void j51_bindPhoneWithCode() {
		// A number no other user holds, built from the store's id counter.
		String phone = phone();
		UserCenterActivity uc = center();
		// The bind-phone hint shows while no number is bound.
		assertEquals(View.VISIBLE, uc.findViewById(R.id.authPhone).getVisibility());
		click(uc.findViewById(R.id.mobilePhone_ll));
		Intent i = started(uc, PhoneInputActivity.class);
		Activity input = open(i);
		((EditText) input.findViewById(R.id.et_phonenum)).setText(phone);
		click(input.findViewById(R.id.bt_get_code));
		waitFor(() -> "短信验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The code is read straight from the server's smsCodes map, keyed by phone number.
		String code = ApiServer.store.smsCodes.get(phone);
		EditText codeEdit = (EditText) input.findViewById(R.id.et_verification_code);
		// Picks a code guaranteed to differ from the real one: 654321 if the real code is 123456,
		// otherwise 123456.
		codeEdit.setText(code.equals("123456") ? "654321" : "123456");
		click(input.findViewById(R.id.next));
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code leaves the stored phone unset.
		assertNull(me.get("mobilePhone"));
		codeEdit.setText(code);
		click(input.findViewById(R.id.next));
		waitFor(input::isFinishing);
		assertEquals(phone, me.getString("mobilePhone"));
		back(uc, i, input);
		assertEquals(phone, text(uc, R.id.tv_mobilephone));
		// Binding a number hides the hint again.
		assertEquals(View.GONE, uc.findViewById(R.id.authPhone).getVisibility());

		// CodeActivity, opened directly with the phone, binds another number
		String other = phone();
		// CodeActivity takes the number from its "phone" extra instead of an input field.
		Activity codeScreen = Robolectric.buildActivity(CodeActivity.class, new Intent().putExtra("phone", other)).setup().get();
		assertEquals("如果您一直未收到验证码，请联系客服。", text(codeScreen, R.id.content));
		click(codeScreen.findViewById(R.id.get_code));
		// Polls the server map rather than a toast; the code exists once the request has reached
		// the server.
		waitFor(() -> ApiServer.store.smsCodes.containsKey(other));
		((EditText) codeScreen.findViewById(R.id.code)).setText(ApiServer.store.smsCodes.get(other));
		click(codeScreen.findViewById(R.id.next));
		waitFor(codeScreen::isFinishing);
		assertEquals(other, me.getString("mobilePhone"));
		assertEquals(other, UserManager.getUser().getMobilePhone());
		// A new centre screen shows the second number, so it has replaced the first everywhere.
		assertEquals(other, text(Robolectric.buildActivity(UserCenterActivity.class).setup().get(), R.id.tv_mobilephone));
	}

	@Test
	public void j52_settings() throws Exception {
		// A 3000-byte file in the app cache, dated a minute back, that clearing the cache must
		// remove.
		File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
		Files.write(junk.toPath(), new byte[3000]);
		junk.setLastModified(System.currentTimeMillis() - 60000);
		UserCenterActivity uc = center();
		click(uc.findViewById(R.id.top_right));
		Activity set = open(started(uc, SettingActivity.class));
		Context app = RuntimeEnvironment.getApplication();
		// The expected figure sums the files, cache and external cache directories recursively.
		// The screen must show that same total formatted by FileUtils.formatFileSize.
		long size = size(app.getFilesDir()) + size(app.getCacheDir()) + size(app.getExternalCacheDir());
		assertEquals(com.torreto.torreto.util.FileUtils.formatFileSize(size), text(set, R.id.tv_cache_size));
		click(set.findViewById(R.id.rl_clear_cache));
		// After clearing, the size reads 0KB; polled because the clearing completes
		// asynchronously.
		waitFor(() -> "0KB".equals(text(set, R.id.tv_cache_size)));
		assertFalse(junk.exists());
		click(set.findViewById(R.id.update));
		// The update button starts no activity.
		assertNull(shadowOf(set).getNextStartedActivity());
		// share to Moments through the WeChat stand-in
		click(set.findViewById(R.id.share_weixin));
		// Picks the Moments option in the share dialog; the share then completes through
		// WXEntryActivity.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.share_pengyouquan));
		open(started(set, WXEntryActivity.class));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// about -> agreement page
		click(set.findViewById(R.id.about));
		Activity about = open(started(set, AboutActivity.class));
		click(about.findViewById(R.id.agreement));
		// The agreement page is opened in WebViewActivity with its address under the URL_KEY
		// extra.
		assertEquals(GlobalConfig.BASE_HTTP_URL + "pages/Agreement.html",
				started(about, WebViewActivity.class).getStringExtra("URL_KEY"));
		// call the service phone
		click(set.findViewById(R.id.phone));
		Activity call = open(started(set, PhoneActivity.class));
		click(call.findViewById(R.id.phone));
		Intent dial = shadowOf(call).getNextStartedActivity();
		// The service phone is dialled directly with ACTION_CALL and a tel: URI built from
		// GlobalConfig.SERVER_PHONE.
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + GlobalConfig.SERVER_PHONE, dial.getDataString());
		// log out
		click(set.findViewById(R.id.logout));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
		// Confirming logout opens GuideActivity with isFirstLogin set. It clears both cached users
		// and the Status preference, and finishes the settings screen.
		assertTrue(started(set, GuideActivity.class).getBooleanExtra("isFirstLogin", false));
		assertNull(UserInfoManager.getUser());
		assertNull(UserManager.getUser());
		assertNull(new SharedPreferencesManager().get("Status", null));
		assertTrue(set.isFinishing());
	}

	@Test
	public void j53_pushBecomesNotification() {
		Context app = RuntimeEnvironment.getApplication();
		// A broadcast aimed at the app's own package with action code 10001, payload bytes and
		// task and message ids; the test expects it to become exactly one notification.
		Intent push = new Intent("com.igexin.sdk.action.YOUR_GETUI_APPID").setPackage(app.getPackageName())
				.putExtra("action", 10001).putExtra("payload", "邻居发布了新的服务".getBytes())
				.putExtra("taskid", "t1").putExtra("messageid", "m1");
		app.sendBroadcast(push);
		waitFor(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size() == 1);
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		// The title is fixed, and the text is the payload bytes decoded back to a string.
		assertEquals("蜜巢", shadowOf(n).getContentTitle().toString());
		assertEquals("邻居发布了新的服务", shadowOf(n).getContentText().toString());
		// The PendingIntent shadow keeps the intent it wraps. Tapping the notification is expected
		// to open SplashActivity carrying the push's taskid.
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("t1", opens.getStringExtra("taskid"));
	}

	@Test
	public void refusedProfileInputsLeaveTheUserAsItWas() {
		Activity nick = Robolectric.buildActivity(UpdateNicknameActivity.class).setup().get();
		((EditText) nick.findViewById(R.id.realName)).setText("一二三四五六七八九十一二三四五六七");
		click(nick.findViewById(R.id.ok));
		waitFor(() -> "昵称太长".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) nick.findViewById(R.id.realName)).setText("官方客服小林");
		click(nick.findViewById(R.id.ok));
		waitFor(() -> "昵称包含敏感字符".equals(ShadowToast.getTextOfLatestToast()));
		// After both refusals the screen stays open, and neither the server row nor the cached
		// UserInfo has changed.
		assertFalse(nick.isFinishing());
		assertEquals("小林", me.getString("nickname"));
		assertEquals("小林", UserInfoManager.getUser().getNickname());
		// a phone another user holds, and a code sent more than ten minutes ago
		ActivityController<PhoneInputActivity> screen = Robolectric.buildActivity(PhoneInputActivity.class).setup();
		Activity input = screen.get();
		EditText phoneEdit = (EditText) input.findViewById(R.id.et_phonenum);
		// Inserts a second user holding a fresh number and enters that number, so the code request
		// must be refused as already in use.
		phoneEdit.setText(user("邻居", phone()).getString("mobilePhone"));
		// TestSupport hands back the countdown thread the click starts, so the end of the test can
		// check that it stops.
		Thread countdown = TestSupport.clickStartingTimer(input.findViewById(R.id.bt_get_code));
		waitFor(() -> "手机号码已使用".equals(ShadowToast.getTextOfLatestToast()));
		String phone = phone();
		// Sends a code through the store directly, then dates it 11 minutes back (660000 ms),
		// beyond the ten minutes a code stays valid.
		String code = ApiServer.store.sendCode(phone);
		ApiServer.store.smsTimes.put(phone, System.currentTimeMillis() - 11 * 60 * 1000);
		phoneEdit.setText(phone);
		((EditText) input.findViewById(R.id.et_verification_code)).setText(code);
		click(input.findViewById(R.id.next));
		waitFor(() -> "验证码已过期".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(me.get("mobilePhone"));
		// the user leaves during the countdown: its timer stops with the screen
		input.finish();
		screen.pause().stop().destroy();
		waitFor(() -> !countdown.isAlive());
	}

	@Test
	public void certificationAndWechatStatesShown() {
		// Written before center(), whose reload picks them up. certStatus 4 is expected to show as
		// not passed, with AuthActivity pre-filled and showing its title.
		me.put("certStatus", 4);
		me.put("realName", "林小梅");
		me.put("certNum", "320501199001011234");
		UserCenterActivity uc = center();
		assertEquals("未通过", text(uc, R.id.authState));
		click(uc.findViewById(R.id.realName_ll));
		Activity auth = open(started(uc, AuthActivity.class));
		assertEquals(View.VISIBLE, auth.findViewById(R.id.title_auth).getVisibility());
		assertEquals("林小梅", ((EditText) auth.findViewById(R.id.realName)).getText().toString());

		// certStatus 3 means certified, so the arrow beside the real-name row is hidden and the
		// state screen drops line1.
		me.put("certStatus", 3);
		// An openid beginning with "o", like the one the bind produced in j48, makes the WeChat
		// row show as bound.
		me.put("openid", "o-bound-" + me.get("meeUserId"));
		uc = center();
		assertEquals("已认证", text(uc, R.id.authState));
		assertEquals(View.GONE, uc.findViewById(R.id.realName_right).getVisibility());
		assertEquals("已认证", text(uc, R.id.weixin_status));
		assertFalse(uc.findViewById(R.id.add_weixin).isEnabled());
		click(uc.findViewById(R.id.realName_ll));
		Activity state = open(started(uc, AuthStateActivity.class));
		assertEquals("已认证", text(state, R.id.state));
		assertEquals(View.GONE, state.findViewById(R.id.line1).getVisibility());
	}

	/** Opens the user centre from the start: the community screen as the home map enters it (reloading the user), its menu. */
	private UserCenterActivity center() {
		// Keeps the current UserInfo object and waits until a different one is set, the sign that
		// the community screen has reloaded the user. The != test compares identity, so a reload
		// that yields equal values still counts.
		UserInfo before = UserInfoManager.getUser();
		CommunityTabhostActivity c = Robolectric.buildActivity(CommunityTabhostActivity.class,
				new Intent().putExtra("address_entrance", true)).setup().get();
		waitFor(() -> UserInfoManager.getUser() != before);
		click(c.findViewById(R.id.community_top_menu));
		// The menu opens as a PopupWindow, found through the application shadow.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(pop.getContentView().findViewById(R.id.fl_head));
		// started() has already asserted the class, so the cast matches.
		return (UserCenterActivity) open(started(c, UserCenterActivity.class));
	}

	private static JSONObject user(String name, String phone) {
		// The store's counter gives the id, kept as a string.
		String id = String.valueOf(ApiServer.store.nextId());
		JSONObject u = new JSONObject();
		u.put("meeUserId", id);
		u.put("nickname", name);
		u.put("mobilePhone", phone);
		u.put("gender", 1);
		u.put("headPic", "");
		u.put("certStatus", 0);
		u.put("lat", 40.0);
		// The longitude is 100 plus the id's last three digits over ten: id 1234 gives 100 + 234 /
		// 10.0 = 123.4. Ids whose last three digits differ are at least 0.1 degree apart, about
		// 8.5 km at latitude 40, beyond CommunityApi's 1 km neighbourhood.
		u.put("lng", 100.0 + Long.parseLong(id) % 1000 / 10.0);
		// Gives the same place as "lng,lat", e.g. "123.4,40.0".
		u.put("locationId", u.get("lng") + ",40.0");
		u.put("address", "测试小区" + id + "号");
		// The tests keep and use the object insert returns.
		return ApiServer.store.insert("users", u);
	}

	private static void login(JSONObject u) {
		// The session id is derived from the user id and also serves as the device id.
		String sid = "user-test-" + u.get("meeUserId");
		JSONObject ses = new JSONObject();
		ses.put("sessionId", sid);
		ses.put("meeUserId", u.get("meeUserId"));
		ses.put("deviceId", sid);
		// With this row in place, the server's Req.user() resolves the sessionId to this user.
		ApiServer.store.insert("sessions", ses);
		// One JSON view of the row is parsed into both client-side user types, each given the id
		// of the session inserted above.
		String view = LoginApi.userView(u).toJSONString();
		UserInfo info = JSON.parseObject(view, UserInfo.class);
		info.setSession(sid);
		UserInfoManager.setUser(info);
		User user = JSON.parseObject(view, User.class);
		user.setSession(sid);
		UserManager.setUser(user);
	}

	private static String phone() {
		// "137" followed by 10000000 plus the next id: id 42 gives 13710000042, eleven digits
		// while the id stays below 90000000.
		return "137" + (10000000 + ApiServer.store.nextId());
	}

	/** The next screen that from started, which must be of the class c. */
	private static Intent started(Activity from, Class<?> c) {
		// Takes and removes the oldest started intent not yet taken, so consecutive calls see the
		// screens in the order they were started.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Hands child's result back to parent, which started it with the intent i. */
	private static void back(Activity parent, Intent i, Activity child) {
		// The child must already be finishing, which is when its result code and intent are final.
		// receiveResult then delivers them to the parent as if the started intent had returned.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(i, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A JPEG in the gallery (DCIM), ordered by its time: the picker lists the newest first. */
	private static File picture(String name, int color, int order) throws IOException {
		// The gallery folder under Robolectric's external storage, created if it does not exist.
		File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		File f = new File(dir, name);
		// A 240×160 image filled with one colour and saved as a quality-90 JPEG, so differently
		// coloured pictures have different bytes.
		Bitmap b = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// Dated order seconds ahead of now: order 2 gives now + 2000 ms, newer than order 1's now
		// + 1000 ms.
		f.setLastModified(System.currentTimeMillis() + order * 1000L);
		return f;
	}

	private static byte[] fetch(String url) throws IOException {
		// Reads the whole reply body from the address.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static long size(File f) {
		// A null directory, which getExternalCacheDir may return, or a missing path counts as 0.
		if (f == null || !f.exists())
			return 0;
		if (f.isFile())
			return f.length();
		// A directory's size is the sum over its contents, found recursively.
		long n = 0;
		for (File c : f.listFiles())
			n += size(c);
		return n;
	}
}
