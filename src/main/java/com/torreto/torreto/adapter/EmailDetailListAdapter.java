/*
 * Renders a message thread as a list of Email rows, reusing row views through a ViewHolder kept in
 * each row's tag. A date divider appears above the first row and above any row whose date differs
 * from the row before it. A type 1 row fills the first bubble layout from the signed-in user's
 * profile through UserInfoManager. Any other type fills the second layout from the Email's friend
 * user. Tapping that friend's avatar goes through one shared listener, which opens the user's page
 * and needs the constructor's Context to be an Activity.
 */
package com.torreto.torreto.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.Email;
import com.torreto.torreto.entity.GlobalUser;
import com.torreto.torreto.util.DateUtil;
import com.torreto.torreto.util.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class EmailDetailListAdapter extends BaseAdapter {

	/**
	 * The list is read by position, and every element must be an Email because getView casts each
	 * item to one.
	 */
	public EmailDetailListAdapter(Context context, ArrayList list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}
	
	private LayoutInflater inflater;
	
	private ArrayList list;
	private final Context context;
	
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
			// A new row is inflated only when there is no view to recycle; the holder caches every
			// child lookup so a recycled row skips findViewById.
			convertView = inflater.inflate(R.layout.email_detail_item, null);
			holder.wrap1 = convertView.findViewById(R.id.wrap1);
			holder.wrap2 = convertView.findViewById(R.id.wrap2);
			holder.timeDivider = convertView.findViewById(R.id.timeDivider);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.avatar1 = (ImageView)convertView.findViewById(R.id.avatar1);
			holder.sex1 = (ImageView)convertView.findViewById(R.id.sex1);
			holder.name1 = (TextView)convertView.findViewById(R.id.name1);
			holder.message1 = (TextView)convertView.findViewById(R.id.message1);
			holder.time1 = (TextView)convertView.findViewById(R.id.time1);
			holder.avatar2 = (ImageView)convertView.findViewById(R.id.avatar2);
			holder.sex2 = (ImageView)convertView.findViewById(R.id.sex2);
			holder.name2 = (TextView)convertView.findViewById(R.id.name2);
			holder.message2 = (TextView)convertView.findViewById(R.id.message2);
			holder.time2 = (TextView)convertView.findViewById(R.id.time2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		Email data = (Email)getItem(position);
		boolean showTime = false;
		// The first row has no previous row to compare with, so it always shows the date divider.
		if(position == 0) {
			showTime = true;
		} else {
			Email beforeData = (Email)getItem(position - 1);
			// The date part is the first 10 characters of the createTime string, so two times on
			// the same day compare equal and the divider stays hidden. A null or shorter time
			// throws, the exception is caught, and showTime stays false, so no divider is shown.
			try {
				String beforeTime = beforeData.getCreateTime().substring(0, 10);
				String currentTime = data.getCreateTime().substring(0, 10);
				if(!currentTime.equals(beforeTime)){
					showTime = true;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if(showTime) {
			holder.timeDivider.setVisibility(View.VISIBLE);
			// The length guard keeps substring from throwing; a time shorter than 10 characters is
			// shown whole.
			if(data.getCreateTime().length() >= 10) {
				holder.time.setText(data.getCreateTime().substring(0, 10));
			} else {
				holder.time.setText(data.getCreateTime());
			}
		} else {
			holder.timeDivider.setVisibility(View.GONE);
		}
		
		// Both wraps are set on every bind because a recycled row may still show the other layout.
		// A type 1 row takes its name, gender and avatar from the current user, not from the
		// Email.
		if(data.getType() == 1) {
			holder.wrap1.setVisibility(View.VISIBLE);
			holder.wrap2.setVisibility(View.GONE);
			
			// The full "yyyy-MM-dd HH:mm:ss" time is reformatted to hours and minutes for the
			// bubble.
			holder.time1.setText(DateUtil.format(data.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm"));
			holder.name1.setText(UserInfoManager.getUser().getNickname());
			holder.message1.setText(data.getContent());

			holder.sex1.setImageResource(UiUtils.getSexIcon(UserInfoManager.getUser().getGender()));
			ImageLoader.getInstance().displayImage(UserInfoManager.getUser().getHeadPic(), holder.avatar1, GlobalConfig.avatarOption);
			
		} else {
			holder.wrap1.setVisibility(View.GONE);
			holder.wrap2.setVisibility(View.VISIBLE);
			holder.time2.setText(DateUtil.format(data.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "HH:mm"));
			holder.name2.setText(data.getFriendUser().getUserNickname());
			holder.message2.setText(data.getContent());
			holder.sex2.setImageResource(UiUtils.getSexIcon(data.getFriendUser().getUserGender()));

			ImageLoader.getInstance().displayImage(data.getFriendUser().getUserHeadPic(), holder.avatar2, GlobalConfig.avatarOption);
			// The friend user rides on the avatar's tag, so the shared listener can tell which
			// user was tapped without a listener per row.
			holder.avatar2.setTag(data.getFriendUser());
			holder.avatar2.setOnClickListener(mAvatarClickListener);
		}
		
		return convertView;
	}

	/**
	 * One listener serves every row. It casts the adapter's context to Activity, so the adapter
	 * must be built with an Activity for the tap to work.
	 */
	private View.OnClickListener mAvatarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GlobalUser user = (GlobalUser) v.getTag();
			UiUtils.goUserCenterActivity((Activity)EmailDetailListAdapter.this.context, user.getUserId(), user.getUserNickname());
		}
	};
	
	/**
	 * Caches one row's child views; names ending in 1 belong to wrap1 and names ending in 2 belong
	 * to wrap2.
	 */
	private class ViewHolder {
		public View wrap1, wrap2;
		public View timeDivider;
		public TextView time, name1, time1, message1, name2, time2, message2;
		public ImageView avatar1, sex1, avatar2, sex2;
	}
	
}
