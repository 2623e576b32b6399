/*
 * Shows a paged list of money records and the total amount, split into whole and fractional parts.
 * The isIncome extra decides which of two endpoints the list is fetched from. XListView calls back
 * into onRefresh and onLoadMore, which set mCurrentIndex and then call the chosen fetch method.
 * Each fetch asks for a ten-item window, and its handler merges items into mList (shared with the
 * adapter), toggles an empty-state header, and restores the previous page index on failure. Row
 * taps open a service screen only after the income fetch has returned items.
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
import com.torreto.torreto.entity.TodayMoney;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.widget.XListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomeActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	private TextView banner_back,top_title;

	/**
	 * Sent as the type request parameter of the income endpoint; it defaults to 1 when the intent
	 * lacks it.
	 */
	private int type;

	/**
	 * Empty-state view that is added as an extra list header when no records are loaded and
	 * removed again once records arrive.
	 */
	private View mHeaderView;

	private String titleString;
	/**
	 * 1-based page number of the latest request; mOldIndex holds the value from before the latest
	 * refresh or load-more so that a failed request can roll back.
	 */
	protected int mCurrentIndex = 1;
	protected int mOldIndex = 1;
	/**
	 * Backing list shared with the adapter; changes to it are followed by notifyDataSetChanged so
	 * the rows stay in step.
	 */
	protected ArrayList<TodayMoney> mList = new ArrayList<TodayMoney>();
	private BaseAdapter mAdapter;
	private XListView xListView;
	private TextView empty_message, empty_message1,total_money_fen_tv,total_money_tv;

	/**
	 * True makes onRefresh and onLoadMore call getIncomeList; false makes them call
	 * getReadPacketList.
	 */
	private boolean isIncome = false;

	/**
	 * Set by the parser from the totalMoney field before the success callback splits it at the
	 * decimal point.
	 */
	private String totalMoney;

	/**
	 * Gates row taps; the income fetch sets it true when it returns items and false when it
	 * returns none.
	 */
	private boolean isClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.income_activity);
		type = getIntent().getIntExtra("type", 1);
		titleString = getIntent().getStringExtra("title");
		isIncome = getIntent().getBooleanExtra("isIncome", false);
		initView();
	}

	private void initView() {

		total_money_fen_tv = (TextView) findViewById(R.id.total_money_fen_tv);
		total_money_tv = (TextView) findViewById(R.id.total_money_tv);
		xListView = (XListView) findViewById(R.id.income_listview);
		banner_back = (TextView) findViewById(R.id.banner_back);
		banner_back.setOnClickListener(this);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(titleString);
		// Inflated with no parent; it only becomes visible when addHeaderView attaches it to the
		// list.
		mHeaderView = mContext.getLayoutInflater().inflate(
				R.layout.global_empty, null);
		empty_message = (TextView) mHeaderView.findViewById(R.id.empty_message);
		empty_message1 = (TextView) mHeaderView
				.findViewById(R.id.empty_message1);
		mAdapter = new MoneyListAdapter(mContext, mList, 1);

		xListView.setXListViewListener(this);
		// Load-more starts disabled, so only pull-to-refresh can fetch the first page.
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
				if (isClick) {
					// position 0 is the list header
					if(position>0){
						final TodayMoney income = mList.get(position - 1);
						// Records with source 3 open nothing; source 2 marks the service as a fast
						// product for the next screen, which is opened with request code 99.
						if(income.getSource() != 3){
							Bundle bundle = new Bundle();
							bundle.putString("serviceId", income.getServiceId());
							bundle.putBoolean("isFastProudct", income.getSource() == 2);
							ActivityUtil.next(mContext, MyServiceActivity.class, bundle, 99);
						}
					}
				
				}
				
			}
		});
	}

	private void getIncomeList() {
		// The first page keeps only refresh enabled and later pages keep only load-more, so just
		// the matching gesture is active while the request runs; onFinish re-enables refresh.
		if (mCurrentIndex == 1) {
			xListView.setPullLoadEnable(false);
			xListView.setPullRefreshEnable(true);
		} else {
			xListView.setPullLoadEnable(true);
			xListView.setPullRefreshEnable(false);
		}

		RequestParams params = new RequestParams();
		// Page n asks for records (n-1)*10+1 through n*10; page 3, for example, asks for 21 to 30.
		params.put("from", (mCurrentIndex - 1) * 10 + 1);
		params.put("to", mCurrentIndex * 10);
		params.put("type", type);

		HttpClientApi.get(mContext, "v11/IncomeList.html", params,
				new BaseParser() {
					public Object parseIType(JSONObject response)
							throws JSONException {
						// Stores the total as a side effect so the success callback can read it
						// alongside the parsed list.
						totalMoney = response.getString("totalMoney");
						return JSON.parseArray(
								response.getString("accountList"),
								TodayMoney.class);
					}
				}, new HttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(int statusCode, String responseString,
							boolean isServerError) {
						showToastMsg(responseString);
						// Restores the page number saved before the request, so a later load-more
						// retries the failed page instead of skipping it.
						mCurrentIndex = mOldIndex;
						xListView.stopRefresh();
						xListView.stopLoadMore();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						xListView.setPullRefreshEnable(true);
					}

					@Override
					public void onSuccess(Object iType) {
						super.onSuccess(iType);
						ArrayList<TodayMoney> data = (ArrayList<TodayMoney>) iType;

						// A first-page result replaces the list; later pages are appended to it.
						if (mCurrentIndex == 1) {
							mList.clear();
						}

						mList.addAll(data);

						if (mList.size() == 0) {
							
							// A header count of 1 is taken to mean the empty view is not attached
							// and 2 that it is, so the view is never added or removed twice.
							if (xListView.getHeaderViewsCount() == 1) {
								isClick = false;
								empty_message.setText("还没收入哦~");
								empty_message1.setText("快去添加技能标签，开启赚钱模式吧！");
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
						// A page shorter than ten items is treated as the last and turns load-more
						// off; a full page of ten keeps it on.
						if (data.size() < 10) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						
						// The total is shown across two views: for "12.50" this one shows "12."
						// and the next shows "50".
						total_money_tv.setText(totalMoney.split("\\.")[0]+".");
						total_money_fen_tv.setText(totalMoney.split("\\.")[1]);
						mAdapter.notifyDataSetChanged();

					}

				});

	}
	
	
	private void getReadPacketList(){
		if (mCurrentIndex == 1) {
			xListView.setPullLoadEnable(false);
			xListView.setPullRefreshEnable(true);
		} else {
			xListView.setPullLoadEnable(true);
			xListView.setPullRefreshEnable(false);
		}

		RequestParams params = new RequestParams();
		params.put("from", (mCurrentIndex - 1) * 10 + 1);
		params.put("to", mCurrentIndex * 10);

		HttpClientApi.get(mContext, "v11/ReadPacketList.html", params,
				new BaseParser() {
					public Object parseIType(JSONObject response)
							throws JSONException {
						totalMoney = response.getString("totalMoney");
						return JSON.parseArray(
								response.getString("accountList"),
								TodayMoney.class);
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
					public void onFailure(int statusCode, String responseString,
							boolean isServerError) {
						// Same page rollback as the income fetch, but without showing a toast.
						mCurrentIndex = mOldIndex;
						xListView.stopRefresh();
						xListView.stopLoadMore();
					}

					@Override
					public void onSuccess(Object iType) {
						super.onSuccess(iType);
						ArrayList<TodayMoney> data = (ArrayList<TodayMoney>) iType;

						if (mCurrentIndex == 1) {
							mList.clear();
						}

						mList.addAll(data);

						// Unlike the income fetch, this path leaves isClick unchanged.
						if (mList.size() == 0) {
							if (xListView.getHeaderViewsCount() == 1) {
								empty_message.setText("暂时还没有余额哦，积极参加官方活动，赢取奖励");
								xListView.addHeaderView(mHeaderView);
							}
						} else {
							if (xListView.getHeaderViewsCount() == 2) {
								xListView.removeHeaderView(mHeaderView);
							}
						}

						xListView.stopRefresh();
						xListView.stopLoadMore();
						if (data.size() < 10) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						
						total_money_tv.setText(totalMoney.split("\\.")[0]+".");
						total_money_fen_tv.setText(totalMoney.split("\\.")[1]);
						mAdapter.notifyDataSetChanged();

					}

				});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.banner_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Runs the navigation helper with the slide animations before the default back handling.
		ActivityUtil.goBack(this, R.anim.in_from_left, R.anim.out_to_right);
		super.onBackPressed();
	}


	@Override
	public void onRefresh() {
		// Saves the current page so a failed refresh can restore it, then restarts from page 1.
		mOldIndex = mCurrentIndex;
		mCurrentIndex = 1;
		if (isIncome) {
			getIncomeList();
		} else {
			getReadPacketList();
		}
	}

	@Override
	public void onLoadMore() {
		mOldIndex = mCurrentIndex;
		// Advances to the next page; the fetch rolls this back if the request fails.
		mCurrentIndex++;
		if (isIncome) {
			getIncomeList();
		} else {
			getReadPacketList();
		}
	}

}
