/*
 * Shows a service list with pull-to-refresh and page-by-page loading, and opens a service's detail
 * screen on tap. onRefresh and onLoadMore set mCurrentIndex, where 1 means the first page, and
 * save the previous value in mOldIndex. getServiceList then asks for ten items older than the last
 * loaded publishTime. On failure the saved index is restored. On success the first page replaces
 * mList and later pages append to it. An empty result adds a header view and turns item taps off
 * through isClick.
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

public class FragmentService extends BaseTabhostFragment implements
		XListView.IXListViewListener {

	private View rootView;// 缓存Fragment view
	private XListView xListView;
	private BaseAdapter mAdapter;
	protected ArrayList<MoreService> mList = new ArrayList<MoreService>();
	/**
	 * A value of 1 means the next result replaces mList; any larger value means it is appended.
	 */
	protected int mCurrentIndex = 1;
	/**
	 * Holds the index from before the current request so a failure can roll back to it.
	 */
	protected int mOldIndex = 1;
	/** 没有数据 */
	private View mHeaderView;
	/**
	 * True only after a successful load leaves mList non-empty, so taps on the empty-state header
	 * open nothing.
	 */
	private boolean isClick = false;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_service, null);

			LogTool.i("-----1---");

		}

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		xListView = (XListView) rootView
				.findViewById(R.id.fragment_service_listview);
		// The empty view is created once and reused, so the header add and remove checks below
		// always deal with the same view.
		if (mHeaderView == null)
			mHeaderView = getActivity().getLayoutInflater().inflate(
					R.layout.global_empty, null);

		mAdapter = new MoreServiceListAdapter(getActivity(), getActivity(),
				mList, 1);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		// The list is cleared before the adapter is attached, so it shows empty until the next
		// successful load.
		mList.clear();
		xListView.scrollTo(0, 0);
		xListView.smoothScrollToPosition(0, 0);
		xListView.startRefresh();
		xListView.setAdapter(mAdapter);

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (isClick) {

					// Row 0 is the list's own header, so mList index i sits at position i + 1;
					// tapping position 3 opens mList.get(2).
					if (position > 0) {

						Bundle bd = new Bundle();
						bd.putString("serviceId", mList.get(position - 1)
								.getServiceId());
						ActivityUtil.next(getActivity(),
								MyServiceActivity.class, bd, -1);

					}

				}
			}
		});

		return rootView;

	}

	private void getServiceList() {
		// The first page allows only pull-to-refresh and later pages allow only load-more, so the
		// two gestures cannot overlap during a request.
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

		// Paging uses a time cursor: later pages ask for items older than the last loaded item's
		// publishTime. The first page, or an empty list, sends an empty cursor.
		if (mCurrentIndex != 1 && !mList.isEmpty()) {
			params.put("publishTime", mList.get(mList.size() - 1)
					.getPublishTime());
		} else {
			params.put("publishTime", "");
		}

		HttpClientApi.get(getActivity(), "v11/ServiceList.html", params, new BaseParser() {

			@Override
			public Object parseIType(JSONObject json) throws JSONException {

				return JSON.parseArray(json.getString("serviceList"),
						MoreService.class);
			}

		}, new HttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();

				// Refresh is turned back on after every outcome, undoing the disable that a
				// load-more request set.
				xListView.setPullRefreshEnable(true);

			}

			@Override
			public void onFailure(int statusCode, String responseString, boolean isServerError) {
				// The failed step is rolled back: if loading page 3 fails, mCurrentIndex returns
				// to 2, and the next load-more asks for page 3 again.
				mCurrentIndex = mOldIndex;
				xListView.stopRefresh();
				xListView.stopLoadMore();
			}

			@Override
			public void onSuccess(Object iType) {
				super.onSuccess(iType);

				ArrayList<MoreService> data = (ArrayList<MoreService>) iType;

				if (mCurrentIndex == 1) {
					mList.clear();
				}

				mList.addAll(data);

				if (mList.size() == 0) {

					// A header count of 1 means only the list's own header is present, and 2 means
					// mHeaderView is already added. These checks keep the empty view from being
					// added twice or removed when it is absent.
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

				// A page with fewer than 10 items is treated as the last one. A page of exactly 10
				// leaves load-more on, even if the next page turns out empty.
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

		// Saving the current index first lets onFailure restore it if the refresh fails.
		mOldIndex = mCurrentIndex;
		mCurrentIndex = 1;

		getServiceList();
	}

	@Override
	public void onLoadMore() {
		mOldIndex = mCurrentIndex;
		// The number only separates the first page from later ones; the server request pages by
		// publishTime, not by this index.
		mCurrentIndex++;
		getServiceList();
	}

}
