/*
 * Binds a list of PublishUser entries to ListView rows that show a check box, a round avatar and a
 * nickname. Each row's check box mirrors the checked state of the ListView passed to the
 * constructor, so that must be the same list this adapter is attached to. Rows are recycled
 * through a holder stored as the view tag.
 */
package com.torreto.torreto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.entity.PublishUser;
import com.torreto.torreto.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ActionCommentAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Untyped list; getView casts each element to PublishUser, so it must hold only that type.
	 */
	private ArrayList mData;

	private LayoutInflater mInflater;

	private ListView mLisview;

	private class HolderView {

		private CheckBox check_box;

		private CircleImageView head_img;

		private TextView nick_textview;

	}

	/**
	 * The ListView is kept so that binding can read its checked positions.
	 */
	public ActionCommentAdapter(Context context, ArrayList data, ListView lisview) {
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(context);
		mLisview = lisview;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each row, and isEnabled defers to
		// BaseAdapter's default.
		return false;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView holderView;

		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.item_action_comment, null);
			holderView.check_box = (CheckBox) convertView.findViewById(R.id.check_box);
			holderView.head_img = (CircleImageView) convertView.findViewById(R.id.head_img);
			holderView.nick_textview = (TextView) convertView.findViewById(R.id.nick_textview);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		PublishUser data = (PublishUser) mData.get(position);
		// The check box is set on every bind from the ListView's checked state, because a recycled
		// row would otherwise keep the previous row's tick.
		holderView.check_box.setChecked(mLisview.isItemChecked(position));

		holderView.nick_textview.setText(data.getUserNickname());
		// Uses the shared avatar options, so the default avatar shows while loading, on failure
		// and for an empty URL.
		ImageLoader.getInstance().displayImage(data.getUserHeadPic(), holderView.head_img, GlobalConfig.avatarOption);

		return convertView;
	}

	/**
	 * Picks a colour resource by the row's checked state and applies it through the context's
	 * resources; every branch here resolves to white.
	 */
	public void updateBackground(int position, View view) {
		int color = R.color.white;
		if (mLisview.isItemChecked(position)) {
			color = R.color.white;
		}
		else {
			color = R.color.white;
		}
		view.setBackgroundColor(mContext.getResources().getColor(color));
	}
}
