/*
 * Shows the message thread of one feedback item, whose id comes in the "id" extra. onCreate binds
 * the list to FeedDetailListAdapter and loads up to 1000 entries from "FeedBackDetailList.html".
 * The parser records feedBackStatus, which onSuccess uses to decide whether to hide the reply bar
 * and register the action buttons. Replies arrive two ways: typed here and posted by send, or
 * written in SendFeedBackActivity (opened from action2) and returned through onActivityResult with
 * request code 99. Both paths append a locally built FeedDetail for the current user instead of
 * reloading. The menu icon asks for confirmation and then closes the feedback on the server.
 */
package com.torreto.torreto.ui.feedback;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.FeedDetailListAdapter;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.FeedDetail;
import com.torreto.torreto.entity.PublishUser;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.DateUtil;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.widget.CustomDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedDetailListActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Raw list shared with the adapter; getInfo, send and onActivityResult all append to it and
	 * then call notifyDataSetChanged.
	 */
	protected ArrayList mList = new ArrayList();
	protected ListView mListView;
	protected BaseAdapter mAdapter;
	
	private EditText message;
	/**
	 * Written by the parser before onSuccess reads it; close sets it to 1 once the server has
	 * stopped the feedback.
	 */
	private int feedBackStatus;
	private ImageView topImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_detail_list);
		setHeader("反馈详情", null, this);
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new FeedDetailListAdapter(this, mList);
		message = (EditText) findViewById(R.id.message);
		topImageView = (ImageView) findViewById(R.id.top_right);
		topImageView.setVisibility(View.VISIBLE);
		topImageView.setImageResource(R.drawable.more_icon);
		topImageView.setOnClickListener(this);
		mListView.setAdapter(mAdapter);
		getInfo();
	}
	
	private void getInfo() {
		RequestParams params = new RequestParams();
		params.put("feedBackId", getIntent().getStringExtra("id"));
		// Asks for up to 1000 entries in a single request, with direction OLD and an empty
		// publishTime; no further pages are fetched here.
		params.put("count", "1000");
        params.put("direction", "OLD");
        params.put("publishTime", "");
		String url = "FeedBackDetailList.html";
        HttpClientApi.get(
        		this, 
        		url, 
        		params, 
        		new BaseParser() {
					
					@Override
					public Object parseIType(JSONObject response) throws JSONException {
						// optInt returns 0 when the key is missing, which counts as the status
						// that hides the wrap view.
						feedBackStatus = response.optInt("feedBackStatus");
						// getString throws when feedBackDetailList is absent, so the parse fails
						// instead of yielding an empty list.
						return JSON.parseArray(response.getString("feedBackDetailList"), FeedDetail.class);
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
					public void onFailure(int code, String msg, boolean show) {
						showToastMsg(msg);
					}
					
					@Override
					public void onSuccess(Object data) {
						mList.addAll((Collection) data);
						mAdapter.notifyDataSetChanged();
						// Scrolls to the newest entry at the end of the list; after each append
						// the same call keeps the latest message in view.
						mListView.setSelection(mList.size() - 1);
						// Only with status 0 is the wrap view hidden and are action1 and action2
						// registered to this listener.
						if (feedBackStatus == 0) {
							findViewById(R.id.wrap).setVisibility(View.GONE);
							findViewById(R.id.action1).setOnClickListener(FeedDetailListActivity.this);
							findViewById(R.id.action2).setOnClickListener(FeedDetailListActivity.this);
						}
					}
				}
			);
	}
	

	@Override
	public void onClick(View v) {
		if (!UiUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.top_right:
				// The tap only opens the dialog; close runs from the dialog's listener, so the
				// server call needs confirmation first.
				CustomDialog dialog = new CustomDialog(this, null, "确定关闭反馈？", "取消", "好", null, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						close();
					}
				}, true) ;
				dialog.show();
				break;
			case R.id.banner_back:
				onBackPressed();
				break;
			case R.id.send:
				if (message.getText().length() == 0) {
					showToastMsg("请输入您的问题");
				} else {
					send();
				}
				break;
			case R.id.action2:
				Bundle b = new Bundle();
				b.putBoolean("isReply", true);
				b.putString("id", getIntent().getStringExtra("id"));
				// Request code 99 opens the reply screen in reply mode; onActivityResult checks
				// for the same code.
				ActivityUtil.next(this, SendFeedBackActivity.class, b, 99);
				break;
			}
		}
	}
	
	private void send() {
		RequestParams params = new RequestParams();
		// Kept final because onSuccess clears the field before it builds the local entry from this
		// text.
		final String content = message.getText().toString();
		params.put("content", content);
		params.put("feedBackId", getIntent().getStringExtra("id"));
		String url = "PublishFeedBackDetail.html";
        // A null parser means the response body is not used; success alone triggers the local
        // append.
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
						message.setText("");
						// Builds the reply locally from UserInfoManager's user and the current
						// time, formatted yyyy-MM-dd HH:mm:ss, so the thread updates without a
						// refetch.
						FeedDetail feedDetail = new FeedDetail();
						feedDetail.setContent(content);
						feedDetail.setType(0);
						feedDetail.setPublishTime(DateUtil.dateToStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
						PublishUser p = new PublishUser();
						p.setUserNickname(UserInfoManager.getUser().getNickname());
						p.setUserHeadPic(UserInfoManager.getUser().getHeadPic());
						p.setUserId(UserInfoManager.getUser().getMeeUserId());
						p.setUserGender(UserInfoManager.getUser().getGender());
						feedDetail.setPublishUser(p);
						mList.add(feedDetail);
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mList.size() - 1);
					}
				}
				);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only a successful return from the reply screen; "content" is the text that
		// SendFeedBackActivity posted, appended the same way as in send.
		if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
			String content = data.getStringExtra("content");
			FeedDetail feedDetail = new FeedDetail();
			feedDetail.setContent(content);
			feedDetail.setType(0);
			feedDetail.setPublishTime(DateUtil.dateToStr(new Date(), "yyyy-MM-dd HH:mm:ss"));
			PublishUser p = new PublishUser();
			p.setUserNickname(UserInfoManager.getUser().getNickname());
			p.setUserHeadPic(UserInfoManager.getUser().getHeadPic());
			p.setUserId(UserInfoManager.getUser().getMeeUserId());
			p.setUserGender(UserInfoManager.getUser().getGender());
			feedDetail.setPublishUser(p);
			mList.add(feedDetail);
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(mList.size() - 1);
		}
	}
	
	private void close() {
		RequestParams params = new RequestParams();
		params.put("feedBackId", getIntent().getStringExtra("id"));
		String url = "StopFeedBack.html";
        HttpClientApi.get(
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
						// The status is updated and the reply bar hidden before the screen
						// finishes.
						feedBackStatus = 1;
						findViewById(R.id.wrap).setVisibility(View.GONE);
						finish();
					}
				}
				);
	}

}
