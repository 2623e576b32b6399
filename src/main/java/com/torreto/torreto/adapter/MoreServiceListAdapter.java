/*
 * Lists services or activities under a tag in one shared row layout, with mType choosing the
 * entity class. Type 2 treats items as MoreAction, and every other value treats them as
 * MoreService. Service rows show the publisher, time and plan payment. Activity rows hide the
 * payment view, reveal the applicant-count layout and fill it from applyCount. Views are reused
 * through a ViewHolder kept in each row's tag.
 */
package com.torreto.torreto.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.entity.MoreAction;
import com.torreto.torreto.entity.MoreService;
import com.torreto.torreto.util.LogTool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MoreServiceListAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mLInflater;
	ArrayList mData;
	Activity mActivity;
	int mType;

	/**
	 * type must match the class of every element in data, because getView casts each item
	 * according to it.
	 */
	public MoreServiceListAdapter(Activity mActivity, Context context,
			ArrayList data, int type) {
		super();
		this.mContext = context;
		this.mActivity = mActivity;
		this.mLInflater = LayoutInflater.from(context);
		this.mData = data;
		this.mType = type;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// A row is inflated only when no view is given to recycle; afterwards the holder is
			// read back from the tag.
			convertView = mLInflater.inflate(
					R.layout.item_tagservice_listview, null);
			viewHolder.tagservice_item_imageview = (ImageView) convertView
					.findViewById(R.id.tagservice_item_imageview);
			viewHolder.tagservice_item_introduction_tv = (TextView) convertView
					.findViewById(R.id.tagservice_item_introduction_tv);
			viewHolder.tagservice_item_publishuser = (TextView) convertView
					.findViewById(R.id.tagservice_item_publishuser);
			viewHolder.tagservice_item_time = (TextView) convertView
					.findViewById(R.id.tagservice_item_time);
			viewHolder.tagservice_item_money = (TextView) convertView
					.findViewById(R.id.tagservice_item_money);
			viewHolder.tagservice_item_usernumber = (TextView) convertView
					.findViewById(R.id.tagservice_item_usernumber);
			viewHolder.tagservice_item_usernumber_layout = (LinearLayout) convertView
					.findViewById(R.id.tagservice_item_usernumber_layout);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The type 1 branch and the final else bind identically, so any type other than 2 behaves
		// like 1.
		if (mType == 1) {
			MoreService moreService = (MoreService) mData.get(position);
			ImageLoader.getInstance().displayImage(moreService.getTagIconUrl(),
					viewHolder.tagservice_item_imageview, GlobalConfig.avatarTagLibrary);
			viewHolder.tagservice_item_introduction_tv.setText(moreService
					.getServiceContent());
			viewHolder.tagservice_item_publishuser.setText(moreService
					.getPublishUser().getUserNickname());
			viewHolder.tagservice_item_time.setText(moreService.getTimeAgo());
			viewHolder.tagservice_item_money.setVisibility(View.VISIBLE);
			// The payment shows a currency sign before it and a unit after it; for example, a
			// planPayment of 50 shows as "￥50 元".
			viewHolder.tagservice_item_money.setText("￥"
					+ moreService.getPlanPayment() + " 元");
		} else if (mType == 2) {
			// 活动
			MoreAction moreAction = (MoreAction) mData.get(position);
			// The user is dereferenced here for logging, so a MoreAction with no user throws
			// before anything in the row is bound.
			LogTool.i(moreAction.getUser().toString());
			ImageLoader.getInstance().displayImage(moreAction.getTagIconUrl(),
					viewHolder.tagservice_item_imageview, GlobalConfig.avatarTagLibrary);
			viewHolder.tagservice_item_introduction_tv.setText(moreAction
					.getActivityContent());
			// Only the activity branch touches the applicant-count layout; service rows leave it
			// as the inflated layout defines it.
			viewHolder.tagservice_item_usernumber_layout
					.setVisibility(View.VISIBLE);
			viewHolder.tagservice_item_money.setVisibility(View.GONE);
			// The applicant count is coloured with a fixed hex colour set each bind.
			viewHolder.tagservice_item_usernumber
					.setTextColor(Color.parseColor("#37bc9b"));
			viewHolder.tagservice_item_usernumber.setText(moreAction
					.getApplyCount());
			viewHolder.tagservice_item_time.setText(moreAction.getTimeAgo());
			viewHolder.tagservice_item_publishuser.setText(moreAction.getUser()
					.getUserNickname());
		} else {
			MoreService moreService = (MoreService) mData.get(position);
			ImageLoader.getInstance().displayImage(moreService.getTagIconUrl(),
					viewHolder.tagservice_item_imageview, GlobalConfig.avatarTagLibrary);
			viewHolder.tagservice_item_introduction_tv.setText(moreService
					.getServiceContent());
			viewHolder.tagservice_item_publishuser.setText(moreService
					.getPublishUser().getUserNickname());
			viewHolder.tagservice_item_time.setText(moreService.getTimeAgo());
			viewHolder.tagservice_item_money.setVisibility(View.VISIBLE);
			viewHolder.tagservice_item_money.setText("￥"
					+ moreService.getPlanPayment() + " 元");
		}
		return convertView;
	}

	/**
	 * Caches one row's child views; the usernumber layout is held separately so its visibility can
	 * be toggled apart from the text.
	 */
	public class ViewHolder {

		private ImageView tagservice_item_imageview;
		private TextView tagservice_item_introduction_tv;
		private TextView tagservice_item_publishuser;
		private TextView tagservice_item_time;
		private TextView tagservice_item_money;
		private TextView tagservice_item_usernumber;
		private LinearLayout tagservice_item_usernumber_layout;

	}
}
