/*
 * Receives the users ticked on the previous screen as a JSON string, along with the activity id.
 * It shows their head pictures in a horizontal list and collects one text comment and one star
 * rating that apply to all of them. On submit, the text, the rating and the comma-joined user ids
 * go to the server in a single request, and after a success the keyboard is hidden and the screen
 * closes. A text watcher keeps a label showing how many of 144 characters are left.
 */
package com.torreto.torreto.ui.action;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.CommentSubmitAdapter;
import com.torreto.torreto.entity.PublishUser;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.widget.HorizontalListView;

import java.util.ArrayList;

// 最后提交评论的界面
public class ActionCommentListActivity extends BaseActivity implements View.OnClickListener {

    private TextView banner_back, top_title;
    private HorizontalListView mListView;
    private CommentSubmitAdapter mAdapter;
    private Button submit;
    private EditText content_edittext;
    private TextView limit;
    /**
     * Holds the raw JSON array from the previous screen. Only userId and userHeadPic are copied
     * from it into mList.
     */
    private JSONArray mData;
    private RatingBar start_layout;
    private ArrayList<PublishUser> mList = new ArrayList<PublishUser>();
    private String activityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_comment_list);
        mData = JSON.parseArray(getIntent().getStringExtra("checkuser"));
        activityId = getIntent().getStringExtra("actionid");
        initView();
    }

    private void initView() {
        // Each element is rebuilt as a PublishUser with only its id and head picture. An element
        // whose read throws fastjson's JSONException is logged and skipped, so mList can be
        // shorter than mData.
        for (int i = 0; i < mData.size(); i++) {
            try {
                PublishUser publishuser = new PublishUser();
                JSONObject item = (JSONObject) mData.get(i);
                publishuser.setUserId(item.getString("userId"));
                publishuser.setUserHeadPic(item.getString("userHeadPic"));
                mList.add(publishuser);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        banner_back = (TextView) findViewById(R.id.banner_back);
        banner_back.setOnClickListener(this);
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("评价参与者");

        mListView = (HorizontalListView) findViewById(R.id.headpc_listview);
        mAdapter = new CommentSubmitAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);

        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        content_edittext = (EditText) findViewById(R.id.content_edittext);
        limit = (TextView) findViewById(R.id.limit);
        content_edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows how many of the 144 characters are left. For example, 10 typed characters
                // show 134.
                int num = 144 - s.length();
                limit.setText("限" + num + "字内");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        start_layout = (RatingBar) findViewById(R.id.start_layout);

    }

    private void getPublishActivityComment(String userIds) {
        RequestParams params = new RequestParams();
        params.put("activityId", activityId);
        params.put("content", content_edittext.getText().toString());
        params.put("userIds", userIds);
        // The rating is cut down to a whole number before sending. For example, 3.5 stars are sent
        // as 3.
        params.put("commentLevel", Integer.valueOf((int) start_layout.getRating()));
        String url = "v11/PublishActivityComment.html";
        HttpClientApi.post(this, url, params, new BaseParser() {
            @Override
            public Object parseIType(org.json.JSONObject json) throws org.json.JSONException {
                // No data is needed from the reply, so the parser returns null. Only success or
                // failure matters.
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
                // After a successful post the screen closes, so ActionCommentActivity resumes and
                // fetches its list again.
                TimerHideKeyboard(mContext);
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Joins the user ids with commas and no comma after the last one. For example, ids
                // 7 and 9 give "7,9", and an empty list gives "".
                String userids = "";
                for (int i = 0; i < mList.size(); i++) {
                    if (i == mList.size() - 1) {
                        userids += mList.get(i).getUserId();
                    } else
                        userids += mList.get(i).getUserId() + ",";
                }
                getPublishActivityComment(userids);
                break;

            case R.id.banner_back:
                onBackPressed();
                TimerHideKeyboard(mContext);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        ActivityUtil.goBack(this);
        super.onBackPressed();
    }
}
