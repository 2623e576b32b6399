/*
 * Hosts three publishing tabs in a FragmentTabHost and opens on the tab index passed in the
 * intent, with a title chosen by the isPublishSkill extra. fragmentArray and mTextviewArray are
 * parallel: index i pairs a fragment class with its tab label and tag, so both must keep the same
 * order and length. On destroy it cancels HTTP requests tied to this activity and removes it from
 * the application's activity list.
 */
package com.torreto.torreto.ui.label;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.torreto.torreto.MyApplication;
import com.torreto.torreto.R;
import com.torreto.torreto.entity.User;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.util.ActivityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PublishTabhostActivity extends FragmentActivity implements
		View.OnClickListener {
	private FragmentTabHost mTabHost;

	private LayoutInflater layoutInflater;

	private RelativeLayout publish_title_layout;
	private Class fragmentArray[] = { FragmentPublishService.class,
			FragmentPublishAciton.class, FragmentPublishFastproudct.class };

	private int mImageViewArray[] = {};

	private String mTextviewArray[] = { "服务", "活动", "快消品" };

	private int tab_index = 0;

	private ImageLoader imageLoader;

	private User user;

	private boolean isPublishSkill = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_tabhost);
		// The extra key is spelled "tab_indext", so callers must use that exact key; a missing key
		// opens tab 0.
		tab_index = getIntent().getExtras().getInt("tab_indext", 0);
		isPublishSkill = getIntent().getBooleanExtra("isPublishSkill", false);
		initView();
	}

	private void initView() {
		
		publish_title_layout = (RelativeLayout) findViewById(R.id.publish_title_layout);
		
		TextView publish_top_title = (TextView) findViewById(R.id.publish_top_title);
		if (isPublishSkill) {
			publish_top_title.setText("发布");
		} else {
			publish_top_title.setText("选择标签");
		}
		
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(R.id.publish_tabhost);
		// setup must run before any addTab call; tab fragments are placed in the publishcontent
		// container.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.publishcontent);

		int count = fragmentArray.length;
		// Each pass builds a tab tagged with its label, uses the view from getTabItemView as its
		// indicator, and gives the matching tab widget child the shared selector background.
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost
					.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.selector_tab_background);
		}
		// Applied after all tabs are added, so the index must lie between 0 and 2.
		mTabHost.setCurrentTab(tab_index);
	}

	private View getTabItemView(int index) {
		// Inflated with no parent; the label comes from mTextviewArray at the same index as the
		// fragment.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		TextView textView = (TextView) view.findViewById(R.id.tab_item_name);
		textView.setText(mTextviewArray[index]);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_top_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels HTTP requests made with this activity before it is torn down.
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
