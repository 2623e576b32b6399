/*
 * Lists Friend entries with a letter header that appears only on the first row of each run of
 * equal letters, so the list must already be ordered by letter for each letter to appear once. The
 * letter is the friend user's pinyin field, or "#" when that field is null or empty. Each row also
 * shows the nickname, a gender icon and an avatar loaded through ImageLoader.
 */
package com.torreto.torreto.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.entity.Friend;
import com.torreto.torreto.util.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Friends sorted by first letter; a row shows the letter title when its letter differs from the
 * previous row's. An empty pinyin counts as "#".
 */
public class FriendListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Friend> list;

	public FriendListAdapter(Context context, ArrayList<Friend> list) {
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

	/**
	 * TextUtils.isEmpty covers both null and the empty string, so every friend without pinyin
	 * falls into the "#" group.
	 */
	private String getLetter(int position) {
		String pinyin = list.get(position).getFriendUser().pinyin;
		return TextUtils.isEmpty(pinyin) ? "#" : pinyin;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.friend_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Friend.FriendUser user = list.get(position).getFriendUser();
		String letter = getLetter(position);
		// The header is decided by comparing with the previous position's letter, not with stored
		// state, so the result is the same in whatever order rows are bound. Example: letters A,
		// A, B show headers at rows 0 and 2 and hide the header at row 1.
		if (position == 0 || !letter.equals(getLetter(position - 1))) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(letter);
		} else {
			// GONE removes the header's space as well. It must be set explicitly, because a
			// recycled row may still have its header visible.
			holder.title.setVisibility(View.GONE);
		}
		holder.name.setText(user.getUserNickname());
		holder.sex.setImageResource(UiUtils.getSexIcon(user.getUserGender()));
		ImageLoader.getInstance().displayImage(user.getUserHeadPic(), holder.avatar, GlobalConfig.avatarOption);
		return convertView;
	}

	private class ViewHolder {
		public TextView title, name;
		public ImageView avatar, sex;
	}
}
