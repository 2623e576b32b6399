/*
 * Lets the user write a private message to one other user, whose id, gender, nickname and avatar
 * URL arrive as intent extras, and sends it with a GET to "SendMessage.html". The parser runs on
 * the server's JSON reply and stores the conversation summary, the message just sent and any
 * returned message details through the database tasks, before onSuccess runs. onSuccess then reads
 * the conversation back by the friend's id and opens the detail list with it, or only closes if no
 * row is found. Opening the screen with the logged-in user's own id shows a toast and finishes at
 * once.
 */
package com.torreto.torreto.ui.email;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.db.EmailConversineDBTask;
import com.torreto.torreto.db.EmailDBTask;
import com.torreto.torreto.entity.Email;
import com.torreto.torreto.entity.EmailConversine;
import com.torreto.torreto.entity.GlobalUser;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendEmailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra keys that callers fill; KEY_UID is read without a null check in onCreate, and a
	 * missing gender falls back to 0.
	 */
	public static String KEY_UID = "KEY_UID";
	public static String KEY_GENDER = "KEY_GENDER";
	public static String KEY_NICK_NAME = "KEY_NICK_NAME";
	public static String KEY_HEAD_PIC = "KEY_HEAD_PIC";

	private EditText mMessageEditText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Compared against the logged-in user's id so a user cannot message themselves; on that
		// path no layout is set and initView never runs, so mMessageEditText stays null.
		if (getIntent().getStringExtra(KEY_UID).equals(UserInfoManager.getUser().getMeeUserId())) {
			showToastMsg("不可和自己聊天哦");
			finish();
		} else {
			setContentView(R.layout.activity_send_email);
			setHeader("发送私信", R.drawable.send_icon_selector, this);
			initView();
		}
	}

	private void initView() {
		mMessageEditText = (EditText) findViewById(R.id.message);
		((ImageView) findViewById(R.id.sex)).setImageResource(UiUtils.getSexIcon(getIntent().getIntExtra(KEY_GENDER, 0)));
		((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra(KEY_NICK_NAME));
		ImageView avatar = (ImageView) findViewById(R.id.avatar);
		// Loads the avatar from the head-pic URL extra using the shared avatar display options.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra(KEY_HEAD_PIC), avatar, GlobalConfig.avatarOption);
	}

	@Override
	public void onClick(View v) {
		// The fast double-click guard drops a rapid second tap, so one press of send cannot post
		// the message twice.
		if (!UiUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.banner_back:
				finish();
				TimerHideKeyboard(mContext);
				break;
			case R.id.top_right:
				// top_right is the send icon set up in setHeader; empty text is rejected with a
				// toast before any request is built.
				if (mMessageEditText.getText().length() == 0) {
					showToastMsg("请填写邮件内容");
				} else {
					send();
				}
				break;
			default:
				break;
			}
		}
	}

	private void send() {
		RequestParams params = new RequestParams();
		// Kept final so the anonymous parser can store the typed text, since the reply's content
		// is not read back from the server.
		final String content = mMessageEditText.getText().toString();
		params.put("friendUserId", getIntent().getStringExtra(KEY_UID));
		params.put("content", content);
		params.put("messageId", "");
		String url = "SendMessage.html";
		// One partner user is built from the extras and attached to every record stored below, so
		// all of them point at the same friend without another lookup.
		final GlobalUser user = new GlobalUser();
		user.setUserId(getIntent().getStringExtra(KEY_UID));
		user.setUserHeadPic(getIntent().getStringExtra(KEY_HEAD_PIC));
		user.setUserNickname(getIntent().getStringExtra(KEY_NICK_NAME));
		user.setUserGender(getIntent().getIntExtra(KEY_GENDER, 0));
		HttpClientApi.get(
				this, 
				url, 
				params, 
				new BaseParser() {
					
					@Override
					public Object parseIType(JSONObject json) throws JSONException {
						EmailConversine email = new EmailConversine();
						// getString throws JSONException when messageId is missing, which stops
						// the parse before anything is stored; the later fields use optString and
						// fall back to an empty string.
						email.setMessageId(json.getString("messageId"));
						email.setRecentMessageDetail(content);
						email.setRecentTime(json.optString("createTime"));
						email.setFriendUser(user);
						EmailConversineDBTask.getInstance().add(email);
						
						Email myEmail = new Email();
						myEmail.setCreateTime(json.optString("createTime"));
						myEmail.setMessageId(json.optString("messageId"));
						myEmail.setMessageDetailId(json.optString("messageDetailId"));
						myEmail.setContent(content);
						// Type 1 marks the locally composed message, while the detail entries from
						// the server below are given type 0.
						myEmail.setType(1);
						myEmail.setFriendUser(user);
						EmailDBTask.getInstance().add(myEmail);
						
						List<Email> _list = JSON.parseArray(json.optString("messageDetailList"), Email.class);
						// The null check skips storing when parseArray yields nothing, for example
						// when messageDetailList is absent and optString gives an empty string.
						if (_list != null) {
							for (int i = 0; i < _list.size(); i++) {
								Email e = _list.get(i);
								e.setMessageId(json.optString("messageId"));
								e.setType(0);
								e.setFriendUser(user);
							}
							EmailDBTask.getInstance().addList((ArrayList<Email>) _list);
						}
						// Returns null because onSuccess reads the stored conversation back from
						// the database instead of using data.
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
					public void onFailure(int code, String msg, boolean show) {
						showToastMsg(msg);
					}
					
					@Override
					public void onSuccess(Object data) {
						// Re-reads the conversation row the parser just added, keyed by the
						// friend's id taken from the extras.
						EmailConversine _data = EmailConversineDBTask.getInstance().getConversineByUid(getIntent().getStringExtra(KEY_UID));
						Bundle b = new Bundle();
						if (_data == null) {
							finish();
						} else {
							b.putSerializable("data", _data);
							// Passes the stored conversation under "data" to the detail list,
							// using request code 97.
							ActivityUtil.next(mContext, EmailDetailListActivity.class, b, 97, true);
						}
					}
				}
				);
	}

}
