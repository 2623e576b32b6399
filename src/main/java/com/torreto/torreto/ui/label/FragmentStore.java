/*
 * Shows the user's store dashboard: income figures, a new-message banner, publish shortcuts and
 * the store's tag list. Each onResume calls getMyStore. Its parser keeps the whole userStore
 * object in mUserStore and returns that object's tagList. On success, initView binds every view
 * from mUserStore, and handleList fills mDatas and switches between the list and the empty-state
 * view. onClick sends the dashboard's clickable areas to the income, order and publish screens.
 */
package com.torreto.torreto.ui.label;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.MyStroreOrderAdapter;
import com.torreto.torreto.entity.UserStore;
import com.torreto.torreto.entity.UserStoreTagList;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseTabhostFragment;
import com.torreto.torreto.ui.tag.TagDetailActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.StringUtil;
import com.torreto.torreto.widget.PublishListViewFooter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStore extends BaseTabhostFragment implements
		View.OnClickListener {

	private View rootView;// 缓存Fragment view
	private ScrollView mystore_nolist;
	private RelativeLayout publish_service_layout;// 发表服务
	private RelativeLayout publish_action_layout;// 发表活动
	private RelativeLayout publish_fastproudct_layout;// 发表商品
	private RelativeLayout today_money_layout;// 今日收入
	private TextView mystore_new_message;
	private TextView mystore_today_getmoney;
	private TextView mystore_all_getmoney;
	private TextView mystore_accoun_money;
	private TextView mystore_today_getmoney_fen;
	private TextView mystore_all_getmoney_fen;
	private TextView mystore_accoun_money_fen;
	private ListView mystore_listview;
	/**
	 * Set inside the response parser and read by initView and the item click. It stays null until
	 * the first successful response, which is why initView runs only from onSuccess.
	 */
	private UserStore mUserStore;
	/**
	 * The backing list of mAdapter; handleList refills it in place.
	 */
	private ArrayList<UserStoreTagList> mDatas = new ArrayList<UserStoreTagList>();
	private BaseAdapter mAdapter;
	private PublishListViewFooter mViewFooter;
	private LinearLayout mystore_all_getmoney_layout;
	private LinearLayout mystore_accoun_money_layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated fresh on each call, so the views that initView finds belong to
		// the latest inflation.
		rootView = inflater.inflate(R.layout.fragment_store, null);

		return rootView;

	}

	@Override
	public void onResume() {

		// This runs on every resume, so returning from the publish or income screens reloads the
		// figures.
		getMyStore();

		super.onResume();
	}

	private void initView() {

		publish_service_layout = (RelativeLayout) rootView
				.findViewById(R.id.publish_service_layout);
		publish_service_layout.setOnClickListener(this);

		publish_action_layout = (RelativeLayout) rootView
				.findViewById(R.id.publish_action_layout);
		publish_action_layout.setOnClickListener(this);

		publish_fastproudct_layout = (RelativeLayout) rootView
				.findViewById(R.id.publish_fastproudct_layout);
		publish_fastproudct_layout.setOnClickListener(this);

		mystore_today_getmoney = (TextView) rootView
				.findViewById(R.id.mystore_today_getmoney);
		mystore_today_getmoney_fen = (TextView) rootView
				.findViewById(R.id.mystore_today_getmoney_fen);

		today_money_layout = (RelativeLayout) rootView
				.findViewById(R.id.today_money_layout);
		today_money_layout.setOnClickListener(this);

		// The amount is split at the decimal point: "12.50" puts "12" in the main view and "50" in
		// the smaller one. When isDecimal fails, both views keep the text from the layout.
		if (StringUtil.isDecimal(mUserStore.getTodayIncome())) {
			String[] sourceStrArray = mUserStore.getTodayIncome().split("\\."); // 按"."拆分为整数和小数部分
			mystore_today_getmoney.setText(sourceStrArray[0]);
			mystore_today_getmoney_fen.setText(sourceStrArray[1]);
		}

		mystore_all_getmoney = (TextView) rootView
				.findViewById(R.id.mystore_all_getmoney);
		mystore_all_getmoney_fen = (TextView) rootView
				.findViewById(R.id.mystore_all_getmoney_fen);
		if (StringUtil.isDecimal(mUserStore.getTotalIncome())) {

			String[] sourceStrArray = mUserStore.getTotalIncome().split("\\."); // 按"."拆分为整数和小数部分
			mystore_all_getmoney.setText(sourceStrArray[0]);
			mystore_all_getmoney_fen.setText(sourceStrArray[1]);

		}

		mystore_accoun_money = (TextView) rootView
				.findViewById(R.id.mystore_accoun_money);
		mystore_accoun_money_fen = (TextView) rootView
				.findViewById(R.id.mystore_accoun_money_fen);

		if (StringUtil.isDecimal(mUserStore.getMeeAccount())) {
			String[] sourceStrArray = mUserStore.getMeeAccount().split("\\."); // 按"."拆分为整数和小数部分
			mystore_accoun_money.setText(sourceStrArray[0]);
			mystore_accoun_money_fen.setText(sourceStrArray[1]);
		}

		mystore_new_message = (TextView) rootView
				.findViewById(R.id.mystore_new_message);
		mystore_new_message.setOnClickListener(this);

		// 发现0条最新消息
		if (mUserStore.getRecentNewsNum().equals("0")) {
			mystore_new_message.setVisibility(View.GONE);
		} else {
			mystore_new_message.setVisibility(View.VISIBLE);
			mystore_new_message.setText("发现"
					+ mUserStore.getRecentNewsNum() + "条最新消息");
		}

		mystore_listview = (ListView) rootView
				.findViewById(R.id.mystore_listview);
		mystore_nolist = (ScrollView) rootView.findViewById(R.id.mystore_nolist);

		// A new adapter is made on each initView over the same mDatas; handleList attaches it to
		// the list.
		mAdapter = new MyStroreOrderAdapter(getActivity(), mDatas);

		mystore_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The list has no header, so positions map straight to mDatas. Positions at or
				// past its size belong to the footer, which has its own click listener.
				if (position >= mDatas.size()) {  
					return;
				}

				UserStoreTagList storeTag = mDatas.get(position);
				// Only tags with status 1 open the detail screen; taps on any other status do
				// nothing.
				if (storeTag.getTagStatus() == 1) { // 有标签

					// 跳转到标签详情
					Bundle bd = new Bundle();

					// Both ids are parsed from strings; a non-numeric value throws
					// NumberFormatException here.
					bd.putInt("tagId", Integer.valueOf(storeTag.getTagId()));
					bd.putInt("userId", Integer.valueOf(mUserStore.getMeeUserId()));
					bd.putString("tagName", storeTag.getTagName());

					ActivityUtil.next(getActivity(), TagDetailActivity.class,
							bd, -1);
				}

			}
		});

		// The footer opens the publish screen on tab 0, the same target as publish_service_layout.
		mViewFooter = new PublishListViewFooter(getActivity());
		mViewFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bd = new Bundle();
				bd.putInt("tab_indext", 0);
				bd.putBoolean("isPublishSkill", true);
				ActivityUtil.next(getActivity(), PublishTabhostActivity.class,
						bd, -1);

			}
		});

		mystore_all_getmoney_layout = (LinearLayout) rootView
				.findViewById(R.id.mystore_all_getmoney_layout);
		mystore_all_getmoney_layout.setOnClickListener(this);

		mystore_accoun_money_layout = (LinearLayout) rootView
				.findViewById(R.id.mystore_accoun_money_layout);
		mystore_accoun_money_layout.setOnClickListener(this);

	}

	private void getMyStore() {

		RequestParams params = new RequestParams();

		HttpClientApi.get(getActivity(), "v11/MyStore.html", params, new BaseParser() {

			@Override
			public Object parseIType(JSONObject json) throws JSONException {
				// The same field is parsed twice: once as the whole store object and once for its
				// nested tagList, which becomes the result passed to onSuccess.
				mUserStore = JSON.parseObject(json.getString("userStore"),
						UserStore.class);
				return JSON.parseArray(json.getJSONObject("userStore")
						.optString("tagList"), UserStoreTagList.class);
			}

		}, new HttpResponseHandler() {

			@Override
			public void onStart() {
				showWaitingDialog(null);
			}

			@Override
			public void onFinish() {
				cancelWaitingDialog();
			}

			@Override
			public void onFailure(int statusCode, String responseString,
					boolean isServerError) {
				showToastMsg(responseString);
			}

			@Override
			public void onSuccess(Object response) {

				ArrayList<UserStoreTagList> data = (ArrayList<UserStoreTagList>) response;
				// initView must come before handleList, because it creates mystore_listview,
				// mystore_nolist and mAdapter, which handleList uses.
				initView();

				handleList(data);

			}

		});

	}

	private void handleList(ArrayList<UserStoreTagList> data) {

		// Clearing first makes each reload replace the list instead of adding to it.
		mDatas.clear();

		if (data.size() > 0) {

			for (int i = 0; i < data.size(); i++) {
				mDatas.add(data.get(i));
			}

			mystore_nolist.setVisibility(View.GONE);
			mystore_listview.setVisibility(View.VISIBLE);

			// handleList runs on every resume and can reach the same ListView again, so the footer
			// is added only if the list has none.
			if (mystore_listview.getFooterViewsCount() <= 0) {
				mystore_listview.addFooterView(mViewFooter);
			}

			// The footer is added before the adapter is set; older Android versions reject
			// addFooterView after setAdapter.
			mystore_listview.setAdapter(mAdapter);

		} else {

			// An empty tag list hides the list and shows the empty-state scroll view instead.
			mystore_listview.setVisibility(View.GONE);
			mystore_nolist.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {

		Bundle bd = new Bundle();

		switch (v.getId()) {
		// The income screen is told which figure to show by "type": 1 for today and 0 for the
		// running total. The rewards entry sends no type and sets isIncome to false instead.
		case R.id.today_money_layout:
			bd.putInt("type", 1);
			bd.putString("title", "今日收入");
			bd.putBoolean("isIncome", true);
			ActivityUtil.next(getActivity(), IncomeActivity.class, bd, -1);

			break;

		case R.id.mystore_all_getmoney_layout:
			bd.putInt("type", 0);
			bd.putString("title", "累计收入");
			bd.putBoolean("isIncome", true);
			ActivityUtil.next(getActivity(), IncomeActivity.class, bd, -1);

			break;

		case R.id.mystore_accoun_money_layout:
			bd.putString("title", "我的奖励");
			bd.putBoolean("isIncome", false);
			ActivityUtil.next(getActivity(), IncomeActivity.class, bd, -1);

			break;

		case R.id.mystore_new_message:

			// 最新消息 预约订单
			ActivityUtil.next(getActivity(), AppointOrderActivity.class);

			break;

		// "tab_indext" picks the publish screen's starting tab: 0 for service, 1 for activity, 2
		// for product. Every publish entry sets isPublishSkill to true, which
		// FragmentPublishService reads to choose adapter mode 2.
		case R.id.publish_service_layout:
			bd.putInt("tab_indext", 0);
			bd.putBoolean("isPublishSkill", true);

			ActivityUtil.next(getActivity(), PublishTabhostActivity.class, bd,
					-1);

			break;

		case R.id.publish_action_layout:
			bd.putInt("tab_indext", 1);
			bd.putBoolean("isPublishSkill", true);

			ActivityUtil.next(getActivity(), PublishTabhostActivity.class, bd,
					-1);

			break;

		case R.id.publish_fastproudct_layout:

			bd.putInt("tab_indext", 2);
			bd.putBoolean("isPublishSkill", true);

			ActivityUtil.next(getActivity(), PublishTabhostActivity.class, bd,
					-1);

			break;

		default:
			break;
		}

	}

}
