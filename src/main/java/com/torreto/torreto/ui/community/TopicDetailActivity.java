/*
 * Shows one community topic with its comments beneath it and, when the isMee extra is true (its
 * default), lets the user reply to the topic or to one comment, or report a comment. The base list
 * activity is fed through getUrl, getJsonKey, getMessageClass, getRequestParams and getAdapter,
 * which page TopicCommentList.html results under commentList into TopicComment rows. onSetAdapter
 * places the topic above them as a header. mCurrenTopicComment is the reply target shared by the
 * popup, the header click and send, and isRefresh, set by send, decides what going back returns.
 */
package com.torreto.torreto.ui.community;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.TopicCommentListAdapter;
import com.torreto.torreto.entity.Topic;
import com.torreto.torreto.entity.TopicComment;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.ui.BaseXListViewActivity;
import com.torreto.torreto.ui.service.ComplainActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 话题详情
 */
public class TopicDetailActivity extends BaseXListViewActivity implements
        OnClickListener {
    /**
     * Set by send when a comment is submitted; together with isMee it makes onBackPressed finish
     * with RESULT_OK instead of a plain back.
     */
    public boolean isRefresh = false;
    /**
     * 顶部view
     */
    private View mHeaderView;
    /**
     * 话题对象
     */
    private Topic mTopic;
    /**
     * Built by initPop only when isMee is true and null otherwise, which is why onItemClick checks
     * isMee before showCopy uses it.
     */
    private PopupWindow mPopupWindow;

    /**
     * Read from the isMee extra, true when the extra is absent; false hides the reply footer and
     * turns off the popup, the header click and sending.
     */
    private boolean isMee;

    private EditText mReplyTopicEdit;

    /**
     * Comment being replied to; null means the reply goes to the topic itself, which send turns
     * into an empty parentId.
     */
    private TopicComment mCurrenTopicComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);

        setHeader("社区", R.drawable.pop_delete, this);
        isMee = getIntent().getBooleanExtra("isMee", true);
        mTopic = (Topic) getIntent().getSerializableExtra("data");
        mReplyTopicEdit = (EditText) findViewById(R.id.replyTopic);
        initListView();
        // Without isMee the divider and the footer holding the reply box are hidden, and no popup
        // is built.
        if (isMee) {
            initPop();
        } else {
            findViewById(R.id.divider).setVisibility(View.GONE);
            findViewById(R.id.footer).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSetAdapter() {
        // 话题顶部
        mHeaderView = getLayoutInflater().inflate(R.layout.topic_detail_header, null);

        ImageView avatar = (ImageView) mHeaderView.findViewById(R.id.avatar);
        ImageView sex = (ImageView) mHeaderView.findViewById(R.id.sex);
        TextView name = (TextView) mHeaderView.findViewById(R.id.name);
        TextView content = (TextView) mHeaderView.findViewById(R.id.content);
        TextView reply = (TextView) mHeaderView.findViewById(R.id.reply);

        avatar.setOnClickListener(this);

        // The publisher may be null; then name, avatar and gender icon keep their layout defaults,
        // and the avatar click in onClick does nothing.
        if (mTopic.getPublishUser() != null) {
            name.setText(mTopic.getPublishUser().getUserNickname());
            ImageLoader.getInstance().displayImage(
                    mTopic.getPublishUser().getUserHeadPic(), avatar,
                    GlobalConfig.avatarOption);
            sex.setImageResource(UiUtils.getSexIcon(mTopic.getPublishUser()
                    .getUserGender()));
        }

        // Example: title "Tips" and content "hello" render as a blue "#Tips#" followed by "hello".
        String str = "<font color=\"#2ab1ff\">#" + mTopic.getTopicTitle()
                + "#</font>" + mTopic.getTopicContent();
        content.setText(Html.fromHtml(str));
        reply.setText(mTopic.getCommentCount());
        // Because the topic sits in a header, the positions onItemClick receives are shifted by
        // getHeaderViewsCount.
        mListView.addHeaderView(mHeaderView);
        if (isMee) {
            // Tapping the topic header sets the reply target back to the topic and clears any text
            // already typed.
            mHeaderView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrenTopicComment = null;
                    mReplyTopicEdit.setText("");
                    mReplyTopicEdit.setHint("回复话题");
                }
            });
        }
    }

    @Override
    public BaseAdapter getAdapter() {
        return new TopicCommentListAdapter(mContext, mList);
    }

    @Override
    public void getRequestParams(RequestParams requestParams) {

        // Every page of comments is filtered by this topic's id.
        requestParams.put("topicId", mTopic.getTopicId());
    }

    @Override
    public String getUrl() {
        return "TopicCommentList.html";
    }

    @Override
    public String getJsonKey() {
        return "commentList";
    }

    @Override
    public Class getMessageClass() {
        return TopicComment.class;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (isMee) {
            // Example: with one header view, a tap on the first comment arrives as position 1 and
            // becomes index 0; taps on a header turn negative and are ignored, as are positions
            // past the end of mList.
            position -= mListView.getHeaderViewsCount();
            if (position < 0 || position >= mList.size()) {
                return;
            }
            showCopy(position, view);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that UiUtils.isFastDoubleClick reports as too close together are dropped, so a
        // quick double tap does not send the same comment twice.
        if (UiUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.sendComment:
                // Sending only works in isMee mode, and an empty box shows a prompt instead of
                // making a request.
                if (isMee) {
                    if (mReplyTopicEdit.getText().length() == 0) {
                        showToastMsg("请输入");
                    } else {
                        send();
                    }
                }
                break;
            case R.id.banner_back:
                onBackPressed();
                break;
            // The top-right icon reports the topic itself as type 2 with the topic id, while the
            // popup's left action reports a single comment as type 3.
            case R.id.top_right: {
                Bundle bundle = new Bundle();
                bundle.putString("id", mTopic.getTopicId());
                bundle.putInt("type", 2);
                ActivityUtil.next(mContext, ComplainActivity.class, bundle, -1);
            }
            break;
            case R.id.avatar:
                if (mTopic.getPublishUser() != null) {
                    UiUtils.goUserCenterActivity(this, mTopic.getPublishUser().getUserId(), mTopic.getPublishUser().getUserNickname());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isMee && isRefresh) {
            ActivityUtil.goBackWithResult(this, RESULT_OK, null);
        } else {
            ActivityUtil.goBack(this);
        }
    }


    /**
     * Builds the per-comment popup, where right starts a reply and left reports. Both actions
     * dismiss the popup first, then read the comment from the tag that showCopy left on the
     * content view the last time it was shown.
     */
    private void initPop() {
        View popupView = getLayoutInflater().inflate(R.layout.topic_popwindow,
                null);
        View left = popupView.findViewById(R.id.left);
        popupView.findViewById(R.id.right).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        View view = mPopupWindow.getContentView();
                        // The comment's publisher nickname, when present, becomes the hint;
                        // otherwise the previous hint stays.
                        mCurrenTopicComment = (TopicComment) view.getTag();
                        mReplyTopicEdit.requestFocus();
                        // Focus is requested before the keyboard is forced open, so typing goes
                        // into the reply box.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mReplyTopicEdit, InputMethodManager.SHOW_FORCED);
                        mReplyTopicEdit.setText("");
                        if (mCurrenTopicComment
                                .getPublishUser() != null) {
                            mReplyTopicEdit.setHint("回复"
                                    + mCurrenTopicComment
                                    .getPublishUser()
                                    .getUserNickname());
                        }
                    }
                });
        left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                View view = mPopupWindow.getContentView();
                TopicComment topicComment = (TopicComment) view.getTag();
                Bundle bundle = new Bundle();
                bundle.putString("id", topicComment.getCommentId());
                bundle.putInt("type", 3);
                ActivityUtil.next(mContext, ComplainActivity.class, bundle, -1);

            }
        });
        mPopupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        // This replaces the focusable flag given to the constructor, so the popup does not take
        // focus away from the activity window.
        mPopupWindow.setFocusable(false);

        // An empty background drawable is what lets setOutsideTouchable dismiss the popup on older
        // Android versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Positions the popup above the tapped row and records which comment it belongs to.
     */
    private void showCopy(int position, View view) {
        TopicComment topicComment = (TopicComment) mList.get(position);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int width = view.getMeasuredWidth();
        int xPos = location[0];

        // 108dp 为弹窗的大致宽度，用于水平居中
        xPos += (width - UiUtils.dp2px(108)) / 2;
        if (xPos < 0) {
            xPos = 0;
        }
        // The popup sits 10dp above the row's top edge; a row near the top of the screen would
        // give a negative y, which is clamped to 0.
        int yPos = location[1] - UiUtils.dp2px(10);
        if (yPos < 0) {
            yPos = 0;
        }
        mPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, xPos, yPos); // 显示在条目上方水平居中
        // Setting the tag after showing works because the popup's buttons only read it on a later
        // tap.
        mPopupWindow.getContentView().setTag(topicComment);
    }

    /**
     * 评论
     */
    private void send() {
        // Set before the request starts, whatever its outcome.
        isRefresh = true;
        RequestParams params = new RequestParams();
        // The text is captured once, so the request carries exactly what was typed when send was
        // tapped.
        final String content = mReplyTopicEdit.getText().toString();
        params.put("topicId", mTopic.getTopicId());
        // With a comment as target this becomes a nested reply; otherwise parentId goes out empty
        // and the reply is to the topic.
        if (mCurrenTopicComment != null) {
            params.put("parentId", mCurrenTopicComment.getCommentId());
        } else {
            params.put("parentId", "");
        }
        params.put("comment", content);
        String url = "PublishComment.html";
        HttpClientApi.get(this, url, params, null, new HttpResponseHandler() {

            @Override
            public void onStart() {
                showWaitingDialog(null);
            }

            @Override
            public void onFinish() {
                cancelWaitingDialog();
            }

            @Override
            public void onFailure(int statusCode, String responseString,
                                  boolean isServerError) {
                showToastMsg(responseString);
            }

            @Override
            public void onSuccess(Object iType) {
                // After a successful post the target resets to the topic, and the box and keyboard
                // clear. The list then jumps to the top and reloads, so the new comment is fetched
                // from the server.
                mCurrenTopicComment = null;
                hideSoftInput();
                mReplyTopicEdit.setText("");
                mListView.scrollTo(0, 0);
                mListView.smoothScrollToPosition(0, 0);
                mListView.startRefresh();
            }
        });
    }
}
