/*
 * Runs the intro pager and the login page, which offers WeChat login and phone-number login with
 * an SMS code. Every login path first calls UpdateSessionStatus, which sends a device id and a
 * push client id to the server and stores the returned session id; its mode then picks the next
 * request. WeChat login fetches a server state, sends a WeChat auth request, and when the auth
 * result reaches login it posts the code to CheckCode; phone login posts the number and code to
 * LoginByPhone. Both paths end in getUserInfo, which saves login markers and the profile, keeps
 * the stored session and opens an address screen. A Timer posting to mHandler once a second drives
 * the 60-second resend lock on the code button, measured from sendTime.
 */
package com.torreto.torreto.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.cache.CacheManager;
import com.torreto.torreto.cache.SharedPreferencesManager;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.User;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.WebViewActivity;
import com.torreto.torreto.ui.label.AddressMapActivity;
import com.torreto.torreto.ui.label.AddressSetActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.AppUtil;
import com.torreto.torreto.util.LogTool;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.util.Utils;
import com.torreto.torreto.widget.CustomDialog;
import com.torreto.torreto.widget.Pointer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own pager for page changes, which move the dot indicator, and to its own views
 * for clicks; network replies arrive through anonymous handlers that read and write its fields, so
 * those fields carry state from a click to its later callbacks.
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	private ViewPager mGuideViewPager; 
	private ArrayList<View> views;
	private Pointer pointer;
	private ImageView img_log, img_gps;
	private TextView setting;
	private RelativeLayout login;
	private SharedPreferencesManager mSpManager;
	private Button login_phone_getcode;
	private Button login_byphone_bt;
	private EditText login_phone_register_edittext;
	private EditText login_phonecode_edittext;
	/**
	 * Hold the fields of a successful WeChat auth response; login sets them and CheckCode sends
	 * them, and the state, language and country are also put into analytics events on failure.
	 */
	private String wxCode, wxState, wxLang, wxCounty;
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
	private BroadcastReceiver smsReceiver;
	private IntentFilter filter2;
	private String strContent;
	/**
	 * Copied from the input boxes at click time, so the later asynchronous requests and the save
	 * in getUserInfo use the values that were validated, even if the boxes change afterwards.
	 */
	private String phoneCode;
	private String phoneNumber;
	/**
	 * Start of the resend window that mHandler counts from; onCreate sets it, but nothing reads it
	 * until startTimer runs.
	 */
	private Calendar sendTime;
	/**
	 * A new Timer is assigned on each code request; mHandler cancels it when the window ends, and
	 * a failed code send and onDestroy cancel it too.
	 */
	private Timer mTimer;
	private IWXAPI mWeixinAPI;
	private View guide_page4;
	/**
	 * Status text from the last UpdateSessionStatus reply, set in that reply's parser.
	 */
	private String mStatus;
	/**
	 * Saved phone number and avatar URL from the last login, read with "clg" as the default that
	 * marks a missing value.
	 */
	private String mPhoneNumber, mUserHeadPic;
	private TextView user_agreement;
	/**
	 * Extra from the starting Intent; when true the three intro pages and the dot indicator are
	 * left out and the pager holds only the login page.
	 */
	private boolean isFirstLogin;
	private RelativeLayout login_layout;
	// Updates the resend countdown on the code button once per timer tick
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Ticks can still be queued after the activity starts finishing; they are dropped so
			// the button is not touched.
			if (GuideActivity.this.isFinishing()) {
				return;
			}
			if (sendTime != null) {
				long nowTime = Calendar.getInstance().getTimeInMillis();
				// Whole seconds since the request, truncating both times to seconds first: sent at
				// 10.9 s and now 25.2 s gives 25 - 10 = 15, so the label shows 45.
				int dif = (int) (nowTime / 1000 - sendTime.getTimeInMillis() / 1000);
				login_phone_getcode.setBackground(getResources().getDrawable(
						R.drawable.login_byweixin_bt_bg2));
				// Inside the 60-second window the button stays unclickable and shows the seconds
				// left; a negative difference, such as after the clock moves back, falls through
				// and unlocks it like an expired window.
				if (dif < 60 && dif >= 0) {
					dif = 60 - dif;
					login_phone_getcode.setText("重新发送(" + dif + ")");
					login_phone_getcode.setClickable(false);
					return;
				}
			}

			// Window over: restore the normal background and label, make the button clickable
			// again and stop the timer so no further ticks arrive.
			login_phone_getcode.setBackground(getResources().getDrawable(
					R.drawable.login_byweixin_bt_bg));
			login_phone_getcode.setClickable(true);
			login_phone_getcode.setText("获取验证码");
			if (mTimer != null) {
				mTimer.cancel();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirstLogin = getIntent().getBooleanExtra("isFirstLogin", false);
		this.setContentView(R.layout.activity_guide);
		mSpManager = new SharedPreferencesManager();

		mGuideViewPager = (ViewPager) findViewById(R.id.guide);
		// "clg" is returned when the key is absent; the checks below compare against it before
		// prefilling the number or loading the avatar.
		mPhoneNumber = mSpManager.get("phoneNumber", "clg");
		mUserHeadPic = mSpManager.get("userHeadPic", "clg");

		views = new ArrayList<View>();
		// The login page is always added last, so its index is 3 with the intro pages and 0
		// without them.
		if (!isFirstLogin) {
			views.add(getLayoutInflater()
					.inflate(R.layout.guide_page1_layout, null));
			views.add(getLayoutInflater()
					.inflate(R.layout.guide_page2_layout, null));
			views.add(getLayoutInflater()
					.inflate(R.layout.guide_page3_layout, null));
		}
		// Inflated without a parent because the adapter adds it to the pager.
		guide_page4 = getLayoutInflater().inflate(R.layout.guide_page4_layout,
				null);
		views.add(guide_page4);
		// All login controls are looked up inside guide_page4 rather than the activity layout,
		// since they live in that page's view tree.
		user_agreement = (TextView) guide_page4
				.findViewById(R.id.user_agreement);
		user_agreement.setOnClickListener(this);
		login_layout = (RelativeLayout) guide_page4
				.findViewById(R.id.login_layout);
		mGuideViewPager.setAdapter(new GuideAdapter(this, views));
		mGuideViewPager.setOnPageChangeListener(this);
		mGuideViewPager.setCurrentItem(0);

		pointer = (Pointer) findViewById(R.id.pointer_layout);
		// Dots are only set up when the intro pages are shown.
		if (!isFirstLogin) {
			pointer.initUI(this, views.size(), R.drawable.pointer,
					R.drawable.pointer_);
		}

		img_log = (ImageView) guide_page4.findViewById(R.id.img_log);
		if (mUserHeadPic != null && !mUserHeadPic.equals("clg")) {
			ImageLoader
					.getInstance()
					.displayImage(mUserHeadPic, img_log,
							GlobalConfig.avatarLogin);
		}
		img_gps = (ImageView) guide_page4.findViewById(R.id.img_gps);
		setting = (TextView) guide_page4.findViewById(R.id.setting);
		login = (RelativeLayout) guide_page4.findViewById(R.id.login);

		login.setOnClickListener(this);
		setting.setOnClickListener(this);

		sendTime = Calendar.getInstance();
		login_phone_getcode = (Button) guide_page4
				.findViewById(R.id.login_phone_getcode);
		login_phone_getcode.setOnClickListener(this);
		login_byphone_bt = (Button) guide_page4
				.findViewById(R.id.login_byphone_bt);
		login_byphone_bt.setOnClickListener(this);

		login_phone_register_edittext = (EditText) guide_page4
				.findViewById(R.id.login_phone_register_edittext);
		// Prefill the saved number and put the cursor after its last digit.
		if (!mPhoneNumber.equals("clg") && mPhoneNumber != null) {
			login_phone_register_edittext.setText(mPhoneNumber);
			Editable editable = login_phone_register_edittext.getText();
			Selection.setSelection(editable, editable.length());
		}

		login_phonecode_edittext = (EditText) guide_page4
				.findViewById(R.id.login_phonecode_edittext);

		// Used to check that the WeChat app is installed and, after registerApp, to send the auth
		// request.
		mWeixinAPI = WXAPIFactory.createWXAPI(this, GlobalConfig.WECHAT_APPID);

	}

	@Override
	protected void onResume() {
		// Called before super.onResume on every resume, including after the setting link has been
		// used.
		AppUtil.isGpsEnable(this);
		super.onResume();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int pos) {
		// Moves the dot indicator to the selected page; the scroll callbacks around it do nothing.
		pointer.setCurrentIndex(pos);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	/**
	 * Pager adapter over a fixed list of pages that are already inflated; each page's key object
	 * is the View itself, which is why isViewFromObject compares identity.
	 */
	private class GuideAdapter extends PagerAdapter {
		private List<View> viewList = new ArrayList<View>();

		public GuideAdapter(Context context, ArrayList<View> views) {
			// Copies the list, so later changes to views do not reach the adapter.
			viewList.addAll(views);
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(View view, int position) {
			// addView throws IllegalStateException for a child that already has a parent; since
			// destroyItem leaves pages attached, a page instantiated again hits that case, the
			// exception is swallowed and the same View is returned.
			try {
				((ViewPager) view).addView(viewList.get(position));
			} catch (Exception e) {
			}
			return viewList.get(position);
		}

	}

	// Builds a device id from the IMEI, SIM serial and Android id
	private String getMyUUID() {
		TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// "" + value turns a null result into the text "null", so each hash below always has a
		// string to work on.
		String tmDevice = "" + tm.getDeviceId();
		String tmSerial = "" + tm.getSimSerialNumber();
		String androidId = ""
				+ android.provider.Settings.Secure.getString(
						getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
		// The Android id hash fills the most significant 64 bits; the device id hash takes the
		// upper half of the low 64 bits and the SIM serial hash the lower half. Masking with
		// 0xffffffffL keeps a negative int from sign-extending over the device id bits: -1 becomes
		// 0x00000000ffffffff, not all ones.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));

		String uniqueId = deviceUuid.toString();
		return uniqueId;

	}

	// mode: 1 = WeChat login, 2 = phone login, 3 = send SMS code
	private void UpdateSessionStatus(final int mode) {
		// deviceId and clientId identify this install to the server before any login request is
		// made.
		RequestParams params = new RequestParams();
		params.put(
				"deviceId",
				getMyUUID());
		params.put(
				"clientId",
				PushManager.getInstance().getClientid(this));
		HttpClientApi.get(this, "UpdateSessionStatus.html", params,
				new BaseParser() {
					@Override
					public Object parseIType(JSONObject json)
							throws JSONException {
						// Puts the new session id on the cached UserInfo, or on a new one if none
						// is cached, so getUserInfo can later copy it into the profile it
						// downloads.
						String sessionId = json
								.getString("sessionId");
						UserInfo userInfo = UserInfoManager.getUser();
						if (userInfo == null) {
							userInfo = new UserInfo();
						}
						userInfo.setSession(sessionId);
						mStatus = json.getString("status");
						UserInfoManager.setUser(userInfo);
						return mStatus;
					}
				}, new HttpResponseHandler() {

					@Override
					public void onFailure(int statusCode,
							String responseString, boolean isServerError) {
						cancelWaitingDialog();
						// On status -3 the cache and current user are cleared and the same mode is
						// requested again; the error text is shown in every case.
						if (statusCode == -3) {
							CacheManager.getInstance().removeAll(true);
							UserManager.logoutUser();
							UpdateSessionStatus(mode);
						}
						showToastMsg(responseString);
					}

					@Override
					public void onStart() {
						super.onStart();
						showWaitingDialog(null);
					}

					@Override
					public void onSuccess(Object response) {
						// mode picks the follow-up request once a session exists.
						if (mode == 1) {
							// Without the WeChat app the flow stops and a dialog offers to open
							// the WeChat download page in a browser; otherwise UpdateState carries
							// on.
							if (!mWeixinAPI.isWXAppInstalled()) {
								cancelWaitingDialog();
								new CustomDialog(
										mContext,
										"提示",
										"未安装微信，是否安装？",
										"取消",
										"好",
										null,
										new DialogInterface.OnClickListener() {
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
								// Kept on screen across the WeChat round trip; it is closed by
								// UpdateState's failure, by login on denial or cancel, or by
								// CheckCode when it finishes.
								showWaitingDialog(null);
								UpdateState();
							}

						} else if (mode == 2) {
							// Sends the number and code validated in onClick; the reply body is
							// ignored and success goes on to getUserInfo(false).
							RequestParams mParams = new RequestParams();
							mParams.put("phoneNumber",
									phoneNumber);
							mParams.put("code",
									phoneCode);
							HttpClientApi.get(mContext,
									"LoginByPhone.html", mParams,
									new BaseParser() {
										@Override
										public Object parseIType(JSONObject json)
												throws JSONException {
											return null;
										}
									}, new HttpResponseHandler() {
										@Override
										public void onStart() {
											super.onStart();
											showWaitingDialog(null);
										}

										@Override
										public void onFinish() {
											super.onFinish();
											cancelWaitingDialog();
										}

										@Override
										public void onSuccess(Object content) {
											super.onSuccess(content);
											getUserInfo(false);
										}

										@Override
										public void onFailure(int statusCode,
												String responseString,
												boolean isServerError) {
											showToastMsg(responseString);
										}
									});
						} else if (mode == 3) {
							// Asks the server to text a code; on failure the countdown started in
							// onClick is stopped and the button restored at once instead of after
							// 60 seconds.
							RequestParams mParams = new RequestParams();
							mParams.put("phoneNumber",
									phoneNumber);
							HttpClientApi.get(mContext,
									"SendLoginCode.html",
									mParams, new BaseParser() {
										@Override
										public Object parseIType(JSONObject json)
												throws JSONException {
											return null;
										}
									}, new HttpResponseHandler() {
										@Override
										public void onFailure(int statusCode,
												String responseString,
												boolean isServerError) {
											showToastMsg(responseString);
											if (mTimer != null) {
												mTimer.cancel();
											}

											login_phone_getcode
													.setBackground(getResources()
															.getDrawable(
																	R.drawable.login_byweixin_bt_bg));
											login_phone_getcode
													.setClickable(true);
											login_phone_getcode.setText("获取验证码");
										}

										@Override
										public void onStart() {
											super.onStart();
											showWaitingDialog(null);
										}

										@Override
										public void onFinish() {
											super.onFinish();
											cancelWaitingDialog();
										}

										@Override
										public void onSuccess(Object content) {
											super.onSuccess(content);
											showToastMsg("短信验证码已发送");
										}
									});
						}

					}
				});

	}

	@Override
	public void onClick(View v) {
		// Taps judged too quick by UiUtils.isFastDoubleClick are dropped, so a double tap does not
		// send two requests.
		if (UiUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.login:
			UpdateSessionStatus(1);
			break;
		case R.id.login_phone_getcode:
			phoneNumber = login_phone_register_edittext.getText().toString()
					.trim();
			if (phoneNumber.isEmpty()) {
				login_phone_register_edittext.setError("手机号为空");
				login_phone_register_edittext.requestFocus();
			} else if (!Utils.checkPhone(phoneNumber)) {
				login_phone_register_edittext.setError("请输入11位手机号");
				login_phone_register_edittext.requestFocus();
			} else {
				// sendTime and the timer start before the request, so the button locks at once.
				sendTime = Calendar.getInstance();
				startTimer();
				UpdateSessionStatus(3);
			}
			break;
		case R.id.setting:
			AppUtil.setGps(this);
			break;
		case R.id.login_byphone_bt:
			phoneNumber = login_phone_register_edittext.getText().toString()
					.trim();
			// Checks run in order and stop at the first failure, setting the error and focus on
			// that field: empty number, invalid number, empty code, invalid code.
			phoneCode = login_phonecode_edittext.getText().toString().trim();
			if (phoneNumber.isEmpty()) {
				login_phone_register_edittext.setError("手机号为空");
				login_phone_register_edittext.requestFocus();
			} else if (!Utils.checkPhone(phoneNumber)) {
				login_phone_register_edittext.setError("请输入11位手机号");
				login_phone_register_edittext.requestFocus();
			} else if (phoneCode.isEmpty()) {
				login_phonecode_edittext.setError("验证码为空");
				login_phonecode_edittext.requestFocus();
			} else if (!Utils.checkCode(phoneCode)) {
				login_phonecode_edittext.setError("验证码有误");
				login_phonecode_edittext.requestFocus();
			} else {
				UpdateSessionStatus(2);
			}
			break;
		case R.id.user_agreement:
			// Opens the agreement page under the server's base URL in WebViewActivity, passing the
			// title and URL under TITLE_KEY and URL_KEY.
			Bundle b = new Bundle();
			b.putString("TITLE_KEY", "用户协议");
			b.putString("URL_KEY", GlobalConfig.BASE_HTTP_URL
					+ "pages/Agreement.html");
			ActivityUtil.next(this, WebViewActivity.class, b, -1);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The waiting dialog is dismissed so none stays attached to the finishing window, and the
		// resend countdown is stopped.
		cancelWaitingDialog();
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Handles a WeChat auth response: denial or cancel closes the waiting dialog and shows a
	 * message, success keeps the code, state, language and country and sends them to CheckCode,
	 * and any other code changes nothing. Success expects resp to be a SendAuth.Resp, since the
	 * cast throws otherwise.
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
			CheckCode();

			break;
		default:
			break;
		}

	}

	/**
	 * Gets a state value from the server and uses it as the state of a WeChat auth request with
	 * the snsapi_userinfo scope; WeChat hands it back in the response's state, which CheckCode
	 * posts with the code. registerApp is called before sendReq on every attempt.
	 */
	private void UpdateState() {
		RequestParams params = new RequestParams();
		HttpClientApi.get(this, "UpdateState.html", params,
				new BaseParser() {
					@Override
					public Object parseIType(JSONObject json)
							throws JSONException {
						return json.getString("state");
					}
				}, new HttpResponseHandler() {

					@Override
					public void onFailure(int statusCode,
							String responseString, boolean isServerError) {
						cancelWaitingDialog();
						showToastMsg(responseString);
					}

					@Override
					public void onSuccess(Object response) {
						mWeixinAPI.registerApp(GlobalConfig.WECHAT_APPID);
						final SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = response.toString();
						mWeixinAPI.sendReq(req);

					}
				});

	}

	/**
	 * Sends the WeChat code and its fields to the server; success fetches the profile with
	 * getUserInfo(true), onFinish closes the waiting dialog whatever the outcome, and failures are
	 * shown and reported as an analytics event.
	 */
	private void CheckCode() {
		RequestParams params = new RequestParams();
		params.add("code", wxCode);
		params.add("state", wxState);
		params.add("lang", wxLang);
		params.add("country", wxCounty);
		HttpClientApi.get(this, "CheckCode.html", params,
				new BaseParser() {
					@Override
					public Object parseIType(JSONObject json)
							throws JSONException {
						return null;
					}
				}, new HttpResponseHandler() {

					@Override
					public void onFailure(int statusCode,
							String responseString, boolean isServerError) {
						showToastMsg(responseString);
						// Failure details are sent to analytics, without the session and the WeChat
						// code, which are the user's credentials.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("state", wxState);
						map.put("lang", wxLang);
						map.put("country", wxCounty);
						map.put("statusCode", String.valueOf(statusCode));
						map.put("responseString", responseString);
						map.put("isServerError",
								String.valueOf(isServerError));
						MobclickAgent.onEvent(mContext,
								"onCheckCodeFailure", map);
					}

					@Override
					public void onStart() {
						showWaitingDialog(null);
						super.onStart();
					}

					@Override
					public void onSuccess(Object response) {
						getUserInfo(true);
					}

					@Override
					public void onFinish() {
						cancelWaitingDialog();
					}
				});

	}

	/**
	 * Last step of both login paths: downloads the profile and, on success, records the login and
	 * moves to an address screen; isWeixin only decides which phone number is saved.
	 */
	private void getUserInfo(final boolean isWeixin) {
		RequestParams params = new RequestParams();
		HttpClientApi.get(this, "v11/UserInfo.html", params,
				new BaseParser() {

					@Override
					public Object parseIType(JSONObject json)
							throws JSONException {
						// Parses the nested userInfo JSON text into a UserInfo with fastjson; the
						// result reaches onSuccess as response.
						UserInfo userInfo = JSON.parseObject(
								json.getString("userInfo"),
								UserInfo.class);
						return userInfo;
					}
				}, new HttpResponseHandler() {

					@Override
					public void onFinish() {
						cancelWaitingDialog();
					}

					@Override
					public void onFailure(int statusCode,
							String responseString, boolean isServerError) {
						showToastMsg(responseString);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("state", wxState);
						map.put("lang", wxLang);
						map.put("country", wxCounty);
						map.put("statusCode", String.valueOf(statusCode));
						map.put("responseString", responseString);
						map.put("isServerError",
								String.valueOf(isServerError));
						MobclickAgent.onEvent(mContext,
								"onUserInfoFailure", map);
					}

					@Override
					public void onSuccess(Object response) {
						// LoginDate is the current time in milliseconds, stored as text.
						mSpManager.put("Status", "LOGINED");
						mSpManager.put(
								"LoginDate",
								Calendar.getInstance().getTime().getTime() + "");
						// WeChat logins save an empty phone number, which onCreate then shows as
						// the prefill; phone logins save the number just used.
						if (isWeixin) {
							mSpManager.put("phoneNumber", "");
						} else {
							mSpManager.put("phoneNumber", phoneNumber);
						}
						UserInfo info = (UserInfo) response;
						mSpManager
								.put("userHeadPic",
										info.getHeadPic());
						// The session saved by UpdateSessionStatus's parser is copied into the
						// downloaded profile before it replaces the cached user; cacheInfo is
						// non-null once that parser has run.
						UserInfo cacheInfo = UserInfoManager.getUser();
						LogTool.i(cacheInfo.toString());
						info.setSession(cacheInfo.getSession());
						UserInfoManager.setUser(info);
						// The same profile is also stored as a User, by converting it to JSON text
						// and parsing that.
						UserManager.setUser(User.parseJson(UserInfo.toJsonString(info)));
						// A profile without a location goes to AddressSetActivity; one with a
						// location opens AddressMapActivity with that id and already_set_map set
						// to 1.
						if (TextUtils.isEmpty(info.getLocationId())) {
							ActivityUtil.next(mContext,
									AddressSetActivity.class, true);
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("locationId",
									info.getLocationId());
							bundle.putInt("already_set_map", 1);
							ActivityUtil.next(mContext,
									AddressMapActivity.class, bundle, -1, true);
						}
					}
				});

	}

	/**
	 * Posts an empty message to mHandler at once and then every 1000 ms from the timer thread;
	 * mHandler, created on the main thread, does the button updates there and cancels the timer
	 * when the 60 seconds are over.
	 */
	private void startTimer() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	// Extracts a six-digit code from an SMS text
	private String patternCode(String patternContent) {
		String patternCode = null;
		if (!TextUtils.isEmpty(patternContent)) {
			Pattern p = Pattern.compile(patternCoder);
			Matcher matcher = p.matcher(patternContent);
			if (matcher.find())
				patternCode = matcher.group();
		}
		return patternCode;
	}

}
