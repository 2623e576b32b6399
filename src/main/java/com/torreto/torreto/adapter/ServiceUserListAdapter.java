/*
 * Binds applicants to a service post into rows of item_service_user, one row per list entry. Each
 * row shows the applicant's name, avatar, gender icon, reward and request comment. Which of these
 * parts appear is decided on every getView call from the status and type fields. Those fields are
 * set from outside through setStatus and setType, so the list only reflects a change once it
 * redraws. Tapping the avatar opens either the current user's own centre or the applicant's store.
 * Tapping the call text dials the applicant's phone.
 */
package com.torreto.torreto.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.torreto.torreto.entity.ServiceApplyList;
import com.torreto.torreto.entity.ServiceInfo;
import com.torreto.torreto.ui.label.FriendsStoreActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ServiceUserListAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private int selectPosition = -1;
    private Context context;
    /**
     * Selects the branch in getView: 1, 2 and 3 each have their own rules, and any other value
     * falls into the last branch.
     */
    private int status;
    private int type;  //帖子的类型
    private ServiceInfo serviceInfo;

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Type is read on each bind, so calling this after rows are drawn needs a redraw to take
     * effect.
     */
    public void setType(int type, ServiceInfo serviceInfo) {
        this.type = type;
        this.serviceInfo = serviceInfo;
    }

    private ArrayList<ServiceApplyList> list;

    /**
     * The caller's list is kept as given, so getCount and getItem always read its current
     * contents.
     */
    public ServiceUserListAdapter(Context context, ArrayList<ServiceApplyList> list) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }


    public void setSelectPosition(int position) {
        selectPosition = position;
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
        // Row views are recycled, so the findViewById lookups run once per inflated view and are
        // cached in the holder kept as the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_service_user, null);
            holder.itme_rl = (RelativeLayout) convertView.findViewById(R.id.itme_rl);

            holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
            holder.sex = (ImageView) convertView.findViewById(R.id.sex);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.call = (TextView) convertView.findViewById(R.id.call);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ServiceApplyList data = (ServiceApplyList) getItem(position);
        holder.nickName.setText(data.getApplyUser().getUserNickname());
        ImageLoader.getInstance().displayImage(data.getApplyUser().getUserHeadPic(), holder.head_img, GlobalConfig.avatarOption);
        holder.head_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides where an avatar tap goes. If the applicant is the signed-in user, it
                // opens their own user centre. Anyone else opens the store page, with the
                // applicant id passed under the "userId" key.
                if (data.getApplyUser() != null && UserInfoManager.getUser().getMeeUserId().equals(data.getApplyUser().getUserId())) {
                    // 跳转到个人中心
                    UiUtils.goUserCenterActivity((Activity) context, data.getApplyUser().getUserId(), data.getApplyUser().getUserNickname());
                } else {
                    // 跳转到他人店铺
                    Bundle bd = new Bundle();
                    bd.putString("userId", data.getApplyUser().getUserId());
                    ActivityUtil.next((Activity) context, FriendsStoreActivity.class, bd, -1);
                }
            }
        });
        holder.sex.setImageResource(UiUtils.getSexIcon(data.getApplyUser().getUserGender()));
        // The background is reset to white on every bind, so a recycled row never keeps another
        // colour.
        holder.itme_rl.setBackgroundColor(context.getResources().getColor(R.color.white));
        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is read when the tap happens, from the row's data captured at
                // bind time.
                Utils.callPhone((Activity) context, data.getApplyUser().getMobilePhone());
            }
        });
        // The placeholder grey below is set per row, so every bind starts from the comment colour.
        holder.content.setTextColor(Color.parseColor("#666666"));
        // Status 1 with type 3 or 4 shows the reward and comment only when the applicant is the
        // signed-in user. Everyone else sees asterisks. Other types always show both. The call
        // view's visibility is not changed in this branch.
        if (status == 1) {
            if ((type == 3 || type == 4)) {
                if (data.getApplyUser() != null && UserInfoManager.getUser().getMeeUserId().equals(data.getApplyUser().getUserId())) {
                    holder.money.setText(data.getReward() + "元");
                    // An empty or null comment shows the placeholder text in the lighter grey. Any
                    // text shows in the colour set just before this block.
                    if (TextUtils.isEmpty(data.getComment())) {
                        holder.content.setTextColor(Color.parseColor("#aab2bd"));
                        holder.content.setText("用户未输入申请留言");
                    } else {
                        holder.content.setText(data.getComment());
                    }
                } else {
                    holder.content.setText("**********");
                    holder.money.setText("***元");
                }
            } else {
                holder.money.setText(data.getReward() + "元");
                if (TextUtils.isEmpty(data.getComment())) {
                    holder.content.setTextColor(Color.parseColor("#aab2bd"));
                    holder.content.setText("用户未输入申请留言");
                } else {
                    holder.content.setText(data.getComment());
                }
            }
        } else if (status == 3) {
            // Status 3 hides the call view first, then shows it again only for type 1. For
            // example, type 2 ends with the call view hidden.
            holder.call.setVisibility(View.GONE);
            if (TextUtils.isEmpty(data.getComment())) {
                holder.content.setTextColor(Color.parseColor("#aab2bd"));
                holder.content.setText("用户未输入申请留言");
            } else {
                holder.content.setText(data.getComment());
            }
            if (type == 1) {
                holder.call.setVisibility(View.VISIBLE);
            }
        } else if (status == 2) {
            // Status 2: type 1 shows the call view and hides the money view, and every other type
            // hides the call view.
            if (TextUtils.isEmpty(data.getComment())) {
                holder.content.setTextColor(Color.parseColor("#aab2bd"));
                holder.content.setText("用户未输入申请留言");
            } else {
                holder.content.setText(data.getComment());
            }
            if (type == 1) {
                holder.call.setVisibility(View.VISIBLE);
                holder.money.setVisibility(View.GONE);
            } else {
                holder.call.setVisibility(View.GONE);
            }
        } else {
            // Any status other than 1, 2 or 3 is handled the same way as status 2.
            if (TextUtils.isEmpty(data.getComment())) {
                holder.content.setTextColor(Color.parseColor("#aab2bd"));
                holder.content.setText("用户未输入申请留言");
            } else {
                holder.content.setText(data.getComment());
            }
            if (type == 1) {
                holder.money.setVisibility(View.GONE);
                holder.call.setVisibility(View.VISIBLE);
            } else {
                holder.call.setVisibility(View.GONE);
            }
        }


        return convertView;
    }

    /**
     * Holds the views looked up once per inflated row.
     */
    private class ViewHolder {
        private RelativeLayout itme_rl;
        public ImageView head_img;
        public ImageView sex;
        public TextView nickName;
        public TextView money;
        public TextView content;


        private TextView call;
        public TextView tag;
    }

}
