/*
 * Shows a fixed publish-success screen whose header back button closes it; repeated fast clicks
 * are ignored.
 */
package com.torreto.torreto.ui.service;

import android.os.Bundle;
import android.view.View;

import com.torreto.torreto.R;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.UiUtils;

/**
 * 发布服务成功
 */
public class ReleaseServiceSucceedActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_releaseservice_succeed);
		setHeader("服务详情", -1, this);
	}
	@Override
	public void onClick(View v) {
		if (UiUtils.isFastDoubleClick())return;
		switch (v.getId()) {
			case R.id.banner_back:
				finish();
				break;
		}
	}
}
