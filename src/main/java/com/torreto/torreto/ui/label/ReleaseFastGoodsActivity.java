/*
 * Lets a user publish a fast-goods post made of a text with a count of remaining characters
 * against 144, a price held at 1000 or below, and a validity time in minutes. The post is sent
 * with the tag id from the launching intent. Pressing release checks the inputs, then requires a
 * bound phone and a bound WeChat account before releaseFastGoods sends the request. WeChat binding
 * runs as a chain: UpdateState fetches a state value from the server, a SendAuth request goes to
 * WeChat, login receives the WeChat result, and UpdateOpenid sends the code to the server and
 * marks the stored user as bound. The wx fields carry the WeChat result from login to
 * UpdateOpenid, and one waiting dialog stays open across these steps.
 */
package com.torreto.torreto.ui.label;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.PopupAdapter;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.picker.OnMyClickListener;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.usercenter.PhoneInputActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.widget.CustomDialog;
import com.torreto.torreto.widget.NewCustomDialog;
import com.torreto.torreto.widget.TimeDialog;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick handles the time field and its row, which initView registers, and also has cases for the
 * back and release ids.
 */
public class ReleaseFastGoodsActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView etSetTime;
	private TextView banner_back;
	private IWXAPI mWeixinAPI;
	private TextView limit;
	// 快捷商品贴Ｔtag
	private String tagId;
	private EditText etServiceContent;
	private EditText etPayMoney;
	private LinearLayout llServiceTime;
	private ImageView hestoryImge;
	private PopupWindow popupWindow;
	private ArrayList<String> times;
	Animation animation1;
	Animation animation2;
	/**
	 * Filled by login from a successful WeChat response and read by UpdateOpenid, which sends them
	 * as request parameters.
	 */
	private String wxCode;
	private String wxState;
	private String wxLang;
	private String wxCounty;
	private UserInfo userInfo;
	// 指定对象
	private int appointUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_service_activity);

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		mWeixinAPI = WXAPIFactory.createWXAPI(this, GlobalConfig.WECHAT_APPID);
		Intent intent = getIntent();
		tagId = intent.getStringExtra("tagId");
		// 0 is the default when the extra is missing and means no appointed user, in which case
		// releaseFastGoods leaves out appointUserId.
		appointUserId = intent.getIntExtra("appointUserId", 0);
		String tagName = intent.getStringExtra("tagName");
		if (!TextUtils.isEmpty(tagName)) {
			setHeader(tagName, -1, this);
		} else {
			setHeader("快消品", -1, this);
		}
		initView();
	}

	private void initView() {
		limit = (TextView) findViewById(R.id.limit);
		banner_back = (TextView) findViewById(R.id.banner_back);
		hestoryImge = (ImageView) findViewById(R.id.hestoryImge);
		etServiceContent = (EditText) findViewById(R.id.et_service_content);
		etServiceContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Counts the remaining characters against 144, so 10 characters show 限134字内, and
				// text longer than 144 shows a negative number.
				int i = 144 - s.length();
				limit.setText("限" + i + "字内");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etPayMoney = (EditText) findViewById(R.id.et_pay_money);
		etPayMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Parses the whole field, and empty or non-numeric text throws and is ignored,
					// so only numbers over 1000 are changed. Typing 1500 resets the text to 1000
					// and moves the cursor to the end; setText fires this listener again, but 1000
					// is not over 1000, so it stops there.
					int amount = Integer.valueOf(etPayMoney.getText().toString()
							.trim());
					if (amount > 1000) {
						etPayMoney.setText("1000");
						etPayMoney.setSelection(etPayMoney.getText().length());
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etSetTime = (TextView) findViewById(R.id.et_settime);
		etSetTime.setOnClickListener(this);
		llServiceTime = (LinearLayout) findViewById(R.id.ll_service_time);
		llServiceTime.setOnClickListener(this);
		// animation1 turns from 0 to 180 degrees and animation2 from 0 to -180 degrees about the
		// view centre in 200 ms, and fillAfter keeps the end angle. disPopuwindow plays animation2
		// on the arrow image when the popup closes.
		animation1 = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);    
		animation1.setDuration(200);
		animation1.setFillAfter(true);
		
		animation2 = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);    
		animation2.setDuration(200);
		animation2.setFillAfter(true);
	}

	@Override
	public void onClick(View v) {
		// Any click for which UiUtils.isFastDoubleClick returns true is ignored, whatever view it
		// came from.
		if (!UiUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.banner_back:// 返回
				this.finish();
				hideSoftInput();
				break;
			case R.id.bt_release_service:// 发布服务
				// Checks run in this order: content, price, bound phone, bound WeChat. The first
				// failure shows its message or dialog and returns, and releaseFastGoods is called
				// only when all of them pass.
				if (etServiceContent.getText().length() < 1) {
					showToastMsg("发布内容不能为空");
					return;
				}
				if (etPayMoney.getText().length() < 1) {
					showToastMsg("心理价位不能为空");
					return;
				}
				// 获取用户信息
				if (TextUtils.isEmpty(UserInfoManager.getUser().getMobilePhone())) {
					new NewCustomDialog(ReleaseFastGoodsActivity.this, "提示",
							"手机未绑定，是否去绑定？", "确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									ActivityUtil.next(
											ReleaseFastGoodsActivity.this,
											PhoneInputActivity.class);
								}
							}, true).show();
					return;
				}
				// Choosing 确定 either offers the WeChat site in a browser when the app is missing,
				// or starts the binding chain with UpdateState. Either way this press does not
				// publish, and the user must press release again after binding.
				if (!UserInfoManager.getUser().isWeixin()) {
					new NewCustomDialog(mContext, "提示", "未绑定微信，是否去绑定？", "确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (!mWeixinAPI.isWXAppInstalled()) {
										new CustomDialog(
												mContext,
												"提示",
												"未安装微信，是否安装？",
												"取消",
												"好",
												null,
												new DialogInterface.OnClickListener() {// 调用浏览器

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														// ACTION_VIEW with a web address is handled by a
														// browser app; if no app can handle it,
														// startActivity throws and the exception is only
														// printed.
														try {
															Intent intent = new Intent();
															intent.setAction(Intent.ACTION_VIEW);
															Uri content_url = Uri
																	.parse("http://weixin.qq.com");
															intent.setData(content_url);
															startActivity(intent);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}, true).show();
									} else {
										// The waiting dialog opened here is closed by
										// UpdateState's onFailure, by login on any result but
										// ERR_OK, or by UpdateOpenid's onFinish.
										showWaitingDialog(null);
										UpdateState();
									}
								}
							}, true).show();
					return;
				}
				releaseFastGoods();
				break;
			case R.id.ll_service_time:// 有效期
			case R.id.et_settime:
				TimeDialog timeDialog = new TimeDialog(mContext, 1, new OnMyClickListener() {

						@Override
						public void onMyClick(String str) {
							// The picker returns minutes as a string. 0 is rejected and the field
							// is reset to 15分钟; any other value is shown with the 分钟 suffix, which
							// releaseFastGoods strips again.
							if (str.equals("0")) {
								showToastMsg("有效期不能为0分钟");
								etSetTime.setText("15分钟");
							} else {
								etSetTime.setText(str + "分钟");
							}

						}
					});
					timeDialog.show();
					// The layout params are changed after show, once the dialog window exists. The
					// width becomes 90% of the screen, so a 1080 px screen gives 972 px.
					WindowManager.LayoutParams layoutParams = timeDialog
							.getWindow().getAttributes();
					layoutParams.width = (int) (UiUtils.getScreenWidth() * 0.9);
					timeDialog.getWindow().setAttributes(layoutParams);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 获取微信登陆state
	 */
	private void UpdateState() {
		// Sends no parameters. The parser returns the state string from the JSON, and onSuccess
		// passes it to WeChat as the SendAuth state.
		RequestParams params = new RequestParams();
		HttpClientApi.get(this, "UpdateState.html", params, new BaseParser() {

			@Override
			public Object parseIType(JSONObject json) throws JSONException {
				return json.getString("state");
			}
		}, new HttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, String responseString,
					boolean isServerError) {
				cancelWaitingDialog();
				showToastMsg(responseString);
			}

			@Override
			public void onSuccess(Object response) {
				// Registers the app id before sendReq. The server-issued state goes out with the
				// request, and login later reads the state from the WeChat response and forwards
				// it to UpdateOpenid.
				mWeixinAPI.registerApp(GlobalConfig.WECHAT_APPID);
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = response.toString();
				mWeixinAPI.sendReq(req);
			}

		});
	}

	/**
	 * Handles the WeChat auth result. Denial and cancel close the waiting dialog with a message,
	 * and other non-OK codes close it silently. ERR_OK casts the response to SendAuth.Resp, keeps
	 * its code, state, lang and country, and continues with UpdateOpenid.
	 */
	public void login(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			cancelWaitingDialog();
			showToastMsg("登录未完成");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			cancelWaitingDialog();
			showToastMsg("取消登录");
			break;
		case BaseResp.ErrCode.ERR_OK:
			wxCode = ((SendAuth.Resp) resp).code;
			wxState = ((SendAuth.Resp) resp).state;
			wxLang = ((SendAuth.Resp) resp).lang;
			wxCounty = ((SendAuth.Resp) resp).country;
			UpdateOpenid();
			break;
		default:
			cancelWaitingDialog();
			break;
		}
	}

	/**
	 * 微信登陆返回逻辑
	 */
	private void UpdateOpenid() {
		// Sends the four values saved by login. The parser returns null because only success or
		// failure matters here.
		RequestParams params = new RequestParams();
		params.add("code", wxCode);
		params.add("state", wxState);
		params.add("lang", wxLang);
		params.add("country", wxCounty);
		HttpClientApi.get(this, "UpdateOpenid.html", params, new BaseParser() {

			@Override
			public Object parseIType(JSONObject json) throws JSONException {
				return null;
			}
		}, new HttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, String responseString,
					boolean isServerError) {
				showToastMsg(responseString);
				// Failures are reported as an analytics event with the auth fields; session id
				// and auth code are not sent to analytics.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("state", wxState);
				map.put("lang", wxLang);
				map.put("country", wxCounty);
				map.put("statusCode", String.valueOf(statusCode));
				map.put("responseString", responseString);
				map.put("isServerError", String.valueOf(isServerError));
				MobclickAgent.onEvent(mContext, "onUpdateOpenidFailure", map);
			}

			@Override
			public void onSuccess(Object response) {
				showToastMsg("微信绑定成功");
				// Marks the stored user as WeChat-bound and saves it, so the isWeixin check in
				// onClick passes on the next release press.
				userInfo = UserInfoManager.getUser();
				userInfo.setWeixin(true);
				UserInfoManager.setUser(userInfo);
			}

			@Override
			public void onFinish() {
				cancelWaitingDialog();
			}

		});
	}

	/**
	 * 创建服务接口
	 */
	private void releaseFastGoods() {
		RequestParams params = new RequestParams();
		params.put("tagId", tagId);
		params.put("content", etServiceContent.getText().toString().trim());
		if (appointUserId != 0) {
			params.put("appointUserId", appointUserId);
		}
		try {
			// planPayment is sent as an integer. Text the parser rejects, such as 12.5, shows a
			// message and returns before any request is made.
			params.put("planPayment",
					Integer.valueOf(etPayMoney.getText().toString().trim()));

		} catch (Exception e) {
			showToastMsg("请正确输入金额");
			return;
		}
		// Strips the suffix, so 30分钟 is sent as 30.
		params.put("limited",
				etSetTime.getText().toString().replace("分钟", ""));
		HttpClientApi.get(this, "v11/PublishFastProduct.html", params,
				new BaseParser() {

					@Override
					public Object parseIType(JSONObject json)
							throws JSONException {
						return null;
					}
				}, new HttpResponseHandler() {

					// onStart shows the waiting dialog for this request and onFinish closes it, so
					// the release press needs no dialog of its own.
					@Override
					public void onStart() {
						showWaitingDialog(null);
					}

					@Override
					public void onFinish() {
						cancelWaitingDialog();
					}

					@Override
					public void onFailure(int statusCode,
							String responseString, boolean isServerError) {
						showToastMsg(responseString);
					}

					@Override
					public void onSuccess(Object response) {
						showToastMsg("创建服务成功");
						Bundle bundle = new Bundle();
						bundle.putInt("tab_indext", 2);
						ActivityUtil.next(ReleaseFastGoodsActivity.this,
								OrderTabhostActivity.class, bundle, -1,
								true);
					}
				});
	}

	/**
	 * Builds the duration popup only when none exists, with six fixed choices from 15 to 120
	 * minutes. The popup is sized to the width of the time row and shown just below it, 2 px up.
	 * Picking an item copies its text into the time field and closes the popup.
	 */
	private void showPop() {
		if (popupWindow == null) {
			times = new ArrayList<String>();
			times.add("15分钟");
			times.add("30分钟");
			times.add("45分钟");
			times.add("60分钟");
			times.add("90分钟");
			times.add("120分钟");
			LinearLayout ll_service_time = (LinearLayout) findViewById(R.id.ll_service_time);
			LayoutInflater minflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = minflater.inflate(R.layout.login_list_pop, null);
			ListView nameSaveListview = (ListView) layout
					.findViewById(R.id.nameSaveListview);
			popupWindow = new PopupWindow(layout,
					ll_service_time.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT,
					true);
			PopupAdapter popupAdapter = new PopupAdapter(this, times);
			popupWindow.showAsDropDown(ll_service_time, 0, -2);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.pop_background));
			nameSaveListview.setAdapter(popupAdapter);
			nameSaveListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					String time =times.get(arg2);
					etSetTime.setText(time);
					disPopuwindow();
				}
			});
			
		}
	}
	
	/**
	 * Closing sets popupWindow to null, so the next showPop builds a new popup and list. The arrow
	 * then turns back with animation2 and switches to the up image.
	 */
	public void disPopuwindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow=null;
			hestoryImge.startAnimation(animation2);
			hestoryImge.setImageResource(R.drawable.loginjiantou_up);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity itself closes an open popup before the normal
		// handling runs.
		disPopuwindow();
		return super.onTouchEvent(event);
	}
}
