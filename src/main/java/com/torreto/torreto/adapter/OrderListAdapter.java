/*
 * Renders a list of service or activity orders into item_order_listview rows, and mType, fixed at
 * construction, decides how each element is read. Type 2 casts elements to MoreAction, while type
 * 1 and any other value cast them to MoreService. The raw list must therefore hold only the
 * matching class, or the cast fails when a row is bound. For each row the icon, content text and
 * publisher nickname are filled, the background marks read state, and a status code picks the
 * badge colour and label. Rows reuse inflated views through the ViewHolder kept in the view tag.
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
import com.torreto.torreto.entity.MoreAction;
import com.torreto.torreto.entity.MoreService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter {
	Context mContext;
	/**
	 * Set once in the constructor, this selects the same getView branch for every row.
	 */
	int mType;
	LayoutInflater mLInflater;
	ArrayList mData;
	/**
	 * Used only to read the colours and drawables for the row background and the status badge.
	 */
	Activity mActivity;

	public OrderListAdapter(Activity activity, Context context, @SuppressWarnings("rawtypes") ArrayList datas, int type) {
		mContext = context;
		mActivity = activity;
		mLInflater = LayoutInflater.from(context);
		mData = datas;
		mType = type;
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
		ViewHolder holder;
		// A row is inflated only when no recycled view is passed. Otherwise its cached holder is
		// read back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLInflater.inflate(R.layout.item_order_listview, null);
			holder.order_item_imageview = (ImageView) convertView.findViewById(R.id.order_item_imageview);
			holder.order_item_introduction_tv = (TextView) convertView.findViewById(R.id.order_item_introduction_tv);
			holder.order_item_publishuser = (TextView) convertView.findViewById(R.id.order_item_publishuser);
			holder.order_item_status = (TextView) convertView.findViewById(R.id.order_item_status);
			holder.order_item_content = (LinearLayout) convertView.findViewById(R.id.order_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Service list branch.
		if (mType == 1) { //服务
			MoreService moreService = (MoreService) mData.get(position);
			ImageLoader.getInstance().displayImage(moreService.getTagIconUrl(), holder.order_item_imageview, GlobalConfig.avatarTagLibrary);
			holder.order_item_introduction_tv.setText(moreService.getServiceContent());
			holder.order_item_publishuser.setText(moreService.getPublishUser().getUserNickname());

			// Read flag 0 gives the item_isread_color background and 1 gives white. Any other
			// value leaves the background untouched, so a recycled row keeps the previous item's
			// colour.
			switch (moreService.getReadFlag()) {
			case 0:
				holder.order_item_content.setBackgroundColor(mActivity.getResources().getColor(R.color.item_isread_color));
				break;
			case 1:
				holder.order_item_content.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
				break;
			default:
				break;
			}
			// Codes -7, -6 and -5 show the red closed badge, -4 and -2 purple in progress, and -3
			// gray withdrawn. Code 1 shows blue waiting, 2 purple in progress, and 3 green
			// completed. Unlisted codes such as 0 or -1 leave the badge as the recycled row had
			// it.
			switch (moreService.getStatus()) {
			case -7:
			case -6:
			case -5:

				holder.order_item_status.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_red));
				holder.order_item_status.setText("已关闭");
				break;
			case -4:
			case -2:
				holder.order_item_status.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_purple));
				holder.order_item_status.setText("进行中");
				break;

			case -3:
				holder.order_item_status.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_gray));
				holder.order_item_status.setText("已撤单");
				break;
			case 2:
				holder.order_item_status.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_purple));
				holder.order_item_status.setText("进行中");
				break;
			case 1:
				holder.order_item_status.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_blue));
				holder.order_item_status.setText("等待中");
				break;
			case 3:
				holder.order_item_status.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_green));
				holder.order_item_status.setText("已完成");

				break;
			default:
				break;
			}
		} else if (mType == 2) {
			// Activity list branch: MoreAction gives its read state through getIsRead and its
			// poster through getUser, unlike MoreService.
			MoreAction moreAction = (MoreAction) mData.get(position);
			ImageLoader.getInstance().displayImage(moreAction.getTagIconUrl(), holder.order_item_imageview, GlobalConfig.avatarTagLibrary);
			holder.order_item_introduction_tv.setText(moreAction.getActivityContent());
			holder.order_item_publishuser.setText(moreAction.getUser().getUserNickname());
			holder.order_item_introduction_tv.setText(moreAction.getActivityContent());
			holder.order_item_publishuser.setText(moreAction.getUser().getUserNickname());
			// Same read-state colouring as the service branch: 0 gives item_isread_color, 1 gives
			// white, and any other value changes nothing.
			switch (moreAction.getIsRead()) {
			case 0:
				holder.order_item_content.setBackgroundColor(mActivity.getResources().getColor(R.color.item_isread_color));
				break;
			case 1:
				holder.order_item_content.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
				break;
			default:
				break;
			}

			// Activity codes: 3 is green completed, 2 purple in progress, 1 blue waiting, and both
			// 0 and -1 gray withdrawn. Negative codes below -1 fall to the default and leave the
			// badge unchanged.
			switch (moreAction.getStatus()) {
			case 3:
				holder.order_item_status.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_green));
				holder.order_item_status.setText("已完成");
				break;

			case 2:
				holder.order_item_status.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_purple));

				holder.order_item_status.setText("进行中");
				break;

			case 1:
				holder.order_item_status.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_blue));
				holder.order_item_status.setText("等待中");
				break;
			case -1:
				holder.order_item_status.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_gray));
				holder.order_item_status.setText("已撤单");
				break;
			case 0:
				holder.order_item_status.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_gray));
				holder.order_item_status.setText("已撤单");
				break;

			default:
				break;
			}
		} else {
			// Fallback for any type other than 1 or 2. It reads MoreService like type 1 but uses a
			// different status table.
			MoreService moreService = (MoreService) mData.get(position);
			ImageLoader.getInstance().displayImage(moreService.getTagIconUrl(), holder.order_item_imageview, GlobalConfig.avatarTagLibrary);
			holder.order_item_introduction_tv.setText(moreService.getServiceContent());
			holder.order_item_publishuser.setText(moreService.getPublishUser().getUserNickname());

			holder.order_item_introduction_tv.setText(moreService.getServiceContent());
			holder.order_item_publishuser.setText(moreService.getPublishUser().getUserNickname());

			switch (moreService.getReadFlag()) {
			case 0:
				holder.order_item_content.setBackgroundColor(mActivity.getResources().getColor(R.color.item_isread_color));
				break;
			case 1:
				holder.order_item_content.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
				break;
			default:
				break;
			}
			// Unlike type 1, here -7 is green completed and -6 is gray withdrawn, and only -5
			// stays red. For example, a service with status -7 shows the red closed badge under
			// type 1 but the green completed badge in this branch.
			switch (moreService.getStatus()) {
			case -7:
				holder.order_item_status.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_green));
				holder.order_item_status.setText("已完成");
				break;

			case -6:
				holder.order_item_status.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_gray));
				holder.order_item_status.setText("已撤单");
				break;
				
			case -5:
				holder.order_item_status.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_red));
				holder.order_item_status.setText("已关闭");
				break;	
				
			case -4:
				holder.order_item_status.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_purple));

				holder.order_item_status.setText("进行中");

				break;
			case -2:
				holder.order_item_status.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_purple));
				holder.order_item_status.setText("进行中");
				break;
			case -3:
				holder.order_item_status.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_gray));
				holder.order_item_status.setText("已撤单");
				break;
			case 2:
				holder.order_item_status.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_purple));
				holder.order_item_status.setText("进行中");
				break;
			case 1:
				holder.order_item_status.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_blue));
				holder.order_item_status.setText("等待中");
				break;
			case 3:
				holder.order_item_status.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_green));
				holder.order_item_status.setText("已完成");
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's views. They are set once when the row is inflated and read back from the tag
	 * on reuse.
	 */
	public class ViewHolder {
		private ImageView order_item_imageview;
		private TextView order_item_introduction_tv;
		private TextView order_item_publishuser;
		private TextView order_item_status;
		private LinearLayout order_item_content;
	}
}
