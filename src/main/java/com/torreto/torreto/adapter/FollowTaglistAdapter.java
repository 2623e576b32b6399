/*
 * Lists followed tags, one row per AttentionTag, reusing views through a ViewHolder kept in each
 * row's tag. Each row loads the tag icon through ImageLoader and builds several lines with
 * Html.fromHtml, so a count appears coloured inside plain text. The suffix on the count line
 * depends on the tag type. The follower line uses the tag's own colour, and a prompt dot is
 * toggled from hasNew.
 */
package com.torreto.torreto.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.entity.AttentionTag;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FollowTaglistAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<AttentionTag> mDatas;
	LayoutInflater mInflater;

	/**
	 * The list is held as given and read by position in getCount, getItem and getView.
	 */
	public FollowTaglistAdapter(Context context, ArrayList<AttentionTag> datas) {
		super();
		mContext = context;
		mDatas = datas;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_follow_tag, null);
			viewHolder.follow_user_number_tv = (TextView) convertView
					.findViewById(R.id.follow_user_number_tv);
			viewHolder.message_prompt_circle_img = (ImageView) convertView
					.findViewById(R.id.message_prompt_circle_img);
			viewHolder.tag_imageview = ((ImageView) convertView
					.findViewById(R.id.tag_imageview));
			viewHolder.tag_introduction_tv = (TextView) convertView
					.findViewById(R.id.tag_introduction_tv);
			viewHolder.tv_need_service = (TextView) convertView.findViewById(R.id.tv_need_service);
			viewHolder.workuser_number = (TextView)convertView.findViewById(R.id.workuser_number);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Reads from mDatas directly, which gives the same element getItem would return.
		AttentionTag attentionTag = mDatas.get(position);
		ImageLoader.getInstance().displayImage(attentionTag.getTagIconUrl(),
				viewHolder.tag_imageview, GlobalConfig.avatarTagLibrary);
		// Tag type 2 puts a different suffix after the servicer count than all other tag types.
		if(attentionTag.getTagType() == 2)
		{
			viewHolder.workuser_number.setText(Html
					.fromHtml("<font color='#37bc9b'>"
							+ attentionTag.getServicerNum() + "</font>位活动者"));
		}
		else {
			viewHolder.workuser_number.setText(Html
					.fromHtml("<font color='#37bc9b'>"
							+ attentionTag.getServicerNum() + "</font>位服务者"));
		}
		String attention = attentionTag.getAttentionNum();
		// tagColor is placed right after '#' as a hex colour, so it must arrive without its own
		// '#'. The whole follower line, count and text together, takes that colour.
		viewHolder.follow_user_number_tv.setText(Html.fromHtml("<font color='#"
				+ attentionTag.getTagColor() + "'>"
				+ attention + "人关注"
				+ "</font>"));
		// hasNew为1时隐藏提示图标，否则显示
		if (attentionTag.getHasNew() == 1) {
			viewHolder.message_prompt_circle_img.setVisibility(View.GONE);
		} else {
			viewHolder.message_prompt_circle_img.setVisibility(View.VISIBLE);
		}
		viewHolder.tag_introduction_tv.setText(attentionTag.getTagDescribe());
		
		// needNum is joined to its unit as a string and then wrapped in a coloured font tag after
		// the fixed label.
		String tagNeedNum = attentionTag.getNeedNum()+"条";
		viewHolder.tv_need_service.setText(Html
				.fromHtml("实时需求：<font color='#37bc9b'>" + tagNeedNum + "</font>"));
		
		return convertView;
	}

	/**
	 * Caches one row's child views so a recycled row is bound without repeating findViewById.
	 */
	private class ViewHolder {
		public ImageView message_prompt_circle_img;
		public TextView follow_user_number_tv;
		public ImageView tag_imageview;
		public TextView tag_introduction_tv;
		public TextView tv_need_service;
		public TextView workuser_number;
	}

}
