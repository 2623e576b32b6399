/*
 * Collects a report or complaint about an item and sends it to the server. The intent extras
 * choose the mode: "isComolain" (report unless false), "type" (0 service, 1 activity, 2 topic, 3
 * comment) and "isFastProudct", which switches the service endpoints. onClick checks the text
 * length. updateDesc then builds the parameters and URL for that combination and sends them with
 * HttpClientApi.get. The screen closes only on success, and a complaint returns RESULT_OK to the
 * caller.
 */
package com.torreto.torreto.ui.service;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplainActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEditText;
	private String mId;
	private boolean isComolain;
	private boolean isFastProudct;
	private int type;// 0.服务 1活动2话题3 评论
	private TextView mLimitText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain);
		// Defaults to true, so the screen acts as a report unless the caller passes false.
		isComolain = getIntent().getBooleanExtra("isComolain", true);
		isFastProudct = getIntent().getBooleanExtra("isFastProudct", false);
		if (isComolain) {
			// 举报
			setHeader("举报", null, this);
			((TextView) findViewById(R.id.title)).setText("举报原因：");
			((Button) findViewById(R.id.ok)).setText("确认并举报");
		} else {
			// 投诉
			setHeader("投诉", null, this);
			((TextView) findViewById(R.id.title)).setText("投诉原因：");
			((Button) findViewById(R.id.ok)).setText("确认并投诉");
		}
		mId = getIntent().getStringExtra("id");
		type = getIntent().getIntExtra("type", 0);
		mEditText = (EditText) findViewById(R.id.content);
		mLimitText = ((TextView) findViewById(R.id.limit));

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter shows the characters left, e.g. 480 typed gives "限20字内"; past 500 it
				// goes negative.
				int limitNum = 500 - s.length();
				mLimitText.setText("限" + limitNum + "字内");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		// Ignoring rapid repeat taps keeps one press from sending two requests.
		if (UiUtils.isFastDoubleClick())
			return;
		switch (v.getId()) {
		case R.id.banner_back:
			finish();
			break;
		case R.id.ok:
			content = mEditText.getText().toString();

			// Both bounds are inclusive: 5 to 500 characters pass, 4 or 501 are rejected before
			// any request is made.
			if (content.length() < 5 || content.length() > 500) {
				showToastMsg("发布内容要在5-500个字");
				return;
			}
			updateDesc();
			break;
		}

	}
	/**
	 * Set by onClick just before updateDesc reads it.
	 */
	private String content;

	private void updateDesc() {
		RequestParams params = new RequestParams();
		String url = null;
		// Complaints exist only for type 0. Types 1 to 3 always send a report whatever isComolain
		// says, and a type outside 0 to 3 leaves url null when it is passed on.
		if (type == 0) {
			if (isComolain) {
				// 服务举报
				params.put("serviceId", mId);
				params.put("reportContent", content);
				if (isFastProudct) {
					url = "v11/ReprotFastProduct.html";
				}else {
					url = "v11/ReprotService.html";
				}
				
			} else {
				// 服务投诉
				params.put("serviceId", mId);
				params.put("complaintReason", content);
				if (isFastProudct) {
					url = "v11/ComplaintFastProduct.html";
				}else {
					url = "v11/ComplaintService.html";
				}
			}
			
		} else if (type == 1) {
			// 活动举报
			params.put("activityId", mId);
			// Activity reports send the text under "ReportContent", with a capital R.
			params.put("ReportContent", content);
			url = "ReportActivity.html";
		} else if (type == 2) {
			// 话题举报
			params.put("topicId", mId);
			// Topic and comment reports share Report.html; the id that does not apply is sent as
			// an empty string.
			params.put("commentId", "");
			params.put("reportContent", content);
			url = "Report.html";
		} else if (type == 3) {
			// 评论举报
			params.put("topicId", "");
			params.put("commentId", mId);
			params.put("reportContent", content);
			url = "Report.html";
		}
		HttpClientApi.get(this, url, params,
				new BaseParser() {

					@Override
					public Object parseIType(JSONObject json) throws JSONException {
						return null;
					}
				},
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
					public void onFailure(int statusCode,
							String responseString, boolean isServerError) {
						showToastMsg(responseString);
					}

					@Override
					public void onSuccess(Object response) {
						// A report simply closes the screen. A complaint goes back with RESULT_OK
						// so the caller can react to it.
						if (isComolain) {
							showToastMsg("举报成功");
							finish();
						} else {
							showToastMsg("投诉成功");
							ActivityUtil.goBackWithResult(ComplainActivity.this,
									Activity.RESULT_OK, null);
						}

					}

				});

	}
}
