/*
 * Shows an about screen whose header title and two optional rows depend on the launching intent,
 * and opens static web pages in WebViewActivity when a row is tapped. onCreate reads the extras,
 * sets the header, attaches this activity as click listener and shows or hides the function and
 * agreement rows. onClick fills a Bundle with a title and a URL under BASE_HTTP_URL and hands it
 * to ActivityUtil.next.
 */
package com.torreto.torreto.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.WebViewActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;

/**
 * Title : AboutActivity
 * Description : 关于蜜巢页面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private String title;
    private boolean isShow;

    private RelativeLayout agreement;
    private RelativeLayout function;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // A missing "title" extra leaves this null, and the isEmpty check below then falls back to
        // the default header text.
        title = getIntent().getStringExtra("title");
        // Defaults to true, so both rows stay visible unless the caller passes isShow=false.
        isShow = getIntent().getBooleanExtra("isShow", true);
        setHeader(!TextUtils.isEmpty(title)?title:"关于蜜巢", -1, this);

        findViewById(R.id.copyright).setOnClickListener(this);

        function = (RelativeLayout) findViewById(R.id.function);
        function.setOnClickListener(this);
        agreement = (RelativeLayout) findViewById(R.id.agreement);
        agreement.setOnClickListener(this);
        // GONE removes the rows from layout as well as hiding them, so their listeners stay
        // attached but can't be reached.
        if (isShow) {
            function.setVisibility(View.VISIBLE);
            agreement.setVisibility(View.VISIBLE);
        } else {
            function.setVisibility(View.GONE);
            agreement.setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("UnusedAssignment")
    @Override
    public void onClick(View v) {
        // Repeated fast taps are dropped so one press never opens the same page twice.
        if (UiUtils.isFastDoubleClick()) {
            return;
        }
        // Every case below fills the same URL_KEY and TITLE_KEY entries that WebViewActivity is
        // started with.
        Bundle bd = new Bundle();
        switch (v.getId()) {

            case R.id.banner_back:
                onBackPressed();
                break;

            case R.id.copyright:
                bd.putString("URL_KEY", GlobalConfig.BASE_HTTP_URL + "pages/Copyright.html");
                bd.putString("TITLE_KEY", "版权信息");
                ActivityUtil.next(this, WebViewActivity.class, bd, -1);
                break;
            case R.id.function:
                bd.putString("TITLE_KEY", "产品功能");
                bd.putString("URL_KEY", GlobalConfig.BASE_HTTP_URL + "pages/UserGuide.html");
                ActivityUtil.next(this, WebViewActivity.class, bd, -1);
                break;
            case R.id.agreement:
                bd.putString("TITLE_KEY", "用户协议");
                bd.putString("URL_KEY", GlobalConfig.BASE_HTTP_URL + "pages/Agreement.html");
                ActivityUtil.next(this, WebViewActivity.class, bd, -1);
                break;
            default:
                break;
        }
    }

}
