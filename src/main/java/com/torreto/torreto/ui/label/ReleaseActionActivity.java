/*
 * A form for publishing an activity. The user picks a time in a TimeDialog and an address from
 * their profile or a map picker, and types content while a remaining-character counter updates.
 * The release button runs validations in order, then checks that the phone and WeChat are bound,
 * and only then sends the publish request, moving to the order tabs on success. WeChat binding is
 * a chain: UpdateState gets a state string and sends an auth request, the response arrives in
 * login, and UpdateOpenid posts the returned code. Fields set by dialogs and results
 * (actionTimestr, mLocationId) are read later by releaseAction.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.TorretoAction;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.picker.OnMyClickListener;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.main.MapSelectActivity;
import com.torreto.torreto.ui.usercenter.PhoneInputActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.DateUtil;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.widget.CustomDialog;
import com.torreto.torreto.widget.NewCustomDialog;
import com.torreto.torreto.widget.TimeDialog;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布活动
 */
public class ReleaseActionActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView banner_back;
	private Context mContext;
	private EditText etActionContent;// 活动内容
	private EditText etActionAddress;// 活动地点
	/**
	 * Starts as the current user's location id; after a map pick it holds a "lon,lat" string
	 * instead.
	 */
	private String mLocationId;// 活动地址id
	/**
	 * Null until the time dialog reports a choice; the release check parses it as yyyy-MM-dd
	 * HH:mm:ss and releaseAction sends it unchanged.
	 */
	private String actionTimestr;// 活动时间
	private TextView tvActionTime;// 活动时间
	private TextView limit;// 提示剩余字数的文本框
	private IWXAPI mWeixinAPI;
	/**
	 * These four are filled by login from an ERR_OK response and read by UpdateOpenid; nothing
	 * resets them between attempts.
	 */
	private String wxCode;
	private String wxState;
	private String wxLang;
	private String wxCounty;
	private UserInfo userInfo;// 用户信息

	private String tagId;
	private String tagName;

	/**
	 * Zero means no appointed user; releaseAction leaves the parameter out in that case.
	 */
	private int appointUserId;// 指定用户ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_action_activity);
		mWeixinAPI = WXAPIFactory.createWXAPI(this, GlobalConfig.WECHAT_APPID);
		mContext = this;
		setHeader("发布活动", -1, this);
		Intent intent = getIntent();
		tagId = intent.getStringExtra("tagId");
		tagName = intent.getStringExtra("tagName");
		appointUserId = intent.getIntExtra("appointUserId", 0);
		// The earlier header call is overwritten here: the tag name is used when the extra is
		// present and non-empty, otherwise a fixed service title.
		if (!TextUtils.isEmpty(tagName)) {
			setHeader(tagName, -1, this);
		} else {
			setHeader("发布服务", -1, this);
		}
		initView();
		hideSoftInput();
	}

	private void initView() {
		banner_back = (TextView) findViewById(R.id.banner_back);
		banner_back.setOnClickListener(this);
		etActionAddress = (EditText) findViewById(R.id.et_action_address);
		// Address and location id are prefilled from the stored user, so UserInfoManager.getUser
		// must return a user when this screen opens.
		mLocationId = UserInfoManager.getUser().getLocationId();
		etActionAddress.setText(UserInfoManager.getUser().getAddress());
		etActionContent = (EditText) findViewById(R.id.et_action_content);
		limit = (TextView) findViewById(R.id.limit);
		etActionContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Remaining count is 144 minus the current length. For example, 10 characters
				// shows 134 and 150 characters shows -6.
				int i = 72 * 2 - s.length();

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

		// This view only displays the chosen time; actionTimestr holds the value that is validated
		// and sent.
		tvActionTime = (TextView) findViewById(R.id.tv_action_time);
	}

	@Override
	public void onClick(View v) {
		// Every click, including back, is dropped while isFastDoubleClick reports true.
		if (!UiUtils.isFastDoubleClick()) {

			switch (v.getId()) {
			case R.id.banner_back:
				finish();
				hideSoftInput();
				break;
			case R.id.tv_set_time:
			case R.id.setTime:
				TimeDialog timeDialog = new TimeDialog(this, 2,
						new OnMyClickListener() {

							@Override
							public void onMyClick(String timestr) {

								actionTimestr = timestr;
								tvActionTime.setText(timestr);

							}
						});
				// Presetting the picker one minute ahead means the initial choice passes the
				// not-earlier-than-now check on release.
				Calendar ca = Calendar.getInstance();
				ca.add(Calendar.MINUTE, 1);
				timeDialog.show();
				timeDialog.setDateTime(ca);
				WindowManager.LayoutParams p = timeDialog.getWindow()
						.getAttributes(); // 获取对话框当前的参数值
				// The width is set after show, at 90% of the screen; a 1080 px screen gives 972
				// px.
				p.width = (int) (UiUtils.getScreenWidth() * 0.9);
				timeDialog.getWindow().setAttributes(p); // 设置生效
				break;

			case R.id.iv_selectmap:
				Intent intent2 = new Intent(mContext, MapSelectActivity.class);

				intent2.putExtra("locationId", mLocationId);
				// Request code 99 is the one onActivityResult accepts.
				startActivityForResult(intent2, 99);

				break;
			case R.id.bt_release_action:
				// Each failed check shows a toast and breaks, so only the first failure is
				// reported. The order is: time chosen, time not past, address, content, phone
				// bound, WeChat bound.
				Calendar cal = Calendar.getInstance();
				if (actionTimestr == null || actionTimestr.equals("")) {
					showToastMsg("请先选择活动时间");
					break;
				}
				Date chooseDate = DateUtil.strToDate(actionTimestr,
						"yyyy-MM-dd HH:mm:ss");

				if (chooseDate.before(cal.getTime())) {
					showToastMsg("活动时间不能早于当前时间");
					break;
				}
				if (etActionAddress.getText().length() == 0) {
					showToastMsg("请输入详细活动地址");
					break;
				}
				// This measures the raw text, so whitespace-only content passes here even though
				// releaseAction trims it before sending.
				if (etActionContent.getText().length() < 1) {
					showToastMsg("发布内容不能为空");
					break;
				}
				if (TextUtils.isEmpty(UserInfoManager.getUser()
						.getMobilePhone())) {
					new NewCustomDialog(mContext, "提示", "手机未绑定，是否去绑定？", "确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									ActivityUtil.next(
											ReleaseActionActivity.this,
											PhoneInputActivity.class);

								}
							}, true).show();
					break;
				}
				// A successful binding does not resume publishing; the user has to tap release
				// again, and then the updated isWeixin flag lets it through.
				if (!UserInfoManager.getUser().isWeixin()) {
					new NewCustomDialog(mContext, "提示", "未绑定微信，是否去绑定？", "确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Without the app installed, the user is offered a browser
									// page instead; any exception from starting that activity is
									// only printed.
									if (!mWeixinAPI.isWXAppInstalled()) {
										new CustomDialog(mContext, "提示",
												"未安装微信，是否安装？", "取消", "好", null,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

														dialog.dismiss();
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
										// This waiting dialog stays up through the WeChat round
										// trip. UpdateState cancels it only on failure, login on
										// any result but ERR_OK, and UpdateOpenid in onFinish.
										showWaitingDialog(null);
										UpdateState();
									}

								}
							}, true).show();
					break;
				}
				releaseAction();

				break;

			}
		}
	}

	/**
	 * First step of binding: the server's "state" value becomes req.state of the SendAuth request,
	 * and login later reads it back from the response for UpdateOpenid.
	 */
	private void UpdateState() {

		RequestParams params = new RequestParams();
		HttpClientApi.get(this, "UpdateState.html", params,
				new BaseParser() {

					@Override
					public Object parseIType(JSONObject object)
							throws JSONException {
						return object.getString("state");
					}
				}, new HttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, String responseString,
							boolean isServerError) {

						cancelWaitingDialog();
						showToastMsg(responseString);

					}

					@Override
					public void onSuccess(Object result) {
						// The app is registered right before each sendReq, so no earlier
						// registration is needed.
						mWeixinAPI.registerApp(GlobalConfig.WECHAT_APPID);
						SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = result.toString();
						mWeixinAPI.sendReq(req);
					}
				});

	}

	/**
	 * This is public so the WeChat response can be delivered here from outside this activity.
	 * Error codes other than the three handled below only close the waiting dialog.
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
			// The cast assumes an ERR_OK response delivered here comes from the SendAuth request.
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
	 * Sends the four values stored by login. On success the cached user is marked as WeChat-bound,
	 * and onFinish closes the waiting dialog opened before UpdateState in either outcome.
	 */
	private void UpdateOpenid() {

		RequestParams params = new RequestParams();
		params.add("code", wxCode);
		params.add("state", wxState);
		params.add("lang", wxLang);
		params.add("country", wxCounty);
		HttpClientApi.get(this, "UpdateOpenid.html", params,
				new BaseParser() {

					@Override
					public Object parseIType(JSONObject object)
							throws JSONException {
						return null;
					}
				}, new HttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, String responseString,
							boolean isServerError) {
						// Failures are also reported as an analytics event carrying the status,
						// the response text and the non-secret auth fields.
						showToastMsg(responseString);
						// 统计微信账号绑定失败
						HashMap<String, String> map = new HashMap<String, String>();
						// session id and auth code are not sent to analytics
						map.put("state", wxState);
						map.put("lang", wxLang);
						map.put("country", wxCounty);
						map.put("statusCode", String.valueOf(statusCode));
						map.put("responseString", responseString);
						map.put("isServerError", String.valueOf(isServerError));
						MobclickAgent.onEvent(mContext,
								"onUpdateOpenidFailure", map);
					}

					@Override
					public void onSuccess(Object result) {
						showToastMsg("微信绑定成功");

						// 用户信息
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
	 * 发布活动
	 */
	private void releaseAction() {
		RequestParams params = new RequestParams();
		// The content is trimmed, but the address is sent untrimmed as locationName.
		String activityContent = etActionContent.getText().toString().trim();
		String activityTime = actionTimestr;
		String locationId = mLocationId;
		String locationName = etActionAddress.getText().toString();
		params.put("activityContent", activityContent);
		params.put("tagId", tagId);
		params.put("activityTime", activityTime);
		if (appointUserId != 0) {
			params.put("appointUserId", appointUserId);
		}
		// A null location id is sent as an empty string rather than being left out.
		if (mLocationId == null) {
			params.put("locationId", "");
		} else {
			params.put("locationId", locationId);
		}
		params.put("locationName", locationName);
		HttpClientApi.get(this, "v11/PublishActivity.html", params,
				new BaseParser() {

					@Override
					public Object parseIType(JSONObject object)
							throws JSONException {
						return object.optString("activityId");
					}
				}, new HttpResponseHandler() {
					// The waiting dialog spans the request and is closed in onFinish whatever the
					// result.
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
						// Status code 3 gets a fixed message; any other failure shows the server's
						// text.
						if (statusCode == 3) {
							showToastMsg("请先绑定手机号");
						} else {
							showToastMsg(responseString);
						}

					};

					@Override
					public void onSuccess(Object result) {
						showToastMsg("创建活动成功");
						// The parser used optString, so a missing activityId arrives as an empty
						// string rather than null.
						String activityId = (String) result;
						String activityContent = etActionAddress.getText()
								.toString().trim();
						String tagId = "36";
						String activityTime = actionTimestr;
						String locationId = mLocationId;
						String locationName = etActionAddress.getText()
								.toString();
						TorretoAction action = new TorretoAction();
						action.setTagId(tagId);
						action.setActivityContent(activityContent);
						action.setActivityTime(activityTime);
						action.setLocationId(locationId);
						action.setLocationName(locationName);
						action.setActivityId(activityId);

						// Opens OrderTabhostActivity with tab_indext set to 1.
						Bundle bundle = new Bundle();
						bundle.putInt("tab_indext", 1);
						ActivityUtil.next(ReleaseActionActivity.this,
								OrderTabhostActivity.class, bundle, -1, true);

					}

				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a map result with RESULT_OK is handled. The address is shown with the cursor placed
		// at its trimmed length, and mLocationId becomes "lon,lat"; for example, 116.4 and 39.9
		// give "116.4,39.9", and a missing extra becomes 0.0.
		if ((requestCode == 99) && (resultCode == RESULT_OK)) {

			String address = data.getStringExtra("address");
			etActionAddress.setText(address);
			etActionAddress.setSelection(address.trim().length());
			mLocationId = data.getDoubleExtra("lon", 0) + ","
					+ data.getDoubleExtra("lat", 0);
		}
		// Every result, including unhandled ones, is still passed to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
