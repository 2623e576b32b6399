/*
 * Feeds PublishUser entries into avatar-only items. Each user's head picture URL is loaded into an
 * ImageView through the shared ImageLoader with GlobalConfig.avatarOption. Items are recycled
 * through a ViewHolder in the view tag.
 */
package com.torreto.torreto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.entity.PublishUser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Avatars of the participants being rated, in a horizontal list.
 */
public class CommentSubmitAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<PublishUser> list;

	public CommentSubmitAdapter(Context context, ArrayList<PublishUser> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// One avatar per user, so the count follows the list's current size.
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
			convertView = inflater.inflate(R.layout.item_action_comment_headpc, null);
			holder.headpc = (ImageView) convertView.findViewById(R.id.headpc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Called on every bind, so a recycled ImageView is pointed at the new position's URL and
		// does not keep the old picture; the loader fetches in the background and shows the
		// picture when it is ready.
		ImageLoader.getInstance().displayImage(list.get(position).getUserHeadPic(),
				holder.headpc, GlobalConfig.avatarOption);
		return convertView;
	}

	private class ViewHolder {
		public ImageView headpc;
	}
}
