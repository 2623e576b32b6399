/*
 * Shows two swipeable task lists for the nest named by the "nestId" extra, using TaskListview list
 * types 1 and 2. Tab taps and swipes drive the same ViewPager. onPageSelected keeps the title, the
 * selected tab and the underline in step with the page. onActivityResult reloads the lists after a
 * child screen returns.
 */
package com.torreto.torreto.ui.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torreto.torreto.R;
import com.torreto.torreto.adapter.ViewPagerAdapter;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.widget.XListView;

import java.util.ArrayList;

public class TorretoTaskActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private ViewPager mViewPager;
	private ArrayList<View> mViews = new ArrayList<View>();
	private View mTabView1, mTabView2, line1, line2;
	private String nestId;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_torreto_task);
		// nestId must be read before initViews, because both lists are built with it; a missing
		// extra is passed on as null.
		nestId = getIntent().getStringExtra("nestId");
		initViews();
		setHeader("巢内服务", -1, this);
		// The pager starts at page 0 already, so this fires no page change; initViews has set tab
		// 1 as selected itself.
		mViewPager.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		if (UiUtils.isFastDoubleClick())
			return;
		switch (v.getId()) {
		case R.id.banner_back:
			finish();
			break;
		case R.id.type1:
			mViewPager.setCurrentItem(0);
			// The title is updated here too, because tapping the tab that is already showing
			// causes no onPageSelected call.
			title.setText("巢内服务");
			break;
		case R.id.type2:
			mViewPager.setCurrentItem(1);
			title.setText("活动详情");
			break;
		}

	}

	public void initViews() {
		title = (TextView) findViewById(R.id.top_title);
		mTabView1 = findViewById(R.id.type1);
		mTabView2 = findViewById(R.id.type2);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		mTabView1.setOnClickListener(this);
		mTabView2.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViews.add(new TaskListview(this, 1, nestId).getView());
		mViews.add(new TaskListview(this, 2, nestId).getView());
		ViewPagerAdapter adapter = new ViewPagerAdapter(mViews);
		// Keeping every page offscreen-alive means a swipe never rebuilds a list or loses its
		// scroll position.
		mViewPager.setOffscreenPageLimit(mViews.size());
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(this);
		mTabView1.setSelected(true);
		mTabView2.setSelected(false);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either condition triggers a reload: any RESULT_OK, or request code 9 with any result
		// code. Each list is scrolled to the top before its refresh starts.
		if (resultCode == RESULT_OK || requestCode == 9) {
			for (int i = 0; i < mViews.size(); ++i) {
				// Pages that are not XListView instances are left untouched.
				if (mViews.get(i) instanceof XListView) {
					XListView listView = (XListView) mViews.get(i);
					listView.scrollTo(0, 0);
					listView.smoothScrollToPosition(0, 0);
					listView.startRefresh();
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Only position 0 counts as the first tab; every other position selects the second.
		if (position == 0) {
			title.setText("巢内服务");
			mTabView1.setSelected(true);
			mTabView2.setSelected(false);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.INVISIBLE);

		} else {
			title.setText("活动详情");
			mTabView1.setSelected(false);
			mTabView2.setSelected(true);
			line1.setVisibility(View.INVISIBLE);
			line2.setVisibility(View.VISIBLE);
		}
	}
}
