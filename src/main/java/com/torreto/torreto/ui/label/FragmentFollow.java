/*
 * Lists the tags the user follows, reloaded from v11/AttentionTagList.html on every resume, with a
 * swipe action to unfollow a tag, a footer linking to more tags and a button that opens the
 * publish screen. getAttentionTagList stores the server's pending-request count while parsing and
 * hands the tags to handleList, which copies them into mList, attaches the footer once and sets
 * the adapter. Unfollowing goes through a confirmation dialog to getCancelAttentionTag, which
 * removes the tag from mList only after the server call succeeds. Tapping a row opens TagDynamic
 * with that tag's id, name and type.
 */
package com.torreto.torreto.ui.label;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.FollowTaglistAdapter;
import com.torreto.torreto.entity.AttentionTag;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.swipemenulistview.SwipeMenu;
import com.torreto.torreto.swipemenulistview.SwipeMenuCreator;
import com.torreto.torreto.swipemenulistview.SwipeMenuItem;
import com.torreto.torreto.swipemenulistview.SwipeMenuListView;
import com.torreto.torreto.ui.BaseTabhostFragment;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.LogTool;
import com.torreto.torreto.widget.CustomDialog;
import com.torreto.torreto.widget.TagListViewFooter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFollow extends BaseTabhostFragment implements View.OnClickListener {

	private View rootView;
	private SwipeMenuListView follow_tag_listview;
	private BaseAdapter mAdapter;
	protected ArrayList<AttentionTag> mList = new ArrayList<AttentionTag>();
	private TagListViewFooter mViewFooter;
	private ImageView more_tag_imageview;
	private TextView more_workuser_number;
	private TextView more_tag_introduction_tv;
	private Button release_need_bt;
	private int currentNeedNum = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once and reused, and it is detached from its previous parent
		// before being returned, since a view can belong to only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_follow, null);
			LogTool.i("-----1---");
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		follow_tag_listview = (SwipeMenuListView) rootView.findViewById(R.id.follow_tag_listview);
		// The adapter is created here but attached only in handleList, after the footer has been
		// added.
		mAdapter = new FollowTaglistAdapter(getActivity(), mList);
		// 创建侧滑删除
		SwipeMenuCreator mCreator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "unfollow" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xCE, 0x5e, 0x67)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item title
				deleteItem.setTitle("取消关注");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		follow_tag_listview.setMenuCreator(mCreator);
		follow_tag_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
				// Index 0 is the single menu item the creator above adds, the unfollow button.
				switch (index) {
				case 0:
					CustomDialog dialog = new CustomDialog(getActivity(), null, "确定要取消关注吗？", "否", "是", null,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The tag id is read from mList only when the user confirms,
									// using the position that was swiped.
									getCancelAttentionTag(position, mList.get(position).getTagId());
								}
							}, true);
					dialog.show();
					break;
				}
			}
		});

		follow_tag_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The position is used directly as the index into mList, with no header offset.
				Bundle bd = new Bundle();
				bd.putInt("tagId", mList.get(arg2).getTagId());
				bd.putString("tagname", mList.get(arg2).getTagName());
				bd.putInt("tagTyPe",mList.get(arg2).getTagType());
				ActivityUtil.next(getActivity(), TagDynamic.class, bd, -1);
			}
		});
		mViewFooter = new TagListViewFooter(getActivity());
		more_tag_imageview = (ImageView) mViewFooter.findViewById(R.id.more_tag_imageview);
		more_workuser_number = (TextView) mViewFooter.findViewById(R.id.more_workuser_number);
		more_tag_introduction_tv = (TextView) mViewFooter.findViewById(R.id.more_tag_introduction_tv);
		mViewFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtil.next(getActivity(), MoreTagTabhostActivity.class);
			}
		});
		release_need_bt = (Button) rootView.findViewById(R.id.release_need_bt);
		release_need_bt.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		// The list is fetched again each time the fragment resumes, so follows changed on other
		// screens show up here.
		getAttentionTagList();
		super.onResume();
	}

	private void getCancelAttentionTag(final int position, final int tagId) {
		RequestParams params = new RequestParams();
		params.put("tagId", tagId);
		HttpClientApi.get(getActivity(), "v11/CancelAttentionTag.html", params, new BaseParser() {
			@Override
			public Object parseIType(JSONObject json) throws JSONException {
				// Only success or failure matters for this call, so no body is parsed.
				return null;
			}
		}, new HttpResponseHandler() {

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
				// On success the row of the tag that was sent is removed locally rather than
				// refetched; a reload meanwhile may have moved it from position.
				for (int i = 0; i < mList.size(); i++)
					if (mList.get(i).getTagId() == tagId) {
						mList.remove(i);
						break;
					}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	private void getAttentionTagList() {
		RequestParams params = new RequestParams();
		// The whole range 1 to 100 is requested in one call; this list has no paging.
		params.put("from", 1);
		params.put("to", 100);
		HttpClientApi.get(getActivity(), "v11/AttentionTagList.html", params, new BaseParser() {
			@SuppressWarnings("unchecked")
			@Override
			public Object parseIType(JSONObject json) throws JSONException {
				// The pending-request count is kept in a field during parsing, because the parser
				// returns only the tag list; onSuccess then reads it to fill the footer text.
				currentNeedNum = json.getInt("currentNeedNum");
				return JSON.parseArray(json.getString("attentionTagList"), AttentionTag.class);
			}
		}, new HttpResponseHandler() {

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
				ArrayList<AttentionTag> data = (ArrayList<AttentionTag>) response;
				// The footer line says that N other requests are still waiting for a response,
				// with N drawn in colour #37bc9b.
				more_workuser_number.setText(Html.fromHtml("当前还有<font color='#37bc9b'>" + currentNeedNum + "</font>个其它需求正在等待被响应"));
				handleList(data);
			}
		});
	}

	private void handleList(ArrayList<AttentionTag> data) {
		// mList is replaced rather than appended to, because each load fetches the whole list.
		mList.clear();
		for (int i = 0; i < data.size(); i++) {
			mList.add(data.get(i));
			LogTool.i(mList.get(i).toString());
		}
		// The footer is added only when none exists, so repeated resumes don't stack copies; it
		// goes in before setAdapter, which older Android ListView versions require for a footer to
		// appear.
		if (follow_tag_listview.getFooterViewsCount() <= 0)
			follow_tag_listview.addFooterView(mViewFooter);

		// The adapter is set again on each load; the first time it is set is here, once the footer
		// exists.
		follow_tag_listview.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.release_need_bt:
			Bundle bd = new Bundle();
			// Tab index 0 is passed to the publish screen; FragmentOrderAction opens the same
			// screen with index 1.
			bd.putInt("tab_indext", 0);
			ActivityUtil.next(getActivity(), PublishTabhostActivity.class, bd, -1,false);
			break;

		}
	}

	/**
	 * Converts dp to whole pixels using the screen density; e.g. 90 dp at density 2.0 gives 180
	 * px, and the cast drops any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
