/*
 * Dialog for requesting a new tag group by name. Confirming checks for a non-empty name and a
 * bound phone number, then sends the name to the server and closes the dialog. The callbacks show
 * either a review toast or the error text. Unlike the tag dialog, this one can be closed with the
 * back key or by touching outside. The loading-dialog helpers share one lazily built
 * LoadingDialog.
 */
package com.torreto.torreto.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.usercenter.PhoneInputActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.StringUtil;
import com.torreto.torreto.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyTagGroupDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Activity mContext;
	private EditText etTagGroup;

	private Toast mToast;

	/**
	 * Built on the first showWaitingDialog call and reused afterwards; cancelWaitingDialog does
	 * nothing while it is null.
	 */
	public LoadingDialog mProgressDialog;

	public ApplyTagGroupDialog(Activity context) {
		super(context, R.style.Mydialog);
		setOwnerActivity(context);
		mContext = context;

	}

	public void showWaitingDialog(String title) {
		showWaitingDialog(title, new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the loading dialog aborts the pending HTTP requests started with
				// mContext.
				HttpClientApi.cancel(mContext);
			}
		});
	}

	public void showWaitingDialog(String title, OnCancelListener listener) {
		if (title == null)
			title = mContext.getString(R.string.loading);
		// The listener is used only when the loading dialog is created; later calls only reshow it
		// and update the title.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(mContext, title);
			mProgressDialog.setOnCancelListener(listener);
			mProgressDialog.show();
		} else {
			mProgressDialog.show();
			mProgressDialog.setText(title);
		}
	}

	public void cancelWaitingDialog() {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.dialog_apply_taggroup,
				null);
		// Touching outside dismisses the dialog, and setCancelable lets the back key close it as
		// well.
		setCanceledOnTouchOutside(true);
		setCancelable(true); // 增加back键的取消

		setContentView(contentView);
		// 软键盘下面弹起(使其不会挡住按钮、输入框)
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setView();
	}

	@Override
	public void onClick(View v) {
		if (UiUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.ok:// 确定
			// An empty name only shows a prompt and leaves the dialog open.
			if (etTagGroup.getText().length() < 1) {
				Toast.makeText(mContext, "请输入标签分类名称", Toast.LENGTH_SHORT).show();
				// 手机未绑定
			} else if (TextUtils.isEmpty(UserInfoManager.getUser()
					.getMobilePhone())) {
				// With no phone bound, a confirm dialog offers to open PhoneInputActivity while
				// this dialog stays open behind it.
				new NewCustomDialog(
						mContext,
						"提示",
						"手机未绑定，是否去绑定？",
						"确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ActivityUtil.next(mContext,
										PhoneInputActivity.class);
							}
						}, true).show();
			} else {
				// The request starts before dismiss, and its callbacks rely only on mContext and
				// the loading dialog, not on this dialog's views.
				applyTag();
				dismiss();
			}
			break;
		case R.id.btn_cancel:// 取消
			dismiss();
			break;

		default:
			break;
		}
	}

	private void applyTag() {
		String tagGroup = etTagGroup.getText().toString();
		RequestParams params = new RequestParams();
		params.put("tagGroup", tagGroup);

		HttpClientApi.get(mContext, "v11/UserDefinedTagGroup.html", params,
				new BaseParser() {
					@Override
					public Object parseIType(JSONObject json)
							throws JSONException {
						// A missing result key yields false.
						return json.optBoolean("result");
					}

				}, new HttpResponseHandler() {
					@Override
					public void onFailure(int statusCode,
							String responseString, boolean isServerError) {
						Toast.makeText(mContext, responseString,
								Toast.LENGTH_SHORT).show();
						// Hides the loading dialog if one was created; otherwise the call does
						// nothing.
						cancelWaitingDialog();
					}

					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(Object response) {
						// The parsed result is not inspected here, so every onSuccess call shows
						// the same toast.
						Toast.makeText(mContext, "等待审核", Toast.LENGTH_SHORT)
								.show();

					};
				});

	}

	public void setView() {
		etTagGroup = (EditText) findViewById(R.id.et_taggroup);
		etTagGroup.setFocusable(true);
		etTagGroup
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Any non-empty text that fails StringUtil.checkNameChese is cleared. The
						// clearing fires the watcher again, but the empty check stops it there.
						if (!TextUtils
								.isEmpty(etTagGroup.getText().toString())
								&& !StringUtil.checkNameChese(etTagGroup
										.getText().toString())) {
							// Reusing one Toast replaces the message on repeated bad input instead
							// of stacking toasts.
							if (mToast != null) {

								mToast.setText("标签名称只能出入汉字");
							} else {
								mToast = Toast.makeText(mContext, "标签名称只能出入汉字",
										Toast.LENGTH_SHORT);
							}
							mToast.show();
							etTagGroup.setText("");
						}
					}
				});

		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
	}
}
