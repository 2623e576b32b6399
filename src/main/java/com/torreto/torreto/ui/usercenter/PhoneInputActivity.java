/*
 * Verifies a phone number with an SMS code and then saves it as the account's mobile number.
 * Tapping the get-code button checks the number, records sendTime, starts a one-second Timer and
 * requests the SMS. Each timer tick posts an empty message to mHandler, which runs on the UI
 * thread, counts down a 60-second cooldown on the button and then restores it and cancels the
 * timer. Tapping next validates both fields before UpdateMobilePhone sends them. On success, the
 * cached user gets the new number and the screen goes back.
 */
package com.torreto.torreto.ui.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.MyApplication;
import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.util.Utils;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发验证码，输入验证码点下一步
 */
public class PhoneInputActivity extends BaseActivity implements View.OnClickListener {
	private EditText etPhonenum;// 手机号码
	private EditText etVerificationCode;// 验证码
	private Button btGetCode;// 获取验证码
	private Timer mTimer;
	/**
	 * Moment of the last code request. It stays null until the first request, so the handler then
	 * shows the default button state.
	 */
	private Calendar sendTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_input);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
										| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);	
		setHeader("验证手机号", null, this);			
		findViewById(R.id.next).setOnClickListener(this);
		initView();
	}

	private void initView() {
		etPhonenum = (EditText) findViewById(R.id.et_phonenum);
		etVerificationCode = (EditText) findViewById(R.id.et_verification_code);
		btGetCode = (Button) findViewById(R.id.bt_get_code);
	}

	/**
	 * Timer ticks arrive on a background thread, so all button updates go through this Handler.
	 * isFinishing stops it from touching views once the screen is leaving.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing()){
				return;
			}
			if(sendTime != null){
				// Whole seconds since the request. For example, sent at 10:00:00 and ticked at
				// 10:00:15 gives dif 15, so the label reads "重新发送(45)". A negative dif (clock set
				// back) or one of 60 or more falls through to the reset below.
				int dif = (int) (Calendar.getInstance().getTimeInMillis()/ 1000 - sendTime.getTimeInMillis() / 1000);
				btGetCode.setBackground(getResources().getDrawable(R.drawable.login_byweixin_bt_bg2));
				if(dif< 60 && dif>=0){
					btGetCode.setText("重新发送(" + (60 - dif) + ")");
					btGetCode.setClickable(false);
					return;
				}
			}
			btGetCode.setBackground(getResources().getDrawable(R.drawable.login_byweixin_bt_bg));
			btGetCode.setClickable(true);
			btGetCode.setText("获取验证码");
			// Stops further ticks once the cooldown is over; a later request creates a fresh
			// Timer.
			if(mTimer != null){
				mTimer.cancel();
			}
		}
	};
	
	private void startTimer() {
		mTimer = new Timer();
		// Delay 0 makes the first tick run at once, so the countdown appears immediately, then
		// every 1000 ms.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 0l, 1000l);
	}

	@Override
	public void onClick(View v) {
		// Ignores a second tap that follows too quickly, for every button on this screen.
		if (UiUtils.isFastDoubleClick())return;
		switch (v.getId()) {
		case R.id.next:
			String phoneNumber = etPhonenum.getText().toString().trim();
			String verificationCode = etVerificationCode.getText().toString().trim();
			// Checks run in order: empty phone, phone format, empty code, code format. The first
			// failure marks its field with an error, focuses it and stops, so the request is sent
			// only when all four pass.
			if(phoneNumber.isEmpty()){
				etPhonenum.setError("手机号为空");
				etPhonenum.requestFocus();
				break;
			}
			if(!Utils.checkPhone(phoneNumber)) {
				etPhonenum.setError("请输入11位手机号");
				etPhonenum.requestFocus();
				break;
			}
			if (verificationCode.isEmpty()) {
				etVerificationCode.setError("验证码为空");
				etVerificationCode.requestFocus();
				break;
			}
			if (!Utils.checkCode(verificationCode)) {
				etVerificationCode.setError("验证码有误");
				etVerificationCode.requestFocus();
				break;
			}	
			UpdateMobilePhone();
			break;
		case R.id.bt_get_code:
			String phone = etPhonenum.getText().toString();
			if (!Utils.checkPhone(phone)) {
				etPhonenum.setError("请输入11位手机号");
				etPhonenum.requestFocus();
				break;
			}
			// sendTime is set before the timer starts, so the first tick already shows a remaining
			// time of 60.
			sendTime = Calendar.getInstance();
			startTimer();
			sendValidateCode(phone);
			break;
		case R.id.banner_back:
			hideSoftInput();
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**更换手机号 **/
	private void UpdateMobilePhone() {
		// Both values are final so the success callback can store the same number that was sent.
		final String codeStr = etVerificationCode.getText().toString();
		final String phoneNum = etPhonenum.getText().toString();
		RequestParams requestParams = new RequestParams();
		requestParams.put("phone", phoneNum);
		requestParams.put("vlidateCode", codeStr);
		// The parser returns null, so success carries no data and only signals that the server
		// accepted the change.
		HttpClientApi.get(this, "UpdateMobilePhone.html", requestParams, new BaseParser() {
			public Object parseIType(JSONObject json) throws JSONException {
				return null;
			}
		}, new HttpResponseHandler() {
			public void onStart() {
				super.onStart();
				showWaitingDialog(null);
			};
			
			public void onFinish() {
				super.onFinish();
				cancelWaitingDialog();
			}
			
			public void onSuccess(Object content) {
				super.onSuccess(content);
				//finish step
				List<Activity> list = MyApplication.getInstance().getActivityList();
				for (int i = 0; i < list.size(); i++) {
					if(list.get(i) instanceof PhoneInputActivity){
						list.get(i).finish();
					}
				}			
				//update local user info
				UserInfo user = UserInfoManager.getUser();
				user.setMobilePhone(phoneNum);
				UserInfoManager.setUser(user);
				//goback
				ActivityUtil.goBack(mContext);
			};

			public void onFailure(int statusCode, String responseString,
					boolean isServerError) {
				// The server's response text is shown as is. The countdown keeps running, so the
				// user waits before asking for a new code.
				showToastMsg(responseString);
			};
		});
	}

	/**发送短信验证码**/
	private void sendValidateCode(String phone) {
		HttpClientApi.cancel(this);
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		HttpClientApi.get(this, "SendValidateCode.html", params, new BaseParser() {
			public Object parseIType(JSONObject json) throws JSONException {
				return null;
			}
		}, new HttpResponseHandler() {
			
			public void onStart() {
				super.onStart();
				showWaitingDialog(null);
			};
			
			public void onFinish() {
				super.onFinish();
				cancelWaitingDialog();
			}
			
			// The cooldown started before this request, so a failure does not re-enable the button
			// early.
			public void onSuccess(Object content) {
				super.onSuccess(content);
				showToastMsg("短信验证码已发送");
			};

			public void onFailure(int statusCode, String responseString,
					boolean isServerError) {
				showToastMsg(responseString);
			};
		});

	}
	
	@Override
	public void onBackPressed() {
		// Navigates back with slide-in-from-left and slide-out-to-right animations before the
		// default back handling runs.
		ActivityUtil.goBack(this, R.anim.in_from_left, R.anim.out_to_right);
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the ticks so no more messages are posted for a destroyed screen.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
}
