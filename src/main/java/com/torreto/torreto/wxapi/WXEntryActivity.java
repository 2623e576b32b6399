/*
 * Receives the WeChat SDK's reply intent and hands it to whatever activity MyApplication reports
 * as current. onCreate lets IWXAPI.handleIntent dispatch the reply to onResp, then finishes at
 * once so this screen never stays open. onResp calls the current activity's public login(BaseResp)
 * by reflection, so no shared type is needed. An activity without that method only causes a log
 * entry; any other reflection failure is rethrown as RuntimeException, including an exception
 * thrown inside login.
 */
package com.torreto.torreto.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.MyApplication;
import com.torreto.torreto.util.LogTool;

/**
 * WeChat opens this screen with the answer to a sign-in or share request; the answer goes to the
 * waiting screen's login(BaseResp).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, GlobalConfig.WECHAT_APPID);
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Activity current = MyApplication.getInstance().getCurrentActivity();
		try {
			current.getClass().getMethod("login", BaseResp.class).invoke(current, resp);
		} catch (NoSuchMethodException e) {
			LogTool.e("no screen takes the WeChat answer", e);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
