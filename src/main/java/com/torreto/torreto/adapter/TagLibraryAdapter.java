/*
 * Lists tag categories, with each row showing a category name above a grid of that category's
 * tags. The grid gets a new TagLibraryMyGridviewAdapter on every bind, built from the row's tag
 * list. The activity, context and whereFrom value are handed through to it unchanged.
 */
package com.torreto.torreto.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torreto.torreto.R;
import com.torreto.torreto.entity.TagLibraryChilditem;
import com.torreto.torreto.entity.TagLibraryTag;
import com.torreto.torreto.widget.MyGridView;

import java.util.ArrayList;

/**
 * 标签库Listview的适配器
 *
 */
public class TagLibraryAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    ArrayList<TagLibraryChilditem> mDatas;
    Activity mActivity;
    /**
     * Not read by this adapter itself, only forwarded to each row's grid adapter.
     */
    private int whereFrom;

    /**
     * The inflater comes from the context, while the activity is kept only to give to the grid
     * adapters.
     */
    public TagLibraryAdapter(Activity activity, Context context,
            ArrayList<TagLibraryChilditem> datas, int wherefrom) {
        mContext = context;
        mActivity = activity;
        mDatas = datas;
        mInflater = LayoutInflater.from(context);
        whereFrom = wherefrom;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_taglibrary, null);
            viewHolder.taglibrary_tag_name = (TextView) convertView.findViewById(R.id.taglibrary_tag_name);
            viewHolder.taglibrary_gridview = (MyGridView) convertView.findViewById(R.id.taglibrary_gridview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        
        // Each list entry is one category, holding a class name and its own tag list.
        TagLibraryChilditem tagLibraryChilditem = mDatas.get(position);//获取到标签类别的分类
        viewHolder.taglibrary_tag_name.setText(tagLibraryChilditem.getTagClass());
        
        // If the row layout has no grid view, only the category name is bound.
        if(viewHolder.taglibrary_gridview != null){
            ArrayList<TagLibraryTag> mGridviewData = tagLibraryChilditem.getTag();
            // A fresh grid adapter is set on every bind. A recycled row therefore shows the
            // current category's tags rather than those of the row it last displayed.
            TagLibraryMyGridviewAdapter mAdapter = 
                    new TagLibraryMyGridviewAdapter(mActivity, mContext, mGridviewData, whereFrom);
            viewHolder.taglibrary_gridview.setAdapter(mAdapter);
        }
        
        return convertView;
    }

    /**
     * Caches the name and grid views of an inflated row, and is stored as that row's tag.
     */
    public class ViewHolder
    {
        public TextView taglibrary_tag_name;
        public MyGridView taglibrary_gridview;
    }

}
