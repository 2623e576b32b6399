/*
 * Lists the user's past feedback items. BaseXListViewActivity does the loading, using the URL,
 * JSON key and item class given here, and this class adds no request parameters of its own.
 * Tapping an item marks it read in the list and opens its thread in FeedDetailListActivity.
 */
package com.torreto.torreto.ui.feedback;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.HistoryFeedListAdapter;
import com.torreto.torreto.entity.HistoryFeed;
import com.torreto.torreto.ui.BaseXListViewActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;

public class FeedHistoryListActivity extends BaseXListViewActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_global_xlist);
		setHeader("历史反馈", null, this);
		initListView();
	}

	@Override
	public BaseAdapter getAdapter() {
		return new HistoryFeedListAdapter(mContext, mList);
	}

	@Override
	public void getRequestParams(RequestParams params) {}

	@Override
	public String getUrl() {
		return "FeedBackList.html";
	}

	@Override
	public String getJsonKey() {
		return "feedBackList";
	}
	
	@Override
	public Class getMessageClass() {
		return HistoryFeed.class;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts the header count so the position indexes mList, and the bounds check ignores
		// taps on headers or footers; with one header, position 1 maps to index 0.
		int _position = position - mListView.getHeaderViewsCount();
		if (_position >= 0 && _position < mList.size()) {
			HistoryFeed historyFeed = (HistoryFeed) mList.get(_position);
			// Marks the item read only in memory so the adapter redraws it; no request is sent
			// here.
			historyFeed.setIsRead(1);
			mAdapter.notifyDataSetChanged();
			Bundle b = new Bundle();
			b.putString("id", historyFeed.getFeedBackId());
			ActivityUtil.next(this, FeedDetailListActivity.class, b, -1);
		}
	}

	@Override
	public void onClick(View v) {
		if (!UiUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.banner_back:
				onBackPressed();
				break;
			}
		}
	}
}
