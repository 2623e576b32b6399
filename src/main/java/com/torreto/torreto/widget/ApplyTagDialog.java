/*
 * Dialog for requesting a new user-defined tag. The user enters a name and a declaration, and
 * confirming sends them to the server along with the type and group of the given TagLibraryTag.
 * Confirming first requires a non-empty name and a bound phone number; otherwise it shows a prompt
 * or offers to open phone binding. The response parser stores the returned tagId, and the success
 * handler then uses mWhere to finish the activity (2), open a release screen with that id (1), or
 * only show the toast.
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
import com.torreto.torreto.entity.TagLibraryTag;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.label.ReleaseActionActivity;
import com.torreto.torreto.ui.label.ReleaseFastGoodsActivity;
import com.torreto.torreto.ui.label.ReleaseServiceActivity;
import com.torreto.torreto.ui.usercenter.PhoneInputActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.StringUtil;
import com.torreto.torreto.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyTagDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Activity mContext;
	private EditText etTagName;
	private EditText etDeclare;
	private Toast mToast;

	/**
	 * Built lazily by showWaitingDialog and reused by later calls.
	 */
	public LoadingDialog mProgressDialog;
	private TagLibraryTag tagLibraryTag;
	/**
	 * Written by the response parser and read in onSuccess, which runs after parsing for the same
	 * request.
	 */
	private int tagId;
	/**
	 * Records where the dialog was opened from: 2 finishes the owner activity on success, 1 opens
	 * the matching release screen, and any other value only shows the toast.
	 */
	private int mWhere;
	private boolean mIsAction;

	public ApplyTagDialog(Activity context, TagLibraryTag tagLibraryTag,
			int where, boolean isAction) {
		super(context, R.style.Mydialog);
		setOwnerActivity(context);
		mContext = context;
		mWhere = where;
		this.tagLibraryTag = tagLibraryTag;
		mIsAction = isAction;//true表示是活动者
	}

	public void showWaitingDialog(String title) {
		showWaitingDialog(title, new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// The default cancel action aborts the HTTP requests tied to mContext.
				HttpClientApi.cancel(mContext);
			}
		});
	}

	public void showWaitingDialog(String title, OnCancelListener listener) {
		if (title == null)
			title = mContext.getString(R.string.loading);
		// The listener is attached only when the loading dialog is first built. Later calls keep
		// that first listener and just reshow the dialog with the new title.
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
		View contentView = inflater.inflate(R.layout.dialog_apply_tag, null);
		setCanceledOnTouchOutside(false);
		setContentView(contentView);
		// 软键盘弹起时调整布局，初始隐藏键盘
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
			// This rejects only an empty field. The TextWatcher has already wiped any text that
			// fails StringUtil.checkNameChese.
			if (etTagName.getText().length() < 1) {
				Toast.makeText(mContext, "请输入标签名称", Toast.LENGTH_SHORT).show();
				// 手机未绑定
			} else if (TextUtils.isEmpty(UserInfoManager.getUser().getMobilePhone())) {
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
				// The request starts before the dialog closes. Its callbacks use mContext and
				// etTagName, which stay reachable after dismiss.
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
		String tagName = etTagName.getText().toString();
		String tagDeclare = etDeclare.getText().toString();
		RequestParams params = new RequestParams();
		params.put("tagName", tagName);
		// Type and group come from the library entry passed in, so tagLibraryTag must be non-null
		// here.
		params.put("tagType", tagLibraryTag.getTagType());
		params.put("tagGroup", tagLibraryTag.getTagGroup());
		params.put("tagSpeak", tagDeclare);
		HttpClientApi.get(mContext, "v11/UserDefinedTag.html", params,
				new BaseParser() {
					@Override
					public Object parseIType(JSONObject json)
							throws JSONException {
						// Missing keys fall back to the opt defaults: false for result and 0 for
						// tagId.
						Boolean result = json.optBoolean("result");
						tagId = json.optInt("tagId");

						return result;
					}

				}, new HttpResponseHandler() {
					@Override
					public void onFailure(int statusCode,
							String responseString, boolean isServerError) {
						// The error text from the handler is shown as it is.
						Toast.makeText(mContext, responseString,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(Object response) {
						Toast.makeText(mContext, "等待审核", Toast.LENGTH_SHORT)
								.show();
						// 判断从哪里跳转过来的
						if (mWhere == 2) {
							mContext.finish();
						} else if (mWhere == 1) {
							Bundle b = new Bundle();
							// tagId is passed as a string, and tagName is the name the user typed.
							b.putString("tagId", tagId + "");
							b.putString("tagName", etTagName.getText().toString());
							int tagType = tagLibraryTag.getTagType();
							// Only tag types 1, 2 and 3 start a release screen; any other type
							// opens nothing after the toast.
							switch (tagType) {
							case 1:// 服务
								ActivityUtil.next(mContext,
										ReleaseServiceActivity.class, b, -1);
								break;
							case 2:// 活动
								ActivityUtil.next(mContext,
										ReleaseActionActivity.class, b, -1);
								break;
							case 3:// 闪货
								ActivityUtil.next(mContext,
										ReleaseFastGoodsActivity.class, b, -1);
								break;
							}

						}

					};
				});

	}

	public void setView() {
		etTagName = (EditText) findViewById(R.id.et_tagname);
		etTagName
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

						// Any non-empty text that fails StringUtil.checkNameChese is wiped. The
						// setText("") call fires this watcher again, but the emptiness check ends
						// that second pass.
						if (!TextUtils.isEmpty(etTagName.getText().toString())
								&& !StringUtil.checkNameChese(etTagName
										.getText().toString())) {
							// A single Toast is kept and given new text, so repeated bad input
							// replaces the message instead of queuing new toasts.
							if (mToast != null) {

								mToast.setText("标签名称只能出入汉字");
							} else {
								mToast = Toast.makeText(mContext, "标签名称只能出入汉字",
										Toast.LENGTH_SHORT);
							}
							mToast.show();
							etTagName.setText("");
						}

					}
				});

		etDeclare = (EditText) findViewById(R.id.et_declare);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
	}
}
