/*
 * Renders Topic items as feed rows in two styles chosen by topic type. Official topics hide the
 * topic tag, author and gender icon, and show a publish-to-end date range with their own
 * placeholder icon. Forum topics show a '#'-wrapped title, the author's nickname, a gender icon, a
 * time formatted from getLimited and a tappable avatar. When the adapter is built with
 * isShowUnread, unread topics get a pale yellow background. Avatar taps go through one shared
 * listener that reads the Topic from the avatar's tag and opens that author's user centre, which
 * needs the context to be an Activity.
 */
package com.torreto.torreto.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.entity.Topic;
import com.torreto.torreto.util.DateUtil;
import com.torreto.torreto.util.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommunityListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Elements are cast to Topic, so only Topic items may be stored.
	 */
	private ArrayList list;
	private final boolean isShowUnread;
	private final Context context;

	public CommunityListAdapter(Context context, ArrayList list, boolean isShowUnread) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.isShowUnread = isShowUnread;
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
			convertView = inflater.inflate(R.layout.topic_item, null);
			holder.content = convertView.findViewById(R.id.content);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			holder.topic = (TextView) convertView.findViewById(R.id.topic);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.reply = (TextView) convertView.findViewById(R.id.reply);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		Topic data = (Topic) getItem(position);
		// When isShowUnread is false the background is never set here, so rows keep the layout's
		// colour.
		if (isShowUnread) {
			// Only an isRead value of 0 counts as unread; any other value gets white.
			if (data.getIsRead() == 0) {
				holder.content.setBackgroundColor(Color.parseColor("#FEFEE3"));
			}
			else {
				holder.content.setBackgroundColor(Color.WHITE);
			}
		}

		// Any exception in the type-specific binding is caught and ignored; the title and reply
		// count below are still set, though the row may be only partly bound.
		try {
			if (data.getTopicType() == 1) {// 官方话题

				holder.topic.setVisibility(View.GONE);
				holder.count.setVisibility(View.GONE);
				holder.sex.setVisibility(View.GONE);

				// Clears any listener left from a recycled forum row, so tapping an official
				// avatar does nothing.
				holder.avatar.setOnClickListener(null);
				ImageLoader.getInstance().displayImage(data.getPublishUser().getUserHeadPic(), holder.avatar, guanfangOption);

				// Both times are parsed with the pattern yyyy-MM-dd HH:mm:ss and formatted as
				// month and day; the first pattern ends with a dash, so the two parts read as
				// start-end in one string.
				String time = DateUtil.format(data.getPublishTime(), "yyyy-MM-dd HH:mm:ss", "MM月dd日-");
				time += DateUtil.format(data.getEndTime(), "yyyy-MM-dd HH:mm:ss", "MM月dd日");

				holder.time.setText(time);
			}
			else {// 论坛话题
				// Made visible again because a recycled row may have shown an official topic.
				holder.topic.setVisibility(View.VISIBLE);
				holder.count.setVisibility(View.VISIBLE);
				holder.sex.setVisibility(View.VISIBLE);

				holder.time.setText(UiUtils.formatTime(data.getLimited()));
				// Wraps the title in # characters, so a title of Food shows as #Food#.
				holder.topic.setText("#" + data.getTopicTitle() + "#");
				holder.count.setText(data.getPublishUser().getUserNickname());

				ImageLoader.getInstance().displayImage(data.getPublishUser().getUserHeadPic(), holder.avatar, GlobalConfig.avatarOption);
				holder.sex.setImageResource(UiUtils.getSexIcon(data.getPublishUser().getUserGender()));

				// The Topic is stored on the avatar so the shared listener knows which author was
				// tapped.
				holder.avatar.setTag(data);
				holder.avatar.setOnClickListener(mAvatarClickListener);
			}
		} catch (Exception e) {
		}

		holder.title.setText(data.getTopicContent());
		holder.reply.setText(data.getCommentCount());
		return convertView;
	}

	private class ViewHolder {
		public View content;
		public ImageView avatar;
		public ImageView sex;
		public TextView topic;
		public TextView title;
		public TextView count;
		public TextView time;
		public TextView reply;
	}

	/**
	 * Placeholder options for official topic avatars, used for an empty URI, on failure and while
	 * loading.
	 */
	public DisplayImageOptions guanfangOption = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.feed_kefu_icon).showImageOnFail(R.drawable.feed_kefu_icon).showImageOnLoading(R.drawable.feed_kefu_icon).build();

	private View.OnClickListener mAvatarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads the Topic stored on the avatar in getView; the cast of context to Activity
			// requires this adapter to be built with an Activity.
			Topic data = (Topic) v.getTag();
			UiUtils.goUserCenterActivity((Activity) context, data.getPublishUser().getUserId(), data.getPublishUser().getUserNickname());

		}
	};
}
