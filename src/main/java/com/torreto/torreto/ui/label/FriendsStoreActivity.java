/*
 * Shows another user's store page: avatar, nickname, verification labels, rating, order count and
 * the user's tags, with actions to send mail and to add or remove the user as a friend. onCreate
 * reads the userId extra, initView binds the views and the QueryUserAdapter over mDatas, then
 * getQueryUser loads v11/QueryUser.html. Its parser stores the whole "userInfo" object in
 * mQueryUser and returns its tag list, so onSuccess can call fillView and then handleList.
 * Deleting a friend goes through a confirm dialog and reloads the profile. Adding a friend opens
 * an in-page message panel whose text is sent with FriendApply.html.
 */
package com.torreto.torreto.ui.label;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.QueryUserAdapter;
import com.torreto.torreto.entity.QueryUser;
import com.torreto.torreto.entity.QueryUserTag;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.email.SendEmailActivity;
import com.torreto.torreto.ui.tag.TagDetailActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.widget.CircleImageView;
import com.torreto.torreto.widget.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsStoreActivity extends BaseActivity implements View.OnClickListener {

    private TextView top_title;
    private TextView banner_back;
    private ListView store_detail_listview;
    private LinearLayout emlail_layout;
    private LinearLayout cancel_friend;
    private CircleImageView headPic2;
    private TextView cancel_friend_text;
    private TextView cancel_friend_image;
    private TextView store_username;
    private TextView real_name_pc_tv;
    private TextView real_phone_pc_tv;
    private TextView real_age_pc_tv;
    private TextView tag_number;
    private TextView tag_name;
    /**
     * Parsed once in onCreate. It is sent as the userId parameter of all three requests and passed
     * to the adapter and to TagDetailActivity.
     */
    private int userId;
    private RelativeLayout addFriendWrap;
    private EditText addFriendMessage;
    private FrameLayout fl_head;
    private RatingBar start_layout;
    /**
     * Assigned inside the parser of getQueryUser and null until the first response is parsed. The
     * email and friend clicks that read it are only wired up in fillView, after it is set.
     */
    private QueryUser mQueryUser;

    /**
     * Backing list of the adapter; the item click listener indexes it by row position.
     */
    private ArrayList<QueryUserTag> mDatas = new ArrayList<QueryUserTag>();

    private BaseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_store);
        // The id arrives as a String extra; a missing or non-numeric value makes Integer.valueOf
        // throw NumberFormatException here.
        userId = Integer.valueOf(getIntent().getStringExtra("userId"));
        // initView must run first because the request's success path calls handleList, which uses
        // the adapter created there.
        initView();
        getQueryUser();
    }


    private void getQueryUser() {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        // 请求参数
        HttpClientApi.get(mContext, "v11/QueryUser.html", params, new BaseParser() {
            @Override
            public Object parseIType(JSONObject json) throws JSONException {
                // The same "userInfo" object is read twice: once whole into mQueryUser, and once
                // for its "tagList" field, which becomes the returned response.
                mQueryUser = JSON.parseObject(json.getString("userInfo"), QueryUser.class);
                return JSON.parseArray(json.getJSONObject("userInfo").optString("tagList"),
                        QueryUserTag.class);
            }
        }, new HttpResponseHandler() {

            @Override
            public void onStart() {
                showWaitingDialog(null);
            }

            @Override
            public void onFinish() {
                cancelWaitingDialog();
            }

            @Override
            public void onFailure(int statusCode, String responseString, boolean isServerError) {
                showToastMsg(responseString);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object response) {
                ArrayList<QueryUserTag> data = (ArrayList<QueryUserTag>) response;
                // fillView goes first because it reads mQueryUser, which the parser set just
                // before this callback.
                fillView();
                handleList(data);
            }
        });
    }

    protected void fillView() {
        ImageLoader.getInstance().displayImage(mQueryUser.getHeadPic(), headPic2, GlobalConfig.avatarTagLibrary);
        store_username.setText(mQueryUser.getNickname());
        // These branches only make labels visible and never hide them, so a reload keeps any label
        // that an earlier load had shown.
        if (!TextUtils.isEmpty(mQueryUser.getAgeGroup())) {
            real_age_pc_tv.setVisibility(View.VISIBLE);
            real_age_pc_tv.setText(mQueryUser.getAgeGroup());
        }
        if (mQueryUser.isRealNameStatus()) {
            real_name_pc_tv.setVisibility(View.VISIBLE);
        }
        if (mQueryUser.isPhoneStatus()) {
            real_phone_pc_tv.setVisibility(View.VISIBLE);
        }
        start_layout.setRating(Float.valueOf(mQueryUser.getTagScoreSum()));
        // Concatenating with an empty string makes the count a String, so setText treats it as
        // text rather than as a string resource id.
        tag_number.setText(mQueryUser.getServiceNumSum() + "");
        tag_name.setText("单量");

        // The same isFriendShip flag chooses between the delete dialog and the add-friend panel in
        // onClick.
        if (mQueryUser.isFriendShip()) {
            cancel_friend_text.setText("解除好友");
            cancel_friend_image.setBackground(getResources().getDrawable(R.drawable.close_icon));
        } else {
            cancel_friend_text.setText("添加好友");
            cancel_friend_image.setBackground(getResources().getDrawable(R.drawable.addfrend_up));
        }

        // The click listeners are registered only here, after a profile has loaded, so their
        // handlers can read mQueryUser.
        emlail_layout.setOnClickListener(this);
        cancel_friend.setOnClickListener(this);

    }

    /**
     * Copies the parsed tags into mDatas one by one and refreshes the list; an empty response
     * simply leaves the list cleared.
     */
    private void handleList(ArrayList<QueryUserTag> data) {

        mDatas.clear();
        if (data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                mDatas.add(data.get(i));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void initView() {
        fl_head = (FrameLayout) findViewById(R.id.fl_head);
        top_title = (TextView) findViewById(R.id.top_title);

        addFriendWrap = (RelativeLayout) findViewById(R.id.addFriendWrap);

        addFriendMessage = (EditText) findViewById(R.id.addFriendMessage);
        // Pressing the keyboard's Done action sends the friend request the same way as the send
        // case in onClick; other editor actions are returned as unhandled.
        addFriendMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    TimerHideKeyboard(mContext);
                    addFriend();
                    handled = true;
                }
                return handled;
            }
        });

        top_title.setText("店铺主页");
        banner_back = (TextView) findViewById(R.id.banner_back);
        banner_back.setOnClickListener(this);

        cancel_friend_text = (TextView) findViewById(R.id.cancel_friend_text);
        cancel_friend_image = (TextView) findViewById(R.id.cancel_friend_image);
        headPic2 = (CircleImageView) findViewById(R.id.headPic2);
        store_username = (TextView) findViewById(R.id.store_username);
        real_name_pc_tv = (TextView) findViewById(R.id.real_name_pc_tv);
        real_phone_pc_tv = (TextView) findViewById(R.id.real_phone_pc_tv);
        real_age_pc_tv = (TextView) findViewById(R.id.real_age_pc_tv);
        start_layout = (RatingBar) findViewById(R.id.start_layout);
        tag_number = (TextView) findViewById(R.id.tag_number);
        tag_name = (TextView) findViewById(R.id.tag_name);

        store_detail_listview = (ListView) findViewById(R.id.store_detail_listview);
        // arg2 is the clicked row position. The tag's id, name and type go to TagDetailActivity
        // together with this page's userId.
        store_detail_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                QueryUserTag data = mDatas.get(arg2);
                Bundle bd = new Bundle();
                bd.putInt("tagId", data.getTagId());
                bd.putString("tagName", data.getTagName());
                bd.putInt("tagtype", data.getTagType());
                bd.putInt("userId", userId);
                ActivityUtil.next(mContext, TagDetailActivity.class, bd, -1);
            }
        });

        // The adapter gets mDatas and userId; handleList refreshes it after changing mDatas.
        mAdapter = new QueryUserAdapter(mContext, mDatas, userId);
        store_detail_listview.setAdapter(mAdapter);
        emlail_layout = (LinearLayout) findViewById(R.id.emlail_layout);
        cancel_friend = (LinearLayout) findViewById(R.id.cancel_friend);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.banner_back:
                onBackPressed();
                break;
            case R.id.emlail_layout:
                Bundle bundle = new Bundle();
                // The mail screen receives the user's id from getMeeUserId as a String, plus
                // gender, nickname and avatar, taken from the loaded profile.
                bundle.putString(SendEmailActivity.KEY_UID, mQueryUser.getMeeUserId() + "");
                bundle.putInt(SendEmailActivity.KEY_GENDER, mQueryUser.getGender());
                bundle.putString(SendEmailActivity.KEY_NICK_NAME, mQueryUser.getNickname());
                bundle.putString(SendEmailActivity.KEY_HEAD_PIC, mQueryUser.getHeadPic());
                ActivityUtil.next(this, SendEmailActivity.class, bundle, 90);
                break;
            case R.id.cancel_friend:
                // For an existing friend, friendDelete runs only from the dialog's click listener.
                // Otherwise the message panel is shown, focused and the soft keyboard is forced
                // open.
                if (mQueryUser.isFriendShip()) {
                    new CustomDialog(this, null, "确定要删除好友吗？", "否", "是", null, new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            friendDelete();
                        }
                    }, true).show();
                } else {
                    addFriendWrap.setVisibility(View.VISIBLE);
                    addFriendMessage.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(addFriendMessage, InputMethodManager.SHOW_FORCED);
                }
                break;
            // Tapping the panel's background hides the keyboard and closes the panel without
            // sending anything.
            case R.id.addFriendWrap:
                TimerHideKeyboard(mContext);
                addFriendWrap.setVisibility(View.GONE);
                break;
            case R.id.addFriendSend:
                TimerHideKeyboard(mContext);
                addFriend();
                break;
        }
    }

    /**
     * Closes the panel before sending, and sends the typed text as ApplyInfo. The parser returns
     * null because only success or failure is used, and success shows a toast without reloading
     * the profile.
     */
    private void addFriend() {
        addFriendWrap.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("ApplyInfo", addFriendMessage.getText().toString());
        // 请求参数
        HttpClientApi.get(this, "FriendApply.html", params, new BaseParser() {

            @Override
            public Object parseIType(JSONObject json) throws JSONException {
                return null;
            }
        }, new HttpResponseHandler() {

            @Override
            public void onStart() {
                showWaitingDialog(null);
            }

            @Override
            public void onFinish() {
                cancelWaitingDialog();
            }

            @Override
            public void onFailure(int statusCode, String responseString, boolean isServerError) {
                showToastMsg(responseString);
            }

            @Override
            public void onSuccess(Object response) {
                showToastMsg("发送邀请成功");
            }
        });
    }

    /**
     * On success, getQueryUser reloads the profile, so fillView switches the friend button's text
     * and icon back to the add state.
     */
    private void friendDelete() {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        // 请求参数
        HttpClientApi.get(this, "FriendDelete.html", params, new BaseParser() {

            @Override
            public Object parseIType(JSONObject json) throws JSONException {
                return null;
            }
        }, new HttpResponseHandler() {

            @Override
            public void onStart() {
                showWaitingDialog(null);
            }

            @Override
            public void onFinish() {
                cancelWaitingDialog();
            }

            @Override
            public void onFailure(int statusCode, String responseString, boolean isServerError) {
                showToastMsg(responseString);
            }

            @Override
            public void onSuccess(Object response) {
                showToastMsg("删除好友成功");
                getQueryUser();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the add-friend panel is open, Back only closes it and hides the keyboard.
        // Otherwise ActivityUtil.goBack sets the slide animations before the default back handling
        // finishes the activity.
        if (addFriendWrap.getVisibility() == View.VISIBLE) {
            TimerHideKeyboard(mContext);
            addFriendWrap.setVisibility(View.GONE);
        } else {
            ActivityUtil.goBack(this, R.anim.in_from_left, R.anim.out_to_right);
            super.onBackPressed();
        }
    }
}
