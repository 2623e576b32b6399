/*
 * Holds the app id registered with the WeChat API.
 */
package com.torreto.torreto.pay.wechat;

public class Constants {
	//微信支付申请到的账号
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
