/*
 * Fills a grid of service providers for a tag, each cell showing the provider's round avatar and
 * tag score. getView caches both views in a ViewHolder on first inflate and rebinds them from the
 * TagServicerList item at that position.
 */
package com.torreto.torreto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.entity.TagServicerList;
import com.torreto.torreto.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TagServicerListAdapter extends BaseAdapter {

    /**
     * Every element must be a TagServicerList, since getView casts it without checking.
     */
    ArrayList mData;
    LayoutInflater mLInflater;
    Context mContext;

    public TagServicerListAdapter(Context mContext, ArrayList mData) {
        this.mContext = mContext;
        this.mData = mData;
        mLInflater = LayoutInflater.from(mContext);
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
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mLInflater.inflate(R.layout.item_servier_gridview, null);
            mViewHolder.headic1 = (CircleImageView) convertView.findViewById(R.id.headic1);
            mViewHolder.scroe = (TextView) convertView.findViewById(R.id.scroe);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        TagServicerList data = (TagServicerList) mData.get(i);
        // getUser must be non-null. The image is loaded asynchronously with the shared
        // avatarTagLibrary options.
        ImageLoader.getInstance().displayImage(data.getUser().getUserHeadPic(),mViewHolder.headic1,GlobalConfig.avatarTagLibrary);
        // Appending "" turns the score into a String, so setText shows its value as text. For
        // example, a score of 4.5 shows "4.5".
        mViewHolder.scroe.setText(data.getTagScore() + "");
        return convertView;
    }

    public class ViewHolder {
        private CircleImageView headic1;
        private TextView scroe;

    }
}
