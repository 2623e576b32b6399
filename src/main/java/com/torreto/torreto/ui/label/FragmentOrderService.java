/*
 * Shows the services the user offers in a pull-to-refresh list that is paged ten rows at a time
 * from the server. The root view is reused across view recreation, and onResume rebuilds the
 * adapter over mList, empties it and sets up the row and publish-button handlers. onRefresh resets
 * to page 1 and onLoadMore advances a page, and both call getServiceList, whose handler merges the
 * rows into mList. That handler also shows an empty-state header and publish prompt when nothing
 * came back. On failure the page number reverts to the value saved before the request.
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

/***
 * 订单提供服务页面
 *
 */
public class FragmentOrderService extends BaseTabhostFragment implements
		XListView.IXListViewListener {
	/**
	 * Shared by the adapter and the click handler. It is cleared on resume and on a page-1
	 * response.
	 */
	protected ArrayList<MoreService> mList = new ArrayList<MoreService>();
	/**
	 * Page being requested, starting at 1; mOldIndex holds the previous page for rollback in
	 * onFailure.
	 */
	protected int mCurrentIndex = 1;
	protected int mOldIndex = 1;
	private BaseAdapter mAdapter;
	private XListView xListView;
	private View mHeaderView;
	private LinearLayout llReleaseService;
	private View rootView;
	/**
	 * Stays false while the list is empty, so item taps are ignored.
	 */
	private boolean isClick = false;
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Reuse the single inflated view, detaching it first because a view with a parent cannot
		// be attached again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_order_service,
					null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	@Override
	public void onResume() {
		xListView = (XListView) rootView
				.findViewById(R.id.fragment_order_service_listview);
		if (mHeaderView == null)
			mHeaderView = getActivity().getLayoutInflater().inflate(
					R.layout.global_empty, null);
		mAdapter = new OrderListAdapter(getActivity(), getActivity(), mList,1);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		// Empties the list on every resume; rows return only after a refresh or load-more
		// response.
		mList.clear();
		xListView.scrollTo(0, 0);
		xListView.smoothScrollToPosition(0, 0);
		xListView.startRefresh();
		xListView.setAdapter(mAdapter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Skips position 0, which is a header; position k opens row k-1 of mList.
				if(isClick && arg2>0){
					Bundle bd = new Bundle();
					bd.putString("serviceId", mList.get(arg2-1).getServiceId());
					ActivityUtil.next(getActivity(), MyServiceActivity.class, bd, -1);
				}
			}
		});
		llReleaseService = (LinearLayout) rootView.findViewById(R.id.ll_release_service);
		Button btReleaseService = (Button) rootView.findViewById(R.id.bt_release_service);
		btReleaseService.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle bd = new Bundle();
				// Opens the publish screen on the tab with index 0.
				bd.putInt("tab_indext", 0);
				ActivityUtil.next(getActivity(), PublishTabhostActivity.class, bd, -1,false);
				
			}
		});
		super.onResume();
	}
	
	
	
	  private void getServiceList() {
		  // Refresh and load-more are enabled one at a time so that only one kind of request is
		  // pending; onFinish re-enables refresh.
		  if(mCurrentIndex ==1){
			  xListView.setPullLoadEnable(false);
			  xListView.setPullRefreshEnable(true);
		  }else{
			  xListView.setPullLoadEnable(true);
			  xListView.setPullRefreshEnable(false);
		  }
		  final RequestParams params = new RequestParams();
		  // Page 2, for example, requests items 11 through 20.
		  params.put("from",(mCurrentIndex-1)*10+1);
		  params.put("to",mCurrentIndex*10);
		  HttpClientApi.get(getActivity(), "v11/MyServiceList.html", params, new BaseParser() {
			 
			@Override
			public Object parseIType(JSONObject object) throws JSONException {
				return JSON.parseArray(
						object.getString("serviceList"), MoreService.class);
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
				// A failed load-more would otherwise skip a page. Going from page 2 to a failed
				// page 3 sets the index back to 2.
				mCurrentIndex = mOldIndex;
				xListView.stopRefresh();
				xListView.stopLoadMore();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				xListView.setPullRefreshEnable(true);
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object iType) {
				super.onSuccess(iType);
				ArrayList<MoreService> data = (ArrayList<MoreService>) iType;
				if (mCurrentIndex == 1) {
					mList.clear();
				}
				mList.addAll(data);
				// With no rows, show the publish prompt and add the empty header only if one
				// header is present. The count check keeps it from being added twice.
				if(mList.size() == 0){
					llReleaseService.setVisibility(View.VISIBLE);
					if(xListView.getHeaderViewsCount() == 1){
						isClick = false;
						xListView.addHeaderView(mHeaderView);
					}
				}else{
					isClick = true;
					llReleaseService.setVisibility(View.GONE);
					if(xListView.getHeaderViewsCount() == 2){
						xListView.removeHeaderView(mHeaderView);
					}
				}
				xListView.stopRefresh();
				xListView.stopLoadMore();
				// Fewer than ten rows means no further page, so load-more is disabled.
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
		getServiceList();
		
	}
	
	@Override
	public void onLoadMore() {
		mOldIndex = mCurrentIndex;
		mCurrentIndex = mCurrentIndex+1;
		LogTool.i("-------");
		getServiceList();
	}
	
}
