package com.torreto.torreto.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.torreto.torreto.R;

/**
 * Footer of the store list that leads to publishing a new skill.
 */
public class PublishListViewFooter extends LinearLayout {

	public PublishListViewFooter(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.listview_publish_fooder, this);
	}
}
