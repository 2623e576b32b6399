/*
 * Receives the WeChat SDK's pay-result intent; onCreate lets IWXAPI.handleIntent route it to
 * onResp and finishes immediately. Any result other than ERR_OK is dropped silently. A success
 * calls the public no-argument onPaySuccess() of the activity MyApplication reports as current,
 * found by reflection so screens need no common type. An activity without the method only causes a
 * log entry; other reflection failures become a RuntimeException, including an exception from
 * onPaySuccess itself.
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
 * WeChat opens this screen with the pay result; a paid order calls the waiting screen's
 * onPaySuccess().
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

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
		if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
			return;
		}
		Activity current = MyApplication.getInstance().getCurrentActivity();
		try {
			current.getClass().getMethod("onPaySuccess").invoke(current);
		} catch (NoSuchMethodException e) {
			LogTool.e("no screen takes the pay result", e);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
