/*
 * Fragment counterpart of BaseActivity's toast and waiting-dialog helpers, built on the platform
 * android.app.Fragment. The toast is skipped when the fragment is detached, while
 * showWaitingDialog expects it to be attached.
 */
package com.torreto.torreto.ui;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.widget.Toast;

import com.torreto.torreto.R;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.widget.LoadingDialog;

/**
 * Fragment基类：提示和等待框
 */
public class BaseFragment extends Fragment {
	protected LoadingDialog mProgressDialog;

	public void showToastMsg(String msg) {
		if (getActivity() != null)
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	public void showWaitingDialog(String title) {
		if (title == null)
			title = getString(R.string.loading);
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(getActivity(), title);
			// Cancelling passes the host activity to HttpClientApi.cancel, read when the cancel
			// happens rather than when the dialog is built.
			mProgressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					HttpClientApi.cancel(getActivity());
				}
			});
			mProgressDialog.show();
		} else {
			mProgressDialog.show();
			mProgressDialog.setText(title);
		}
	}

	public void cancelWaitingDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}
}
