/*
 * Binds NestUser entries into grid cells with an avatar, a nickname and a gender icon. The avatar
 * URL is loaded through the shared ImageLoader with GlobalConfig.avatarOption. Cells are inflated
 * without a parent and recycled through a ViewHolder kept in the view tag, so every bind must
 * overwrite all three views.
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
import com.torreto.torreto.entity.NestUser;
import com.torreto.torreto.util.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of neighbours: avatar, nickname and gender.
 */
public class NestListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<NestUser> list;

	public NestListAdapter(Context context, ArrayList<NestUser> list) {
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
			convertView = inflater.inflate(R.layout.nest_user_item, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// NestUser has its own getter names (getNickname, getGender, getHeadPic), unlike the
		// userNickname-style getters of GlobalUser and Friend.FriendUser.
		NestUser user = list.get(position);
		holder.name.setText(user.getNickname());
		// The gender number goes through UiUtils.getSexIcon, as in the friend and conversation
		// rows, so the same numeric codes give the same icons.
		holder.sex.setImageResource(UiUtils.getSexIcon(user.getGender()));
		ImageLoader.getInstance().displayImage(user.getHeadPic(), holder.avatar, GlobalConfig.avatarOption);
		return convertView;
	}

	private class ViewHolder {
		public ImageView avatar, sex;
		public TextView name;
	}
}
