/*
 * Pages through the image addresses passed in the images extra, one full-size ImageView per page,
 * starting at the index given in position. Each page gets a new ImageView loaded through the
 * shared ImageLoader instance, and the pager removes it from the container when the page is
 * destroyed.
 */
package com.torreto.torreto.widget.photo.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torreto.torreto.R;

import java.util.ArrayList;

/**
 * Shows the pictures of the "images" extra (urls, file:// for local ones) one per page, starting at
 * "position".
 */
public class SimpleImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fr_image_pager);
		@SuppressWarnings("unchecked")
		final ArrayList<String> images = (ArrayList<String>) getIntent().getSerializableExtra("images");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images == null ? 0 : images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The key for each page is its own ImageView, so a view matches a page only when
				// they are the same object.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(SimpleImageActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// The loader fills the view later, so the page first appears empty until the
				// picture arrives.
				ImageLoader.getInstance().displayImage(images.get(position), imageView);
				container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Opens on the first page when no position is given.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
