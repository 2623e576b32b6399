/*
 * Shows one private-message conversation from the local database and sends new messages in it.
 * What is shown always comes from EmailDBTask for the conversation's messageId: getLocalData
 * rereads it on every onResume, after the one-time MessageUnreadDetail.html fetch and after each
 * send. Network results are first stamped with messageId, type and friend and stored, then shown
 * through that reread. Each reread also copies the last message's time and text into the
 * conversation summary in EmailConversineDBTask. Deleting removes both the messages and the
 * summary, then leaves the screen.
 */
package com.torreto.torreto.ui.email;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.EmailDetailListAdapter;
import com.torreto.torreto.db.EmailConversineDBTask;
import com.torreto.torreto.db.EmailDBTask;
import com.torreto.torreto.entity.Email;
import com.torreto.torreto.entity.EmailConversine;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailDetailListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rows the adapter shows; getLocalData replaces them all with the current database contents.
     */
    protected ArrayList mList = new ArrayList();
    protected ListView mListView;
    protected BaseAdapter mAdapter;
    private EmailConversine mEmailConversine;
    private EditText mMessageEditText;

    /**
     * Limits the server fetch to the first onResume; later resumes only reload from the database.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_detail_list);
        // Conversation passed in under "data"; its messageId keys every database and network call
        // here.
        mEmailConversine = (EmailConversine) getIntent().getSerializableExtra("data");
        setHeader(mEmailConversine.getFriendUser().getUserNickname(), R.drawable.top_delete_, this);
        mMessageEditText = (EditText) findViewById(R.id.message);
        initListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getLocalData();
        if (isFirst) {
            isFirst = false;
            getMessageList();
        }
    }

    private void getLocalData() {
        ArrayList<Email> list = EmailDBTask.getInstance().getList(mEmailConversine.getMessageId());
        mList.clear();
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
        // Jumps to the last row, the same row used below as the most recent message.
        mListView.setSelection(mList.size() - 1);

        // The summary is rewritten from the last row on every reload, so the list screen shows
        // that row's time and text; an empty conversation leaves the summary as it was.
        if (!mList.isEmpty()) {
            Email email = (Email) mList.get(mList.size() - 1);
            mEmailConversine.setRecentTime(email.getCreateTime());
            mEmailConversine.setRecentMessageDetail(email.getContent());
            EmailConversineDBTask.getInstance().add(mEmailConversine);
        }
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new EmailDetailListAdapter(this, mList);
        mListView.setAdapter(mAdapter);


    }

    private void getMessageList() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("messageId", mEmailConversine.getMessageId());

        // Fetches this conversation's messages; the response's messageDetailList array is parsed
        // into Email objects.
        HttpClientApi.get(mContext, "MessageUnreadDetail.html", requestParams,
                Email.class, "messageDetailList", true,
                new HttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // The waiting dialog, and the error toast below, only appear when nothing
                        // is cached, so a refresh over already stored messages stays quiet.
                        if (mList.isEmpty()) {
                            showWaitingDialog(null);
                        }
                    }

                    @Override
                    public void onFinish() {
                        cancelWaitingDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString,
                                          boolean isServerError) {
                        if (mList.isEmpty()) {
                            showToastMsg(responseString);
                        }
                    }

                    @Override
                    public void onSuccess(Object iType) {
                        super.onSuccess(iType);
                        List list = (List) iType;
                        for (int i = 0; i < list.size(); i++) {
                            Email email = (Email) list.get(i);
                            // Server rows lack the local fields, so each one gets this
                            // conversation's messageId and friend, and type 0, unlike the type 1
                            // that sendEmail gives the user's own message.
                            email.setMessageId(mEmailConversine.getMessageId());
                            email.setType(0);
                            email.setFriendUser(mEmailConversine.getFriendUser());
                        }
                        EmailDBTask.getInstance().addList((ArrayList) list);
                        // Stored first and then reread, so earlier cached messages and the new
                        // ones appear together.
                        getLocalData();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (UiUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.send:
                sendEmail();
                break;
            case R.id.banner_back:
                onBackPressed();
                TimerHideKeyboard(mContext);
                break;
            case R.id.top_right:
                doDelete();
                break;

            default:
                break;
        }
    }

    /**
     * Posts the typed text to SendMessage.html. The parser writes everything from the response
     * into the database, and onSuccess only clears the box and rereads.
     */
    private void sendEmail() {
        RequestParams params = new RequestParams();
        final String content = mMessageEditText.getText().toString();
        params.put("friendUserId", "");
        params.put("content", content);
        params.put("messageId", mEmailConversine.getMessageId());
        String url = "SendMessage.html";
        HttpClientApi.get(this, url, params,
                new BaseParser() {

                    @Override
                    public Object parseIType(JSONObject response)
                            throws JSONException {
                        // 设置最近内容
                        mEmailConversine.setRecentMessageDetail(content);
                        // The summary takes the sent text and the server's createTime, so the list
                        // shows this message as the latest.
                        mEmailConversine.setRecentTime(response.optString("createTime"));
                        EmailConversineDBTask.getInstance().add(mEmailConversine);

                        // 保存自己发送的私信
                        Email myEmail = new Email();
                        // The user's own message is built here from the typed content plus the
                        // createTime and messageDetailId in the response, and gets type 1.
                        myEmail.setCreateTime(response.optString("createTime"));
                        myEmail.setMessageId(mEmailConversine.getMessageId());
                        myEmail.setMessageDetailId(response.optString("messageDetailId"));
                        myEmail.setContent(content);
                        myEmail.setType(1);
                        myEmail.setFriendUser(mEmailConversine.getFriendUser());
                        EmailDBTask.getInstance().add(myEmail);
                        // 保存返回的最新私信列表
                        List<Email> emailList = JSON.parseArray(response.optString("messageDetailList"), Email.class);
                        if (emailList != null) {
                            for (int i = 0; i < emailList.size(); i++) {
                                Email email = emailList.get(i);
                                email.setMessageId(mEmailConversine.getMessageId());
                                email.setType(0);
                                email.setFriendUser(mEmailConversine.getFriendUser());
                            }
                            EmailDBTask.getInstance().addList((ArrayList) emailList);
                            return null;
                        } else {
                            return null;
                        }
                    }
                },
                new HttpResponseHandler() {

                    @Override
                    public void onStart() {
                        showWaitingDialog(null);
                    }

                    @Override
                    public void onFinish() {
                        cancelWaitingDialog();
                    }

                    @Override
                    public void onFailure(int statusCode,
                                          String responseString, boolean isServerError) {
                        showToastMsg(responseString);
                    }

                    @Override
                    public void onSuccess(Object iType) {
                        mMessageEditText.setText("");
                        getLocalData();
                    }
                });
    }

    /**
     * After confirmation, the conversation's messages and its summary row are both removed, so the
     * list screen no longer shows it when it reloads on resume.
     */
    private void doDelete() {
        new CustomDialog(mContext, null, "确认删除？", "取消", "删除", null,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EmailDBTask.getInstance().remove(mEmailConversine.getMessageId());
                        EmailConversineDBTask.getInstance().remove(mEmailConversine.getMessageId());
                        onBackPressed();
                        showToastMsg("删除成功");
                    }
                }, true).show();
    }
}
