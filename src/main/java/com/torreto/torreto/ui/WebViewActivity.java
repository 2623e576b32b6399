/*
 * Shows a web page whose address and title come from the starting intent, and adds the logged-in
 * user's session as a JSESSIONID cookie header to the first load and to links under the app's base
 * URL. A WebViewClient reroutes every link through loadUrl so that header can be added, and shows
 * a toast when a load fails. One loading dialog is shared by three callers: the progress callback,
 * page scripts calling the "Native" object, and a cancel listener that stops the load. The
 * title-bar back button and the hardware back key both walk the WebView history before leaving the
 * screen, while the close button leaves at once.
 */
package com.torreto.torreto.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.LogTool;
import com.torreto.torreto.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("JavascriptInterface")
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The caller must put both extras, because onCreate reads them from getExtras() without a null
     * check and would fail if the intent carried no extras at all.
     */
    public static final String URL_KEY = "URL_KEY";
    public static final String TITLE_KEY = "TITLE_KEY";
    private Activity mContext;
    private WebView mWebView;
    /**
     * Shown and dismissed from the progress callback and from page scripts, and cancelling it
     * stops the page load.
     */
    private LoadingDialog mWaitDialeog;
    /**
     * Created when the activity is constructed on the main thread, so work posted to it runs on
     * the UI thread.
     */
    private Handler mHandler = new Handler();
    private TextView mCloseTextView;
    private String URL;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_web_view);
        mWebView = (WebView) findViewById(R.id.webView);
        // The title text and the URL both come from this bundle.
        Bundle bd = getIntent().getExtras();
        mCloseTextView = (TextView) findViewById(R.id.banner_close);
        TextView top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText(bd.getString(TITLE_KEY));
        // 标题栏按钮监听
        mCloseTextView.setOnClickListener(this);
        findViewById(R.id.banner_back).setOnClickListener(this);
        URL = bd.getString(URL_KEY);
        LogTool.i("初始链接地址：" + URL);
        mWaitDialeog = new LoadingDialog(this, "加载中");
        // Cancelling the dialog stops the load, so the progress callback has no further updates
        // that would show the dialog again.
        mWaitDialeog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mWebView.stopLoading();
            }
        });
        initWebView();
        // The cookie is sent as a request header only when a user is logged in. Otherwise the page
        // loads without a session.
        if (UserInfoManager.isLogin()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("Cookie", "JSESSIONID=" + UserInfoManager.getUser().getSession());
            mWebView.loadUrl(URL, map);
        } else
            mWebView.loadUrl(URL);
    }

    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);// 必须支持JS
        String ua = mWebView.getSettings().getUserAgentString();
        // Keeps the default user agent and appends a marker, so requests from this view can be
        // told apart from a plain browser.
        mWebView.getSettings().setUserAgentString(ua + " webview");
        // 设置WebView链接监听
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogTool.i("请求的地址：" + url);
                // The session goes only to the app's own server, not to a page linked from it.
                if (UserInfoManager.isLogin() && url.startsWith(GlobalConfig.BASE_HTTP_URL)) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Cookie", "JSESSIONID=" + UserInfoManager.getUser().getSession());
                    view.loadUrl(url, map);
                } else
                    view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The failed load is stopped and the view is blanked before the toast is shown, so
                // a partial page is not left on screen.
                view.stopLoading();
                view.clearView();
                showToastMsg("连接失败，请稍后再试");
            }
        });
        // 供页面脚本调用的本地接口
        mWebView.addJavascriptInterface(new Object() {
            // Converts the screen width from pixels to dp. For example, 1080 px at a density of
            // 3.0 gives 360.
            public float getWidthDip() {
                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                float density = dm.density;
                float widthPx = dm.widthPixels;
                float widthDip = widthPx / density;
                return widthDip;
            }

            public void showLoading() {
                // Script calls are not made on the UI thread, so each dialog change is posted to
                // mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWaitDialeog.show();
                    }
                });
            }

            public void dismissLoading() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWaitDialeog.dismiss();
                    }
                });
            }
        }, "Native");
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100. Any value below 100 shows the dialog and 100
                // dismisses it. Checking isShowing stops repeated show or dismiss calls.
                if (newProgress == 100) {
                    // Nothing is done once the activity is finishing, so the dialog is not touched
                    // while its window is going away.
                    if (mWaitDialeog.isShowing() && !isFinishing())
                        mWaitDialeog.dismiss();
                } else {
                    if (!mWaitDialeog.isShowing() && !isFinishing())
                        mWaitDialeog.show();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.banner_close:
                ActivityUtil.goBack(this);
                break;
            case R.id.banner_back:
                goBack();
                break;
        }
    }

    /**
     * Steps back in the page history while there is history to go back to, and leaves the activity
     * only when there is none.
     */
    private void goBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            // After the first step back, the close button is made visible so the user can leave in
            // one tap instead of walking back through every page.
            mCloseTextView.setVisibility(View.VISIBLE);
        } else {
            ActivityUtil.goBack(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // The back key is always consumed here and sent through goBack, so it follows the page
        // history the same way the title-bar button does. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            goBack();
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

}
