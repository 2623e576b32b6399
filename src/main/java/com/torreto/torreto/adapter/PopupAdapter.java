/*
 * Shows a list of strings as one text row each, using the login_save_item layout and its
 * save_userName TextView, the same row layout as AddressAdapter. getItem returns the String
 * itself, so a click handler can cast it back to read the chosen entry.
 */
package com.torreto.torreto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torreto.torreto.R;

import java.util.ArrayList;

/**
 * Text rows of a drop-down popup list (e.g. service durations).
 */
public class PopupAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> list;

	public PopupAdapter(Context context, ArrayList<String> list) {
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
			convertView = inflater.inflate(R.layout.login_save_item, null);
			holder.text = (TextView) convertView.findViewById(R.id.save_userName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each bind writes the text again, replacing whatever a recycled row held.
		holder.text.setText(list.get(position));
		return convertView;
	}

	private class ViewHolder {
		public TextView text;
	}
}
