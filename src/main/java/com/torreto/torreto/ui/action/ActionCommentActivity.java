/*
 * Fetches the participants of an activity who can still be commented on, lets the user tick
 * several of them, and sends the ticked ones to the comment screen as a JSON string. The list is
 * fetched again on every onResume. When the user comes back after posting a comment, the server's
 * updated list replaces the old one, and an empty list shows a toast and closes the screen. Each
 * row's ticked state is kept in both the ListView and each PublishUser's check flag, and only the
 * flag is read when the selection is submitted.
 */
package com.torreto.torreto.ui.action;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.ActionCommentAdapter;
import com.torreto.torreto.entity.PublishUser;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.ActivityUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// 确认评论的，选择参与者的界面
public class ActionCommentActivity extends BaseActivity implements View.OnClickListener {

    private TextView banner_back, top_title;
    private ListView mListView;
    private ActionCommentAdapter mAdapter;
    private Button submit;
    /**
     * This list is given to the adapter when it is created, so it is cleared and refilled in place
     * rather than replaced by a new list.
     */
    private ArrayList<PublishUser> mList = new ArrayList<PublishUser>();
    /**
     * Read from the "actionid" extra, sent to the server as activityId, and passed on to the next
     * screen.
     */
    private String actionid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_comment);
        actionid = getIntent().getStringExtra("actionid");
        initView();
    }

    @Override
    protected void onResume() {
        // The list is fetched in onResume rather than onCreate, so returning from the comment
        // screen reloads it with the users who have now been commented on removed.
        getCommentUserList();
        super.onResume();
    }

    private void initView() {
        banner_back = (TextView) findViewById(R.id.banner_back);
        banner_back.setOnClickListener(this);
        top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("选择评价人员");

        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.action_comment_listview);
        mAdapter = new ActionCommentAdapter(mContext, mList, mListView);
        mListView.setAdapter(mAdapter);
        // Multiple-choice mode makes the ListView keep a ticked state for each position, and each
        // click toggles it.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the ListView's ticked state for the clicked row into the entity, because
                // submit reads the entity flags and not the ListView.
                if (mListView.isItemChecked(position)) {
                    mList.get(position).setCheck(true);
                } else
                    mList.get(position).setCheck(false);
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    private void getCommentUserList() {
        RequestParams params = new RequestParams();
        params.put("activityId", actionid);
        String url = "v11/CommentUserList.html";
        HttpClientApi.get(this, url, params, new BaseParser() {
            @Override
            public Object parseIType(JSONObject json) throws JSONException {
                // The "userList" field is parsed into PublishUser objects, and onSuccess receives
                // the result as its response.
                return JSON.parseArray(json.optString("userList"), PublishUser.class);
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
                ArrayList<PublishUser> data = (ArrayList<PublishUser>) response;
                handleList(data);
            }
        });
    }

    private void handleList(ArrayList<PublishUser> data) {
        // The old rows are cleared first, so a repeated fetch never shows duplicate users.
        mList.clear();
        if (data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                mList.add(data.get(i));
            }
            mAdapter.notifyDataSetChanged();
        } else {
            // An empty list means nobody is left to comment on. For example, after the last
            // participant is commented on and this screen resumes, it shows a toast and closes
            // itself.
            showToastMsg("所有参与者都已被评价");
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Builds the selection from the entity check flags. If nothing is ticked, a toast
                // is shown and the screen stays open.
                ArrayList<PublishUser> list = new ArrayList<PublishUser>();
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).isCheck()) {
                        list.add(mList.get(i));
                    }
                }
                if (list.size() > 0) {
                    // The second argument turns off pretty printing. The next screen reads userId
                    // and userHeadPic from each element of this string.
                    String jsonString = JSON.toJSONString(list, false);
                    Bundle bd = new Bundle();
                    bd.putString("checkuser", jsonString);
                    bd.putString("actionid", actionid);
                    ActivityUtil.next(mContext, ActionCommentListActivity.class, bd, -1);
                } else
                    showToastMsg("请选择一个小伙伴进行评价");
                break;

            case R.id.banner_back:
                onBackPressed();
                break;
        }
    }
}
