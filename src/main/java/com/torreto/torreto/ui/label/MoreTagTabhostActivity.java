/*
 * Screen with a FragmentTabHost of three tabs, each pairing a fragment class with a label at the
 * same array index. onCreate sets the layout, then initView binds the tab host to the
 * moretagcontent container and adds the tabs in order, and the first added tab is shown. On
 * destroy, HTTP requests tied to this activity are cancelled and it is unregistered from
 * MyApplication.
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
 * Other needs of the community: three tabs (services, activities, fast products), opening on the
 * first.
 */
public class MoreTagTabhostActivity extends FragmentActivity implements
		View.OnClickListener {
	private FragmentTabHost mTabHost;

	private LayoutInflater layoutInflater;

	/**
	 * Must stay the same length as mTextviewArray: initView loops over this array and reads the
	 * labels with the same index.
	 */
	private Class fragmentArray[] = { FragmentService.class,
			FragmentAction.class, FragmentFastproudct.class };

	private String mTextviewArray[] = { "服务", "活动", "快消品" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_tag_tabhost);
		initView();
	}

	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(R.id.moretag_tabhost);
		// setup has to run before any addTab, since it gives the tab host the fragment manager and
		// the container id the tabs are placed into.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.moretagcontent);

		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost
					.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			// getChildAt(i) is the indicator just added, because tabs are appended in index order.
			mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.selector_tab_background);
		}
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
		// Only the back button id is handled; it goes through onBackPressed so the slide-out
		// animation is used.
		case R.id.moretag_top_back:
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
