/*
 * Shows the friend-request screen: pending approvals and the user's own applications are fetched
 * together, merged into one sorted list and drawn by an adapter that calls back into this activity
 * for agree and refuse taps. Each tap sends a request for that row's user, updates the row's
 * status on success and marks the screen as changed. On leaving, that mark decides whether the
 * caller gets RESULT_OK, which the friend list uses as its cue to reload.
 */
package com.torreto.torreto.ui.friend;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.ApproveListAdapter;
import com.torreto.torreto.entity.Apply;
import com.torreto.torreto.entity.Approve;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApproveFriendListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ApproveListAdapter.CallBack {
    private BaseAdapter mAdapter;
    private ListView mListView;
    /**
     * Raw list holding both Approve and Apply objects. The adapter reads this same instance, so it
     * is refilled in place rather than replaced. Its order comes from the elements' own natural
     * ordering via Collections.sort.
     */
    private ArrayList mList = new ArrayList();
    /**
     * Becomes true once agree or refuse is tapped and is never reset. onBackPressed reads it to
     * choose between a RESULT_OK return and a plain back.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_list);
        setHeader("新的好友", null, this);
        initView();
        getInfo();
    }

    private void initView() {

        mListView = (ListView) findViewById(R.id.list);
        // The adapter gets mList itself and this activity as its CallBack, which is how
        // onClickAgree and onClickRefus are reached.
        mAdapter = new ApproveListAdapter(this, mList, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    private void getInfo() {
        RequestParams params = new RequestParams();
        String url = "FriendApproveList.html";
        HttpClientApi.get(this, url, params, new BaseParser() {
            @Override
            public Object parseIType(JSONObject result) throws JSONException {
                List<Approve> approveList = JSON.parseArray(result.getString("approveList"), Approve.class);
                List<Apply> applyList = JSON.parseArray(result.getString("applyList"), Apply.class);
                mList.clear();
                mList.addAll(approveList);
                mList.addAll(applyList);
                Collections.sort(mList);
                // Nothing is handed to onSuccess, because the parser has already filled mList;
                // onSuccess only redraws.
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
            public void onFailure(int status, String error, boolean serverAnswer) {
                showToastMsg(error);
            }

            @Override
            public void onSuccess(Object result) {
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onClick(View view) {
        if (UiUtils.isFastDoubleClick()) return;
        switch (view.getId()) {
            case R.id.banner_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With isRefresh set, the screen closes with RESULT_OK and no data, so the caller can
        // refresh its own list.
        if (isRefresh) {
            ActivityUtil.goBackWithResult(this, Activity.RESULT_OK, null);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

    }


    @Override
    public void onClickAgree(int pos) {
        // Set before the request is sent, so even a failed call makes the caller reload on return.
        isRefresh = true;
        // pos is the adapter's row index into mList, and the row is read as an Approve. The final
        // local lets the response handler update this same object later.
        final Approve data = (Approve) mList.get(pos);
        RequestParams params = new RequestParams();
        params.put("userId", data.getApproveUser().getUserId());
        String url = "FriendAgree.html";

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
            public void onFailure(int status, String error, boolean serverAnswer) {
                // Status 2 shows a fixed message and reloads the whole list, so the row is
                // replaced with the server's current state.
                if (status == 2) {
                    showToastMsg("已经是好友");
                    getInfo();
                } else {
                    showToastMsg(error);
                }
            }

            @Override
            public void onSuccess(Object result) {
                // Only the local object changes here; the list is not refetched, and the redraw
                // shows the new status.
                data.setStatus("APPROVED");
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClickRefus(int pos) {
        isRefresh = true;
        final Approve data = (Approve) mList.get(pos);
        RequestParams params = new RequestParams();
        params.put("userId", data.getApproveUser().getUserId());
        String url = "FriendReject.html";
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
            public void onFailure(int status, String error, boolean serverAnswer) {
                if (status == 2) {
                    showToastMsg("已经是好友");
                    getInfo();
                } else {
                    showToastMsg(error);
                }
            }

            @Override
            public void onSuccess(Object result) {
                // Same flow as onClickAgree, but the row is marked "REJECT" after the reject
                // request succeeds.
                data.setStatus("REJECT");
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
