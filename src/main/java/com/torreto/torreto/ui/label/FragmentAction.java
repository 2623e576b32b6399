package com.torreto.torreto.ui.label;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.MoreServiceListAdapter;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.MoreAction;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseTabhostFragment;
import com.torreto.torreto.ui.action.ActionDetailActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.LogTool;
import com.torreto.torreto.widget.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAction extends BaseTabhostFragment implements XListView.IXListViewListener {
    private View rootView;
    private XListView xListView;
    private BaseAdapter mAdapter;

    protected ArrayList<MoreAction> mList = new ArrayList<>();
    protected int mCurrentIndex = 1;
    protected int mOldIndex = 1;
    private View mHeaderView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_action, null);
            LogTool.i("-----1---");
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        xListView = (XListView) rootView.findViewById(R.id.fragment_action_listview);
        if (mHeaderView == null)
            mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.global_empty, null);
        mAdapter = new MoreServiceListAdapter(getActivity(), getActivity(), mList, 2);
        xListView.setXListViewListener(this);
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        mList.clear();
        xListView.scrollTo(0, 0);
        xListView.smoothScrollToPosition(0, 0);
        xListView.startRefresh();
        xListView.setAdapter(mAdapter);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isClick && position > 0) {
                    MoreAction action = mList.get(position - 1);
                    Bundle bundle = new Bundle();
                    bundle.putString("action", action.getActivityId());
                    bundle.putString("nestId", UserInfoManager.getUser().getMeeUserId() + "");
                    ActivityUtil.next(getActivity(), ActionDetailActivity.class, bundle, 99);
                }
            }
        });
        return rootView;
    }

    private boolean isClick = false;

    private void getActivityList() {
        if (mCurrentIndex == 1) {
            xListView.setPullLoadEnable(false);
            xListView.setPullRefreshEnable(true);
        } else {
            xListView.setPullLoadEnable(true);
            xListView.setPullRefreshEnable(false);
        }

        RequestParams params = new RequestParams();
        params.put("count", "10");
        params.put("direction", "OLD");
        if (mCurrentIndex == 1 || mList.isEmpty()) {
            params.put("publishTime", "");// 第一页
        } else {
            params.put("publishTime", mList.get(mList.size() - 1).getPublishTime());
        }

        HttpClientApi.get(getActivity(), "v11/ActivityList.html", params, new BaseParser() {

            @Override
            public Object parseIType(JSONObject json) throws JSONException {
                return JSON.parseArray(json.getString("activityList"), MoreAction.class);
            }

        }, new HttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                xListView.setPullRefreshEnable(true);
            }

            @Override
            public void onFailure(int statusCode, String responseString, boolean isServerError) {
                mCurrentIndex = mOldIndex;
                xListView.stopRefresh();
                xListView.stopLoadMore();
            }

            @Override
            public void onSuccess(Object iType) {
                super.onSuccess(iType);
                ArrayList<MoreAction> data = (ArrayList<MoreAction>) iType;
                if (mCurrentIndex == 1) {
                    mList.clear();
                }
                mList.addAll(data);

                if (mList.size() == 0) {
                    if (xListView.getHeaderViewsCount() == 1) {
                        isClick = false;
                        xListView.addHeaderView(mHeaderView);
                    }
                } else {
                    if (xListView.getHeaderViewsCount() == 2) {
                        xListView.removeHeaderView(mHeaderView);
                    }
                    isClick = true;
                }

                xListView.stopRefresh();
                xListView.stopLoadMore();
                if (data.size() < 10) {
                    xListView.setPullLoadEnable(false);
                } else {
                    xListView.setPullLoadEnable(true);
                }
                mAdapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void onRefresh() {
        mOldIndex = mCurrentIndex;
        mCurrentIndex = 1;
        getActivityList();
    }

    @Override
    public void onLoadMore() {
        mOldIndex = mCurrentIndex;
        mCurrentIndex++;
        LogTool.i("-------");
        getActivityList();
    }

}
