/*
 * Lists another user's tags as rows with a star score, icon and usage count. Each row has a button
 * that opens a release screen for that tag, addressed to the user id given at construction. Rows
 * reuse inflated views through a ViewHolder kept in the view tag. The Context passed in is cast to
 * Activity when a button is clicked, so it must be an Activity.
 */
package com.torreto.torreto.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.entity.QueryUserTag;
import com.torreto.torreto.ui.label.ReleaseActionActivity;
import com.torreto.torreto.ui.label.ReleaseFastGoodsActivity;
import com.torreto.torreto.ui.label.ReleaseServiceActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class QueryUserAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mLInflater;
	ArrayList<QueryUserTag> mData;
	/**
	 * Passed as appointUserId to whichever release screen a row's button opens.
	 */
	private int mUserId;

	public QueryUserAdapter(Context context, ArrayList<QueryUserTag> datas, int userId) {
		mContext = context;
		mData = datas;
		mLInflater = LayoutInflater.from(context);
		mUserId = userId;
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLInflater.inflate(R.layout.item_friendsstore_listview, null);

			holder.publish_order = (TextView) convertView.findViewById(R.id.publish_order);
			holder.start_layout = (RatingBar) convertView.findViewById(R.id.start_layout);
			holder.tag_order_number = (TextView) convertView.findViewById(R.id.tag_order_number);
			holder.tag_order_imageview = (ImageView) convertView.findViewById(R.id.tag_order_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final QueryUserTag queryUserTag = mData.get(position);
		// The score string is parsed straight to a float, so "3.5" sets three and a half stars.
		holder.start_layout.setRating(Float.valueOf(queryUserTag.getTagScore()));
		ImageLoader.getInstance().displayImage(queryUserTag.getTagIconUrl(),
				holder.tag_order_imageview, GlobalConfig.avatarTagLibrary);
		// Type 2 counts are labelled as activities, and every other type is labelled as services.
		if (queryUserTag.getTagType() == 2) {
			holder.tag_order_number.setText("活动" + queryUserTag.getServiceNum() + "次");
		} else {
			holder.tag_order_number.setText("服务" + queryUserTag.getServiceNum() + "次");
		}

		// A new listener is set on each bind, so a recycled row's button acts on its current item.
		// The final local lets the anonymous class capture that item.
		holder.publish_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// The tag id is turned into text by string concatenation, so the receiving screen
				// reads it as a string.
				b.putString("tagId", queryUserTag.getTagId()+ "");
				b.putString("tagName", queryUserTag.getTagName());
				b.putInt("appointUserId", mUserId);
				// Types 1, 2 and 3 open the service, activity and fast goods release screens. For
				// any other type the click opens nothing.
				switch (queryUserTag.getTagType()) {
				case 1:
					ActivityUtil.next((Activity) mContext,ReleaseServiceActivity.class, b, -1);
					break;
				case 2:
					ActivityUtil.next((Activity) mContext,ReleaseActionActivity.class, b, -1);
					break;
				case 3:
					ActivityUtil.next((Activity) mContext,ReleaseFastGoodsActivity.class, b, -1);
					break;

				default:
					break;
				}

			}
		});

		return convertView;
	}
	
	/**
	 * Caches the four row views so a recycled row skips the lookups.
	 */
	public class ViewHolder {
		private TextView publish_order;
		private RatingBar start_layout;
		private TextView tag_order_number;
		private ImageView tag_order_imageview;
	}
}
