package com.torreto.torreto.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torreto.torreto.R;
import com.torreto.torreto.TestSupport;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.ui.email.SendEmailActivity;
import com.torreto.torreto.ui.label.CommunityTabhostActivity;
import com.torreto.torreto.util.UiUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import api.ApiServer;
import api.LoginApi;

/** Users made for the social tests (rows in the API stand-in's store, a session each), and screen steps. */
class Social {
	static String user(String nickname, int gender, double lat, double lng) {
		TestSupport.server();
		JSONObject u = new JSONObject();
		String id = String.valueOf(ApiServer.store.nextId());
		u.put("meeUserId", id);
		u.put("nickname", nickname);
		u.put("gender", gender);
		u.put("headPic", "");
		u.put("lat", lat);
		u.put("lng", lng);
		ApiServer.store.insert("users", u);
		JSONObject ses = new JSONObject();
		ses.put("sessionId", "s" + id);
		ses.put("meeUserId", id);
		ApiServer.store.insert("sessions", ses);
		return id;
	}

	/** Logs the app in as the user, as the login screens leave it. */
	static void as(String id) {
		UserInfo info = JSON.parseObject(LoginApi.userView(row(id)).toJSONString(), UserInfo.class);
		info.setSession("s" + id);
		UserInfoManager.setUser(info);
	}

	static JSONObject row(String id) {
		return ApiServer.store.find("users", "meeUserId", id);
	}

	static void befriend(String a, String b) {
		for (String[] p : new String[][] { { a, b }, { b, a } }) {
			JSONObject f = new JSONObject();
			f.put("userId", p[0]);
			f.put("friendId", p[1]);
			f.put("createTime", "2015-07-01 10:00:00");
			ApiServer.store.insert("friends", f);
		}
	}

	/** Opens the community screen's menu and taps one of its entries; returns the screen that opens. */
	/** Opens the community screen's menu and taps one of its entries; returns the screen that opens. */
	static Activity menu(int id) {
		Activity home = Robolectric.buildActivity(CommunityTabhostActivity.class).setup().get();
		TestSupport.settle(300);
		click(home.findViewById(R.id.community_top_menu));
		PopupWindow pop = shadowOf(home.getApplication()).getLatestPopupWindow();
		click(pop.getContentView().findViewById(id));
		return TestSupport.next(home);
	}

	/** A tap after the app's double-tap guard has passed (its last tap may come from an earlier test's clock). */
	static void click(View v) {
		do
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		while (UiUtils.isFastDoubleClick());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.message)).setText(text);
	}

	static void confirmDialog() {
		click(ShadowDialog.getLatestDialog().findViewById(R.id.right));
	}

	/** The user sends a first message through SendEmailActivity, as a friend's store page opens it. */
	static void send(String from, String to, String text) {
		as(from);
		Bundle b = new Bundle();
		b.putString(SendEmailActivity.KEY_UID, to);
		b.putString(SendEmailActivity.KEY_NICK_NAME, row(to).getString("nickname"));
		b.putInt(SendEmailActivity.KEY_GENDER, row(to).getIntValue("gender"));
		final Activity a = open(SendEmailActivity.class, b);
		type(a, text);
		click(a.findViewById(R.id.top_right));
		TestSupport.waitFor(() -> a.isFinishing());
	}

	static <T extends Activity> T open(Class<T> c, Bundle extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		if (extras != null)
			i.putExtras(extras);
		return Robolectric.buildActivity(c, i).setup().get();
	}
}
