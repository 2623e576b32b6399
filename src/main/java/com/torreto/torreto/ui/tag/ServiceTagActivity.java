/*
 * Shows one user's service or action tags as pages of a ViewPager, with a pointer widget marking
 * the current page. onCreate reads tagType (default 1) and isMine (default true) and picks the
 * user. onResume reloads the tag list each time the screen comes back, then rebuilds the pager and
 * pointer, so edits made elsewhere to the current user's tags appear. Selecting a page moves the
 * pointer.
 */
package com.torreto.torreto.ui.tag;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torreto.torreto.R;
import com.torreto.torreto.adapter.TagAdapter;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.Tag;
import com.torreto.torreto.entity.User;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.LogTool;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.widget.Pointer;

import java.util.ArrayList;

public class ServiceTagActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private Pointer pointer;
	private int tagType;
	private boolean isMine;
	private User user;
	
	private ArrayList<Tag> tagList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_tag);
		
		tagType = getIntent().getIntExtra("tagType", 1);
		isMine = getIntent().getBooleanExtra("isMine", true);
		// The shown user: the current one for the own tags, else the "user" extra.
		user = isMine ? UserManager.getUser() : (User) getIntent().getSerializableExtra("user");
		if (tagType == 1) {
			setHeader("服务标签", null, this);
		}else {
			setHeader("活动标签", null, this);
		}
	}

	@Override
	protected void onResume() {
		// For own tags the list is read from UserManager again rather than the stored user, so
		// changes saved while away are picked up.
		if (isMine) {
			
			if (tagType == 1) {
				tagList = UserManager.getUser().getServiceTagList();
			}else {
				tagList = UserManager.getUser().getActionTagList();
			}
		}else {
			if (tagType == 1) {
				tagList = user.getServiceTagList();

			}else {
				tagList = user.getActionTagList();
			}
		}
		// tagList must be non-null here; toString on null would throw.
		LogTool.i("---tagList--"+tagList.toString());
		
		loadViewPagerData();
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		if (UiUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.banner_back:
			onBackPressed();
			break;

		default:
			break;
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
		// pointer is set in loadViewPagerData, which onResume runs before any page can be
		// selected.
		pointer.setCurrentIndex(position);
	}

	/**
	 * 加载ViewPager数据，每页5个标签
	 */
	private void loadViewPagerData() {
		// Five tags per page, rounding up: 12 tags give 12/5+1 = 3 pages, 10 give exactly 2, and 0
		// tags still give 0/5+1 = 1 page.
		int size = tagList.size() != 0 && tagList.size() % 5 <= 0 ? tagList.size() / 5
				: tagList.size() / 5 +1;
		viewPager = (ViewPager) findViewById(R.id.banner_viewpager);
		// The adapter gets the page count and the viewing context, user and isMine, along with the
		// tags.
		TagAdapter tagAdapter = new TagAdapter(this, size, tagList,tagType,isMine,user);
		viewPager.setAdapter(tagAdapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(0);

		pointer = (Pointer) findViewById(R.id.pointer_layout);
		pointer.initUI(this, size, R.drawable.pointer, R.drawable.pointer_);

	}

}
