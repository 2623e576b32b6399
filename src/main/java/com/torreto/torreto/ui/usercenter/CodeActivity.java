/*
 * Confirms a new mobile number with an SMS code and then stores it. A Timer ticks every second
 * into mHandler, which compares the clock with sendTime to run a 60-second resend countdown on the
 * get-code button and cancels the timer when the countdown ends. A resend restarts the countdown
 * only after the server accepts the request. Submitting a code that passes checkInput calls
 * UpdateMobilePhone.html. On success it closes any open PhoneInputActivity, writes the number into
 * both cached user objects and goes back.
 */
package com.torreto.torreto.ui.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.MyApplication;
import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.User;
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
 * 填写验证码
 */
public class CodeActivity extends BaseActivity implements View.OnClickListener {
	private EditText mCodeEditText;
	private Timer mTimer;
	/**
	 * The moment the countdown is measured from; it is set on create and after each successful
	 * resend.
	 */
	private Calendar sendTime;
	private TextView content;
	private TextView mGetCodeButton;
	private String mPhoneString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setHeader("填写验证码", null, this);
		findViewById(R.id.next).setOnClickListener(this);
		// Number to verify, taken from the phone extra and sent with both requests.
		mPhoneString = getIntent().getStringExtra("phone");
		content = (TextView) findViewById(R.id.content);
		mGetCodeButton = (TextView) findViewById(R.id.get_code);
		mGetCodeButton.setOnClickListener(this);

		mCodeEditText = (EditText) findViewById(R.id.code);

		String strs = "如果您一直未收到验证码，请联系客服。";
		SpannableStringBuilder style = new SpannableStringBuilder(strs);
		// Colours from offset 11, the comma, to the end, so only the closing clause asking the
		// user to contact support turns black.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 11, strs.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		content.setText(style);
		
		// The countdown starts as soon as the screen opens, so the button is locked for the first
		// 60 seconds.
		sendTime = Calendar.getInstance();
		startTimer();
	}

	private void startTimer() {
		mTimer = new Timer();
		// The task runs on the timer's background thread, so it only posts a message and leaves
		// view updates to mHandler, which was created on the main thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	// 每秒刷新倒计时，60秒内不能重新发送
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ignores ticks that arrive while the activity is finishing, so views are not touched
			// during teardown.
			if (CodeActivity.this.isFinishing())
				return;
			boolean isSend = true;
			int count = 0;
			if (sendTime != null) {
				long cur = Calendar.getInstance().getTimeInMillis() / 1000;
				long last = sendTime.getTimeInMillis() / 1000;
				int dif = (int) (cur - last);
				// Counts whole seconds since sendTime; e.g. 15 s elapsed gives count 45 and a
				// locked button. At 60 s or more, or with a negative gap from the clock moving
				// back, the button unlocks.
				if (dif < 60 && dif >= 0) {
					isSend = false;
					count = 60 - dif;
				}
			}

			if (isSend == true) {
				mGetCodeButton.setClickable(true);
				mGetCodeButton.setText("获取验证码");
				// Cancelling ends the ticks; startTimer creates a fresh Timer for the next
				// countdown.
				if (mTimer != null) {
					mTimer.cancel();
				}
			} else {
				mGetCodeButton.setText("重新发送" + "(" + count + ")");
				mGetCodeButton.setClickable(false);
			}
		}
	};

	private void sendValidateCode() {
		HttpClientApi.cancel(this);
		RequestParams requestParams = new RequestParams();
		requestParams.put("phone", mPhoneString);
		HttpClientApi.get(this, "SendValidateCode.html", requestParams, new BaseParser() {
			@Override
			public Object parseIType(JSONObject json) throws JSONException {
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
				showToastMsg("短信验证码已发送");
				// Restarts the countdown from the moment the server confirmed sending.
				sendTime = Calendar.getInstance();
				startTimer();
			}


			@Override
			public void onFailure(int code, String responseString, boolean isServerError) {
				showToastMsg(responseString);
				// A failed send stops any countdown and unlocks the button at once, so the user
				// can retry.
				if (mTimer != null) {
					mTimer.cancel();
				}
				mGetCodeButton.setClickable(true);
				mGetCodeButton.setText("获取验证码");
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (!UiUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.banner_back:
				onBackPressed();
				break;
			case R.id.get_code:
				sendValidateCode();
				break;
			case R.id.next:
				// The server call is made only after checkInput passes.
				if (checkInput()) {
					UpdateMobilePhone();
				}
				break;
			}

		}
	}

	private void UpdateMobilePhone() {
		final String codeStr = mCodeEditText.getText().toString();
		RequestParams requestParams = new RequestParams();
		requestParams.put("phone", mPhoneString);
		requestParams.put("vlidateCode", codeStr);
		HttpClientApi.get(this, "UpdateMobilePhone.html", requestParams, new BaseParser() {
			@Override
			public Object parseIType(JSONObject json) throws JSONException {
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
				List<Activity> activities = MyApplication.getInstance().getActivityList();
				// Finishes every PhoneInputActivity still in the application's activity list, so
				// that screen does not stay behind once the number is saved.
				for( int i = 0; i < activities.size(); i++){
					if(activities.get(i) instanceof PhoneInputActivity){
						activities.get(i).finish();
					}
				}
				// Updates both stored users only after the server accepts the code.
				User user = UserManager.getUser();
				user.setMobilePhone(mPhoneString);
				UserManager.setUser(user);
				UserInfo info = UserInfoManager.getUser();
				info.setMobilePhone(mPhoneString);
				UserInfoManager.setUser(info);
				ActivityUtil.goBack(mContext);
			}

			@Override
			public void onFailure(int code, String responseString, boolean isServerError) {
				// On failure the code field keeps its text, so the user can correct it and submit
				// again.
				showToastMsg(responseString);
			}
		});
	}

	private boolean checkInput() {
		String codeStr = mCodeEditText.getText().toString();
		// Empty input, or input rejected by Utils.checkCode, marks the field with an error, moves
		// focus to it and returns false.
		if (codeStr.isEmpty()) {
			mCodeEditText.setError("验证码为空");
			mCodeEditText.requestFocus();
			return false;
		} else if (!Utils.checkCode(codeStr)) {
			mCodeEditText.setError("验证码有误");
			mCodeEditText.requestFocus();
			return false;
		} else
			return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so no further ticks are posted after the activity is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
}
