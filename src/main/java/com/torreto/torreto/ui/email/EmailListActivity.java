/*
 * Lists private-message conversations from the local database, opens one when tapped, deletes one
 * from the swipe-revealed back view, and starts a new one with a chosen friend. getLocalData
 * rereads EmailConversineDBTask on every onResume, so changes made in the detail screen, such as a
 * deletion or a new latest message, show on return. The MessageList.html fetch runs only on the
 * first resume and saves its results before the same reread. The friend picker comes back through
 * onActivityResult with request code 99, which opens either the existing conversation or a new
 * send screen.
 */
package com.torreto.torreto.ui.email;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.EmailListAdapter;
import com.torreto.torreto.db.EmailConversineDBTask;
import com.torreto.torreto.db.EmailDBTask;
import com.torreto.torreto.entity.EmailConversine;
import com.torreto.torreto.entity.Friend;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.friend.FriendListActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.widget.CustomDialog;
import com.torreto.torreto.widget.swipelistview.SwipeListView;
import com.torreto.torreto.widget.swipelistview.SwipeListViewListener;

import java.util.ArrayList;
import java.util.Collection;

public class EmailListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rows the adapter shows, replaced on each reload from the database.
     */
    protected ArrayList mList = new ArrayList();
    protected BaseAdapter mAdapter;
    private SwipeListView mListView;

    /**
     * Limits the server fetch to the first onResume; later resumes only reread the database.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_list);
        setHeader("私信", R.drawable.main_top_feed_selector, this);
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
        ArrayList<EmailConversine> list = EmailConversineDBTask.getInstance().getConversineList();
        mList.clear();
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    private void initListView() {
        mListView = (SwipeListView) findViewById(R.id.list);
        // Example: a 1080 px screen at density 3 gives 1080 - 225 = 855, so for a full-width row
        // an opened front view moves 225 px (75dp) and exposes the back view that onClickBackView
        // handles.
        mListView.setOffsetLeft(UiUtils.getScreenWidth() - UiUtils.dp2px(75));
        mAdapter = new EmailListAdapter(this, mList);
        mListView.setAdapter(mAdapter);

        mListView.setSwipeListViewListener(new SwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {

            }

            @Override
            public void onClosed(int position, boolean fromRight) {

            }

            @Override
            public void onListChanged() {

            }

            @Override
            public void onMove(int position, float x) {

            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {

            }

            @Override
            public void onStartClose(int position, boolean right) {

            }

            @Override
            public void onClickFrontView(int position) {
                // Positions outside mList are ignored.
                if (position >= 0 && position < mList.size()) {
                    EmailConversine emailConversine = (EmailConversine) mList.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", emailConversine);
                    // Request code 97 is not handled in onActivityResult; the list catches up
                    // through onResume instead.
                    ActivityUtil.next(mContext, EmailDetailListActivity.class, bundle, 97);
                }
            }

            @Override
            public void onClickBackView(int position) {
                // The row slides closed before the dialog appears, whether or not the user then
                // confirms.
                mListView.closeAnimate(position);
                // The conversation is taken now, so a list rebuilt while the dialog is open does
                // not change which one is deleted.
                final EmailConversine emailConversine = (EmailConversine) mList.get(position);
                new CustomDialog(mContext, null, "确认删除？", "取消", "删除", null,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EmailDBTask.getInstance().remove(emailConversine.getMessageId());
                                EmailConversineDBTask.getInstance().remove(emailConversine.getMessageId());

                                // The database rows go first, then the same object is removed from
                                // mList, so the row disappears without waiting for a reload.
                                mList.remove(emailConversine);
                                mAdapter.notifyDataSetChanged();
                                showToastMsg("删除成功");
                            }
                        }, true).show();
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {

            }

            @Override
            public int onChangeSwipeMode(int position) {
                // -1 is the library's default-mode value, so every row swipes the way the list
                // itself is set up.
                return -1;
            }

            @Override
            public void onChoiceChanged(int position, boolean selected) {

            }

            @Override
            public void onChoiceStarted() {

            }

            @Override
            public void onChoiceEnded() {

            }

            @Override
            public void onFirstListItem() {

            }

            @Override
            public void onLastListItem() {

            }
        });
    }

    /**
     * Fetches all conversations with no parameters; the messageList array is parsed into
     * EmailConversine objects.
     */
    private void getMessageList() {
        RequestParams requestParams = new RequestParams();
        HttpClientApi.get(mContext, "MessageList.html", requestParams,
                EmailConversine.class, "messageList", true,
                new HttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // The dialog and the failure toast only appear when nothing is cached, so
                        // a failed refresh leaves stored conversations visible without an error.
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
                        // The server list replaces the shown one and is saved, then reread, so
                        // what appears is whatever the database returns after saveList.
                        mList.clear();
                        mList.addAll((Collection) iType);
                        EmailConversineDBTask.getInstance().saveList(mList);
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
            case R.id.banner_back:
                onBackPressed();
                break;
            // Opens the friend list in selection mode; the chosen friend comes back in
            // onActivityResult under request code 99.
            case R.id.top_right: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSelectMode", true);
                ActivityUtil.next(this, FriendListActivity.class, bundle, 99);
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: picking a friend who already has a stored conversation opens
        // EmailDetailListActivity with it, while a friend without one opens SendEmailActivity with
        // that friend's id, gender, nickname and head picture.
        if (requestCode == 99 && resultCode == RESULT_OK) {
            Friend friend = (Friend) data.getSerializableExtra("data");
            Bundle bundle = new Bundle();
            EmailConversine emailConversine = EmailConversineDBTask.getInstance().getConversineByUid(friend.getFriendUser().getUserId());
            if (emailConversine == null) {
                bundle.putString(SendEmailActivity.KEY_UID, friend.getFriendUser().getUserId());
                bundle.putInt(SendEmailActivity.KEY_GENDER, friend.getFriendUser().getUserGender());
                bundle.putString(SendEmailActivity.KEY_NICK_NAME, friend.getFriendUser().getUserNickname());
                bundle.putString(SendEmailActivity.KEY_HEAD_PIC, friend.getFriendUser().getUserHeadPic());
                ActivityUtil.next(this, SendEmailActivity.class, bundle, 90);
            } else {
                bundle.putSerializable("data", emailConversine);
                ActivityUtil.next(mContext, EmailDetailListActivity.class, bundle, 89);
            }
        }
    }
}
