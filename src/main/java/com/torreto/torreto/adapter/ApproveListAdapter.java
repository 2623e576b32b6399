/*
 * Shows request rows from a list that mixes Approve and Apply items, choosing how to bind each row
 * by its runtime type. Approve rows show the requester's nickname, message and avatar. While an
 * Approve row's status is WAIT it shows agree and refuse buttons; any other status swaps the
 * buttons for a state label. Apply rows show only a status-dependent message and never the buttons
 * or the state label. Button taps pass the row position to the CallBack given at construction.
 */
package com.torreto.torreto.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.entity.Apply;
import com.torreto.torreto.entity.Approve;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ApproveListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Each element must be an Approve or an Apply; anything else fails the cast to Apply in
	 * getView.
	 */
	private ArrayList list;
	private CallBack callBack;

	public ApproveListAdapter(Context context, ArrayList list, CallBack callBack) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.callBack = callBack;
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
			convertView = inflater.inflate(R.layout.approve_item, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.agree = convertView.findViewById(R.id.agree);
			holder.refus = convertView.findViewById(R.id.refus);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The runtime type decides the binding: Approve items can get action buttons, and
		// everything else is treated as Apply.
		Object obj = getItem(position);

		if (obj instanceof Approve) {
			Approve data = (Approve) obj;
			holder.name.setText(data.getApproveUser().getUserNickname());
			// A null or empty message falls back to a fixed request text.
			if (!TextUtils.isEmpty(data.getApplyInfo())) {
				holder.info.setText(data.getApplyInfo());
			}
			else {
				holder.info.setText("请求添加你为巢友");
			}
			ImageLoader.getInstance().displayImage(data.getApproveUser().getUserHeadPic(), holder.avatar, GlobalConfig.avatarOption);

			// Calling equals on the literal means a null status throws nothing; like any status
			// other than APPROVED or WAIT, it lands in the refused branch.
			if ("APPROVED".equals(data.getStatus())) {
				holder.agree.setVisibility(View.GONE);
				holder.refus.setVisibility(View.GONE);
				holder.state.setVisibility(View.VISIBLE);
				holder.state.setText("已通过");
			}
			else if ("WAIT".equals(data.getStatus())) {
				holder.agree.setVisibility(View.VISIBLE);
				holder.refus.setVisibility(View.VISIBLE);
				holder.state.setVisibility(View.GONE);

				// The position is stored again on every bind, so a recycled button reports the row
				// it now shows; the shared listeners read it back from the tag.
				holder.agree.setTag(position);
				holder.refus.setTag(position);

				holder.agree.setOnClickListener(mAgreeListener);
				holder.refus.setOnClickListener(mRefusListener);
			}
			else {
				holder.agree.setVisibility(View.GONE);
				holder.refus.setVisibility(View.GONE);
				holder.state.setVisibility(View.VISIBLE);
				holder.state.setText("已拒绝");
			}
		}
		else {

			Apply data = (Apply) obj;

			holder.name.setText(data.getApplyUser().getUserNickname());

			ImageLoader.getInstance().displayImage(data.getApplyUser().getUserHeadPic(), holder.avatar, GlobalConfig.avatarOption);

			// For Apply rows the status picks the message: APPROVED and unknown statuses get fixed
			// texts, while WAIT shows the applicant's own message or, if that is empty, a waiting
			// text.
			if ("APPROVED".equals(data.getStatus())) {
				holder.info.setText("已通过你的好友验证");
			}
			else if ("WAIT".equals(data.getStatus())) {
				if (!TextUtils.isEmpty(data.getApplyInfo())) {
					holder.info.setText(data.getApplyInfo());
				}
				else {
					holder.info.setText("等待对方同意你的好友验证");
				}
			}
			else {
				holder.info.setText("已拒绝你的好友验证");
			}

			// Hidden explicitly because this view may be recycled from an Approve row that showed
			// them.
			holder.agree.setVisibility(View.GONE);
			holder.refus.setVisibility(View.GONE);

			holder.state.setVisibility(View.GONE);
		}

		return convertView;
	}

	@SuppressWarnings("unused")
	private class ViewHolder {
		public ImageView avatar;
		public TextView name;
		public TextView info;
		public View agree;
		public View refus;
		public TextView state;
	}

	/**
	 * Receives the list position of the row whose agree or refuse button was tapped.
	 */
	public interface CallBack {
		public void onClickAgree(int position);

		public void onClickRefus(int position);
	}

	private View.OnClickListener mAgreeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Unboxes the position stored on the button in getView; callBack must be non-null by
			// the time a WAIT row is tapped.
			int pos = (Integer) v.getTag();
			callBack.onClickAgree(pos);
		}
	};

	private View.OnClickListener mRefusListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			callBack.onClickRefus(pos);
		}
	};
}
