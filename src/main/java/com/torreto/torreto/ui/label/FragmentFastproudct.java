/*
 * Shows a pull-to-refresh list of services fetched from v11/FastProductList.html, and opens a
 * service's detail screen when its row is tapped. The XListView's refresh and load-more callbacks
 * set mCurrentIndex and call getServiceList, which asks for ten items older than the last one held
 * and merges the parsed result into mList, the list the adapter renders. mOldIndex keeps the
 * previous page value so a failed request can roll it back. The empty placeholder header and the
 * isClick flag change together, so taps are ignored while only the placeholder shows.
 */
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
import com.torreto.torreto.entity.MoreService;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseTabhostFragment;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.LogTool;
import com.torreto.torreto.widget.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFastproudct extends BaseTabhostFragment implements XListView.IXListViewListener {

	private View rootView;
	private XListView xListView;
	private View mHeaderView;
	private BaseAdapter mAdapter;
	protected ArrayList<MoreService> mList = new ArrayList<MoreService>();
	protected int mCurrentIndex = 1;
	protected int mOldIndex = 1;
	private boolean isClick = false;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls and detached from any earlier parent
		// below, because a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_fastproudct, null);
			LogTool.i("-----1---");
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		xListView = (XListView) rootView.findViewById(R.id.fragment_fastproudct_listview);
		if (mHeaderView == null)
			mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.global_empty, null);
		mAdapter = new MoreServiceListAdapter(getActivity(), getActivity(), mList, 3);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		// The list is emptied before the refresh starts, so page 1 begins with no rows and an
		// empty publishTime cursor.
		mList.clear();
		xListView.scrollTo(0, 0);
		xListView.smoothScrollToPosition(0, 0);
		xListView.startRefresh();
		xListView.setAdapter(mAdapter);

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (isClick) {
					// Position 0 is the list's own header, so row i of mList sits at position i +
					// 1; while isClick is true the placeholder header is not present.
					if (arg2 > 0) {
						Bundle bd = new Bundle();
						bd.putString("serviceId", mList.get(arg2 - 1).getServiceId());
						bd.putBoolean("isFastProudct", true);
						ActivityUtil.next(getActivity(), MyServiceActivity.class, bd, -1);
					}

				}
			}
		});
		return rootView;
	}

	private void getServiceList() {
		// While the first page loads only pull-to-refresh is enabled, and while a later page loads
		// only load-more, so the two gestures cannot overlap; onFinish turns refresh back on.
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
		// Paging is by cursor: each request asks for ten items published before the last one held,
		// and the first page sends an empty publishTime.
		if (mCurrentIndex == 1 || mList.isEmpty()) {
			params.put("publishTime", "");
		} else {
			params.put("publishTime", mList.get(mList.size() - 1).getPublishTime());
		}

		HttpClientApi.get(getActivity(), "v11/FastProductList.html", params, new BaseParser() {
			@SuppressWarnings("unchecked")
			@Override
			public Object parseIType(JSONObject json) throws JSONException {
				return JSON.parseArray(json.getString("serviceList"), MoreService.class);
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
				showToastMsg(responseString);
				mCurrentIndex = mOldIndex;
				xListView.stopRefresh();
				xListView.stopLoadMore();
			}

			@Override
			public void onSuccess(Object iType) {
				super.onSuccess(iType);
				ArrayList<MoreService> data = (ArrayList<MoreService>) iType;
				// A first-page result replaces the list and later pages append to it; e.g. holding
				// 10 rows and receiving 10 on page 2 gives 20 rows.
				if (mCurrentIndex == 1) {
					mList.clear();
				}
				mList.addAll(data);
				if (mList.size() == 0) {
					// A header count of 1 means only the list's own header is present, so the
					// placeholder is added just once; a count of 2 means it is already showing.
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

				// Fewer items than the ten requested means there are no older ones, so load-more
				// is turned off; e.g. 7 returned ends paging.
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
		// The old value is saved so onFailure can restore it if this request fails.
		mOldIndex = mCurrentIndex;
		mCurrentIndex = 1;
		getServiceList();
	}

	@Override
	public void onLoadMore() {
		mOldIndex = mCurrentIndex;
		mCurrentIndex++;
		LogTool.i("-------");
		getServiceList();
	}
}
