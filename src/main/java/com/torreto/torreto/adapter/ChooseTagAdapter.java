/*
 * Binds Tag items to grid cells that show the tag name, styled by isMine. A tag marked mine gets a
 * green background and white text, and any other tag gets a white background and dark gray text.
 * Cells are recycled with a ViewHolder stored in the view's tag.
 */
package com.torreto.torreto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torreto.torreto.R;
import com.torreto.torreto.entity.Tag;

import java.util.ArrayList;

/**
 * Tag grid; tags marked mine are drawn highlighted.
 */
public class ChooseTagAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Tag> list;

	public ChooseTagAdapter(Context context, ArrayList<Tag> list) {
		this.inflater = LayoutInflater.from(context);
		// Held by reference, so changing a tag's state in this list and calling
		// notifyDataSetChanged restyles its cell.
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
			convertView = inflater.inflate(R.layout.item_choosetag, null);
			holder.name = (TextView) convertView.findViewById(R.id.label_gridview_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Tag tag = list.get(position);
		holder.name.setText(tag.getTagName());
		// Both branches set the background and the text colour, since a recycled cell may still
		// carry the other style from its previous position.
		if (tag.isMine()) {
			holder.name.setBackgroundResource(R.drawable.tag_bg_green);
			holder.name.setTextColor(Color.WHITE);
		} else {
			holder.name.setBackgroundResource(R.drawable.tag_bg_white);
			holder.name.setTextColor(Color.DKGRAY);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView name;
	}
}
