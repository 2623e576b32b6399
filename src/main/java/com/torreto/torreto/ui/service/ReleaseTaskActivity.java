/*
 * Hosts the service and activity publish forms as pages 0 and 1 of a ViewPager. The "type" extra
 * (default 1) chooses the starting page. Tab clicks move the pager, and onPageSelected keeps the
 * title, tab selection and underline in step with whichever page is shown.
 */
package com.torreto.torreto.ui.service;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torreto.torreto.R;
import com.torreto.torreto.adapter.MyFragmentPagerAdapter;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.UiUtils;

import java.util.ArrayList;

public class ReleaseTaskActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private TextView title;
	private ViewPager mViewPager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private MyFragmentPagerAdapter mAdapetr;
	private View line1, line2;//tab下方的横线
	private View mTabView1, mTabView2;//切换按钮
	/**
	 * Read from the intent with a default of 1, so a missing extra opens the service page.
	 */
	private int type; // 1:发布服务，2:发布活动

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release_task);
		type = getIntent().getIntExtra("type", 1);
		// Must run before the branch below, because it creates mViewPager and the tab views.
		initViews();
		if (type == 1) {
			setHeader("发布服务", -1, this);
			mViewPager.setCurrentItem(0);
			mTabView1.setSelected(true);
			mTabView2.setSelected(false);
		} else {
			setHeader("发布活动", -1, this);
			mViewPager.setCurrentItem(1);
			mTabView1.setSelected(false);
			mTabView2.setSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (UiUtils.isFastDoubleClick()) return;
		switch (v.getId()) {
			case R.id.type1:
				// Only the page and title change here; onPageSelected then updates the tab
				// selection and underlines.
				mViewPager.setCurrentItem(0);
				title.setText("发布服务");
				break;
			case R.id.type2:
				mViewPager.setCurrentItem(1);
				title.setText("发布活动");
				break;
			case R.id.banner_back:
				finish();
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
		ReleaseServiceFragment fragment1 = new ReleaseServiceFragment();
		fragments.add(fragment1);
		ReleaseActionFragment fragment2 = new ReleaseActionFragment();
		fragments.add(fragment2);
		mAdapetr = new MyFragmentPagerAdapter(getFragmentManager(), fragments);
		// With two pages, a limit of 2 keeps both fragments alive, so text typed on one form
		// survives a switch to the other.
		mViewPager.setOffscreenPageLimit(fragments.size());
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int i, float v, int i2) {

	}

	@Override
	public void onPageSelected(int i) {
		// Page 0 is the service form and any other index is the activity form.
		if (i == 0) {
			title.setText("发布服务");
			mTabView1.setSelected(true);
			mTabView2.setSelected(false);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.INVISIBLE);
		} else {
			title.setText("发布活动");
			mTabView1.setSelected(false);
			mTabView2.setSelected(true);
			line1.setVisibility(View.INVISIBLE);
			line2.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}
}
