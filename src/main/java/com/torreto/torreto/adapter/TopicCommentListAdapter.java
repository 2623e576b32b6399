/*
 * Shows topic comments, each with its author's avatar, gender icon, nickname, text, reply count
 * and an inline list of replies. getView binds the top-level comment through a recycled
 * ViewHolder, and fillChild builds the reply rows inside its childWrap container. Avatars at both
 * levels carry their PublishUser as the view tag and share one click listener that opens that
 * user's center screen. The Context given to the constructor must therefore be an Activity.
 */
package com.torreto.torreto.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.entity.PublishUser;
import com.torreto.torreto.entity.TopicComment;
import com.torreto.torreto.util.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TopicCommentListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList list;
	private final Context context;

	public TopicCommentListAdapter(Context context, ArrayList list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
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
			convertView = inflater.inflate(R.layout.topic_comment_item, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.reply = (TextView) convertView.findViewById(R.id.reply);
			holder.childWrap = (LinearLayout) convertView
					.findViewById(R.id.childWrap);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getPublishUser must be non-null, because the name, avatar, gender icon and click tag all
		// read from it.
		TopicComment data = (TopicComment) getItem(position);

		holder.name.setText(data.getPublishUser().getUserNickname());
		holder.content.setText(data.getComment());
		// The reply count is the child list's size, or 0 when the list is null. Concatenating ""
		// turns it into text.
		holder.reply.setText((data.getChildCommentList() == null ? 0
				: data.getChildCommentList().size()) + "");

		ImageLoader.getInstance().displayImage(
				data.getPublishUser().getUserHeadPic(), holder.avatar,
				GlobalConfig.avatarOption);
		holder.sex.setImageResource(UiUtils.getSexIcon(data.getPublishUser()
				.getUserGender()));

		// 子评论布局
		if (data.getChildCommentList() == null || data.getChildCommentList().isEmpty()) {
			holder.childWrap.setVisibility(View.GONE);
		} else {
			holder.childWrap.setVisibility(View.VISIBLE);
			// A recycled row still holds the previous comment's replies, so they are removed
			// before new ones are added. Without this, replies would pile up across binds.
			holder.childWrap.removeAllViews();
			fillChild(holder.childWrap, data.getChildCommentList());
		}

		// The author object is stored on the avatar's tag so the shared listener knows which user
		// to open.
		holder.avatar.setTag(data.getPublishUser());
		holder.avatar.setOnClickListener(mAvatarClickListener);

		return convertView;
	}

	/**
	 * Inflates one fresh row per reply on every call, reusing none, and appends each row to
	 * childWrap in list order.
	 */
	private void fillChild(LinearLayout childWrap,
			ArrayList<TopicComment.ChildCommentList> childCommentList) {
		for (int i = 0; i < childCommentList.size(); i++) {
			TopicComment.ChildCommentList data = childCommentList
					.get(i);

			View convertView = inflater.inflate(
					R.layout.topic_comment_child_item, null);

			ImageView avatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			ImageView sex = (ImageView) convertView.findViewById(R.id.sex);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView content = (TextView) convertView
					.findViewById(R.id.content);
			TextView replyName = (TextView) convertView
					.findViewById(R.id.replyName);

			// Child avatars share the same listener as top-level ones, each tagged with its own
			// reply author.
			avatar.setTag(data.getPublishUser());
			avatar.setOnClickListener(mAvatarClickListener);
			name.setText(data.getPublishUser().getUserNickname());
			content.setText(data.getComment());
			// Each reply names its target with the prefix "回复：" followed by the target's nickname,
			// so getTargetUser must be non-null.
			replyName.setText("回复：" + data.getTargetUser().getUserNickname());

			ImageLoader.getInstance().displayImage(
					data.getPublishUser().getUserHeadPic(), avatar,
					GlobalConfig.avatarOption);
			sex.setImageResource(UiUtils.getSexIcon(data.getPublishUser()
					.getUserGender()));

			childWrap.addView(convertView);
		}
	}

	private class ViewHolder {
		public TextView title, count, time, reply, name, content;
		public ImageView avatar;
		public ImageView sex;
		public LinearLayout childWrap;

	}

	/**
	 * One listener serves every avatar. It reads the PublishUser from the tapped view's tag and
	 * casts context to Activity, which throws ClassCastException if the adapter was built with
	 * another kind of Context.
	 */
	private View.OnClickListener mAvatarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PublishUser data = (PublishUser) v.getTag();
			UiUtils.goUserCenterActivity((Activity) context, data.getUserId(), data.getUserNickname());
		}
	};
}
