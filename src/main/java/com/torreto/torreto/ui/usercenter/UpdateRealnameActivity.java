/*
 * Edits the user's real name. The field is prefilled from the cached UserInfo. Ok sends a
 * non-empty name to the server. On success the name is written to the cached user and the screen
 * closes; a failure shows the server's message and keeps the screen open.
 */
package com.torreto.torreto.ui.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改名字
 * 
 */
public class UpdateRealnameActivity extends BaseActivity implements View.OnClickListener {
	private EditText realName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_realname);
		setHeader("修改姓名", null, this);
		realName = (EditText) findViewById(R.id.realName);
		realName.setText(UserInfoManager.getUser().getRealName());
	}
	
	@Override
	public void onClick(View v) {
		if (UiUtils.isFastDoubleClick()) return;
		switch (v.getId()) {
		case R.id.banner_back:
			onBackPressed();
			break;
		case R.id.ok:
			String name = realName.getText().toString();
			// Only an empty field is skipped; a name made only of spaces still passes this check
			// and is sent.
			if (!TextUtils.isEmpty(name)) {
				UpdateRealname(name);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * name is final so the success callback stores exactly the value that was sent.
	 */
	private void UpdateRealname(final String name) {
		HttpClientApi.cancel(this);
		RequestParams params = new RequestParams();
		params.put("realname", name);
		HttpClientApi.get(this,"UpdateRealname.html",params,new BaseParser() {
			public Object parseIType(JSONObject json) throws JSONException {
				return null;
			}
		}, new HttpResponseHandler() {
			public void onStart() {
				super.onStart();
				showWaitingDialog(null);
			}

			public void onFinish() {
				super.onFinish();
				cancelWaitingDialog();
				
			}

			public void onSuccess(Object content) {
				super.onSuccess(content);
				// The cached UserInfo is updated and stored back only after the server has
				// accepted the name.
				UserInfo user = UserInfoManager.getUser();
				user.setRealName(name);
				UserInfoManager.setUser(user);
				finish();
			}
			public void onFailure(int statusCode, String responseString,
					boolean isServerError) {
				// The screen stays open, so the user can edit the name and try again.
				showToastMsg(responseString);
			}
		});
	}

}
