/*
 * Shows the cached user's certification state read-only. It displays the real name, a masked ID
 * number and a status badge chosen by getCertStatus. initView does all the work once in onCreate,
 * and onClick acts only on the back button.
 */
package com.torreto.torreto.ui.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.widget.CorpShapeImageView;

/**
 * 实名认证
 * 
 */
public class AuthStateActivity extends BaseActivity implements View.OnClickListener {
	private CorpShapeImageView id_card_front;
	private CorpShapeImageView id_card_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authstate);
		setHeader("实名认证", null, this);
		initView();
	}

	@Override
	public void onClick(View v) {
		if (!UiUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.banner_back:
				finish();
				break;
			}

		}
	}

	private void initView() {
		UserInfo userInfo = UserInfoManager.getUser();
		int status = userInfo.getCertStatus();
		TextView realName = (TextView) findViewById(R.id.realName);
		realName.setText(userInfo.getRealName());
		TextView idNumber = (TextView) findViewById(R.id.idNumber);
		// Keeps only the first and last characters, with sixteen asterisks between them, e.g.
		// 110105199001011234 becomes 1****************4. The stored number needs at least one
		// character for these substring calls.
		String num = userInfo.getCertnum().substring(0, 1)
				+ "****************"
				+ userInfo.getCertnum().substring(
						userInfo.getCertnum().length() - 1);
		idNumber.setText(num);
		TextView state = (TextView) findViewById(R.id.state);
		View line1 = findViewById(R.id.line1);
		View line2 = findViewById(R.id.line2);
		// Status 3 shows the verified badge, and 2 shows the under-review badge with line1. Status
		// 4 shows the failure badge with both lines and sets tap listeners on the fields. Any
		// other value leaves the badge at its layout default.
		switch (status) {
		case 3:// 3表示已认证
			state.setText("已认证");
			state.setBackgroundResource(R.drawable.authstate_2);
			break;
		case 2:
			state.setText("审核中");
			state.setBackgroundResource(R.drawable.authstate_1);
			line1.setVisibility(View.VISIBLE);
			break;
		case 4:
			state.setText("审核失败");
			state.setBackgroundResource(R.drawable.authstate_1);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			realName.setOnClickListener(this);
			idNumber.setOnClickListener(this);
			if (id_card_front != null) {
				id_card_front.setOnClickListener(this);
			}
			if (id_card_back != null) {
				id_card_back.setOnClickListener(this);
			}
			break;
		default:
			break;
		}

	}

	private void showPic(UserInfo userInfo) {

	}
}
