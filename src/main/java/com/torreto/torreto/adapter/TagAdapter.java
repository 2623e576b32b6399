/*
 * Drives a pager in which each page shows the user's name, age, credit, gender and avatar above up
 * to five tag slots. One page view per index is inflated up front and reused whenever the pager
 * brings that page back. Page p takes tags p*5 to p*5+4. Every page but the last must be full, and
 * the last page shows whatever remains. For example, 12 tags need size 3: pages 0 and 1 show five
 * tags each, and page 2 shows two. When the profile is the user's own, each page also shows an add
 * button that opens ChooseTagActivity.
 */
package com.torreto.torreto.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.entity.Tag;
import com.torreto.torreto.entity.User;
import com.torreto.torreto.ui.tag.ChooseTagActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.widget.CorpShapeImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户标签分页的适配器, 每页最多显示5个标签
 *
 */
public class TagAdapter extends PagerAdapter {
	/**
	 * Supplies the layout inflater and starts ChooseTagActivity from the add button.
	 */
	private Activity context;

	/**
	 * Page count, and also the test for which page is the last, partial one.
	 */
	private int size;
	// 用户的所有标签数据
	private ArrayList<Tag> tagList;
	/**
	 * Page views indexed by page number, created once in the constructor and never replaced.
	 */
	private List<View> viewList;
	
	//true表示用户看自己, false表示看别人
	private boolean isMine;
	/**
	 * Passed unchanged to ChooseTagActivity under the "tagType" key.
	 */
	private int tagType;

	private ImageLoader imageLoader;
	private User user;

