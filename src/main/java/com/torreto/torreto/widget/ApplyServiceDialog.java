/*
 * Dialog that collects free text and passes it to a DialogListener when the user confirms. The
 * title comes from the constructor flags: the tag-detail edit title takes priority, then tagType 2
 * picks the activity wording and any other value picks the service wording. onCreate inflates and
 * sets the layout before setView runs, because setView finds the buttons through the dialog's
 * content view.
 */
package com.torreto.torreto.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torreto.torreto.R;
import com.torreto.torreto.ui.label.DialogListener;
import com.torreto.torreto.util.UiUtils;

public class ApplyServiceDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Activity mContext;

	private DialogListener mDialogListener;
	private int tagType;
	/** 是否是从标签详情页面点击编辑 */
	private boolean isTagdetail;
	private EditText message;

	public ApplyServiceDialog(Activity context, DialogListener dialogListener,
			boolean isTagdetail, int tagType) {
		super(context, R.style.Mydialog);
		setOwnerActivity(context);
		mContext = context;
		mDialogListener = dialogListener;
		this.isTagdetail = isTagdetail;
		this.tagType = tagType;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.dialog_apply_service, null);
		TextView title = (TextView) contentView.findViewById(R.id.title);
		message = (EditText) contentView.findViewById(R.id.message);

		if (isTagdetail) {
			title.setText("服务宣言编辑");
		} else {
			// 2 为活动类型
			if(tagType==2){
			title.setText("申请成为活动者");
			}else{
				title.setText("申请成为服务者");	
			}
		}
		setCanceledOnTouchOutside(false);
		// The content must be set before setView, since findViewById on the dialog searches only
		// this content.
		setContentView(contentView);
		// 软键盘下面弹起(使其不会挡住按钮、输入框)
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setView();
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped, so one confirmation cannot call the listener twice.
		if (UiUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.ok:// 确定

			// Dismissing first closes the window, while the EditText still holds the text read on
			// the next line.
			dismiss();
			// Empty input is passed on as an empty string, because nothing here checks the length.
			mDialogListener.setContent(message.getText().toString());
			break;
		case R.id.btn_cancel:// 取消
			dismiss();
			break;

		default:
			break;
		}
	}

	public void setView() {
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
	}
}
