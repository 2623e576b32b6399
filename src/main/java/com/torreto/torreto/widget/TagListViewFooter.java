package com.torreto.torreto.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.torreto.torreto.R;

/**
 * Footer of the followed-tag list: the way to more requests, with the waiting count.
 */
public class TagListViewFooter extends LinearLayout {

	public TagListViewFooter(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.followtag_listview_footview, this);
	}
}
