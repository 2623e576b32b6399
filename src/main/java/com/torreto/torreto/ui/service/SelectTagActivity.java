/*
 * Loads the tags of type tagType (1 service, 2 activity) from "TagList.html", shows them in a
 * grid, and returns the tapped tag to the caller. The tag is put under "Tag" with resultCode 1,
 * and leaving with no tag chosen returns no result.
 */
package com.torreto.torreto.ui.service;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.ChooseTagAdapter;
import com.torreto.torreto.entity.Tag;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;

import java.util.ArrayList;

public class SelectTagActivity extends BaseActivity implements View.OnClickListener {

	private GridView gridView;
	private ArrayList<Tag> allTagList;
	private ChooseTagAdapter adapter;
	/**
	 * Starts at 0, so the first selection clears the mark on item 0.
	 */
	private int currentPosition;
	private Tag tag;
	private int tagType;
	private TextView select_tag_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selecttag);
		// The caller must pass extras containing "tagType", or getExtras() is null here.
		tagType = getIntent().getExtras().getInt("tagType");
		if (tagType == 1) {
			setHeader("服务标签", null, this);
		} else {
			setHeader("活动标签", null, this);
		}
		select_tag_name = (TextView) findViewById(R.id.select_tag_name);
		getTagList();
	}

	private void setView(final ArrayList<Tag> allTag) {
		gridView = (GridView) findViewById(R.id.label_activity_gridview);
		// The adapter gets the same list object that is passed in as allTag, so marks set through
		// either name show in the grid.
		adapter = new ChooseTagAdapter(this, allTagList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Tapping the tag that is already marked does nothing. Otherwise the old mark is
				// moved to the new item, the tag is recorded, and the screen returns at once
				// through onBackPressed.
				if (!allTag.get(position).isMine()) {
					allTagList.get(currentPosition).setMine(false);
					allTagList.get(position).setMine(true);

					tag = allTag.get(position);
					select_tag_name.setText(tag.getTagName());
					currentPosition = position;
					adapter.notifyDataSetChanged();
					onBackPressed();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (UiUtils.isFastDoubleClick()) return;
		switch (v.getId()) {
			case R.id.banner_back:
				onBackPressed();
				break;
		}
	}

	/**
	 * Both system back and the header back button come here, so a chosen tag is always returned;
	 * with none chosen, the screen goes back without a result.
	 */
	@Override
	public void onBackPressed() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("Tag", tag);
		if (tag == null) {
			ActivityUtil.goBack(this);
		} else {
			ActivityUtil.goBackWithResult(this, 1, bundle);
		}
	}


	private void getTagList() {
		RequestParams params = new RequestParams();
		params.put("tagType", tagType);// 1:服务，2：活动
		// The response is parsed as a list of Tag from the "tagList" key.
		HttpClientApi.get(this, "TagList.html", params, Tag.class, "tagList", true, new HttpResponseHandler() {
			@Override
			public void onStart() {
				showWaitingDialog(null);
			}

			@Override
			public void onFinish() {
				cancelWaitingDialog();
			}

			@Override
			public void onFailure(int statusCode, String responseString, boolean isServerError) {
				showToastMsg(responseString);
			}

			@Override
			public void onSuccess(Object response) {
				// The grid gets its adapter and click handling only after this list arrives.
				allTagList = (ArrayList<Tag>) response;
				setView(allTagList);
			}
		});

	}

}
