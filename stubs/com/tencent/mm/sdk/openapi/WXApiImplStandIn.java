// Stand-in for the WeChat SDK's IWXAPI implementation and the WeChat app behind it: sendReq answers at once by
// starting the app's own wxapi.WXEntryActivity / wxapi.WXPayEntryActivity with the answer in the Intent extras.
// Sign-in and share succeed; pay answers unpaid unless a test sets payResult to ERR_OK.
package com.tencent.mm.sdk.openapi;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXApiImplStandIn implements IWXAPI {
	/** Error code of every pay answer; only tests may set it to ERR_OK. */
	public static int payResult = BaseResp.ErrCode.ERR_USER_CANCEL;

	private final Context mContext;

	WXApiImplStandIn(Context context) {
		mContext = context;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		BaseResp resp;
		String entry = ".wxapi.WXEntryActivity";
		if (req instanceof SendAuth.Req) {
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.code = UUID.randomUUID().toString().replace("-", "");
			auth.state = ((SendAuth.Req) req).state;
			auth.lang = "zh_CN";
			auth.country = "CN";
			resp = auth;
		} else if (req instanceof PayReq) {
			PayResp pay = new PayResp();
			pay.errCode = payResult;
			pay.prepayId = ((PayReq) req).prepayId;
			resp = pay;
			entry = ".wxapi.WXPayEntryActivity";
		} else {
			resp = new SendMessageToWX.Resp();
		}
		resp.transaction = req.transaction;
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		Intent intent = new Intent().setClassName(mContext, mContext.getPackageName() + entry);
		intent.putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		Bundle extras = intent.getExtras();
		if (extras == null || !extras.containsKey("_wxapi_command_type")) {
			return false;
		}
		BaseResp resp;
		switch (extras.getInt("_wxapi_command_type")) {
		case ConstantsAPI.COMMAND_SENDAUTH:
			resp = new SendAuth.Resp();
			break;
		case ConstantsAPI.COMMAND_PAY_BY_WX:
			resp = new PayResp();
			break;
		default:
			resp = new SendMessageToWX.Resp();
			break;
		}
		resp.fromBundle(extras);
		handler.onResp(resp);
		return true;
	}
}
