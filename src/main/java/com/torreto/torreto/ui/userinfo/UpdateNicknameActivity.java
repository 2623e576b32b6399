/*
 * Edits the user's nickname. The field starts with the nickname from UserInfoManager. The confirm
 * button sends the text as a GET request to UpdateNickname.html. While the request runs, a waiting
 * dialog is shown. On success the cached user's nickname is overwritten and the activity finishes,
 * so the caller can redraw from the cache.
 */
package com.torreto.torreto.ui.userinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称
 */
public class UpdateNicknameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Edit field bound to the view with id realName, holding the nickname being typed.
     */
    private EditText nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_nickname);
        // The activity itself is passed as the click listener; onClick handles the ok and
        // banner_back ids.
        setHeader("修改昵称", null, this);
        nickname = (EditText) findViewById(R.id.realName);
        nickname.setText(UserInfoManager.getUser().getNickname());
        // Places the cursor after the last character so typing appends to the existing nickname.
        nickname.setSelection(nickname.getText().length());//设置EditText光标在最后
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are ignored, so one confirm cannot
        // start two requests.
        if (!UiUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ok:
                    String name = nickname.getText().toString();
                    // An empty field sends nothing and leaves the screen open; a name of only
                    // spaces is not empty and is sent as is.
                    if (!TextUtils.isEmpty(name)) UpdateNickname(name);
                    break;
                case R.id.banner_back:
                    onBackPressed();
                    hideSoftInput();
                    break;
            }
        }
    }

    private void UpdateNickname(final String name) {
        RequestParams params = new RequestParams();
        params.put("nickname", name);
        // The parser returns null because onSuccess uses only the captured name, not the response
        // body.
        HttpClientApi.get(this, "UpdateNickname.html", params, new BaseParser() {
            @Override
            public Object parseIType(JSONObject jsonObject) throws JSONException {
                return null;
            }
        }, new HttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                UpdateNicknameActivity.this.showWaitingDialog(null);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                UpdateNicknameActivity.this.cancelWaitingDialog();
            }

            @Override
            public void onSuccess(Object content) {
                super.onSuccess(content);
                // The cached user is changed and written back through setUser only after the
                // server accepts, so a failed request leaves the cache untouched.
                UserInfo userInfo = UserInfoManager.getUser();
                userInfo.setNickname(name);
                UserInfoManager.setUser(userInfo);
                UpdateNicknameActivity.this.finish();
            }

            @Override
            public void onFailure(int statusCode, String responseString, boolean isServerError) {
                // The server's message is shown and the screen stays open for another try.
                UpdateNicknameActivity.this.showToastMsg(responseString);
            }
        });
    }
}
