/*
 * Shows a drop-down list popup whose rows come from an ActionPopListAdapter built for the given
 * type. Tapping a row reports its position to the caller's OnMyClickListenerId and then closes the
 * popup. The constructor sizes the window from the width w, and showPopupWindow toggles the popup
 * on the anchor view.
 */
package com.torreto.torreto.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torreto.torreto.R;
import com.torreto.torreto.adapter.ActionPopListAdapter;

/**
 * 活动界面点击的更多弹窗
 */
public class ActionMorePopWindow extends PopupWindow {

	private View conentView;
	private ListView listView;
	private ActionPopListAdapter adapter;

	public ActionMorePopWindow(final Activity context,final OnMyClickListenerId clickListenerId, final int w,int type) {
		super();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.more_popup, null);
		listView = (ListView) conentView.findViewById(R.id.more_popup_listview);
		setContentView(conentView);
		// The width is a third of w, so w = 1080 gives a popup 360 pixels wide.
		setWidth(w/3);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);
		adapter=new ActionPopListAdapter(context,type);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position reaches the listener before dismiss runs.
				clickListenerId.onMyClick(position);
				dismiss();
				
			}
		});
		

	}

	public void showPopupWindow(View parent, int w) {
		if (!this.isShowing()) {
			// The popup is shifted left by a quarter of w, so w = 1080 starts it 270 pixels left
			// of the anchor. A second call while it is showing closes it instead of showing it
			// again.
			showAsDropDown(parent, -w/4, 0);
		} else {
			this.dismiss();
		}
	}

}
