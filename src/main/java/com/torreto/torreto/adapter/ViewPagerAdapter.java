/*
 * Pages over a fixed list of views that already exist. instantiateItem adds the view for the
 * position to the container and returns it as the page key, and destroyItem removes it again.
 * isViewFromObject matches by identity, because the key is the view itself.
 */
package com.torreto.torreto.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages over a fixed list of views.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> mViews;

	public ViewPagerAdapter(ArrayList<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// A view can have only one parent, so destroyItem must have removed it before the pager
		// asks for the same page again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
