/*
 * Renders a feed's detail thread as a list of FeedDetail rows, reusing views through a ViewHolder
 * kept in each row's tag. A date divider appears above the first row and above any row whose
 * publishTime date differs from the previous row's. Type 0 rows fill the first layout with the
 * publisher's name, avatar and gender icon. Every other type fills the second layout, which shows
 * only the message and the time.
 */
package com.torreto.torreto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.entity.FeedDetail;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FeedDetailListAdapter extends BaseAdapter {

	/**
	 * Only the inflater and list are kept; every element must be a FeedDetail because getView
	 * casts to it.
	 */
	public FeedDetailListAdapter(Context context, ArrayList list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}
	
	private LayoutInflater inflater;
	
	private ArrayList list;
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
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
			convertView = inflater.inflate(R.layout.feed_detail_item, null);
			holder.wrap1 = convertView.findViewById(R.id.wrap1);
			holder.wrap2 = convertView.findViewById(R.id.wrap2);
			holder.timeDivider = convertView.findViewById(R.id.timeDivider);
			holder.avatar1 = (ImageView)convertView.findViewById(R.id.avatar1);
			holder.sex = (ImageView)convertView.findViewById(R.id.sex);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.name1 = (TextView)convertView.findViewById(R.id.name1);
			holder.message1 = (TextView)convertView.findViewById(R.id.message1);
			holder.time1 = (TextView)convertView.findViewById(R.id.time1);
			holder.message2 = (TextView)convertView.findViewById(R.id.message2);
			holder.time2 = (TextView)convertView.findViewById(R.id.time2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		FeedDetail data = (FeedDetail)getItem(position);
		boolean showTime = false;
		// The first row always gets the divider because there is no earlier row to compare with.
		if(position == 0) {
			showTime = true;
		} else {
			FeedDetail beforeData = (FeedDetail)getItem(position - 1);
			// The date part is the first 10 characters of publishTime. A null or short value
			// throws, the exception is caught, and the divider stays hidden.
			try {
				String beforeTime = beforeData.getPublishTime().substring(0, 10);
				String currentTime = data.getPublishTime().substring(0, 10);
				if(!currentTime.equals(beforeTime)){
					showTime = true;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if(showTime) {
			holder.timeDivider.setVisibility(View.VISIBLE);
			// The length guard stops substring from throwing; a shorter publishTime is shown
			// whole.
			if(data.getPublishTime().length() >= 10) {
				holder.time.setText(data.getPublishTime().substring(0, 10));
			} else {
				holder.time.setText(data.getPublishTime());
			}
		} else {
			holder.timeDivider.setVisibility(View.GONE);
		}
		
		// Both wraps are set on every bind, since a recycled view may come from a row of the other
		// type.
		if(data.getType() == 0) {
			holder.wrap1.setVisibility(View.VISIBLE);
			holder.wrap2.setVisibility(View.GONE);
			// Unlike the divider, the row's time shows the full publishTime string without
			// reformatting.
			holder.time1.setText(data.getPublishTime());
			holder.name1.setText(data.getPublishUser().getUserNickname());
			holder.message1.setText(data.getContent());
			ImageLoader.getInstance().displayImage(data.getPublishUser().getUserHeadPic(), holder.avatar1, GlobalConfig.avatarOption);	
			// Genders 0 to 3 map to four drawables. Any other value sets no icon, so the sex view
			// keeps whatever image it already held.
			switch(data.getPublishUser().getUserGender()) {
			case 0:
				holder.sex.setImageResource(R.drawable.sex_icon_0);
				break;
			case 1:
				holder.sex.setImageResource(R.drawable.sex_icon_1);
				break;
			case 2:
				holder.sex.setImageResource(R.drawable.sex_icon_2);
				break;
			case 3:
				holder.sex.setImageResource(R.drawable.sex_icon_3);
				break;
			}
		} else {
			holder.wrap1.setVisibility(View.GONE);
			holder.wrap2.setVisibility(View.VISIBLE);
			// The second layout has no avatar or name in the holder, only its message and time.
			holder.time2.setText(data.getPublishTime());
			holder.message2.setText(data.getContent());
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		public View wrap1, wrap2;
		public View timeDivider;
		public ImageView avatar1, sex;
		public TextView time, name1, time1, message1, time2, message2;
	}
	
}
