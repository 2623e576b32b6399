/*
 * Builds the settings screen: it shows the app's version name and the combined size of internal
 * files, internal cache and external cache, and routes taps to sub-pages, an update check, a
 * WeChat share, background cache clearing and a logout dialog. mWeixinAPI is created in onCreate
 * and wxShare sends through it; the share result comes back through login, which closes the
 * waiting dialog opened when the share target was chosen. Cache clearing runs on a worker thread
 * and reports back through a Handler that updates tvCacheSize on the UI thread.
 */
package com.torreto.torreto.ui.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.label.ShareChoiceListener;
import com.torreto.torreto.ui.usercenter.UserCenterActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.FileUtils;
import com.torreto.torreto.util.MethodsCompat;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.widget.LogOutDialog;
import com.torreto.torreto.widget.ShareChoiceDialog;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

/**
 * Title : SettingActivity
 * Description : 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView version;
    private RelativeLayout share_weixin;
    private TextView tvCacheSize;

    private IWXAPI mWeixinAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setHeader("设置", -1, this);
        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.phone).setOnClickListener(this);
        findViewById(R.id.version).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);

        mWeixinAPI = WXAPIFactory.createWXAPI(this, GlobalConfig.WECHAT_APPID);

        version = (TextView)findViewById(R.id.version);
        share_weixin = (RelativeLayout) findViewById(R.id.share_weixin);
        share_weixin.setOnClickListener(this);

        version.setText(getAppVersion());

        // If the summed size stays 0 the label keeps "0KB" rather than a formatted zero.
        long fileSize = 0;
        String cacheSize = "0KB";
        File filesDir = getFilesDir();
        File cacheDir = getCacheDir();
        fileSize += FileUtils.getDirSize(filesDir);
        fileSize += FileUtils.getDirSize(cacheDir);
        // 2.2版本才有将应用缓存转移到sd卡的功能
        if (isMethodsCompat(android.os.Build.VERSION_CODES.FROYO)) {
            // The external cache directory is asked for only on FROYO (API 8) and newer.
            File externalCacheDir = MethodsCompat.getExternalCacheDir(this);
            fileSize += FileUtils.getDirSize(externalCacheDir);
        }
        if (fileSize > 0)
            cacheSize = FileUtils.formatFileSize(fileSize);
        tvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
        tvCacheSize.setText(cacheSize);
    }

    /**
     * 版本号比较
     * @param VersionCode
     * @return
     */
    public boolean isMethodsCompat(int VersionCode) {
        // True when the running SDK level is at least VersionCode, e.g. SDK 19 checked against
        // FROYO (8) gives true.
        int currentVersion = Build.VERSION.SDK_INT;
        return currentVersion >= VersionCode;
    }

    /**
     * 微信分享到朋友圈或好友
     * @param isTimelineCb
     */
    public void wxShare(boolean isTimelineCb, String goodsInfo, String googsUrl) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = googsUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = goodsInfo;
        msg.description = goodsInfo;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo_title_image);
        // The logo drawable is decoded and turned into bytes to serve as the share thumbnail;
        // title and description both carry goodsInfo.
        msg.thumbData = FileUtils.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The tag is "webpage" followed by the current milliseconds, e.g. millis 1234 gives
        // "webpage1234".
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // true posts to the timeline feed, false sends to a chat session.
        req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        mWeixinAPI.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // A null type yields only the millisecond timestamp.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @SuppressWarnings("UnusedAssignment")
    @Override
    public void onClick(View v) {
        if (UiUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.phone:
                ActivityUtil.next(this, PhoneActivity.class);
                break;

            case R.id.about:
                ActivityUtil.next(this, AboutActivity.class);
                break;

            case R.id.banner_back:
                onBackPressed();
                break;
            case R.id.update:
                // Allows the update check on any network, not only Wi-Fi, before asking
                // UmengUpdateAgent to check.
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                UmengUpdateAgent.update(this);
                break;

            case R.id.share_weixin:
                ShareChoiceDialog dialog = new ShareChoiceDialog(this, new ShareChoiceListener(){

                    @Override
                    public void shareChoice(boolean isCircleFriend) {
                        // The waiting dialog shown here stays up until login receives the share
                        // result.
                        showWaitingDialog(null);
                        wxShare(isCircleFriend, "我刚刚在【蜜巢】品尝到邻居烹饪的小点心，没想到身边就有美食家，大家也去看看，说不定也能发现惊喜哦！", "http://a.app.qq.com/o/simple.jsp?pkgname=com.torreto.torreto&g_f=991653");
                    }
                });
                dialog.show();
                break;
            case R.id.rl_clear_cache:
                // Created on the UI thread, so handleMessage runs there and may touch tvCacheSize;
                // what == 1 means success, any other value failure.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            showToastMsg("缓存清除成功");
                            tvCacheSize.setText("0KB");
                        } else {
                            showToastMsg("缓存清除失败");
                        }
                    }
                };
                // File deletion runs off the UI thread; an exception escaping clearCache turns
                // into what = -1 so the toast reports failure.
                new Thread() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        try {
                            clearCache();
                            msg.what = 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg.what = -1;
                        }
                        handler.sendMessage(msg);
                    }
                }.start();
                break;
            case R.id.logout:
                LogOutDialog logOutDialog = new LogOutDialog(this);
                logOutDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 清除本地缓存
     */
    private void clearCache() {
        // 清除data目录缓存
        clearCacheFolder(getCacheDir(), System.currentTimeMillis());
        // 清除sd卡缓存
        if (isMethodsCompat(android.os.Build.VERSION_CODES.FROYO)) {
            // Each folder gets a timestamp taken at the moment it is cleared, so files modified
            // after that point are kept.
            clearCacheFolder(MethodsCompat.getExternalCacheDir(this), System.currentTimeMillis());
        }
    }

    /**
     * 清除缓存目录
     * @param dir
     *            目录
     * @param curTime
     *            当前系统时间
     * @return
     */
    private int clearCacheFolder(File dir, long curTime) {
        // Subdirectories are emptied recursively before deleting them is attempted, and the count
        // includes every successful nested delete. A null or non-directory dir returns 0; if
        // listFiles returns null, the resulting exception is caught and the count so far is
        // returned.
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, curTime);
                    }
                    if (child.lastModified() < curTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    private String getAppVersion() {
        // A lookup failure, a null versionName or an empty one all give an empty version label.
        String version = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
            if (version == null || version.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
        return version;
    }

    /**
     * 微信分享结果回调
     */
    public void login(BaseResp resp) {
        // Maps the share response code to a toast; codes other than cancel, denied and OK get a
        // generic message.
        cancelWaitingDialog();
        String result;
        switch (resp.errCode){
            case BaseResp.ErrCode.ERR_USER_CANCEL: // 发送取消
                result = "发送取消";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED: // 发送被拒绝
                result = "发送被拒绝";
                break;
            case BaseResp.ErrCode.ERR_OK: // 发送成功
                result = "发送成功";
                break;
            default:
                result = "发送返回";
                break;
        }
        showToastMsg(result);
    }

    @Override
    public void onBackPressed() {
        // UserCenterActivity is started with a left-in, right-out animation before super finishes
        // this screen.
        ActivityUtil.next(mContext, UserCenterActivity.class, R.anim.in_from_left, R.anim.out_to_right, true);
        super.onBackPressed();
    }

}
