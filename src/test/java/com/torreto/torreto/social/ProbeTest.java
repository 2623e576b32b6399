package com.torreto.torreto.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torreto.torreto.R;
import com.torreto.torreto.TestSupport;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.ui.label.CommunityTabhostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import api.ApiServer;
import api.LoginApi;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
	@Test
	public void probe() {
		TestSupport.server();
		JSONObject u = new JSONObject();
		u.put("meeUserId", "p1"); u.put("nickname", "Probe"); u.put("gender", 1); u.put("headPic", "");
		u.put("lat", 31.317); u.put("lng", 120.745);
		ApiServer.store.insert("users", u);
		JSONObject ses = new JSONObject(); ses.put("sessionId", "sp1"); ses.put("meeUserId", "p1");
		ApiServer.store.insert("sessions", ses);
		UserInfo ui = JSON.parseObject(LoginApi.userView(u).toJSONString(), UserInfo.class);
		ui.setSession("sp1");
		UserInfoManager.setUser(ui);
		Activity a = Robolectric.buildActivity(CommunityTabhostActivity.class).setup().get();
		TestSupport.settle(2000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		a.findViewById(R.id.community_top_menu).performClick();
		PopupWindow p = ShadowApplication.getInstance().getLatestPopupWindow();
		System.out.println("POPUP " + p);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		p.getContentView().findViewById(R.id.ll_email).performClick();
		Activity e = TestSupport.next(a);
		TestSupport.settle(2000);
		System.out.println("SCREEN " + e.getClass() + "\n" + TestSupport.texts(e.getWindow().getDecorView()));
	}
}
