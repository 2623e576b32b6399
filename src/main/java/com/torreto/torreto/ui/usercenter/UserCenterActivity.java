/*
 * Shows the signed-in user's profile and lets them change the avatar, nickname, gender,
 * certification, phone and address, and bind WeChat. setUserInfoView draws a UserInfo taken from
 * UserInfoManager. Each successful edit stores the changed user back in UserInfoManager and then
 * calls setUserInfoView again. WeChat binding runs in order: UpdateState fetches a state token,
 * sendReq opens WeChat, the public login method receives the reply into the wx fields, and
 * UpdateOpenid sends them to the server. An avatar upload triggers getUserInfo to reload the
 * profile and sets isUpdateHeadPic, which changes what the back banner returns.
 */
package com.torreto.torreto.ui.usercenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.label.AddressSetActivity;
import com.torreto.torreto.ui.setting.SettingActivity;
import com.torreto.torreto.ui.userinfo.SelectGenderListener;
import com.torreto.torreto.ui.userinfo.UpdateNicknameActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.util.UploadFileHelper;
import com.torreto.torreto.widget.CorpShapeImageView;
import com.torreto.torreto.widget.CustomDialog;
import com.torreto.torreto.widget.SelectGendersDialog;
import com.torreto.torreto.widget.photo.LocalImageDecoder;
import com.torreto.torreto.widget.photo.PhotoPickerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息Activity
 * 
 */
