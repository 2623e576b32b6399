/*
 * Shows the applicants of an activity as rows with nickname, gender icon, avatar, application
 * message and an optional call button, inside a MyListView whose checked rows get a tinted
 * background. Each bind attaches fresh click listeners that capture the row's ActionApply. Tapping
 * the avatar opens UserCenterActivity when the applicant's id matches the logged-in user's id, and
 * FriendsStoreActivity otherwise. Tapping the call button dials the applicant's mobile number. The
 * type value decides whether call buttons appear.
 */
package com.torreto.torreto.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.ActionApply;
import com.torreto.torreto.entity.MoreAction;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.label.FriendsStoreActivity;
import com.torreto.torreto.ui.usercenter.UserCenterActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.util.Utils;
import com.torreto.torreto.widget.CircleImageView;
import com.torreto.torreto.widget.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ActivityApplyListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Elements are cast to ActionApply in getView, so the list must contain only that type.
	 */
	private ArrayList list;
	private BaseActivity context;
	private int selectPosition;
	private int type;
	private MoreAction actionInfo;
	private MyListView mMyListView;

	public ActivityApplyListAdapter(BaseActivity context, ArrayList list, MyListView mLisview) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.mMyListView = mLisview;
	}

	/**
	 * Read on every bind, so a change only affects rows bound after it; only the value 1 shows the
	 * call button.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public void setActionInfo(MoreAction actionInfo) {
		this.actionInfo = actionInfo;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is also inflated when the recycled view carries no tag, so a holder is
		// always present before it is read.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_applyuser, null);
			holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.itme_rl = (RelativeLayout) convertView.findViewById(R.id.itme_rl);
			holder.call = (ImageView) convertView.findViewById(R.id.call);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			holder.head_img = (CircleImageView) convertView.findViewById(R.id.head_img);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The background follows the list view's checked state and is reapplied on each bind,
		// because recycled rows keep their previous colour.
		updateBackground(position, holder.itme_rl);
		final ActionApply data = (ActionApply) list.get(position);
		holder.nickName.setText(data.getUser().getUserNickname());
		holder.sex.setImageResource(UiUtils.getSexIcon(data.getUser().getUserGender()));

		// A null or empty comment shows placeholder text in grey #aab2bd, and a real one uses
		// #666666; both branches set the colour so a recycled row never keeps the other style.
		if (TextUtils.isEmpty(data.getComment())) {
			holder.content.setText("用户未输入申请留言");
			holder.content.setTextColor(Color.parseColor("#aab2bd"));
		}
		else {
			holder.content.setText(data.getComment());
			holder.content.setTextColor(Color.parseColor("#666666"));
		}

		ImageLoader.getInstance().displayImage(data.getUser().getUserHeadPic(), holder.head_img, GlobalConfig.avatarOption);

		// Both branches set visibility explicitly, because a recycled row may carry the other
		// state.
		if (type == 1) {
			holder.call.setVisibility(View.VISIBLE);
		}
		else {
			holder.call.setVisibility(View.GONE);
		}

		// Listeners are recreated on each bind and capture this row's final data, so a recycled
		// view always acts on the item it currently shows.
		holder.head_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// A null applicant id goes straight to the other-user branch; otherwise the ids
				// are compared as strings. Example: applicant "12" and logged-in user "12" open
				// UserCenterActivity with nickname and id, while "12" against "34" opens
				// FriendsStoreActivity with only the id.
				if (data.getUser().getUserId() != null && UserInfoManager.getUser().getMeeUserId().equals(String.valueOf(data.getUser().getUserId()))) {
					bundle.putString("nickName", data.getUser().getUserNickname());
					bundle.putString("userId", data.getUser().getUserId());
					ActivityUtil.next(context, UserCenterActivity.class, bundle, -1);
				}
				else {
					bundle.putString("userId", data.getUser().getUserId());
					ActivityUtil.next(context, FriendsStoreActivity.class, bundle, -1);
				}
			}
		});

		// Dials the applicant's mobile number through Utils.callPhone; the button is visible only
		// when type is 1.
		holder.call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.callPhone(context, data.getUser().getMobilePhone());
			}
		});
		return convertView;
	}

	/**
	 * Chooses blue_d0f6e8 for a checked row and white otherwise, then resolves the colour through
	 * the activity's resources.
	 */
	public void updateBackground(int position, View view) {
		int color = R.color.blue_d0f6e8;
		if (mMyListView.isItemChecked(position)) {
			color = R.color.blue_d0f6e8;
		}
		else {
			color = R.color.white;
		}
		view.setBackgroundColor(context.getResources().getColor(color));
	}

	private class ViewHolder {
		private TextView nickName;
		private TextView content;
		private ImageView sex;
		private RelativeLayout itme_rl;
		private CircleImageView head_img;
		private ImageView call;
	}

}
