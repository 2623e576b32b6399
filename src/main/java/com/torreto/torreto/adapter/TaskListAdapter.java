/*
 * Binds task rows that show a tag color swatch, the tag name, content text, the publisher's
 * nickname, a formatted deadline and an applicant count. getView recycles rows through a
 * ViewHolder, then casts the item according to the fixed type and fills the same views from either
 * entity. The two branches differ only in the money icon and in which read field drives the
 * highlight. Because type never changes, a recycled row always passes through the same branch it
 * was last bound by.
 */
package com.torreto.torreto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreto.torreto.R;
import com.torreto.torreto.entity.TorretoAction;
import com.torreto.torreto.entity.TorretoService;
import com.torreto.torreto.util.UiUtils;

import java.util.ArrayList;

/**
 * Task list. type 1 and 3 expect TorretoService items, 2 and 4 expect TorretoAction. Types 3 and 4
 * are message views that highlight unread rows; any other type leaves the row unbound.
 */
public class TaskListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList list;
	private final Context context;
	private int type;

	public TaskListAdapter(Context context, ArrayList list, int type) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.type = type;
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
			convertView = inflater.inflate(R.layout.item_task, null);
			holder.tag_img = (ImageView) convertView.findViewById(R.id.tag_img);
			holder.tag_name = (TextView) convertView.findViewById(R.id.tag_name);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.reply = (TextView) convertView.findViewById(R.id.reply);
			holder.img_money = (ImageView) convertView.findViewById(R.id.img_money);
			holder.content = convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Holds the converted limit value that UiUtils.formatTime turns into the displayed time.
		long time = 0l;
		if (type == 1 || type == 3) {
			TorretoService data = (TorretoService) getItem(position);
			// The money icon shows only for a positive payment. A payment of 0 or less sets it to
			// GONE, so the row closes the gap.
			if (data.getPayment() > 0) {
				holder.img_money.setVisibility(View.VISIBLE);
			} else {
				holder.img_money.setVisibility(View.GONE);
			}
			holder.title.setText(data.getServiceContent());
			// The publisher may be missing. The nickname is then cleared so text from the recycled
			// row does not remain.
			if (data.getPublishUser() != null) {
				holder.count.setText(data.getPublishUser().getUserNickname());
			} else {
				holder.count.setText("");
			}
			// getLimited is converted with Long.valueOf and then passed to UiUtils.formatTime for
			// display.
			time = Long.valueOf(data.getLimited());
			holder.time.setText(UiUtils.formatTime(time));
			// A null or empty apply count is shown as "0" rather than left blank.
			if (TextUtils.isEmpty(data.getApplyCount())) {
				holder.reply.setText("0");
			} else {
				holder.reply.setText(data.getApplyCount());
			}

			// The tag color is stored without '#', so it is prefixed here; "ff8800" becomes
			// "#ff8800". parseColor throws on anything it cannot read, such as "#null" from a null
			// color, and the catch then substitutes a fixed fallback color.
			try {
				holder.tag_img.setImageDrawable(new ColorDrawable(
						Color.parseColor("#" + data.getTagColor())));
			} catch (Exception e) {
				holder.tag_img.setImageDrawable(new ColorDrawable(
						Color.parseColor("#ffcccccc")));
			}
			holder.tag_name.setText(data.getTagName());
			// 消息
			if (type == 3) {
				// A read flag of 0 marks the row unread and gets the highlight background. Every
				// other value resets it to white, which also clears a highlight left by a recycled
				// row.
				if (data.getReadFlag() == 0) {
					holder.content.setBackgroundColor(0xfffefee3);
				} else {
					holder.content.setBackgroundColor(Color.WHITE);
				}
			}

		} else if (type == 2 || type == 4) {
			TorretoAction data = (TorretoAction) getItem(position);
			// Action rows never show the money icon.
			holder.img_money.setVisibility(View.GONE);
			holder.title.setText(data.getActivityContent());
			
			if (data.getPublishUser() != null) {
				holder.count.setText(data.getPublishUser().getUserNickname());
			} else {
				holder.count.setText("");
			}
			time = Long.valueOf(data.getLimited());
			holder.time.setText(UiUtils.formatTime(time));
			if (TextUtils.isEmpty(data.getApplyCount())) {
				holder.reply.setText("0");
			} else {
				holder.reply.setText(data.getApplyCount());
			}
			try {
				holder.tag_img.setImageDrawable(new ColorDrawable(
						Color.parseColor("#" + data.getTagColor())));
			} catch (Exception e) {
				holder.tag_img.setImageDrawable(new ColorDrawable(
						Color.parseColor("#ffcccccc")));
			}
			holder.tag_name.setText(data.getTagName());
			if (type == 4) {// 消息
				// Action items keep their unread state in getIsRead instead of getReadFlag; 0
				// again means highlight.
				if (data.getIsRead() == 0) {
					holder.content.setBackgroundColor(0xfffefee3);
				} else {
					holder.content.setBackgroundColor(Color.WHITE);
				}
			}

		}

		return convertView;
	}

	private class ViewHolder {
		public TextView title, count, time, reply, tag_name;
		public ImageView tag_img;
		public ImageView img_money;
		public View content;
	}
}
