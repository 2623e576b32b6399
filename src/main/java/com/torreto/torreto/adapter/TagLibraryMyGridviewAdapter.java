/*
 * Binds a grid of tag icons and turns each tap into navigation. getView reuses a ViewHolder per
 * cell and then branches on the item's icon URL. The "torreto_add" marker shows a local drawable
 * and opens ApplyTagDialog. Any other URL is loaded through ImageLoader, and the tap opens either
 * a release screen chosen by tag type or the community detail screen, depending on whereFrom fixed
 * at construction. The caller's list is held by reference and read on every bind.
 */
package com.torreto.torreto.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.entity.TagLibraryTag;
import com.torreto.torreto.ui.label.CommunityDetailActivity;
import com.torreto.torreto.ui.label.ReleaseActionActivity;
import com.torreto.torreto.ui.label.ReleaseFastGoodsActivity;
import com.torreto.torreto.ui.label.ReleaseServiceActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.LogTool;
import com.torreto.torreto.widget.ApplyTagDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of tag icons. An item whose icon URL is the marker "torreto_add" is drawn as an add button
 * instead of a loaded image, and tapping it opens ApplyTagDialog.
 */
public class TagLibraryMyGridviewAdapter extends BaseAdapter{
	ArrayList<TagLibraryTag> mDatas;
	Context mContext;
	LayoutInflater mInflater;
    /**
     * mActivity owns the dialogs and started screens and supplies the add drawable's resources,
     * while mContext only feeds the inflater.
     */
    Activity mActivity;//activity
    //0为社区
    //1为发布页
    int whereFrom;
	
	public TagLibraryMyGridviewAdapter(Activity atv,Context ctx,ArrayList<TagLibraryTag> datas,int whereFrom) {
		mContext=ctx;
        mActivity=atv;
		mDatas=datas;
		mInflater=LayoutInflater.from(ctx);
        this.whereFrom=whereFrom;
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is null only when the grid has no cell to recycle. The layout is then inflated
	 * once and its ImageView is cached in a ViewHolder stored as the view's tag, so later binds
	 * skip findViewById.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_mygrivdview_tag,null);
			holder.mygridview_item_iamge = (ImageView) convertView.findViewById(R.id.mygridview_item_iamge);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final TagLibraryTag tagLibraryTag = mDatas.get(position);
        LogTool.i(tagLibraryTag.toString());
        // getTagIconUrl must be non-null, since equals is called on it. This marker comparison is
        // the only thing that separates the add cell from real tags.
        if (tagLibraryTag.getTagIconUrl().equals("torreto_add")){//添加页面
            holder.mygridview_item_iamge.setBackground(mActivity.getResources().getDrawable(R.drawable.add_tag_bt));
            // A listener is set on every bind and replaces the one left by the cell's previous
            // row, so a recycled cell never acts on an old tag.
            holder.mygridview_item_iamge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tagType=tagLibraryTag.getTagType();
                    Bundle b=new Bundle();
                    b.putString("tagId",tagLibraryTag.getTagId());
                    b.putString("tagName",tagLibraryTag.getTagName());
                    // Only tag types 1 to 3 react. Type 2 passes true to ApplyTagDialog, types 1
                    // and 3 pass false, and any other type does nothing on tap.
                    switch(tagType){
                        case 1://服务
                            new ApplyTagDialog(mActivity,tagLibraryTag,whereFrom,false).show();
                            break;
                        case 2://活动
                            new ApplyTagDialog(mActivity,tagLibraryTag,whereFrom,true).show();
                            break;
                        case 3://闪购
                            new ApplyTagDialog(mActivity,tagLibraryTag,whereFrom,false).show();
                            break;
                    }
                }
            });
        }else{//正常显示
            ImageLoader.getInstance().displayImage(tagLibraryTag.getTagIconUrl() ,holder.mygridview_item_iamge,GlobalConfig.avatarTagLibrary);
            holder.mygridview_item_iamge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b=new Bundle();
                    // whereFrom 1 opens the release screen matching the tag type and passes tagId
                    // and tagName as strings. A type outside 1 to 3 starts nothing.
                    if (whereFrom==1){//发布内容时
                        int tagType=tagLibraryTag.getTagType();
                        b.putString("tagId",tagLibraryTag.getTagId());
                        b.putString("tagName",tagLibraryTag.getTagName());
                        switch(tagType){
                            case 1://服务
                                ActivityUtil.next(mActivity, ReleaseServiceActivity.class, b, -1);
                                break;
                            case 2://活动
                                ActivityUtil.next(mActivity, ReleaseActionActivity.class, b, -1);
                                break;
                            case 3://闪购
                                ActivityUtil.next(mActivity, ReleaseFastGoodsActivity.class, b, -1);
                                break;
                        }
                    }else{
                        // The community branch uses different keys and types. tagId is parsed to
                        // an int, so it must hold only digits ("12" gives 12; anything else throws
                        // NumberFormatException), and the name goes under the lowercase key
                        // "tagname".
                        b.putInt("tagId", Integer.valueOf(tagLibraryTag.getTagId()));
                        b.putString("tagname",tagLibraryTag.getTagName());
                        b.putInt("tagType",tagLibraryTag.getTagType());
                        ActivityUtil.next(mActivity, CommunityDetailActivity.class,b, -1);
                    }
                }
            });
        }
		return convertView;
	}

	public class ViewHolder {
		public ImageView mygridview_item_iamge;
	}
}