public class UserCenterActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set in onCreate before setUserInfoView runs, because that method uses it at once to load the
	 * avatar.
	 */
	private ImageLoader imageLoader;
	/** 当前用户信息 */
	private UserInfo userInfo;

	/**
	 * Path of the first picked image; reset to null when it cannot be decoded.
	 */
	private String mUri;
	/** 头像显示 */
	private CorpShapeImageView headImg;

	private TextView birthdate;
	private TextView authbirthdate;

	/** 实名认证提示 */
	private TextView authState;
	/** 微信认证提示 */
	private TextView weixin_status;
	
	/** 当前头像是否有更新 */
	private boolean isUpdateHeadPic=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: imageLoader and mWeixinAPI must exist before setUserInfoView, which
		// draws the avatar and installs the WeChat click listener that reads mWeixinAPI.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter);
		imageLoader = ImageLoader.getInstance();
		mWeixinAPI = WXAPIFactory.createWXAPI(this, GlobalConfig.WECHAT_APPID);
		userInfo=UserInfoManager.getUser();
		setUserInfoView(userInfo);
		setHeader("我的资料", R.drawable.set_icon, this);
	}
	
    /**
     * Maps a gender code to a label: 1 gives 男 and 3 gives 保密, while 0, 2 and any other value keep
     * the default 女 (for example, 7 gives 女).
     */
    private String genderText(int gender)
    {
    	String genderText="女";
		switch (gender) {
		case 0:
			genderText="女";
			break;
		case 1:
			genderText="男";
			break;
		case 2:
			genderText="女";
			break;
		case 3:
			genderText="保密";
			break;
		}
    	return 	genderText;
    }
	/**
	 * 显示用户信息
	 * 
	 */
	private void setUserInfoView(UserInfo userInfo) {

		// Runs again after every successful edit, so it looks up views and sets the WeChat
		// listener anew on each call.
		TextView tvNickName = (TextView) findViewById(R.id.tv_nickname);
		tvNickName.setText(userInfo.getNickname());
		TextView tvGender3 = (TextView) findViewById(R.id.tv_gender3);
		tvGender3.setText(genderText(userInfo.getGender()));

		TextView tvRealName = (TextView) findViewById(R.id.tv_realname);
		tvRealName.setText(userInfo.getRealName());
		authState = (TextView) findViewById(R.id.authState);
		TextView tvMobilePhone = (TextView) findViewById(R.id.tv_mobilephone);
		TextView authPhone = (TextView) findViewById(R.id.authPhone);
		String phoneNum = userInfo.getMobilePhone();
		final ImageView realName_right = (ImageView) findViewById(R.id.realName_right);
		// With an empty phone number the authPhone prompt is shown and tvMobilePhone keeps its
		// current text.
		if (!TextUtils.isEmpty(phoneNum)) {
			tvMobilePhone.setText(userInfo.getMobilePhone());
			authPhone.setVisibility(View.GONE);
		} else {
			authPhone.setVisibility(View.VISIBLE);

		}

		// Statuses 0 and 1 both show the apply prompt; an unlisted value leaves the previous text
		// and background unchanged.
		switch (userInfo.getCertStatus()) {
		case 0:
		case 1:
			authState.setText("申请认证");
			authState.setBackgroundResource(R.drawable.certification_bg);
			break;
		case 2:
			authState.setText("审核中");
			authState.setBackgroundResource(R.drawable.authstate_1);
			break;
		case 3:
			authState.setText("已认证");
			authState.setBackgroundResource(R.drawable.authstate_2);
			//实名信息通过将 设置右箭头不可见
			realName_right.setVisibility(View.GONE);
			break;
		case 4:
			authState.setText("未通过");
			authState.setBackgroundResource(R.drawable.authstate_1);
			break;
		}

		TextView tvAddress = (TextView) findViewById(R.id.tv_address);
		tvAddress.setText(userInfo.getAddress());

		// 用户头像控件
		headImg = (CorpShapeImageView) findViewById(R.id.headPic);
		// 显示用户头像
		imageLoader.displayImage(userInfo.getHeadPic(), headImg,
				GlobalConfig.avatarOption);
		// 用户头像 性别
		ImageView gender = (ImageView) findViewById(R.id.gender);
		// 设置性别
		switch (userInfo.getGender()) {
		// Codes 0 and 2 share sex_icon_2; any other unlisted code keeps the current icon.
		case 0:
			gender.setImageResource(R.drawable.sex_icon_2);
			break;
		case 1:
			gender.setImageResource(R.drawable.sex_icon_1);
			break;
		case 2:
			gender.setImageResource(R.drawable.sex_icon_2);
			break;
		case 3:
			gender.setImageResource(R.drawable.sex_icon_3);
			break;
		}
		RelativeLayout add_weixin = (RelativeLayout) findViewById(R.id.add_weixin);
		// Disabled once WeChat is bound, so further taps cannot start another bind.
		add_weixin.setEnabled(!userInfo.isWeixin());//微信认证后不再可点击
		add_weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without WeChat installed, a dialog offers to open the WeChat site in a browser.
				// Otherwise a waiting dialog is shown and the bind flow starts. That dialog is
				// later cancelled in UpdateState's failure path, in login on denial or cancel, or
				// in UpdateOpenid's onFinish.
				if (!mWeixinAPI.isWXAppInstalled()) {
					new CustomDialog(mContext, "提示", "未安装微信，是否安装？", "取消", "好",
							null, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// startActivity throws if no app can handle ACTION_VIEW; the
									// catch keeps that from crashing the screen.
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
					return;
				} else {
					showWaitingDialog(null);
					UpdateState();
				}

			}
		});
		weixin_status = (TextView) findViewById(R.id.weixin_status);
		final ImageView weixin_status_right = (ImageView) findViewById(R.id.weixin_status_right);
		if (userInfo.isWeixin()) {
			weixin_status.setText("已认证");
			weixin_status_right.setVisibility(View.GONE);
			weixin_status.setBackgroundResource(R.drawable.authstate_2);
		} else {
			weixin_status.setText("申请认证");
			weixin_status.setBackgroundResource(R.drawable.certification_bg);
		}
	}

	private IWXAPI mWeixinAPI;

	// 拿到state标识位
	private void UpdateState() {
		// The parser pulls the "state" string out of the JSON, and onSuccess receives it as
		// response. It becomes req.state, so WeChat returns it in SendAuth.Resp.state; login
		// stores it and UpdateOpenid sends it back.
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
					public void onFailure(int statusCode, String responseString,
							boolean isServerError) {
						cancelWaitingDialog();
						showToastMsg(responseString);
					}

					@Override
					public void onSuccess(Object response) {
						// The app id is registered with the WeChat API before the auth request is
						// sent; scope snsapi_userinfo asks for the user's profile.
						mWeixinAPI.registerApp(GlobalConfig.WECHAT_APPID);
						SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = response.toString();
						mWeixinAPI.sendReq(req);
					}
				});
	}

	/**
	 * Written by login only on ERR_OK and read by UpdateOpenid, so they hold the most recent
	 * successful WeChat reply.
	 */
	private String wxCode;
	private String wxState;
	private String wxLang;
	private String wxCounty;

	// 处理微信登录后，获得数据（code）
	public void login(com.tencent.mm.sdk.modelbase.BaseResp resp) {
		// Only these three error codes get an action here.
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
			// The cast holds because the request sent from UpdateState was a SendAuth.Req.
			wxCode = ((SendAuth.Resp) resp).code;
			wxState = ((SendAuth.Resp) resp).state;
			wxLang = ((SendAuth.Resp) resp).lang;
			wxCounty = ((SendAuth.Resp) resp).country;
			UpdateOpenid();
			break;
		}
	}

	private void UpdateOpenid() {
		RequestParams params = new RequestParams();
		params.add("code", wxCode);
		params.add("state", wxState);
		params.add("lang", wxLang);
		params.add("country", wxCounty);
		// The parser returns null because success is all this call needs; the body is not read.
		HttpClientApi.get(this, "UpdateOpenid.html", params,
				new BaseParser() {
					@Override
					public Object parseIType(JSONObject json)
							throws JSONException {
						return null;
					}
				}, new HttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, String responseString,
							boolean isServerError) {
						showToastMsg(responseString);
						//===埋点开始=====
						// session id and auth code are not sent to analytics
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("state", wxState);
						map.put("lang", wxLang);
						map.put("country", wxCounty);
						// The map is String to String, so statusCode and isServerError are
						// converted to text.
						map.put("statusCode", String.valueOf(statusCode));
						map.put("responseString", responseString);
						map.put("isServerError", String.valueOf(isServerError));
						MobclickAgent.onEvent(mContext, "onUpdateOpenidFailure", map);
						//===埋点结束=====
					}

					@Override
					public void onSuccess(Object response) {
						showToastMsg("微信绑定成功");
						// The user is read fresh from UserInfoManager and only the WeChat flag is
						// changed. Redrawing the screen then disables add_weixin and shows the
						// bound state.
						userInfo = UserInfoManager.getUser();
						userInfo.setWeixin(true);
						UserInfoManager.setUser(userInfo);
						setUserInfoView(userInfo);
					}

					@Override
					public void onFinish() {
						cancelWaitingDialog();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Runs ActivityUtil's slide-out transition, then the default back handling.
		ActivityUtil.goBack(this, R.anim.in_from_left, R.anim.out_to_right);
		super.onBackPressed();
	}

	/**
	 * type is the code chosen in SelectGendersDialog. The waiting dialog opens in onStart and
	 * closes in onFinish, so it covers both success and failure.
	 */
	private void UpdateGenders(final int type) {
		RequestParams params = new RequestParams();
		params.put("gender", type);
		HttpClientApi.get(mContext, "UpdateGender.html", params, new BaseParser() {

			@Override
			public Object parseIType(JSONObject json) throws JSONException {
				return null;
			}

		}, new HttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				mContext.showWaitingDialog(null);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mContext.cancelWaitingDialog();
			}

			@Override
			public void onSuccess(Object content) {
				super.onSuccess(content);
				showToastMsg("性别修改成功");
				userInfo = UserInfoManager.getUser();
				userInfo.setGender(type);
				UserInfoManager.setUser(userInfo);
				setUserInfoView(userInfo);
			}

			@Override
			public void onFailure(int statusCode, String responseString,
					boolean isServerError) {
				mContext.showToastMsg(responseString);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// isFastDoubleClick drops quick repeated taps, so a double tap cannot open two screens or
		// dialogs.
		if (!UiUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			// 用户头像
			case R.id.headPic:
				// Asks the picker for one image, cropped to 100 by 100 for the avatar.
				Bundle bundle = new Bundle();
				//照片选取
				bundle.putInt("select_count_mode", PhotoPickerActivity.MODE_SINGLE);
				//是否裁剪
				bundle.putBoolean("isCrop", true);
				//是否按屏幕比例裁剪
				bundle.putBoolean("cropScale", true);
				//头像裁剪宽高
				bundle.putInt("cropWidth", 100);
				bundle.putInt("cropHeight", 100);
				// Request code 2 routes the result to the avatar branch of onActivityResult.
				ActivityUtil.next(this, PhotoPickerActivity.class, bundle, 2);
				break;
			// 昵称
			case R.id.ll_nickname:
				// Request code 1 makes onActivityResult redraw the screen from UserInfoManager
				// when the edit screen closes.
				ActivityUtil.next(this, UpdateNicknameActivity.class, null, 1);
				break;
			// 性别 弹出框
			case R.id.rl_gender:

				new SelectGendersDialog(this, new SelectGenderListener() {

					@Override
					public void selectGender(int type) {
						UpdateGenders(type);
					}
				}, 0).show();
				break;
			// 实名认证
			case R.id.realName_ll:
				// Statuses 0, 1 and 4 open AuthActivity with the status attached; 2, 3 and any
				// other value open AuthStateActivity.
				if(userInfo.getCertStatus()==0||userInfo.getCertStatus()==1||userInfo.getCertStatus()==4){
					Bundle bd = new Bundle();
					bd.putInt("status", userInfo.getCertStatus());
					ActivityUtil.next(this, AuthActivity.class, bd, 1);
				}else{
					ActivityUtil.next(this,
							AuthStateActivity.class, null, 1);
				}
				break;
			// 手机号
			case R.id.mobilePhone_ll:
				ActivityUtil.next(this,
						PhoneInputActivity.class, null, 1);
				break;
			case R.id.rl_change_address:
				// This local variable hides the field and holds a fresh copy of the user. When
				// days is positive the address is locked; for example, 3 shows "还有3天可更换地址!".
				UserInfo userInfo=UserInfoManager.getUser();
				int days=userInfo.getDays();
				if(days<=0){
					Bundle bd = new Bundle();
					bd.putBoolean("isShow", true);
					ActivityUtil.next(this,AddressSetActivity.class, bd, -1);
				}else{
					showToastMsg("还有"+days+"天可更换地址!");
				}
				break;
			case R.id.banner_back:
				// Result code 5 tells the caller the avatar changed; without an avatar change the
				// screen just finishes.
				if(isUpdateHeadPic){
					ActivityUtil.goBackWithResult(this, 5, null);
				}else{
					finish();
				}
				break;
			case R.id.top_right:
				ActivityUtil.next(mContext, SettingActivity.class,true);
				
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Redraws for request code 1 whatever the resultCode is, because the child screens save
		// their changes to UserInfoManager.
		if (requestCode == 1) {
			setUserInfoView(UserInfoManager.getUser());
		}

		if (requestCode == 2) {//照片选取返回
			if (data != null) {
				ArrayList<String> list = data
						.getStringArrayListExtra("select_result");
				if (!list.isEmpty()) {
					// Only the first selected path is used, matching the single-select mode set on
					// the picker.
					mUri = list.get(0);
					if (mUri != null) {
						// The bitmap, decoded at the screen width minus 30dp, serves only to check
						// that the file is readable. The upload sends the path list, and a failed
						// decode clears the avatar view instead.
						Bitmap bitmap = LocalImageDecoder.getBitmapFromFile(new File(mUri),
								UiUtils.getScreenWidth() - UiUtils.dp2px(30),
								UiUtils.getScreenWidth() - UiUtils.dp2px(30));
						if (null == bitmap) {
							showToastMsg("选择图片出错");
							this.mUri = null;
							headImg.setImageBitmap(null);
						} else {
							RequestParams params = new RequestParams();
							UploadFileHelper.sendImage(mContext, "UpdateHeadPic.html", params, list, false, new UploadFileHelper.CallBack() {
								
								@Override
								public void onSuccess(Object content) {
									// Remembered so that the back banner returns result 5.
									isUpdateHeadPic=true;//设置有头像修改操作
									showToastMsg("头像修改成功");
									// 重新获取用户信息
									getUserInfo();
									
								}
							});
						}
					}
				}
			}
		}
	}
	
	
	// 头像修改后，重新获取用户信息
	private void getUserInfo(){
		RequestParams params = new RequestParams();
		// The stored session id identifies the user to the server.
		params.put("sessionId", UserInfoManager.getUser().getSession());
		HttpClientApi.get(this, "v11/UserInfo.html",
				params, new BaseParser() {

					@Override
					public Object parseIType(JSONObject json) throws JSONException {
						// The "userInfo" field of the response is parsed into a UserInfo by
						// fastjson.
						return JSON.parseObject(json.getString("userInfo"), UserInfo.class);
					}
				}, new HttpResponseHandler() {
					@Override
					public void onFinish() {
						cancelWaitingDialog();
					}

					@Override
					public void onFailure(int statusCode, String responseString,
							boolean isServerError) {
						showToastMsg(responseString);
					}

					@Override
					public void onSuccess(Object response) {
						// 保存用户信息
						userInfo = (UserInfo)response;
						// The stored session is copied onto the new object before saving, so the
						// saved user keeps the session that later requests read.
						userInfo.setSession(UserInfoManager.getUser().getSession());
						UserInfoManager.setUser(userInfo);
						setUserInfoView(userInfo);
					}
				});
	}

	@Override
	protected void onResume() {
		// Only the default resume behavior runs here.
		super.onResume();
	}
}
