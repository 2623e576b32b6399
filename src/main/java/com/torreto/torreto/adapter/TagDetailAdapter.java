/*
 * Binds tag comments into rows of item_comment_listview. Each row shows the comment text, its time
 * and a star rating taken from the comment level.
 */
package com.torreto.torreto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torreto.torreto.R;
import com.torreto.torreto.entity.TagCommentList;

import java.util.ArrayList;

/**
 * 标签评论Listview的适配器
 * 
 *
 */
public class TagDetailAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mLInflater;
	/**
	 * Untyped list whose elements getView casts to TagCommentList. Any other element type fails
	 * with ClassCastException when its row is drawn.
	 */
	ArrayList mData;
	
	public TagDetailAdapter(Context context, ArrayList data)
	{
		mContext = context;
		mLInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Lookups run only for newly inflated rows, and recycled rows reuse the holder stored in
		// the tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mLInflater.inflate(R.layout.item_comment_listview, null);
			viewHolder.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
			viewHolder.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
			viewHolder.start_layout = (RatingBar) convertView.findViewById(R.id.start_layout);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag(); 
		}
		
		TagCommentList data = (TagCommentList) mData.get(position);
		viewHolder.comment_count.setText(data.getComment());
		viewHolder.comment_time.setText(data.getCommentTime());
		// The level becomes a float for the rating bar, so a level of 4 sets a rating of 4.0.
		viewHolder.start_layout.setRating(Float.valueOf(data.getCommentLevel()));
		
		return convertView;
	}
	
	public class ViewHolder
	{
		private RatingBar start_layout;
		private TextView comment_count, comment_time;
	}

}
