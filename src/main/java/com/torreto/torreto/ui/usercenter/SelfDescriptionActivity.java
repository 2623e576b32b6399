/*
 * Edits the user's self-description. The intent's "description" extra prefills the box. A
 * TextWatcher keeps content equal to the current text and shows its length against 140. The ok
 * button sends content to the server, and on success stores it on the cached User and closes the
 * screen.
 */
package com.torreto.torreto.ui.usercenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.User;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自我描述的界面
 */
public class SelfDescriptionActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {

	private EditText mEdit;
	private TextView mText;
	private String content;// 自我描述内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the extra is absent; the box then starts empty and ok does nothing until text
		// is typed.
		content = getIntent().getStringExtra("description");
		setContentView(R.layout.activity_self_describ);
		setHeader("自我描述", null, this);
		mEdit = (EditText) findViewById(R.id.activity_self_describ_edit);
		mText = (TextView) findViewById(R.id.activity_self_describ_text);
		// The listener is registered before the setText below, so prefilled text already updates
		// content and the counter.
		mEdit.addTextChangedListener(this);
		if (content != null) {
			mEdit.setText(content);
			// Puts the cursor after the prefilled text.
			mEdit.setSelection(mEdit.getText().length());
		}
	}

	@Override
	public void onClick(View v) {
		if (UiUtils.isFastDoubleClick())
			return;
		switch (v.getId()) {
		case R.id.banner_back:
			finish();
			break;
		case R.id.ok:
			// With an empty description no request is sent and the screen stays open.
			if (content != null && content.length() > 0) {
				updateDesc();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Used only in the counter label, for example 25 characters shows "25/140"; this code does not
	 * block longer input.
	 */
	final int STRING_NUM = 140;

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Re-read on every change so that ok always sends the latest text.
		content = mEdit.getText().toString();
		if (content != null) {
			int length = content.length();
			// 显示已输入字数
			mText.setText(length + "/" + STRING_NUM);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	private void updateDesc() {
		RequestParams params = new RequestParams();
		params.put("desc", content);
		HttpClientApi.get(this, "UpdateDesc.html", params,
				new BaseParser() {
					public Object parseIType(JSONObject json)
							throws JSONException {
						return null;
					}
				}, new HttpResponseHandler() {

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

					// The saved text goes onto the User from UserManager and is stored back before
					// the screen closes; a failure leaves the screen open with the server's
					// message.
					public void onSuccess(Object response) {
						User user = UserManager.getUser();
						user.setDescription(content);
						UserManager.setUser(user);
						finish();
					}
				});
	}
}
