/*
 * Shows the user's appointment orders in a pull-to-refresh list, ten per page. onRefresh and
 * onLoadMore set the page index and remember the previous one, and getAppointOrderList requests
 * that page's row range. On success, page 1 replaces mList and later pages are appended; on
 * failure the previous index is restored. Tapping a row opens ActionDetailActivity for type 2, and
 * MyServiceActivity otherwise, with isFastProudct true for type 3.
 */
package com.torreto.torreto.ui.label;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.MoneyListAdapter;
import com.torreto.torreto.entity.AppointOrderList;
import com.torreto.torreto.entity.MoreAction;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.action.ActionDetailActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.widget.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointOrderActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {

	private MoreAction action;
	private TextView banner_back;
	private TextView top_title;

	/**
	 * The page number is 1-based; mOldIndex keeps the value before the last change so a failed
	 * request can roll it back.
	 */
	protected int mCurrentIndex = 1;
	protected int mOldIndex = 1;
	private XListView xListView;
	private BaseAdapter mAdapter;
	private View mHeaderView;
	/**
	 * Set to false while the list is empty, so taps on the placeholder header do nothing.
	 */
	private boolean isClick = false;

	protected ArrayList<AppointOrderList> mList = new ArrayList<AppointOrderList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_order);
		setView();
	}

	private void setView() {
		mHeaderView = mContext.getLayoutInflater().inflate(
				R.layout.global_empty, null);
		mHeaderView.setTag("clg");
		banner_back = (TextView) findViewById(R.id.banner_back);
		banner_back.setOnClickListener(this);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("订单");
		xListView = (XListView) findViewById(R.id.appoint_order_listview);
		mAdapter = new MoneyListAdapter(mContext, mList, 2);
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!isClick) {
					return;
				}
				// Position 0 is the list's own header, so row i maps to mList.get(i - 1).
				if (position <= 0) {
					return;
				}
				AppointOrderList data = mList.get(position - 1);
				Bundle bundle = new Bundle();
				if (data.getType() == 2) {
					bundle.putString("action", data.getServiceId());
					ActivityUtil.next(AppointOrderActivity.this.mContext,
							ActionDetailActivity.class, bundle, -1);
				} else {
					bundle.putString("serviceId", data.getServiceId());
					bundle.putBoolean("isFastProudct", data.getType() == 3);
					ActivityUtil.next(AppointOrderActivity.this.mContext,
							MyServiceActivity.class, bundle, -1);

				}
			}
		});

	}

	private void getAppointOrderList() {
		// A request for page 1 turns off load-more, and a request for later pages turns off
		// refresh, so the two cannot overlap. onFinish turns refresh back on.
		if (mCurrentIndex == 1) {
			xListView.setPullLoadEnable(false);
			xListView.setPullRefreshEnable(true);
		} else {
			xListView.setPullLoadEnable(true);
			xListView.setPullRefreshEnable(false);
		}
		RequestParams requestparams = new RequestParams();
		// Rows are 1-based and inclusive: page 1 gives from 1 to 10, and page 3 gives from 21 to
		// 30.
		requestparams.put("from", (this.mCurrentIndex - 1) * 10 + 1);
		requestparams.put("to", mCurrentIndex * 10);

		HttpClientApi.get(mContext, "v11/AppointOrderList.html", requestparams,
				new BaseParser() {

					@Override
					public Object parseIType(JSONObject json)
							throws JSONException {
						return JSON.parseArray(
								json.getString("orderList"),
								AppointOrderList.class);
					}
				}, new HttpResponseHandler() {
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						xListView.setPullRefreshEnable(true);

					}

					@Override
					public void onFailure(int statusCode, String responseString,
							boolean isServerError) {
						// The next load-more then asks for the same page again instead of skipping
						// it.
						mCurrentIndex = mOldIndex;
						xListView.stopRefresh();
						xListView.stopLoadMore();
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object iType) {
						super.onSuccess(iType);
						ArrayList<AppointOrderList> appointOrderList = (ArrayList<AppointOrderList>) iType;
						if (mCurrentIndex == 1) {
							mList.clear();
						}
						mList.addAll(appointOrderList);

						if (mList.size() == 0) {
							// A count of 1 means only the list's own header is present. The two
							// count checks keep mHeaderView added at most once and remove it only
							// when it is present.
							if (xListView.getHeaderViewsCount() == 1) {
								isClick = false;
								xListView.addHeaderView(mHeaderView);
							}
						} else {
							isClick = true;
							if (xListView.getHeaderViewsCount() == 2) {
								xListView.removeHeaderView(mHeaderView);
							}
						}

						xListView.stopRefresh();
						xListView.stopLoadMore();

						// A page with fewer than ten rows is taken as the last one; for example,
						// seven rows switch load-more off.
						if (appointOrderList.size() < 10) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						mAdapter.notifyDataSetChanged();
					}
				});

	}

	@Override
	public void onBackPressed() {
		ActivityUtil.goBack(AppointOrderActivity.this, R.anim.in_from_left,
				R.anim.out_to_right);
		super.onBackPressed();
	}

	@Override
	public void onRefresh() {
		mOldIndex = mCurrentIndex;
		mCurrentIndex = 1;
		getAppointOrderList();
	}

	@Override

	public void onLoadMore() {
		mOldIndex = mCurrentIndex;
		mCurrentIndex = mCurrentIndex + 1;
		getAppointOrderList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.banner_back:
			onBackPressed();
			break;
		}
	}
}
