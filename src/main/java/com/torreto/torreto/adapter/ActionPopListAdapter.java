/*
 * Backs a small popup menu whose entries are fixed text labels, each paired with an icon at the
 * same index of a parallel array, both chosen by a flag at construction. Each getView inflates a
 * fresh row and hides the divider on the last row only.
 */
package com.torreto.torreto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreto.torreto.R;

public class ActionPopListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] arr;
	private int[] imgIds;

	/**
	 * Flag 1 yields a single contact entry; flag 2 adds a cancel entry and flag 3 a report entry,
	 * each with its own icon at the matching index.
	 */
	public ActionPopListAdapter(Context context, int flag) {
		inflater = LayoutInflater.from(context);
		if (flag == 1) {
			arr = new String[] { "联系客服" };
			imgIds = new int[] { R.drawable.pop_phone };

		}
		else if (flag == 2) {
			arr = new String[] { "联系客服", "取消活动" };
			imgIds = new int[] { R.drawable.pop_phone, R.drawable.pop_delete };
		}

		else if (flag == 3) {
			arr = new String[] { "联系客服", "举报" };
			imgIds = new int[] { R.drawable.pop_phone, R.drawable.pop_complain };
		}

	}

	public int getCount() {
		// 控制Pop的个数
		return arr.length;
	}

	public Object getItem(int i) {
		return arr[i];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int i, View convertView, ViewGroup viewgroup) {
		// No recycling: convertView is ignored and a new row is inflated on every call.
		convertView = inflater.inflate(R.layout.more_popup_item, null);
		ImageView icon = (ImageView) convertView.findViewById(R.id.more_popup_item_icon);
		TextView tv = (TextView) convertView.findViewById(R.id.more_popup_item_title);
		View divider = convertView.findViewById(R.id.divider);
		icon.setImageResource(imgIds[i]);
		tv.setText(arr[i]);
		// With flag 2, getCount is 2, so row 1 hides its divider and row 0 shows it.
		if (i == getCount() - 1) {// 最后一个屏蔽分隔线
			divider.setVisibility(View.GONE);
		}
		else {
			divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
