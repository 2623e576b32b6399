/*
 * Form for writing feedback, with a counter showing how many of 500 characters remain. Opened
 * normally, it posts new feedback to "FeedBack.html" and stays on screen. Opened with isReply
 * true, as FeedDetailListActivity does, it posts a reply for the given id to
 * "PublishFeedBackDetail.html" and returns the text as the result.
 */
package com.torreto.torreto.ui.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;

public class SendFeedBackActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	private EditText mMessageEditText;
	private TextView mLimitText;
	
	/**
	 * Read once from the "isReply" extra in onCreate; it selects the URL and the success path in
	 * send.
	 */
	private boolean isReply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_feed);
		setHeader("意见反馈", R.drawable.send_icon_selector, this);
		isReply = getIntent().getBooleanExtra("isReply", false);
		initView();
	}

	private void initView() {
		mMessageEditText = (EditText) findViewById(R.id.message);
		mLimitText = (TextView) findViewById(R.id.limit);
		mMessageEditText.addTextChangedListener(this);
		// Reply mode hides the divider and the history link, since the history list is only
		// offered when writing new feedback.
		if (isReply) {
			findViewById(R.id.divider).setVisibility(View.GONE);
			findViewById(R.id.history).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (!UiUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.history:
				ActivityUtil.next(this, FeedHistoryListActivity.class);
				break;
			case R.id.banner_back:
				onBackPressed();
				TimerHideKeyboard(mContext);
				break;
			case R.id.top_right:
				if (mMessageEditText.getText().length() == 0) {
					showToastMsg("请输入您的问题");
				} else {
					send();
				}
				break;
			default:
				break;
			}
		}
	}

	/** 发送反馈，回复时返回内容给上一页 */
	private void send() {
		RequestParams params = new RequestParams();
		final String content = mMessageEditText.getText().toString();
		params.put("content", content);
		String url = "";
		// Only a reply carries feedBackId; new feedback sends content alone.
		if (isReply) {
			params.put("feedBackId", getIntent().getStringExtra("id"));
			url = "PublishFeedBackDetail.html";
		} else {
			url = "FeedBack.html";
		}
        HttpClientApi.post(
        		this, 
        		url, 
        		params, 
        		null, 
				new HttpResponseHandler() {
					
					@Override
					public void onStart() {
						showWaitingDialog(null);
					}
					
					@Override
					public void onFinish() {
						cancelWaitingDialog();
					}
					
					@Override
					public void onFailure(int code, String msg, boolean show) {
						showToastMsg(msg);
					}
					
					@Override
					public void onSuccess(Object data) {
						// New feedback shows a toast and clears the field; a reply returns
						// RESULT_OK with "content", which FeedDetailListActivity appends to its
						// list.
						if (!isReply) {
							showToastMsg("反馈成功");
							mMessageEditText.setText("");
						} else {
							Bundle b = new Bundle();
							b.putString("content", content);
							ActivityUtil.goBackWithResult(mContext, Activity.RESULT_OK, b);
						}
					}
				}
				);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Remaining count is 500 minus the current length; for example, 120 characters typed shows
		// "限380字内".
		int _limit = 500 - s.length();
		mLimitText.setText("限" + _limit + "字内");
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
