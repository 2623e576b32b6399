/*
 * Builds a pull-to-refresh, load-more list filled from an HTTP endpoint that a subclass names,
 * plus an empty-state header whose publish button shows only when the user's nest id matches the
 * list's. getView inflates the list and starts the widget's refresh. The widget then calls
 * onRefresh or onLoadMore, which move mCurrentIndex and call getMessage. getMessage sizes the
 * request by getType and parses the array under getJsonKey into getMessageClass items, and its
 * success handler merges them into mList for the subclass adapter. getView must run first, because
 * every callback uses mListView and mHeaderView.
 */
package com.torreto.torreto.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.Group;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.service.ReleaseTaskActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseTaskXListView implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {
    protected XListView mListView;
    protected BaseAdapter mAdapter;
    /**
     * One-based page number of the latest request; mOldIndex keeps the page before it, so a failed
     * request can roll back.
     */
    protected int mCurrentIndex = 1;
    protected int mOldIndex = 1;
    /**
     * Backing list read by the subclass adapter; it is cleared when page 1 arrives and appended to
     * for later pages.
     */
    protected ArrayList mList = new ArrayList();
    protected BaseActivity mContext;
    private View mHeaderView;
    /**
     * Cached getType result, re-read in getView and getMessage. Types 1 and 3 pick one label pair
     * and publish type 1, types 2 and 4 the other pair and type 2. Types 1 and 2 page by count,
     * types 3 and 4 by range.
     */
    protected int type;

    public BaseTaskXListView(BaseActivity context) {
        mContext = context;
    }

    public View getView() {
        type= getType();
        mHeaderView=mContext.getLayoutInflater().inflate(R.layout.global_empty, null);
        TextView empty_message=(TextView)mHeaderView.findViewById(R.id.empty_message);
        Button empty_btn=(Button)mHeaderView.findViewById(R.id.empty_btn);
        // A null user nest id hides the button, as does any mismatch with getNestId.
        if(UserManager.getUser().getNestId()!=null&&UserManager.getUser().getNestId().equals(getNestId())){
            empty_btn.setVisibility(View.VISIBLE);
        }else{
            empty_btn.setVisibility(View.GONE);
        }
        if(type==1||type==3){
            empty_btn.setText("立即发布服务");
            empty_message.setText("暂无服务");
        }else if(type==2||type==4){
            empty_btn.setText("立即发布活动");
            empty_message.setText("暂无活动");
        }
        // Opens ReleaseTaskActivity with request code 9. Any type outside 1 to 4 leaves both
        // labels unset and makes the click do nothing.
        empty_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type==1||type==3){
                    Bundle bundle = new Bundle();
                    bundle.putInt("type",1);
                    ActivityUtil.next(mContext, ReleaseTaskActivity.class, bundle,9);
                }else if(type==2||type==4){
                    Bundle bundle = new Bundle();
                    bundle.putInt("type",2);
                    ActivityUtil.next(mContext, ReleaseTaskActivity.class, bundle,9);
                }

            }
        });
        mListView = (XListView) mContext.getLayoutInflater().inflate(R.layout.global_xlistview, null)
                .findViewById(R.id.list);
        mListView.setXListViewListener(this);
        // Load-more starts off and is enabled only after a page returns at least 10 items.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mList.clear();
        mAdapter = getAdapter();
        mListView.setAdapter(mAdapter);
        mListView.scrollTo(0, 0);
        mListView.smoothScrollToPosition(0, 0);
        // getView makes no fetch of its own; data arrives only through the onRefresh or onLoadMore
        // callbacks.
        mListView.startRefresh();
        mListView.setOnItemClickListener(this);
        return mListView;
    }

    public abstract BaseAdapter getAdapter();        // 设置Adapter,必须实现

    public abstract Class getMessageClass();        // 列表元素类型

    public abstract String getUrl();                // 获取数据的接口url

    public abstract void getRequestParams(RequestParams params);    // 设置请求参数

    public abstract String getJsonKey();            // 用于解析json

    public abstract String getNestId();
    public abstract int getType();

    /**
     * Types 1 and 2 send only count=10. Types 3 and 4 send an inclusive range, so page 3 gives
     * from=21 and to=30. Other types send neither, leaving paging to getRequestParams, which runs
     * afterwards and adds its own keys.
     */
    private void getMessage() {
        type= getType();
        RequestParams params = new RequestParams();
        final String url = getUrl();
        final Class cls = getMessageClass();
        if (type==1||type==2) {
            params.put("count", "10");
        } else if(type==3||type==4){
            params.put("from", (mCurrentIndex - 1) * 10 + 1);
            params.put("to", mCurrentIndex * 10);
        }

        getRequestParams(params);
        // While a later page loads, pull-to-refresh is off; onFinish turns it back on whatever the
        // outcome.
        if (mCurrentIndex == 1) {
            mListView.setPullLoadEnable(false);
            mListView.setPullRefreshEnable(true);
        } else {
            mListView.setPullLoadEnable(true);
            mListView.setPullRefreshEnable(false);
        }
        HttpClientApi.get(mContext, url, params, new BaseParser() {

            @Override
            public Object parseIType(JSONObject t) throws JSONException {
                Group list = new Group();
                List temp = JSON.parseArray(t.getString(getJsonKey()),
                        cls);
                list.addAll(temp);
                return list;
            }

        }, new HttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mListView.setPullRefreshEnable(true);
            }

            @Override
            public void onSuccess(Object list) {
                super.onSuccess(list);
                Group data;
                // With an empty url the parsed result is ignored and ten null entries are
                // appended. That counts as a full page, so load-more stays on.
                if (TextUtils.isEmpty(url)) {
                    data = new Group();
                    for (int i = 0; i < 10; i++) {
                        data.add(null);
                    }
                } else {
                    data = (Group) list;
                }
                // 第一次加载需要清空原数据
                if (mCurrentIndex == 1) {
                    mList.clear();
                }
                mList.addAll(data);
                // The empty header is added only when the list has exactly one header and removed
                // only when it has two, so repeated empty or non-empty pages never add or remove
                // it twice.
                if(mList.size()==0){
                    if(mListView.getHeaderViewsCount()==1){
                        mListView.addHeaderView(mHeaderView);
                    }
                }else{
                    if(mListView.getHeaderViewsCount()==2){
                        mListView.removeHeaderView(mHeaderView);
                    }
                }
                mListView.stopRefresh();
                mListView.stopLoadMore();
                // A page shorter than 10 is treated as the last one; for example, 7 items turn
                // load-more off.
                if (data.size() < 10) {
                    mListView.setPullLoadEnable(false);
                } else {
                    mListView.setPullLoadEnable(true);
                }
                mAdapter.notifyDataSetChanged();
                onServerSuccess();
            }

            @Override
            public void onFailure(int error, String msg, boolean isNeedChangeOver) {
                super.onFailure(error, msg, isNeedChangeOver);
                mContext.showToastMsg(msg);
                // Rolls back to the previous page, so the next load-more asks again for the page
                // that failed.
                mCurrentIndex = mOldIndex;
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }

        });
    }

    /**
     * Hook that runs after each successful page has been merged and the adapter notified; it does
     * nothing by default.
     */
    public void onServerSuccess() {
    }

    @Override
    public void onRefresh() {
        mOldIndex = mCurrentIndex;
        mCurrentIndex = 1;
        getMessage();
    }

    @Override
    public void onLoadMore() {
        // Saves the current page before advancing, so onFailure can restore it.
        mOldIndex = mCurrentIndex;
        ++mCurrentIndex;
        getMessage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }
}
