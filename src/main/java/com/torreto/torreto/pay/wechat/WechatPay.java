/*
 * Sends one WeChat payment request built from an Order: pay registers the app id, copies the
 * order's fields into a PayReq and sends it.
 */
package com.torreto.torreto.pay.wechat;

import com.torreto.torreto.entity.Order;
import com.torreto.torreto.ui.BaseActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WechatPay {
	private final BaseActivity mActivity;
	private PayReq req;
	private IWXAPI msgApi ;
	private Order mOrder;
	public WechatPay(BaseActivity activity) {
		mActivity = activity;
	}
	
	public void pay(Order order) {
		mOrder = order;
		req = new PayReq();
		msgApi = WXAPIFactory.createWXAPI(mActivity, null);
		msgApi.registerApp(Constants.APP_ID);
		// genPayReq must run after req is created and mOrder is set, since it fills req from
		// mOrder.
		genPayReq();
		msgApi.sendReq(req);
	}
	
	private void genPayReq() {
		req.appId = mOrder.getAppid();
		req.partnerId = mOrder.getPartnerid();
		
		req.prepayId = mOrder.getPrepayid();
		req.packageValue = mOrder.getPackageName();
		req.nonceStr = mOrder.getNoncestr();
		// Concatenation with "" turns the order's timestamp into the String field PayReq holds.
		req.timeStamp = mOrder.getTimestamp() + "";
		
		req.sign = mOrder.getSign();
	}

}
