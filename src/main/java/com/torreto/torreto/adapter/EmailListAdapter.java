/*
 * Turns EmailConversine conversations into rows that show the friend's nickname, gender icon and
 * avatar, plus the latest message text and its time. getView reads each item through getItem and
 * casts it. Rows are inflated against the parent without being attached, and they are recycled
 * through a ViewHolder.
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
import com.torreto.torreto.entity.EmailConversine;
import com.torreto.torreto.entity.GlobalUser;
import com.torreto.torreto.util.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Conversation rows for the swipe list: the front view shows the friend and the latest message,
 * the back view holds the delete action.
 */
public class EmailListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Untyped list; getView casts each element to EmailConversine, so any other element type
	 * throws ClassCastException when its row is bound.
	 */
	private ArrayList list;

	public EmailListAdapter(Context context, ArrayList list) {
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
			// Passing the parent with attachToRoot false lets the layout parameters of
			// email_item's root take effect without adding the row to the list here.
			convertView = inflater.inflate(R.layout.email_item, parent, false);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EmailConversine data = (EmailConversine) getItem(position);
		// The friend user supplies the name, gender icon and avatar, while the conversation itself
		// supplies the message text and time.
		GlobalUser user = data.getFriendUser();
		holder.name.setText(user.getUserNickname());
		holder.sex.setImageResource(UiUtils.getSexIcon(user.getUserGender()));
		ImageLoader.getInstance().displayImage(user.getUserHeadPic(), holder.avatar, GlobalConfig.avatarOption);
		holder.content.setText(data.getRecentMessageDetail());
		holder.time.setText(data.getRecentTime());
		return convertView;
	}

	private class ViewHolder {
		public ImageView avatar, sex;
		public TextView name, content, time;
	}
}