	/**
	 * All size page views are inflated here, so a size of 0 gives an empty pager with no views.
	 */
	public TagAdapter(Activity context, int size, ArrayList<Tag> tagList, int tagType, boolean isMine, User user) {
		super();
		this.context = context;
		this.isMine = isMine;
		this.size = size;
		this.tagList = tagList;
		this.tagType = tagType;
		this.user = user;
		viewList = new ArrayList<View>();
		imageLoader = ImageLoader.getInstance();
		for (int i = 0; i < size; i++) {
			viewList.add(context.getLayoutInflater().inflate(
					R.layout.item_service_tag, null));
		}

	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the view itself, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached, and it stays in viewList, so instantiateItem can add the same
		// instance again later.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// The page view is reused, so the header and all five slots are bound again on each call.
		View view = viewList.get(position);

		// 用户的基本信息
		TextView item_service_tag_name = (TextView) view
				.findViewById(R.id.item_service_tag_name);
		item_service_tag_name.setText(user.getNickname());
		TextView item_service_tag_age = (TextView) view
				.findViewById(R.id.item_service_tag_age);
		// If getCredit yields null, String.valueOf produces the text "null", which the next check
		// turns into 0.
		String credit = String.valueOf(user.getCredit());
		if("null".equals(credit)){
			credit = "0";
		}
		item_service_tag_age.setText("(巢龄"+user.getAge()+"岁)    诚信度: "+credit);
		ImageView gender = (ImageView) view
				.findViewById(R.id.gender);
		gender.setImageResource(UiUtils.getSexIcon(user.getGender()));
		CorpShapeImageView item_tag_head_img = (CorpShapeImageView) view
				.findViewById(R.id.item_tag_head_img);
		imageLoader.displayImage(user.getHeadPic(),
				item_tag_head_img, GlobalConfig.avatarOption);

		FrameLayout item_service_tag1_fl = (FrameLayout) view
				.findViewById(R.id.item_service_tag1_fl);
		CorpShapeImageView item_service_tag1_img = (CorpShapeImageView) view
				.findViewById(R.id.item_service_tag1_img);
		TextView item_service_tag1_title = (TextView) view
				.findViewById(R.id.item_service_tag1_title);
		TextView item_service_tag1_tx = (TextView) view
				.findViewById(R.id.item_service_tag1_tx);

		// Every slot starts hidden so a reused page never shows tags from an earlier bind. Only
		// slots filled below become visible again.
		item_service_tag1_fl.setVisibility(View.INVISIBLE);

		FrameLayout item_service_tag2_fl = (FrameLayout) view
				.findViewById(R.id.item_service_tag2_fl);
		CorpShapeImageView item_service_tag2_img = (CorpShapeImageView) view
				.findViewById(R.id.item_service_tag2_img);
		TextView item_service_tag2_title = (TextView) view
				.findViewById(R.id.item_service_tag2_title);
		TextView item_service_tag2_tx = (TextView) view
				.findViewById(R.id.item_service_tag2_tx);

		item_service_tag2_fl.setVisibility(View.INVISIBLE);

		FrameLayout item_service_tag3_fl = (FrameLayout) view
				.findViewById(R.id.item_service_tag3_fl);
		CorpShapeImageView item_service_tag3_img = (CorpShapeImageView) view
				.findViewById(R.id.item_service_tag3_img);
		TextView item_service_tag3_title = (TextView) view
				.findViewById(R.id.item_service_tag3_title);
		TextView item_service_tag3_tx = (TextView) view
				.findViewById(R.id.item_service_tag3_tx);

		item_service_tag3_fl.setVisibility(View.INVISIBLE);

		FrameLayout item_service_tag4_fl = (FrameLayout) view
				.findViewById(R.id.item_service_tag4_fl);
		CorpShapeImageView item_service_tag4_img = (CorpShapeImageView) view
				.findViewById(R.id.item_service_tag4_img);
		TextView item_service_tag4_title = (TextView) view
				.findViewById(R.id.item_service_tag4_title);
		TextView item_service_tag4_tx = (TextView) view
				.findViewById(R.id.item_service_tag4_tx);

		item_service_tag4_fl.setVisibility(View.INVISIBLE);
		FrameLayout item_service_tag5_fl = (FrameLayout) view
				.findViewById(R.id.item_service_tag5_fl);
		CorpShapeImageView item_service_tag5_img = (CorpShapeImageView) view
				.findViewById(R.id.item_service_tag5_img);
		TextView item_service_tag5_title = (TextView) view
				.findViewById(R.id.item_service_tag5_title);
		TextView item_service_tag5_tx = (TextView) view
				.findViewById(R.id.item_service_tag5_tx);

		item_service_tag5_fl.setVisibility(View.INVISIBLE);
		// Index of this page's first tag, for example 10 for page 2.
		int posotion = position * 5;
		// Every page before the last reads five tags without checking. The list must therefore
		// hold at least (position+1)*5 tags for those pages, or get throws
		// IndexOutOfBoundsException.
		if (position < size - 1) {
			item_service_tag1_fl.setVisibility(View.VISIBLE);
			// Tag colours are stored without the leading "#", so it is added here.
			// Color.parseColor throws IllegalArgumentException on anything that is not a valid
			// colour string.
			item_service_tag1_img.setImageDrawable(new ColorDrawable(Color
					.parseColor("#" + tagList.get(posotion + 0).getTagColor())));
			item_service_tag1_title.setText(tagList.get(posotion + 0).getTagName());
			
			// A tag with status 0 shows the pending-review text in place of its score.
			if(tagList.get(posotion + 0).getTagStatus() == 0){
				item_service_tag1_tx.setText("审核中");
			}else{
				item_service_tag1_tx.setText(tagList.get(posotion + 0).getTagScore());
			}
			
			item_service_tag2_fl.setVisibility(View.VISIBLE);
			item_service_tag2_img.setImageDrawable(new ColorDrawable(Color
					.parseColor("#" + tagList.get(posotion + 1).getTagColor())));
			item_service_tag2_title.setText(tagList.get(posotion + 1).getTagName());
			
			if(tagList.get(posotion + 1).getTagStatus() == 0){
				item_service_tag2_tx.setText("审核中");
			}else{
				item_service_tag2_tx.setText(tagList.get(posotion + 1).getTagScore());
			}
			
			item_service_tag3_fl.setVisibility(View.VISIBLE);
			item_service_tag3_img.setImageDrawable(new ColorDrawable(Color
					.parseColor("#" + tagList.get(posotion + 2).getTagColor())));
			item_service_tag3_title.setText(tagList.get(posotion + 2).getTagName());
			
			if(tagList.get(posotion + 2).getTagStatus() == 0){
				item_service_tag3_tx.setText("审核中");
			}else{
				item_service_tag3_tx.setText(tagList.get(posotion + 2).getTagScore());
			}
			
			item_service_tag4_fl.setVisibility(View.VISIBLE);
			item_service_tag4_img.setImageDrawable(new ColorDrawable(Color
					.parseColor("#" + tagList.get(posotion + 3).getTagColor())));
			item_service_tag4_title.setText(tagList.get(posotion + 3).getTagName());
			
			if(tagList.get(posotion + 3).getTagStatus() == 0){
				item_service_tag4_tx.setText("审核中");
			}else{
				item_service_tag4_tx.setText(tagList.get(posotion + 3).getTagScore());
			}
			
			item_service_tag5_fl.setVisibility(View.VISIBLE);
			item_service_tag5_img.setImageDrawable(new ColorDrawable(Color
					.parseColor("#" + tagList.get(posotion + 4).getTagColor())));
			item_service_tag5_title.setText(tagList.get(posotion + 4).getTagName());
			
			if(tagList.get(posotion + 4).getTagStatus() == 0){
				item_service_tag5_tx.setText("审核中");
			}else{
				item_service_tag5_tx.setText(tagList.get(posotion + 4).getTagScore());
			}
			
		} else if (position == size - 1) {
			// Tags left for the last page, for example 12 - 10 = 2, which fills slots one and two.
			// A count of zero or less leaves every slot hidden.
			int ress = tagList.size() - posotion;
			for (int i = 0; i < ress; i++) {
				// Maps the offset within the page to the matching slot's views.
				switch (i) {
				case 0:
					item_service_tag1_fl.setVisibility(View.VISIBLE);
					item_service_tag1_img.setImageDrawable(new ColorDrawable(
							Color.parseColor("#"
									+ tagList.get(posotion + i)
											.getTagColor())));
					item_service_tag1_title.setText(tagList.get(posotion + i)
							.getTagName());

					if (tagList.get(posotion + i).getTagStatus() == 0) {
						item_service_tag1_tx.setText("审核中");
					} else {
						item_service_tag1_tx.setText(tagList
								.get(posotion + i).getTagScore());
					}
					break;
				case 1:
					item_service_tag2_fl.setVisibility(View.VISIBLE);
					item_service_tag2_img.setImageDrawable(new ColorDrawable(
							Color.parseColor("#"
									+ tagList.get(posotion + i)
											.getTagColor())));
					item_service_tag2_title.setText(tagList.get(posotion + i)
							.getTagName());

					if (tagList.get(posotion + i).getTagStatus() == 0) {
						item_service_tag2_tx.setText("审核中");
					} else {
						item_service_tag2_tx.setText(tagList
								.get(posotion + i).getTagScore());
					}
					break;
				case 2:
					item_service_tag3_fl.setVisibility(View.VISIBLE);
					item_service_tag3_img.setImageDrawable(new ColorDrawable(
							Color.parseColor("#"
									+ tagList.get(posotion + i)
											.getTagColor())));
					item_service_tag3_title.setText(tagList.get(posotion + i)
							.getTagName());

					if (tagList.get(posotion + i).getTagStatus() == 0) {
						item_service_tag3_tx.setText("审核中");
					} else {
						item_service_tag3_tx.setText(tagList
								.get(posotion + i).getTagScore());
					}
					break;
				case 3:
					item_service_tag4_fl.setVisibility(View.VISIBLE);
					item_service_tag4_img.setImageDrawable(new ColorDrawable(
							Color.parseColor("#"
									+ tagList.get(posotion + i)
											.getTagColor())));
					item_service_tag4_title.setText(tagList.get(posotion + i)
							.getTagName());

					if (tagList.get(posotion + i).getTagStatus() == 0) {
						item_service_tag4_tx.setText("审核中");
					} else {
						item_service_tag4_tx.setText(tagList
								.get(posotion + i).getTagScore());
					}
					break;
				case 4:
					item_service_tag5_fl.setVisibility(View.VISIBLE);
					item_service_tag5_img.setImageDrawable(new ColorDrawable(
							Color.parseColor("#"
									+ tagList.get(posotion + i)
											.getTagColor())));
					item_service_tag5_title.setText(tagList.get(posotion + i)
							.getTagName());

					if (tagList.get(posotion + i).getTagStatus() == 0) {
						item_service_tag5_tx.setText("审核中");
					} else {
						item_service_tag5_tx.setText(tagList
								.get(posotion + i).getTagScore());
					}
					break;

				// Offsets of five or more have no slot, so any tags past the fifth on the last
				// page are not shown.
				default:
					break;
				}
			}
		}

		Button button = (Button) view.findViewById(R.id.add_tag);

		// The add button only appears on the user's own profile. Otherwise it is removed from the
		// layout with GONE.
		if (isMine) {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("tagType", tagType);
					ActivityUtil.next(context, ChooseTagActivity.class, bundle, 1);
				}
			});
		} else {
			button.setVisibility(View.GONE);
		}

		// A view that already has a parent cannot be added again. This relies on destroyItem
		// having removed it before the pager asks for the page again.
		container.addView(viewList.get(position));

		// The page view itself is the object the pager later passes to isViewFromObject and
		// destroyItem.
		return viewList.get(position);
	}

}
