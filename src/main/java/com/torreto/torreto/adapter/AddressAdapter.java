/*
 * Shows a list of AddressInfo entries as rows of their address text, using the same single-text
 * row layout as the saved login names. Rows are recycled through a ViewHolder kept in the view's
 * tag.
 */
package com.torreto.torreto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torreto.torreto.R;
import com.torreto.torreto.entity.AddressInfo;

import java.util.ArrayList;

/**
 * Address search results, one address text per row.
 */
public class AddressAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<AddressInfo> list;

	public AddressAdapter(Context context, ArrayList<AddressInfo> list) {
		this.inflater = LayoutInflater.from(context);
		// The list is held by reference, so changing it and calling notifyDataSetChanged refreshes
		// the rows.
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
			holder.address = (TextView) convertView.findViewById(R.id.save_userName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Written on every bind, because a recycled row still shows the text of the position it
		// last held.
		holder.address.setText(list.get(position).getAddStr());
		return convertView;
	}

	private class ViewHolder {
		public TextView address;
	}
}
