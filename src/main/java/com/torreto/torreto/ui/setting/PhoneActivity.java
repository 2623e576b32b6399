/*
 * Shows a contact screen whose onClick dials GlobalConfig.SERVER_PHONE through Utils.callPhone
 * when the phone view is tapped, and goes back on banner_back.
 */
package com.torreto.torreto.ui.setting;

import android.os.Bundle;
import android.view.View;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.util.Utils;

/**
 * Title : PhoneActivity
 * Description : 拨打电话页面
 */
public class PhoneActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);

        setHeader("联系客服", -1, this);
    }

    @SuppressWarnings("UnusedAssignment")
    @Override
    public void onClick(View v) {
        // Drops a tap that follows the previous one too quickly, so a double press does not start
        // two calls.
        if (UiUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.banner_back:
                onBackPressed();
                break;
            case R.id.phone:
                Utils.callPhone(this, GlobalConfig.SERVER_PHONE);
                break;
            default:
                break;
        }
    }

}
