/*
 * Shows one tag's screen: a strip of up to five top-ranked servicers and a paged list that holds
 * services, fast products or activities depending on the tag type passed in the intent. onCreate
 * starts the servicer request, and its response fills the strip through fillView using views that
 * initView binds. The XListView's refresh and load-more callbacks set the page counters and call
 * the fetcher for the current type. Each fetcher asks for the next ten items older than the last
 * one held and appends them. It swaps an empty-state header in or out and decides whether more
 * loading is allowed.
 */
package com.torreto.torreto.ui.label;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.TagServiceListAdapter;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.TagActivityList;
import com.torreto.torreto.entity.TagServiceList;
import com.torreto.torreto.entity.TagServicerList;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.action.ActionDetailActivity;
import com.torreto.torreto.ui.usercenter.UserCenterActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.widget.CircleImageView;
import com.torreto.torreto.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TagDynamic extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private TextView top_title;
	private TextView banner_back;
	/**
	 * Tag id from the intent, 0 if absent; sent with every request and passed on to the release
	 * and community screens.
	 */
	private int tagId;
	private String tagname;
	private RelativeLayout tag_dynamic_one_users;
	// data controller
	protected int mCurrentIndex = 1;
	/**
	 * Page counter before the last refresh or load-more, restored into mCurrentIndex when a
	 * request fails so the next attempt repeats the same page.
	 */
	protected int mOldIndex = 1;
	// 服务列表数组
	protected ArrayList<TagServiceList> mList = new ArrayList<TagServiceList>();
	// 活动数组
	protected ArrayList<TagActivityList> mActivityList = new ArrayList<TagActivityList>();
	/**
	 * Top servicers for the header strip, replaced whole by the servicer response; the five header
	 * slots read it by index 0 to 4.
	 */
	ArrayList<TagServicerList> mData = new ArrayList<TagServicerList>();

	// view
	private XListView xListView;
	private Button release_need_bt;
	private BaseAdapter mAdapter;
	// 临时header
	private View mHeaderView;
	private TextView tag_dynamic_scroe1, tag_dynamic_scroe2,
			tag_dynamic_scroe3, tag_dynamic_scroe4, tag_dynamic_scroe5;
	private CircleImageView tag_dynamic_headic1, tag_dynamic_headic2,
			tag_dynamic_headic3, tag_dynamic_headic4, tag_dynamic_headic5;
	private TextView tag_dynamic_new_message;

	private LinearLayout tag_dynamic_head_laytou1,
			tag_dynamic_head_laytou2, tag_dynamic_head_laytou3,
			tag_dynamic_head_laytou4, tag_dynamic_head_laytou5;
	// 服务总数
	private int totalServiceNum;
	// 标签类型
	private int tagTyPe;
	// 列表项是否可点击
	private boolean isonclick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag_dynamic);
		showWaitingDialog(null);
		tagId = getIntent().getIntExtra("tagId", 0);
		tagname = getIntent().getStringExtra("tagname");
		// Defaults to 1, the service list; 2 selects activities, and any other value uses mList
		// with the fast product endpoint.
		tagTyPe = getIntent().getIntExtra("tagTyPe", 1);
		
		// fillView, run from this request's success callback, writes into the header views that
		// initView binds.
		getTagServicerList();
		initView();
	}

	// 获取标签服务列表
	private void getTagServiceList() {
		RequestParams params = new RequestParams();
		params.put("direction", "OLD");
		params.put("tagId", tagId);
		params.put("count", 10);
		// 列表最后一条的发布时间
		if (mCurrentIndex == 1 || mList.isEmpty()) {
			params.put("publishTime", "");
		} else {
			params.put("publishTime", mList.get(mList.size() - 1)
					.getPublishTime());
		}
		String url;
		if (tagTyPe == 1) {
			url = "v11/TagServiceList.html";
		} else {
			url = "v11/TagFastProductList.html";
		}
		HttpClientApi.get(mContext, url, params, new BaseParser() {
			@Override
			public Object parseIType(JSONObject json) throws JSONException {
				// The two endpoints name their total differently, so the key follows the same type
				// check as the URL.
				if (tagTyPe == 1) {
					totalServiceNum = json.getInt("totalServiceNum");
				} else {
					totalServiceNum = json.getInt("totalFastProductNum");
				}
				return JSON.parseArray(json.getString("serviceList"),
						TagServiceList.class);
			}
		}, new HttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, String responseString,
					boolean isServerError) {
				showToastMsg(responseString);
				// Undoes the page step taken by onRefresh or onLoadMore, so a failed load-more
				// from page 2 to 3 leaves the counter at 2.
				mCurrentIndex = mOldIndex;
				xListView.stopRefresh();
				xListView.stopLoadMore();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				xListView.setPullRefreshEnable(true);
			}

			@Override
			public void onSuccess(Object iType) {
				super.onSuccess(iType);
				ArrayList<TagServiceList> data = (ArrayList<TagServiceList>) iType;
				// A refresh replaces the list, and a load-more appends to it.
				if (mCurrentIndex == 1) {
					mList.clear();
				}
				mList.addAll(data);
				if (mList.size() == 0) {
					// Adds the empty-state view only when exactly one header is present and
					// removes it only when two are, so repeated empty or non-empty pages never add
					// or remove it twice.
					if (xListView.getHeaderViewsCount() == 1) {
						xListView.addHeaderView(mHeaderView);
						isonclick = false;
					}
				} else {
					isonclick = true;
					if (xListView.getHeaderViewsCount() == 2) {
						xListView.removeHeaderView(mHeaderView);
					}
				}
				xListView.stopRefresh();
				xListView.stopLoadMore();
				// A short page means nothing older remains: 7 items back disables load-more, while
				// exactly 10 keeps it on even if the next page comes back empty.
				if (data.size() < 10) {
					xListView.setPullLoadEnable(false);
				} else {
					xListView.setPullLoadEnable(true);
				}
				mAdapter.notifyDataSetChanged();

			}
		});
	}

	// 获取标签活动列表
	private void getTagActivityList() {
		RequestParams params = new RequestParams();
		params.put("direction", "OLD");
		params.put("tagId", tagId);
		params.put("count", 10);
		// 列表最后一条的发布时间
		if (mCurrentIndex == 1 || mActivityList.isEmpty()) {
			params.put("publishTime", "");
		} else {
			params.put("publishTime", mActivityList.get(mActivityList.size() - 1)
					.getPublishTime());
		}
		HttpClientApi.get(mContext, "v11/TagActivityList.html", params,
				new BaseParser() {
					@Override
					public Object parseIType(JSONObject json)
							throws JSONException {
						totalServiceNum = json.getInt("totalActivityNum");
						return JSON.parseArray(json.getString("activityList"),
								TagActivityList.class);
					}
				}, new HttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						xListView.setPullRefreshEnable(true);
					}

					@Override
					public void onFailure(int statusCode, String responseString,
							boolean isServerError) {
						// Unlike the service fetcher, a failure here only rolls back the page
						// counter and stops the spinners, with no toast.
						mCurrentIndex = mOldIndex;
						xListView.stopRefresh();
						xListView.stopLoadMore();
					}

					@Override
					public void onSuccess(Object iType) {
						super.onSuccess(iType);
						ArrayList<TagActivityList> data = (ArrayList<TagActivityList>) iType;
						if (mCurrentIndex == 1) {
							mActivityList.clear();
						}
						mActivityList.addAll(data);
						if (mActivityList.size() == 0) {
							if (xListView.getHeaderViewsCount() == 1) {
								xListView.addHeaderView(mHeaderView);
								isonclick = false;
							}
						} else {
							isonclick = true;
							if (xListView.getHeaderViewsCount() == 2) {
								xListView.removeHeaderView(mHeaderView);
							}
						}
						xListView.stopRefresh();
						xListView.stopLoadMore();
						if (data.size() < 10) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						mAdapter.notifyDataSetChanged();

					}
				});
	}

	/**
	 * 获取某个标签前五名专家列表
	 */
	private void getTagServicerList() {
		// Requests ranks 1 through 5 for this tag.
		RequestParams params = new RequestParams();
		params.put("tagId", tagId);
		params.put("from", 1);
		params.put("to", 5);
		HttpClientApi.get(mContext, "v11/TagServicerList.html", params,
				new BaseParser() {

					@Override
					public Object parseIType(JSONObject json)
							throws JSONException {
						return JSON.parseArray(
								json.getString("servicerList"),
								TagServicerList.class);
					}

				}, new HttpResponseHandler() {

					@Override
					public void onFinish() {
						// The waiting dialog opened in onCreate closes here whether the request
						// succeeds or fails.
						cancelWaitingDialog();
						super.onFinish();
					}

					@Override
					public void onSuccess(Object response) {
						mData = (ArrayList<TagServicerList>) response;
						fillView();
					}

					@Override
					public void onFailure(int statusCode,
							String responseString, boolean isServerError) {
						super.onFailure(statusCode, responseString,
								isServerError);
					}

				});

	}

	/**
	 * Shows and fills header slots 1 to n for n servicers, with avatar and tag score; with 3
	 * servicers, slots 1 to 3 are filled and slots 4 and 5 are left as they were. A size of 0 or
	 * above 5 touches no slot.
	 */
	private void fillView() {
		switch (mData.size()) {
		case 5:
			tag_dynamic_head_laytou1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					mData.get((0)).getUser().getUserHeadPic(),
					tag_dynamic_headic1, GlobalConfig.avatarOption);
			tag_dynamic_scroe1.setText(mData.get((0)).getTagScore() + "");
			tag_dynamic_head_laytou2.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					mData.get((1)).getUser().getUserHeadPic(),
					tag_dynamic_headic2, GlobalConfig.avatarOption);
			tag_dynamic_scroe2.setText(mData.get((1)).getTagScore() + "");
			tag_dynamic_head_laytou3.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					mData.get((2)).getUser().getUserHeadPic(),
					tag_dynamic_headic3, GlobalConfig.avatarOption);
			tag_dynamic_scroe3.setText(mData.get((2)).getTagScore() + "");
			tag_dynamic_head_laytou4.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					mData.get((3)).getUser().getUserHeadPic(),
					tag_dynamic_headic4, GlobalConfig.avatarOption);
			tag_dynamic_scroe4.setText(mData.get((3)).getTagScore() + "");
			tag_dynamic_head_laytou5.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					mData.get((4)).getUser().getUserHeadPic(),
					tag_dynamic_headic5, GlobalConfig.avatarOption);
			tag_dynamic_scroe5.setText(mData.get((4)).getTagScore() + "");
			break;
		case 4:
			tag_dynamic_head_laytou1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					mData.get((0)).getUser().getUserHeadPic(),
					tag_dynamic_headic1, GlobalConfig.avatarOption);
			tag_dynamic_scroe1.setText(mData.get((0)).getTagScore() + "");
			tag_dynamic_head_laytou2.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					mData.get((1)).getUser().getUserHeadPic(),
					tag_dynamic_headic2, GlobalConfig.avatarOption);
			tag_dynamic_scroe2.setText(mData.get((1)).getTagScore() + "");
			tag_dynamic_head_laytou3.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					mData.get((2)).getUser().getUserHeadPic(),
					tag_dynamic_headic3, GlobalConfig.avatarOption);
			tag_dynamic_scroe3.setText(mData.get((2)).getTagScore() + "");
			tag_dynamic_head_laytou4.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					mData.get((3)).getUser().getUserHeadPic(),
					tag_dynamic_headic4, GlobalConfig.avatarOption);
			tag_dynamic_scroe4.setText(mData.get((3)).getTagScore() + "");
			break;
		case 3:
			tag_dynamic_head_laytou1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					mData.get((0)).getUser().getUserHeadPic(),
					tag_dynamic_headic1, GlobalConfig.avatarOption);
			tag_dynamic_scroe1.setText(mData.get((0)).getTagScore() + "");
			tag_dynamic_head_laytou2.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					mData.get((1)).getUser().getUserHeadPic(),
					tag_dynamic_headic2, GlobalConfig.avatarOption);
			tag_dynamic_scroe2.setText(mData.get((1)).getTagScore() + "");
			tag_dynamic_head_laytou3.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					mData.get((2)).getUser().getUserHeadPic(),
					tag_dynamic_headic3, GlobalConfig.avatarOption);
			tag_dynamic_scroe3.setText(mData.get((2)).getTagScore() + "");
			break;
		case 2:
			tag_dynamic_head_laytou1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					mData.get((0)).getUser().getUserHeadPic(),
					tag_dynamic_headic1, GlobalConfig.avatarOption);
			tag_dynamic_scroe1.setText(mData.get((0)).getTagScore() + "");
			tag_dynamic_head_laytou2.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					mData.get((1)).getUser().getUserHeadPic(),
					tag_dynamic_headic2, GlobalConfig.avatarOption);
			tag_dynamic_scroe2.setText(mData.get((1)).getTagScore() + "");
			break;
		case 1:
			tag_dynamic_head_laytou1.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					mData.get((0)).getUser().getUserHeadPic(),
					tag_dynamic_headic1, GlobalConfig.avatarOption);
			tag_dynamic_scroe1.setText(mData.get((0)).getTagScore() + "");
			break;
		default:
			break;
		}
	}

	/**
	 * Binds the title, list, header strip and buttons, picks the adapter for the tag type and
	 * registers this activity for clicks and list callbacks.
	 */
	private void initView() {
		release_need_bt = (Button) findViewById(R.id.release_need_bt);
		release_need_bt.setOnClickListener(this);
		banner_back = (TextView) findViewById(R.id.banner_back);
		banner_back.setOnClickListener(this);
		TextView title_one = (TextView) findViewById(R.id.title_one);
		if (tagTyPe == 2) {
			// Type 2 labels the section for activity organisers; every other type labels it for
			// service providers.
			title_one.setText("一公里社区内的活动者");
		} else {
			title_one.setText("一公里社区内的服务者");
		}
		xListView = (XListView) findViewById(R.id.tag_dynamic_listview);
		// Empty-state view shown as a second list header when the current list has no items.
		mHeaderView = getLayoutInflater().inflate(R.layout.global_empty, null);
		// Types 1 and 3 share mList and differ only in the adapter's mode argument. Type 2 uses
		// mActivityList.
		if (tagTyPe == 1) {
			mAdapter = new TagServiceListAdapter(mContext, mList,1);
		} else if (tagTyPe == 2) {
			mAdapter = new TagServiceListAdapter(mContext, mActivityList,2);
		} else {
			mAdapter = new TagServiceListAdapter(mContext, mList,3);
		}
		xListView.setXListViewListener(this);
		// Load-more stays off until a page returns a full ten items.
		xListView.setPullLoadEnable(false);
		xListView.setPullRefreshEnable(true);
		// Both lists start empty so the first page is loaded from scratch.
		mList.clear();
		mActivityList.clear();
		xListView.scrollTo(0, 0);
		xListView.smoothScrollToPosition(0, 0);
		xListView.startRefresh();
		xListView.setAdapter(mAdapter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (isonclick) {
					Bundle bd = new Bundle();
					// Position 0 is the list's header, so item n of the data sits at position n +
					// 1 and is read with arg2 - 1.
					if (arg2 > 0) {
						if (tagTyPe == 1) {
							bd.putString("serviceId",
									mList.get(arg2 - 1).getServiceId());
							ActivityUtil.next(mContext,
									MyServiceActivity.class, bd, -1);
						} else if (tagTyPe == 2) {
							bd.putString("action", mActivityList.get(arg2 - 1)
									.getActivityId());
							ActivityUtil.next(mContext,
									ActionDetailActivity.class, bd, -1);
						} else {
							// Fast products open the same service screen with this flag set.
							bd.putBoolean("isFastProudct", true);
							bd.putString("serviceId",
									mList.get(arg2 - 1).getServiceId());
							ActivityUtil.next(mContext,
									MyServiceActivity.class, bd, -1);
						}
					}

				}
			}
		});

		tag_dynamic_new_message = (TextView) findViewById(R.id.tag_dynamic_new_message);
		tag_dynamic_one_users = (RelativeLayout) findViewById(R.id.tag_dynamic_one_users);
		tag_dynamic_one_users.setOnClickListener(this);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(tagname);
		tag_dynamic_scroe5 = (TextView) findViewById(R.id.tag_dynamic_scroe5);
		tag_dynamic_scroe4 = (TextView) findViewById(R.id.tag_dynamic_scroe4);
		tag_dynamic_scroe3 = (TextView) findViewById(R.id.tag_dynamic_scroe3);
		tag_dynamic_scroe2 = (TextView) findViewById(R.id.tag_dynamic_scroe2);
		tag_dynamic_scroe1 = (TextView) findViewById(R.id.tag_dynamic_scroe1);
		tag_dynamic_headic5 = (CircleImageView) findViewById(R.id.tag_dynamic_headic5);
		tag_dynamic_headic4 = (CircleImageView) findViewById(R.id.tag_dynamic_headic4);
		tag_dynamic_headic3 = (CircleImageView) findViewById(R.id.tag_dynamic_headic3);
		tag_dynamic_headic2 = (CircleImageView) findViewById(R.id.tag_dynamic_headic2);
		tag_dynamic_headic1 = (CircleImageView) findViewById(R.id.tag_dynamic_headic1);
		tag_dynamic_head_laytou5 = (LinearLayout) findViewById(R.id.tag_dynamic_head_laytou5);
		tag_dynamic_head_laytou5.setOnClickListener(this);
		tag_dynamic_head_laytou4 = (LinearLayout) findViewById(R.id.tag_dynamic_head_laytou4);
		tag_dynamic_head_laytou4.setOnClickListener(this);
		tag_dynamic_head_laytou3 = (LinearLayout) findViewById(R.id.tag_dynamic_head_laytou3);
		tag_dynamic_head_laytou3.setOnClickListener(this);
		tag_dynamic_head_laytou2 = (LinearLayout) findViewById(R.id.tag_dynamic_head_laytou2);
		tag_dynamic_head_laytou2.setOnClickListener(this);
		tag_dynamic_head_laytou1 = (LinearLayout) findViewById(R.id.tag_dynamic_head_laytou1);
		tag_dynamic_head_laytou1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Bundle bd = new Bundle();
		switch (v.getId()) {
		case R.id.banner_back:
			this.onBackPressed();
			break;
		case R.id.release_need_bt:
			Bundle b = new Bundle();
			// The release screens get the tag id as a String, while the community screen below
			// gets it as an int.
			b.putString("tagId",tagId+"");
			b.putString("tagName",tagname);
			// A type other than 1, 2 or 3 opens nothing.
			switch (tagTyPe) {
			case 1:
				ActivityUtil.next(mContext,
						ReleaseServiceActivity.class,b, -1);
				break;
			case 2:
				ActivityUtil.next(mContext,
						ReleaseActionActivity.class,b, -1);
				break;
			case 3:
				ActivityUtil.next(mContext,
						ReleaseFastGoodsActivity.class,b, -1);
				break;
			}
			break;
		case R.id.tag_dynamic_one_users:
			bd.putInt("tagId",tagId);
			bd.putString("tagname",tagname);
			bd.putInt("tagType", tagTyPe);
			ActivityUtil.next(mContext, CommunityDetailActivity.class, bd, -1);
			break;
		case R.id.tag_dynamic_head_laytou1:
			// Tapping your own avatar opens your user center; any other servicer opens their store
			// by user id. The slot number picks the matching index in mData.
			if (UserInfoManager.getUser().getMeeUserId()
					.equals(mData.get(0).getUser().getUserId())) {
				ActivityUtil.next(this, UserCenterActivity.class);
			} else {
				bd.putString("userId", mData.get(0).getUser().getUserId());
				ActivityUtil.next(mContext, FriendsStoreActivity.class, bd, -1);
			}

			break;
		case R.id.tag_dynamic_head_laytou2:
			if (UserInfoManager.getUser().getMeeUserId()
					.equals(mData.get(1).getUser().getUserId())) {
				ActivityUtil.next(this, UserCenterActivity.class);
			} else {
				bd.putString("userId", mData.get(1).getUser().getUserId());
				ActivityUtil.next(mContext, FriendsStoreActivity.class, bd, -1);
			}
			break;
		case R.id.tag_dynamic_head_laytou3:
			if (UserInfoManager.getUser().getMeeUserId()
					.equals(mData.get(2).getUser().getUserId())) {
				ActivityUtil.next(this, UserCenterActivity.class);
			} else {
				bd.putString("userId", mData.get(2).getUser().getUserId());
				ActivityUtil.next(mContext, FriendsStoreActivity.class, bd, -1);
			}
			break;
		case R.id.tag_dynamic_head_laytou4:
			if (UserInfoManager.getUser().getMeeUserId()
					.equals(mData.get(3).getUser().getUserId())) {
				ActivityUtil.next(this, UserCenterActivity.class);
			} else {
				bd.putString("userId", mData.get(3).getUser().getUserId());
				ActivityUtil.next(mContext, FriendsStoreActivity.class, bd, -1);
			}
			break;
		case R.id.tag_dynamic_head_laytou5:
			if (UserInfoManager.getUser().getMeeUserId()
					.equals(mData.get(4).getUser().getUserId())) {
				ActivityUtil.next(this, UserCenterActivity.class);
			} else {
				bd.putString("userId", mData.get(4).getUser().getUserId());
				ActivityUtil.next(mContext, FriendsStoreActivity.class, bd, -1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		mOldIndex = mCurrentIndex;
		mCurrentIndex = 1;
		if (tagTyPe == 2) {
			getTagActivityList();
		} else {
			getTagServiceList();
		}
	}

	@Override
	public void onLoadMore() {
		mOldIndex = mCurrentIndex;
		mCurrentIndex++;
		if (tagTyPe == 2) {
			getTagActivityList();
		} else {
			getTagServiceList();
		}
	}

	@Override
	public void onBackPressed() {
		// Runs the left-to-right exit animation through ActivityUtil before the default back
		// handling.
		ActivityUtil.goBack(this, R.anim.in_from_left, R.anim.out_to_right);
		super.onBackPressed();
	}
}
