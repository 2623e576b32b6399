/*
 * Drives a pull-to-refresh, load-more list filled from an HTTP endpoint that a subclass names.
 * Every request asks for ten items by count, with no offset. getView inflates the list and starts
 * the widget's refresh. onRefresh and onLoadMore set mCurrentIndex and call the private
 * getMessage, whose success handler merges parsed items into mList and notifies the subclass
 * adapter. mCurrentIndex does not change the request itself; it only decides whether mList is
 * cleared and which pull gestures are enabled.
 */
package com.torreto.torreto.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.entity.Group;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseXListView1 implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {
    protected XListView mListView;
    protected BaseAdapter mAdapter;
    /**
     * One-based page counter; mOldIndex keeps the prior value, so a failed request can roll back.
     */
    protected int mCurrentIndex = 1;
    protected int mOldIndex = 1;
    /**
     * Backing list read by the subclass adapter; it is cleared when page 1 arrives and appended to
     * otherwise.
     */
    protected ArrayList mList = new ArrayList();
    protected BaseActivity mContext;

    public BaseXListView1(BaseActivity context) {
        mContext = context;
    }

    public View getView() {
        mListView = (XListView) mContext.getLayoutInflater().inflate(R.layout.global_xlistview, null)
                .findViewById(R.id.list);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mList.clear();
        mAdapter = getAdapter();
        mListView.setAdapter(mAdapter);
        mListView.scrollTo(0, 0);
        mListView.smoothScrollToPosition(0, 0);
        // The list is loaded only through the widget callbacks, since getMessage is private and
        // nothing here calls it directly.
        mListView.startRefresh();
        mListView.setOnItemClickListener(this);
        return mListView;
    }

    public abstract BaseAdapter getAdapter();        // 设置Adapter,必须实现

    public abstract Class getMessageClass();        // 列表元素类型

    public abstract String getUrl();                // 获取数据的接口url

    public abstract void getRequestParams(RequestParams params);    // 设置请求参数

    public abstract String getJsonKey();            // 用于解析json

    /**
     * Every call sends count=10 regardless of page, plus whatever getRequestParams adds
     * afterwards, so any paging beyond the first ten must come from subclass parameters.
     */
    private void getMessage() {
        RequestParams params = new RequestParams();
        final String url = getUrl();
        final Class cls = getMessageClass();
        params.put("count", "10");
        getRequestParams(params);
        // Pull-to-refresh is disabled while a later page loads and re-enabled in onFinish.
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
                // With an empty url the parsed result is ignored and ten nulls are appended, which
                // counts as a full page.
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
                mListView.stopRefresh();
                mListView.stopLoadMore();
                // Fewer than 10 items disables load-more; 10 items keep it enabled.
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
                // Rolls the counter back, so the page before the failed request stays current.
                mCurrentIndex = mOldIndex;
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }

        });
    }

    /**
     * Hook that runs after each successful merge and adapter notification; it does nothing by
     * default.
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
        // Saves the counter before advancing, so onFailure can restore it.
        mOldIndex = mCurrentIndex;
        ++mCurrentIndex;
        getMessage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }
}
