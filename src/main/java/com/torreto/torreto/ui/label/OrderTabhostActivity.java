/*
 * Same three-tab layout as MoreTagTabhostActivity but with order fragments, opening on the tab
 * whose index the caller puts in the "tab_indext" extra. onCreate reads that index before
 * initView, which adds the tabs in array order and then selects it. On destroy, HTTP requests for
 * this activity are cancelled and it is unregistered from MyApplication.
 */
package com.torreto.torreto.ui.label;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.torreto.torreto.MyApplication;
import com.torreto.torreto.R;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.util.ActivityUtil;

/**
 * My orders: three tabs (services, activities, fast products). The "tab_indext" extra picks the
 * starting tab.
 */
public class OrderTabhostActivity extends FragmentActivity implements
		View.OnClickListener {
	private FragmentTabHost mTabHost;

	private LayoutInflater layoutInflater;

	private Class fragmentArray[] = { FragmentOrderService.class,
			FragmentOrderAction.class, FragmentOrderFastproudct.class };

	private String mTextviewArray[] = { "服务", "活动", "快消品" };

	/**
	 * 0 selects the first tab; 1 and 2 select the next two in fragmentArray order.
	 */
	private int tab_index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_tabhost);
		// Callers must pass the index under the exact key "tab_indext"; if the extras lack that
		// key, the first tab is used.
		tab_index = getIntent().getExtras().getInt("tab_indext", 0);
		initView();
	}

	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(R.id.order_tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.ordercontent);

		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost
					.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.selector_tab_background);
		}
		// Selection comes after all tabs are added, since the index must name an existing tab; for
		// example 2 opens the third tab.
		mTabHost.setCurrentTab(tab_index);
	}

	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		TextView textView = (TextView) view.findViewById(R.id.tab_item_name);
		textView.setText(mTextviewArray[index]);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_top_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		HttpClientApi.cancel(this);
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		ActivityUtil.goBack(this, R.anim.in_from_left, R.anim.out_to_right);
		super.onBackPressed();
	}

}
