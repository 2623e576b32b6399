/*
 * Base screen that registers itself with MyApplication over its lifecycle and offers shared
 * helpers: toasts, one reusable waiting dialog, soft-keyboard hiding and a title bar. The
 * application object is told of it in onCreate, marks it current in onResume and drops it in
 * onDestroy. The header helpers look up fixed view ids, so they work only after a layout holding
 * those views has been set.
 */
package com.torreto.torreto.ui;

import java.util.Timer;
import java.util.TimerTask;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.torreto.MyApplication;
import com.torreto.torreto.R;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.widget.LoadingDialog;

/**
 * 界面基类：提示、等待框、软键盘、标题栏，并在应用中登记自己
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Holds this same instance, so the anonymous listeners below can pass the activity itself
	 * rather than the listener object.
	 */
	protected BaseActivity mContext;
	public LoadingDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.getInstance().setCurrentActivity(this);
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	public void showToastMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showWaitingDialog(String title) {
		// Default cancel behaviour: when the user cancels the dialog, this activity is passed to
		// HttpClientApi.cancel.
		showWaitingDialog(title, new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				HttpClientApi.cancel(mContext);
			}
		});
	}

	/**
	 * 只创建一个等待框，取消监听只在第一次创建时设置，之后只更新文字
	 */
	public void showWaitingDialog(String title, OnCancelListener listener) {
		// Only null falls back to the loading string; an empty title is shown as is.
		if (title == null)
			title = getString(R.string.loading);
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this, title);
			mProgressDialog.setOnCancelListener(listener);
			mProgressDialog.show();
		} else {
			mProgressDialog.show();
			mProgressDialog.setText(title);
		}
	}

	public void cancelWaitingDialog() {
		// Does nothing when no dialog was ever created or it is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	public void hideSoftInput() {
		View view = getCurrentFocus();
		// With no focused view, the decor view still supplies this window's token, so the keyboard
		// is hidden either way.
		if (view == null)
			view = getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 稍后隐藏软键盘，等当前的界面变化完成
	 */
	public void TimerHideKeyboard(Context context) {
		runLater(new Runnable() {
			@Override
			public void run() {
				hideSoftInput();
			}
		});
	}

	/**
	 * 稍后隐藏给定输入框弹出的软键盘
	 */
	public void TimerHideKeyboard(final View v) {
		runLater(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}

	/**
	 * Runs r on the UI thread about 100 ms later. The timer uses a daemon thread and cancels
	 * itself inside its only task, so the thread ends after one run; runOnUiThread is needed
	 * because the TimerTask runs on the timer thread, where views must not be touched.
	 */
	private void runLater(final Runnable r) {
		final Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				runOnUiThread(r);
			}
		}, 100);
	}

	/**
	 * 标题栏：右边为文字，文字为空时不显示
	 */
	public void setHeader(String title, String rightText, OnClickListener listener) {
		// The listener receives clicks from both the back button and the right text, so a caller
		// tells them apart by view id.
		initHeader(title, listener);
		TextView right = (TextView) findViewById(R.id.banner_right);
		if (TextUtils.isEmpty(rightText)) {
			right.setVisibility(View.GONE);
		} else {
			right.setText(rightText);
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(listener);
		}
	}

	/**
	 * 标题栏：右边为图标，-1时不显示
	 */
	public void setHeader(String title, int rightRes, OnClickListener listener) {
		initHeader(title, listener);
		ImageView right = (ImageView) findViewById(R.id.top_right);
		if (rightRes == -1) {
			right.setVisibility(View.GONE);
		} else {
			right.setImageResource(rightRes);
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(listener);
		}
	}

	private void initHeader(String title, OnClickListener listener) {
		((TextView) findViewById(R.id.top_title)).setText(title);
		View back = findViewById(R.id.banner_back);
		// A non-null listener takes over the back button and, if the layout has iv_building, that
		// view too; with null the back button just finishes the activity.
		if (listener != null) {
			back.setOnClickListener(listener);
			View building = findViewById(R.id.iv_building);
			if (building != null)
				building.setOnClickListener(listener);
		} else {
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
