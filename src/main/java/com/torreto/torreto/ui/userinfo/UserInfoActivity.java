/*
 * Shows the user's avatar, nickname and gender from the cached UserInfo and lets each be changed.
 * Tapping the nickname opens UpdateNicknameActivity with request code 1, and its return triggers a
 * redraw. Tapping the gender opens a dialog whose choice is sent to UpdateGender.html. Tapping the
 * avatar opens the photo picker with request code 2; the picked file is decoded and then uploaded
 * through UploadFileHelper. isUpdateHeadPic remembers a successful avatar upload, so the back
 * button then returns result code 5 instead of just finishing.
 */
package com.torreto.torreto.ui.userinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.util.UploadFileHelper;
import com.torreto.torreto.widget.CorpShapeImageView;
import com.torreto.torreto.widget.SelectGendersDialog;
import com.torreto.torreto.widget.photo.LocalImageDecoder;
import com.torreto.torreto.widget.photo.PhotoPickerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户个人信息
 */

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private CorpShapeImageView head_img;
    private TextView nickName, gender;
    private ImageLoader imageLoader;
    /**
     * Path of the last picked image; reset to null when it cannot be decoded.
     */
    private String mUri;
    /**
     * Set only by a successful avatar upload; it decides which way the back button leaves.
     */
    private boolean isUpdateHeadPic = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        setHeader("个人信息", null, this);

        imageLoader = ImageLoader.getInstance();
        head_img = (CorpShapeImageView) findViewById(R.id.head_img);
        nickName = (TextView) findViewById(R.id.nickName);
        gender = (TextView) findViewById(R.id.gender);

        // Fills the views once here; later changes call setView again to redraw from the cache.
        setView();
    }

    @Override
    public void onClick(View v) {
        if (!UiUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.nickName_ll:
                    // Request code 1 is matched in onActivityResult to refresh the nickname on
                    // return.
                    ActivityUtil.next(this, UpdateNicknameActivity.class, null, 1);
                    break;
                case R.id.gender_ll:
                    // The dialog reports the chosen gender code through SelectGenderListener,
                    // which starts the server update.
                    new SelectGendersDialog(this, new SelectGenderListener() {
                        @Override
                        public void selectGender(int type) {
                            UpdateGenders(type);
                        }
                    }, 0).show();
                    break;
                case R.id.head_img:
                    Bundle bundle = new Bundle();
                    // Asks the picker for one image, cropped to 100 by 100 with scaling.
                    bundle.putInt("select_count_mode", PhotoPickerActivity.MODE_SINGLE);
                    bundle.putBoolean("isCrop", true);
                    bundle.putBoolean("cropScale", true);
                    bundle.putInt("cropWidth", 100);
                    bundle.putInt("cropHeight", 100);
                    // Request code 2 is matched in onActivityResult to take the picked path.
                    ActivityUtil.next(UserInfoActivity.this, PhotoPickerActivity.class, bundle, 2);
                    break;
                case R.id.banner_back:
                    if (isUpdateHeadPic) {
                        // Result code 5 tells the caller the avatar changed.
                        ActivityUtil.goBackWithResult(this, 5, null);
                    } else {
                        finish();
                    }
                    break;
            }
        }
    }

    private void setView() {
        UserInfo user = UserInfoManager.getUser();
        imageLoader.displayImage(user.getHeadPic(), head_img, GlobalConfig.avatarOption);
        nickName.setText(user.getNickname());
        // Codes map 0 to not set, 1 to male, 2 to female and 3 to secret; any other value leaves
        // the label's previous text.
        switch (user.getGender()) {
            case 0:
                gender.setText("未设置");
                break;
            case 1:
                gender.setText("男");
                break;
            case 2:
                gender.setText("女");
                break;
            case 3:
                gender.setText("保密");
                break;
        }
    }

    /**
     * Sends the gender code to UpdateGender.html as a GET parameter and shows a waiting dialog
     * until the request ends.
     */
    private void UpdateGenders(final int type) {
        RequestParams params = new RequestParams();
        params.put("gender", type);
        HttpClientApi.get(mContext, "UpdateGender.html", params, new BaseParser() {
            @Override
            public Object parseIType(JSONObject jsonObject) throws JSONException {
                return null;
            }
        }, new HttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                mContext.showWaitingDialog(null);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mContext.cancelWaitingDialog();
            }

            @Override
            public void onSuccess(Object content) {
                super.onSuccess(content);
                showToastMsg("性别修改成功");
                // The cache is changed only after success, and setView then redraws the label from
                // it.
                UserInfo user = UserInfoManager.getUser();
                user.setGender(type);
                UserInfoManager.setUser(user);
                setView();
            }

            @Override
            public void onFailure(int statusCode, String responseString, boolean isServerError) {
                mContext.showToastMsg(responseString);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The nickname is redrawn whatever the result code, so a cancelled edit just redraws the
        // unchanged value.
        if (requestCode == 1) {
            setView();
        }
        // A picker closed without a result gives null data, and nothing happens.
        if (requestCode == 2 && data != null) {
            final ArrayList<String> list = data.getStringArrayListExtra("select_result");
            if (!list.isEmpty()) {
                // Single mode means the first entry is the chosen file.
                mUri = list.get(0);
                if (mUri != null) {
                    // Decodes within a square bounded by the screen width less 30dp; if dp2px(30)
                    // yields 90 on a 1080 pixel wide screen, the bound is 990 by 990.
                    final Bitmap bitmap = LocalImageDecoder.getBitmapFromFile(new File(mUri), UiUtils.getScreenWidth() - UiUtils.dp2px(30.0F), UiUtils.getScreenWidth() - UiUtils.dp2px(30.0F));
                    // A file that cannot be decoded is not uploaded; the avatar view is cleared
                    // instead.
                    if (bitmap == null) {
                        showToastMsg("选择图片出错");
                        mUri = null;
                        head_img.setImageBitmap(null);
                    } else {
                        RequestParams params = new RequestParams();
                        // Uploads the picked list uncompressed with empty params, so the helper
                        // adds the file as image0. On success the locally decoded bitmap is shown,
                        // and no image is loaded from the server.
                        UploadFileHelper.sendImage(mContext, "UpdateHeadPic.html", params, list, false, new UploadFileHelper.CallBack() {
                            @Override
                            public void onSuccess(Object content) {
                                isUpdateHeadPic = true;
                                showToastMsg("头像修改成功");
                                head_img.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            }
        }
    }
}
