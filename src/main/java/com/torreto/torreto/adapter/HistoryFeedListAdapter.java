/*
 * Shows HistoryFeed items as rows of content and creation time. The row background marks read
 * state: item_isread_color when isRead is 0, and white for any other value. The context is kept
 * only to look up these two colours. Elements come from an untyped list and are cast, so each one
 * must be a HistoryFeed.
 */
package com.torreto.torreto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torreto.torreto.R;
import com.torreto.torreto.entity.HistoryFeed;

import java.util.ArrayList;

/**
 * Past feedback threads; unread threads (isRead 0) are tinted.
 */
public class HistoryFeedListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList list;

	public HistoryFeedListAdapter(Context context, ArrayList list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = inflater.inflate(R.layout.history_feed_item, null);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HistoryFeed data = (HistoryFeed) getItem(position);
		holder.content.setText(data.getContent());
		holder.time.setText(data.getCreateTime());
		// Both branches set the background, so a recycled row never keeps the colour of the item
		// it showed before.
		if (data.getIsRead() == 0) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.item_isread_color));
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView content, time;
	}
}
