/*
 * Shows the user's friends in a list grouped under the letters # and A to Z, with a letter sidebar
 * for jumping between groups and a header row for incoming friend requests. One fetch supplies
 * both the friends and the request summary. The parser stores the request count and avatars in
 * fields, and onSuccess sorts and buckets the friends, then fills the header. mIndexs, filled by
 * handleList, holds where each letter's group starts; the scroll listener and the sidebar touch
 * listener both use it, and both move the highlight through mLastLetterIndex. With the
 * "isSelectMode" extra, tapping a friend returns it to the caller instead of opening its page.
 */
package com.torreto.torreto.ui.friend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.FriendListAdapter;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.ApproveFriend;
import com.torreto.torreto.entity.Friend;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.label.FriendsStoreActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private boolean isSelectMode;
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Normal and highlighted colours for the sidebar letter cells; the Press pair marks the letter
     * matching the list position.
     */
    private int LetterBackgroundColor = 0x00EBEBEB;
    private int LetterTextColor = 0xFF444444;
    private int LetterTextColorPress = 0xFFFF8F33;
    private int LetterBackgroundColorPress = 0x009e9e9e;
    /**
     * Index of the sidebar child now highlighted. Both listeners reset this child to normal
     * colours before highlighting a new one, so only one letter stays highlighted.
     */
    private int mLastLetterIndex = 0;
    /**
     * The 27 group labels. Their order must match the sidebar's children, mIndexs and the 27 used
     * to size each touch cell.
     */
    private String[] letters = new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
            "Y", "Z"};
    /**
     * Start position in mList of each letter's group. It stays all zero until handleList runs.
     */
    private int[] mIndexs = new int[27];
    private LinearLayout mLinearLayout;
    protected ArrayList<Friend> mList = new ArrayList<Friend>();
    protected ArrayList<ApproveFriend> mApproveList = new ArrayList<ApproveFriend>();
    private TextView mDisplayLetter;
    protected ListView mListView;
    protected BaseAdapter mAdapter;
    private View mHeaderView;
    /**
     * Count of pending requests from the last fetch; the header shows the request row only when
     * this is non-zero.
     */
    private int approveNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        setHeader("我的好友", "", this);
        ImageView ivBuilding = (ImageView) findViewById(R.id.iv_building);
        ivBuilding.setImageResource(R.drawable.iv_building);
        ivBuilding.setVisibility(View.VISIBLE);

        // Select mode hides the building icon, never wires the header click and hands the tapped
        // friend back as the result.
        isSelectMode = getIntent().getBooleanExtra("isSelectMode", false);

        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new FriendListAdapter(this, mList);
        mHeaderView = getLayoutInflater().inflate(R.layout.friend_header, null);
        if (isSelectMode) {
            ivBuilding.setVisibility(View.GONE);
            ((TextView) mHeaderView.findViewById(R.id.title)).setText("请选择您的好友");
        } else {
            mHeaderView.findViewById(R.id.contentWrap).setOnClickListener(this);
            ((TextView) mHeaderView.findViewById(R.id.title)).setText("新的好友");
        }
        // Both header parts stay hidden until the first fetch succeeds, and initHeader reveals
        // them. In select mode the request row never shows.
        mHeaderView.findViewById(R.id.contentWrap).setVisibility(View.GONE);
        mHeaderView.findViewById(R.id.wrap).setVisibility(View.GONE);
        mListView.setHeaderDividersEnabled(false);
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(mListViewScrollListener);
        mDisplayLetter = (TextView) findViewById(R.id.displayLetter);
        mLinearLayout = (LinearLayout) findViewById(R.id.letterLin);
        // The sidebar's own children get no listeners; all touches on the strip are handled by
        // mLetterTouchListener.
        mLinearLayout.setOnTouchListener(mLetterTouchListener);
        for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
            TextView temp = (TextView) mLinearLayout.getChildAt(i);
            temp.setBackgroundColor(LetterBackgroundColor);
            temp.setTextColor(LetterTextColor);
        }
        mHandler = new Handler();
        // Fades out the large letter overlay; displayLetter posts this after a delay.
        mRunnable = new Runnable() {
            public void run() {
                mDisplayLetter.startAnimation(AnimationUtils
                        .loadAnimation(mContext, R.anim.hide_letter));
                mDisplayLetter.setVisibility(View.GONE);
            }
        };
        getInfo(false);
    }

    /**
     * Height of one sidebar cell, measured on the first touch and kept from then on.
     */
    private float mLetterHeight;

    private AbsListView.OnScrollListener mListViewScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {


        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Shifts the first visible row from list position to mList index. While the header is
            // on screen this is -1, which matches no group, so index stays 0 and "#" is
            // highlighted.
            firstVisibleItem -= mListView.getHeaderViewsCount();
            if (!mList.isEmpty()) {
                int index = 0;
                for (int i = 0; i < mIndexs.length; i++) {
                    // Finds the letter whose range holds the first row. Empty letters share a
                    // start with the next letter, so the last letter with that start wins. With
                    // mIndexs # = 0, A = 0, B = 3, row 0 fails at # (0 < 0 is false) and matches
                    // A.
                    if (firstVisibleItem >= mIndexs[i]
                            && (i + 1 >= mIndexs.length || firstVisibleItem < mIndexs[i + 1])) {
                        index = i;
                        break;
                    }
                }
                mLinearLayout.getChildAt(mLastLetterIndex).setBackgroundColor(
                        LetterBackgroundColor);
                ((TextView) mLinearLayout.getChildAt(mLastLetterIndex))
                        .setTextColor(LetterTextColor);
                mLastLetterIndex = index;
                mLinearLayout.getChildAt(index).setBackgroundColor(
                        LetterBackgroundColorPress);
                ((TextView) mLinearLayout.getChildAt(index)).setTextColor(LetterTextColorPress);
            }

        }
    };

    /**
     * Any pending hide is cancelled first, so while the user keeps touching, the overlay stays up
     * until 600 ms after the last touch.
     */
    private void displayLetter() {
        mHandler.removeCallbacks(mRunnable);
        mDisplayLetter.setVisibility(View.VISIBLE);
        mHandler.postDelayed(mRunnable, 600);
    }

    private View.OnTouchListener mLetterTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (0 == mLetterHeight) {
                mLetterHeight = mLinearLayout.getMeasuredHeight()
                        / 27.0f;
            }
            if (R.id.letterLin == v.getId()) {
                float offsetY = event.getY();
                // The touched cell gives its own letter: with 20px cells, y=45 is index 2.
                // Values outside 0..26 are ignored.
                int itemIdex = (int) (offsetY / mLetterHeight);
                if (itemIdex >= 0 && itemIdex < letters.length) {
                    mDisplayLetter.setText(letters[itemIdex]);
                    displayLetter();
                    // Jumps to the first friend of the touched letter, shifted past the header. A
                    // letter with no friends shares its start with the next letter that has
                    // friends, so the list lands there.
                    mListView.setSelection(mIndexs[itemIdex] + mListView.getHeaderViewsCount());
                    mLinearLayout.getChildAt(mLastLetterIndex).setBackgroundColor(
                            LetterBackgroundColor);
                    ((TextView) mLinearLayout.getChildAt(mLastLetterIndex))
                            .setTextColor(LetterTextColor);
                    mLastLetterIndex = itemIdex;
                    mLinearLayout.getChildAt(itemIdex).setBackgroundColor(
                            LetterBackgroundColorPress);
                    ((TextView) mLinearLayout.getChildAt(itemIdex)).setTextColor(LetterTextColorPress);
                }
            }
            // Every event is consumed so the strip keeps getting MOVE events and the letter
            // follows the finger.
            return true;
        }
    };

    /**
     * isRefresh only suppresses the waiting dialog, for reloads after returning from the request
     * screen.
     */
    private void getInfo(final boolean isRefresh) {
        RequestParams params = new RequestParams();
        String url = "FriendList.html";
        HttpClientApi.get(this, url, params, new BaseParser() {
            @Override
            public Object parseIType(JSONObject result) throws JSONException {
                // The parser fills approveNum and mApproveList as side effects and passes only the
                // friend list on, so onSuccess must run after it for the header to match.
                approveNum = result.optInt("approveNum");
                mApproveList.clear();
                mApproveList.addAll(JSON.parseArray(result.getString("approveList"), ApproveFriend.class));
                return JSON.parseArray(result.getString("list"), Friend.class);
            }
        }, new HttpResponseHandler() {
            @Override
            public void onStart() {
                if (!isRefresh)
                    showWaitingDialog(null);
            }

            @Override
            public void onFinish() {
                cancelWaitingDialog();
            }

            @Override
            public void onFailure(int status, String error, boolean serverAnswer) {
                showToastMsg(error);
            }

            @Override
            public void onSuccess(Object result) {
                ArrayList<Friend> data = (ArrayList<Friend>) result;
                // Sorting first fixes the order of friends inside each letter group, since
                // handleList keeps their order.
                Collections.sort(data);
                handleList(data);
                // Runs after handleList, so the header only appears once the list has been
                // rebuilt.
                initHeader();
            }
        });
    }

    private void initHeader() {
        mHeaderView.findViewById(R.id.contentWrap).setVisibility(View.VISIBLE);
        if (!isSelectMode) {
            if (approveNum != 0) {
                mHeaderView.findViewById(R.id.wrap).setVisibility(View.VISIBLE);
                ((TextView) mHeaderView.findViewById(R.id.num)).setText("" + approveNum);
                LinearLayout newAvatarWrap = (LinearLayout) mHeaderView.findViewById(R.id.newAvatarWrap);
                // Old avatars are removed first, so a reload does not add them twice.
                newAvatarWrap.removeAllViews();
                LayoutInflater inf = getLayoutInflater();
                // Each request avatar is 36×40 dp with a 10 dp gap on its right, one view per
                // entry in mApproveList.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UiUtils.dp2px(36), UiUtils.dp2px(40));
                lp.rightMargin = UiUtils.dp2px(10);
                ImageView view;
                for (int i = 0; i < mApproveList.size(); i++) {
                    view = (ImageView) inf.inflate(R.layout.friend_avatar_item, null);
                    ImageLoader.getInstance().displayImage(mApproveList.get(i).getApproveuserHeadPic(),
                            view, GlobalConfig.avatarOption);
                    newAvatarWrap.addView(view, lp);
                }
            } else {
                mHeaderView.findViewById(R.id.wrap).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Makes one pass over data per letter (27 × n). Empty pinyin, or one matching no entry, is
     * filed under "#".
     */
    private void handleList(ArrayList<Friend> data) {
        mList.clear();
        boolean firstAdd;
        for (int i = 0; i < letters.length; i++) {
            // Records where this letter's group starts before its members are appended. For pinyin
            // A, A, C this gives # = 0, A = 0, B = 2, C = 2 and D to Z = 3.
            mIndexs[i] = mList.size();
            firstAdd = true;
            for (int j = 0; j < data.size(); j++) {
                String pinyin = data.get(j).getFriendUser().pinyin;
                // Pinyin is compared with whole labels, so only a single upper-case letter files
                // under a letter; "a" or "AB" goes under "#".
                if (TextUtils.isEmpty(pinyin) || Arrays.asList(letters).indexOf(pinyin) < 0) pinyin = "#";
                if (pinyin.equals(letters[i])) {
                    Friend item = data.get(j);
                    // Only the first friend of each letter gets hasTitle and the letter text, so
                    // the adapter can draw one heading per group.
                    if (firstAdd) {
                        firstAdd = false;
                        item.getFriendUser().hasTitle = true;
                        item.getFriendUser().titleString = letters[i];
                    }
                    mList.add(data.get(j));
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        if (UiUtils.isFastDoubleClick()) return;
        switch (view.getId()) {
            case R.id.banner_back:
                onBackPressed();
                break;
            case R.id.contentWrap:
                // Request code 99 is the one onActivityResult checks; the request screen returns
                // RESULT_OK once an agree or refuse has been tapped.
                ActivityUtil.next(this, ApproveFriendListActivity.class, null, 99);
                break;
            case R.id.iv_building:
                // The current user's MeeId is passed as "nestId" for the nearby-users screen.
                bundle.putString("nestId", UserInfoManager.getUser().getMeeId());
                ActivityUtil.next(this, NestUsersActivity.class, bundle, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            // Reloads quietly, without the waiting dialog, to pick up changes made on the request
            // screen.
            getInfo(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Turns the list position into an mList index; the header gives -1 and is ignored by the
        // range check.
        int index = position - mListView.getHeaderViewsCount();
        if (index >= 0 && index < mList.size()) {
            Friend data = mList.get(index);
            Bundle bundle = new Bundle();
            if (!isSelectMode) {
                bundle.putString("userId", data.getFriendUser().getUserId());
                ActivityUtil.next(mContext, FriendsStoreActivity.class, bundle, -1);
            } else {
                // Select mode returns the whole Friend under "data" with RESULT_OK.
                bundle.putSerializable("data", data);
                ActivityUtil.goBackWithResult(this, Activity.RESULT_OK, bundle);
            }
        }

    }

    @Override
    public void onBackPressed() {
        ActivityUtil.goBack(this, R.anim.in_from_left, R.anim.out_to_right);
        super.onBackPressed();
    }

}
