/*
 * Binds each UserStoreTagList entry to a list row showing the tag's income, star score, icon, and
 * either a count or a pending label. getView inflates item_mystore_listview only when no recycled
 * view is passed in. It keeps the row's child views in a ViewHolder stored as the view tag, so
 * later binds skip findViewById. The list is held by reference, so the caller changes it directly
 * and must notify the adapter itself.
 */
package com.torreto.torreto.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.entity.UserStoreTagList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyStroreOrderAdapter extends BaseAdapter {

	LayoutInflater mInflater;
	Context mContext;
	ArrayList<UserStoreTagList> mDatas;

	public MyStroreOrderAdapter(Context context, ArrayList<UserStoreTagList> date) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mDatas = date;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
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

			convertView = mInflater.inflate(R.layout.item_mystore_listview,
					null);
			holder.order_money = (TextView) convertView
					.findViewById(R.id.order_money);
			holder.start_layout = (RatingBar) convertView
					.findViewById(R.id.start_layout);
			holder.tag_order_number = (TextView) convertView
					.findViewById(R.id.tag_order_number);
			holder.tag_order_imageview = (ImageView) convertView
					.findViewById(R.id.tag_order_imageview);
			holder.mystore_right = (LinearLayout) convertView
					.findViewById(R.id.mystore_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserStoreTagList userStoreTag = mDatas.get(position);
		holder.order_money.setText(userStoreTag.getTagIncome());
		// An empty or null score shows zero stars. Any other text is parsed as a float, so "4.5"
		// gives four and a half stars.
		if(TextUtils.isEmpty(userStoreTag.getTagScore())){
			holder.start_layout.setRating(0);	
		}else{
			holder.start_layout.setRating(Float.valueOf(userStoreTag.getTagScore()));
		}
		
		// Status 0 means the tag is still under application. The right-hand panel is hidden, and
		// the text is the tag name in quotes followed by the pending suffix.
		if (userStoreTag.getTagStatus() == 0) {
			holder.mystore_right.setVisibility(View.GONE);
			holder.tag_order_number.setText("\"" + userStoreTag.getTagName()+ "\"标签申请中");
		} else {
			// Visibility is set on every path because a recycled row may still carry the previous
			// item's state.
			holder.mystore_right.setVisibility(View.VISIBLE);
			// Type 2 shows the activity count and hides the panel again. So only approved tags of
			// other types keep the panel visible.
			if (userStoreTag.getTagType() == 2) {
				holder.tag_order_number.setText("活动次数："
						+ userStoreTag.getServiceNum());
				holder.mystore_right.setVisibility(View.GONE);
			} else {
				holder.tag_order_number.setText("服务次数："
						+ userStoreTag.getServiceNum());
			}
		}
		// The icon is requested on every bind through the shared ImageLoader, using the
		// GlobalConfig.avatarTagLibrary display options.
		ImageLoader.getInstance().displayImage(userStoreTag.getTagIconUrl(),
				holder.tag_order_imageview, GlobalConfig.avatarTagLibrary);
		return convertView;
	}

	/**
	 * Caches the five row views so a recycled row's children are looked up only once.
	 */
	private class ViewHolder {
		public TextView order_money;
		public RatingBar start_layout;
		public TextView tag_order_number;
		public ImageView tag_order_imageview;
		public LinearLayout mystore_right;
	}
}
