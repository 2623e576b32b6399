/*
 * Shows either money records or order entries in one shared row layout, chosen once by the type
 * given to the constructor. Type 1 casts every item to TodayMoney, and any other type casts it to
 * AppointOrderList. Both fill the same icon, content and time views, and differ in how the amount
 * view is coloured and filled. Views are reused through a ViewHolder kept in each row's tag.
 */
package com.torreto.torreto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.entity.AppointOrderList;
import com.torreto.torreto.entity.TodayMoney;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MoneyListAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mLInflater;
	ArrayList mData;
	int type;

	/**
	 * mtype decides how every item in data is cast, so the list must hold only the entity class
	 * that matches it.
	 */
	public MoneyListAdapter(Context context, ArrayList data, int mtype) {
		super();
		this.mContext = context;
		this.mLInflater = LayoutInflater.from(context);
		this.mData = data;
		this.type = mtype;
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
			convertView = mLInflater.inflate(R.layout.item_order_listview, null);
			viewHolder.order_item_imageview = (ImageView) convertView
					.findViewById(R.id.order_item_imageview);
			viewHolder.order_item_introduction_tv = (TextView) convertView
					.findViewById(R.id.order_item_introduction_tv);
			viewHolder.order_item_publishuser = (TextView) convertView
					.findViewById(R.id.order_item_publishuser);
			viewHolder.order_item_status = (TextView) convertView
					.findViewById(R.id.order_item_status);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The branch is fixed for the whole adapter rather than chosen per item.
		if (type == 1) {
			TodayMoney todayMoney = (TodayMoney) mData.get(position);
			ImageLoader.getInstance().displayImage(todayMoney.getTagIconUrl(),
					viewHolder.order_item_imageview, GlobalConfig.avatarTagLibrary);
			viewHolder.order_item_introduction_tv.setText(todayMoney
					.getServiceContent());
			// For money records the second line shows the account time; for orders it shows the
			// timeAgo text.
			viewHolder.order_item_publishuser.setText(todayMoney
					.getAccountTime());
			// The colour depends on both source and type, and source 3 reverses the mapping. For
			// example, source 3 with type 1 gives "#da4453", while source 1 with type 1 gives
			// "#37bc9b".
			if (todayMoney.getSource() == 3) {
				if (todayMoney.getType() == 1) {
					viewHolder.order_item_status.setTextColor(Color
							.parseColor("#da4453"));
				} else {
					viewHolder.order_item_status.setTextColor(Color
							.parseColor("#37bc9b"));
				}

			} else {
				if (todayMoney.getType() == 1) {
					viewHolder.order_item_status.setTextColor(Color
							.parseColor("#37bc9b"));
				} else {
					viewHolder.order_item_status.setTextColor(Color
							.parseColor("#da4453"));
				}
			}
			// The amount is concatenated with a currency unit suffix.
			viewHolder.order_item_status.setText(todayMoney.getMoney() + "元");
		} else {
			AppointOrderList appointOrderList = (AppointOrderList) mData
					.get(position);
			ImageLoader.getInstance().displayImage(
					appointOrderList.getTagIconUrl(),
					viewHolder.order_item_imageview, GlobalConfig.avatarTagLibrary);
			viewHolder.order_item_introduction_tv.setText(appointOrderList
					.getServiceContent());
			viewHolder.order_item_publishuser.setText(appointOrderList
					.getTimeAgo());
			// A type 2 order only changes the text colour. Every other order type gets the other
			// colour and has its money amount written with the unit.
			if (appointOrderList.getType() == 2) {
				viewHolder.order_item_status.setTextColor(Color
						.parseColor("#ffffff"));
			} else {
				viewHolder.order_item_status.setTextColor(Color
						.parseColor("#da4453"));
				viewHolder.order_item_status.setText(appointOrderList.getMoney()
						+ "元");
			}
		}
		return convertView;
	}

	/**
	 * Caches the four child views of one row so a recycled row skips findViewById.
	 */
	public class ViewHolder {

		private ImageView order_item_imageview;
		private TextView order_item_introduction_tv;
		private TextView order_item_publishuser;
		private TextView order_item_status;

	}
}
