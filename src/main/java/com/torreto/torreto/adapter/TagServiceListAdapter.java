/*
 * Lists posts under a tag in rows that show the poster's avatar, text and age, plus either a price
 * or an applicant count. The type passed to the constructor decides how each item is cast and
 * bound. Type 2 expects TagActivityList items and shows the count; any other value expects
 * TagServiceList items and shows the price. mType is fixed for the adapter's life, so every
 * recycled row was last bound by the same branch, and each branch sets only the visibilities it
 * relies on.
 */
package com.torreto.torreto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.entity.TagActivityList;
import com.torreto.torreto.entity.TagServiceList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TagServiceListAdapter extends BaseAdapter {

    /**
     * Raw list whose element type must match mType, because getView casts each element. A mismatch
     * throws ClassCastException on bind.
     */
    ArrayList mData;
    LayoutInflater mLInflater;
    Context mContext;
    int mType;

    public TagServiceListAdapter(Context mContext, ArrayList mData,int type) {
        this.mContext = mContext;
        this.mLInflater = LayoutInflater.from(mContext);
        this.mData = mData;
        this.mType = type;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder mViewHolder = null;
        // The row layout is inflated only when no recycled view is offered. Its six views are then
        // cached in a ViewHolder kept as the view's tag, so rebinding skips findViewById.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mLInflater.inflate(R.layout.item_tagservice_list, null);
            mViewHolder.tagservice_item_imageview = (ImageView) convertView.findViewById(R.id.tagservice_item_imageview);
            mViewHolder.tagservice_item_introduction_tv = (TextView) convertView.findViewById(R.id.tagservice_item_introduction_tv);
            mViewHolder.tagservice_item_time = (TextView) convertView.findViewById(R.id.tagservice_item_time);
            mViewHolder.tagservice_item_money = (TextView) convertView.findViewById(R.id.tagservice_item_money);
            mViewHolder.tagservice_item_usernumber = (TextView) convertView.findViewById(R.id.tagservice_item_usernumber);
            mViewHolder.tagservice_item_usernumber_layout = (LinearLayout) convertView.findViewById(R.id.tagservice_item_usernumber_layout);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Type 1 and the final else bind identically from TagServiceList; only type 2 reads a
        // different entity.
        if(mType==1){
            TagServiceList TagServiceListItem = (TagServiceList) mData.get(i);
            // getPublishUser must be non-null here. The avatar is fetched asynchronously by
            // ImageLoader into the cached ImageView using the shared avatarTagLibrary options.
            ImageLoader.getInstance().displayImage(TagServiceListItem.getPublishUser().getUserHeadPic(),mViewHolder.tagservice_item_imageview,GlobalConfig.avatarTagLibrary);
            mViewHolder.tagservice_item_introduction_tv.setText(TagServiceListItem.getServiceContent());
            mViewHolder.tagservice_item_time.setText(TagServiceListItem.getTimeAgo());
            mViewHolder.tagservice_item_money.setVisibility(View.VISIBLE);
            // The price is built as currency sign, amount and unit. For example, planPayment 50
            // gives "￥50 元".
            mViewHolder.tagservice_item_money.setText("￥"+TagServiceListItem.getPlanPayment()+" 元");
        }else if(mType==2){//活动
            TagActivityList TagActivityListItem = (TagActivityList) mData.get(i);
            ImageLoader.getInstance().displayImage(TagActivityListItem.getUser().getUserHeadPic(),mViewHolder.tagservice_item_imageview,GlobalConfig.avatarTagLibrary);
            mViewHolder.tagservice_item_introduction_tv.setText(TagActivityListItem.getActivityContent());
            // Activity rows show the applicant-count layout and hide the price, the reverse of
            // service rows.
            mViewHolder.tagservice_item_usernumber_layout.setVisibility(View.VISIBLE);
            mViewHolder.tagservice_item_money.setVisibility(View.GONE);
            mViewHolder.tagservice_item_time.setText(TagActivityListItem.getTimeAgo());
            mViewHolder.tagservice_item_usernumber.setTextColor(Color.parseColor("#37bc9b"));
            mViewHolder.tagservice_item_usernumber.setText(TagActivityListItem.getApplyCount());
        }else{//闪购
            TagServiceList TagServiceListItem = (TagServiceList) mData.get(i);
            ImageLoader.getInstance().displayImage(TagServiceListItem.getPublishUser().getUserHeadPic(),mViewHolder.tagservice_item_imageview,GlobalConfig.avatarTagLibrary);
            mViewHolder.tagservice_item_introduction_tv.setText(TagServiceListItem.getServiceContent());
            mViewHolder.tagservice_item_time.setText(TagServiceListItem.getTimeAgo());
            mViewHolder.tagservice_item_money.setVisibility(View.VISIBLE);
            mViewHolder.tagservice_item_money.setText("￥"+TagServiceListItem.getPlanPayment()+" 元");
        }
        return convertView;
    }

    public class ViewHolder {
        private ImageView tagservice_item_imageview;
        private TextView tagservice_item_introduction_tv;
        private TextView tagservice_item_time;
        private TextView tagservice_item_money;
        private TextView tagservice_item_usernumber;
        private LinearLayout tagservice_item_usernumber_layout;

    }
}
