/*
 * Supplies the rows of a small popup menu whose labels and icons come from fixed arrays chosen by
 * a type code in the constructor. Each row pairs arr[position] with imgIds[position], and getCount
 * takes the label array's length.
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

public class PopListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Row labels. getItem returns these strings as the item objects.
	 */
	private String[] arr;
	/**
	 * Drawable ids parallel to arr, read at the same position as the label.
	 */
	private int[] imgIds;

	/**
	 * Only showPopType 1 to 6 fills the arrays; each case sets labels and icons together so their
	 * lengths stay equal.
	 */
	public PopListAdapter(Context c,int showPopType) {
		this.inflater = LayoutInflater.from(c);
		switch (showPopType) {
		case 1:
			this.arr = new String[] { "联系客服", "投诉", "申请撤单" };
			this.imgIds = new int[] { R.drawable.pop_phone, R.drawable.pop_complain,R.drawable.pop_delete };
			break;
		case 2:
			this.arr = new String[] { "联系客服", "投诉" };
			this.imgIds = new int[] { R.drawable.pop_phone, R.drawable.pop_complain };
			break;
		case 3:
			this.arr = new String[] { "联系客服"};
			this.imgIds = new int[] { R.drawable.pop_phone};
			break;
		case 4:
			this.arr = new String[] { "联系客服","举报" };
			this.imgIds = new int[] { R.drawable.pop_phone, R.drawable.pop_complain };
			break;
		case 5:
			this.arr = new String[] { "取消服务","联系客服","举报" };
			this.imgIds = new int[] { R.drawable.pop_delete, R.drawable.pop_phone, R.drawable.pop_complain };
			break;
		case 6:
			this.arr = new String[] { "取消服务","联系客服" };
			this.imgIds = new int[] { R.drawable.pop_delete, R.drawable.pop_phone };
			break;
		default:
			break;
		}
	}

	@Override
	public int getCount() {
		return this.arr.length;
	}

	@Override
	public Object getItem(int position) {
		return this.arr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// A fresh row is inflated on every call, and the passed-in view is not reused.
		contentView = inflater.inflate(R.layout.more_popup_item, null);

		ImageView iconIv = (ImageView) contentView.findViewById(R.id.more_popup_item_icon);
		TextView titleTv = (TextView) contentView.findViewById(R.id.more_popup_item_title);
		View divider = contentView.findViewById(R.id.divider);
		iconIv.setImageResource(imgIds[position]);
		titleTv.setText(arr[position]);

		// The divider is hidden only under the last row. For example, type 2 has two entries, so
		// position 0 keeps its divider and position 1 has none.
		if (position == getCount() - 1) {
			divider.setVisibility(View.GONE);
		} else {
			divider.setVisibility(View.VISIBLE);
		}
		return contentView;
	}
}
