/*
 * Shows the user's own activities in a pull-to-refresh list loaded ten at a time from
 * v11/MyActivityList.html, and opens an activity's detail screen on tap. onCreateView only
 * inflates the view, while onResume rebuilds the adapter, listeners and empty list each time and
 * starts a refresh. The XListView's refresh and load-more callbacks set mCurrentIndex and call
 * getActivityList, which requests that page's item range and merges the result into mList, keeping
 * mOldIndex so a failure can roll back. While nothing is held, a placeholder header and a publish
 * prompt are shown and taps are ignored.
 */
package com.torreto.torreto.ui.label;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.OrderListAdapter;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.MoreAction;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseTabhostFragment;
import com.torreto.torreto.ui.action.ActionDetailActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.widget.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOrderAction extends BaseTabhostFragment implements XListView.IXListViewListener {

    private View rootView;
    private XListView xListView;
    private View mHeaderView;
    private BaseAdapter mAdapter;
    protected ArrayList<MoreAction> mList = new ArrayList<MoreAction>();
    protected int mCurrentIndex = 1;
    protected int mOldIndex = 1;
    private LinearLayout empty_layout;
    private boolean isClick = false;
    private LinearLayout llReleaseActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is reused across calls and detached from any earlier parent, since a
        // view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_order_action, null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // All setup runs on every resume, so returning from another screen clears the list and
        // reloads it from page 1.
        xListView = (XListView) rootView.findViewById(R.id.fragment_order_action_listview);
        empty_layout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        if (mHeaderView == null) {
            mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.global_empty, null);
            mHeaderView.setTag("header");
        }
        mAdapter = new OrderListAdapter(getActivity(), getActivity(), mList, 2);
        xListView.setXListViewListener(this);
        xListView.setPullLoadEnable(false);
        xListView.setPullRefreshEnable(true);
        // Clearing before startRefresh means the adapter starts empty and the first response fills
        // page 1.
        mList.clear();
        xListView.scrollTo(0, 0);
        xListView.smoothScrollToPosition(0, 0);
        xListView.startRefresh();
        xListView.setAdapter(mAdapter);


        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (isClick) {
                    // Position 0 is the list's own header, so the mList index is the position
                    // minus 1; isClick is false while the placeholder header is present.
                    if (arg2 > 0) {
                        MoreAction action = mList.get(arg2 - 1);
                        Bundle bundle = new Bundle();
                        bundle.putString("action", action.getActivityId());
                        // The user id is turned into a string before it is put in the bundle.
                        bundle.putString("nestId", UserInfoManager.getUser().getMeeUserId() + "");
                        ActivityUtil.next(getActivity(), ActionDetailActivity.class, bundle, 99);
                    }

                }
            }
        });

        llReleaseActivity = (LinearLayout) rootView.findViewById(R.id.ll_release_activity);
        Button btReleaseActivity = (Button) rootView.findViewById(R.id.bt_release_activity);
        btReleaseActivity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Bundle bd = new Bundle();
                bd.putInt("tab_indext", 1);
                ActivityUtil.next(getActivity(), PublishTabhostActivity.class, bd, -1, false);
            }
        });
        super.onResume();
    }


    private void getActivityList() {
        // Only one gesture is enabled during a load, so refresh and load-more cannot run together;
        // onFinish turns refresh back on.
        if (mCurrentIndex == 1) {
            xListView.setPullLoadEnable(false);
            xListView.setPullRefreshEnable(true);
        } else {
            xListView.setPullLoadEnable(true);
            xListView.setPullRefreshEnable(false);
        }
        RequestParams params = new RequestParams();
        // Pages are fixed 1-based ranges of ten: page 1 asks for items 1 to 10, and page 3 asks
        // for items 21 to 30.
        params.put("from", (mCurrentIndex - 1) * 10 + 1);
        params.put("to", mCurrentIndex * 10);

        HttpClientApi.get(getActivity(), "v11/MyActivityList.html", params, new BaseParser() {
            @SuppressWarnings("unchecked")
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
                // Failure shows no message; it restores the previous page number, so the next
                // load-more asks for the same page again.
                mCurrentIndex = mOldIndex;
                xListView.stopRefresh();
                xListView.stopLoadMore();
            }

            @Override
            public void onSuccess(Object iType) {
                super.onSuccess(iType);
                ArrayList<MoreAction> data = (ArrayList<MoreAction>) iType;

                // Page 1 replaces the list, and later pages append to it.
                if (mCurrentIndex == 1) {
                    mList.clear();
                }
                mList.addAll(data);
                if (mList.size() == 0) {
                    // A count of 1 means only the list's own header is present, so the placeholder
                    // is added once, and the publish prompt is shown with it.
                    if (xListView.getHeaderViewsCount() == 1) {
                        isClick = false;
                        xListView.addHeaderView(mHeaderView);
                    }
                    llReleaseActivity.setVisibility(View.VISIBLE);
                } else {
                    isClick = true;
                    // Two or more headers means the placeholder is present, so it is removed now
                    // that there are rows.
                    if (xListView.getHeaderViewsCount() >= 2) {
                        xListView.removeHeaderView(mHeaderView);
                    }
                    llReleaseActivity.setVisibility(View.GONE);
                }
                xListView.stopRefresh();
                xListView.stopLoadMore();

                // A page shorter than ten is treated as the last; e.g. 4 returned turns load-more
                // off.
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
        // The previous value is saved for onFailure to restore.
        mOldIndex = mCurrentIndex;
        mCurrentIndex = 1;
        getActivityList();
    }

    @Override
    public void onLoadMore() {
        mOldIndex = mCurrentIndex;
        mCurrentIndex++;
        getActivityList();
    }

}
