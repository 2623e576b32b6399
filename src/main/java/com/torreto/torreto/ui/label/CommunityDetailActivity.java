/*
 * Shows one tag's detail screen: the tag's info in a header, a paged grid of the people listed
 * under the tag, and buttons to follow, unfollow or apply to it. onCreate reads the tag id, name
 * and type from the intent and calls getTagInfo. That call's success runs fillView and then
 * getTagServicerList, so the list is only requested once the header data is in. Pulling the grid
 * changes mCurrentIndex and keeps the previous page in mOldIndex so a failed load can restore it.
 * The follow, unfollow and apply requests each reset the page to 1 and call getTagInfo again,
 * which refreshes the header and reloads the first page of the list.
 */
package com.torreto.torreto.ui.label;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.TagServicerListAdapter;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.TagInfo;
import com.torreto.torreto.entity.TagServicerList;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.usercenter.PhoneInputActivity;
import com.torreto.torreto.ui.usercenter.UserCenterActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.DateUtil;
import com.torreto.torreto.util.LogTool;
import com.torreto.torreto.widget.ApplyServiceDialog;
import com.torreto.torreto.widget.NewCustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView banner_back, top_title;

	// 分页
	protected int mCurrentIndex = 1;

	/**
	 * Page number from before the last pull, put back into mCurrentIndex when a list request
	 * fails.
	 */
	protected int mOldIndex = 1;
	/**
	 * When tagType is 2, fillView uses the 活动者 wording and the apply dialog receives 2; any other
	 * value gets the 服务者 wording.
	 */
	private int tagId, tagType;
	private String tagname;
	private ArrayList<TagServicerList> mData = new ArrayList<TagServicerList>();
	private BaseAdapter mAdapter;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private TextView tag_count, all_servicer_num;// 标签的人数
	private Button tag_state, submit;

	/**
	 * Stays null until the TagInfo response is parsed, which is why onClick checks it before
	 * sending any request.
	 */
	private TagInfo mTagInfo;
	private ImageView tagImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_detail);
		// If the extras are missing, tagId defaults to 0, tagType to 1 and tagname to null.
		tagId = getIntent().getIntExtra("tagId", 0);
		tagname = getIntent().getStringExtra("tagname");
		tagType = getIntent().getIntExtra("tagType", 1);
		// getTagInfo's onStart shows this dialog again. It is closed by the list request's success
		// or failure, or by a TagInfo failure.
		showWaitingDialog(null);
		initView();
		getTagInfo();
	}

	/**
	 * 获取标签下的服务者列表
	 */
	private void getTagServicerList() {
		RequestParams params = new RequestParams();
		// The range is inclusive and 1-based. For example, page 3 asks for rows 21 to 30.
		params.put("from", (mCurrentIndex - 1) * 10 + 1);
		params.put("to", mCurrentIndex * 10);
		params.put("tagId", tagId);
		HttpClientApi.get(mContext, "v11/TagServicerList.html", params,
				new BaseParser() {

					@Override
					public Object parseIType(JSONObject json)
							throws JSONException {
						// The parsed list becomes the iType handed to onSuccess below, where it is
						// cast back to ArrayList.
						return JSON.parseArray(json.getString("servicerList"),
								TagServicerList.class);

					}
				}, new HttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();

					}

					@Override
					public void onFailure(int statusCode,
							String responseString, boolean ifServerReturn) {
						showToastMsg(responseString);
						// Restores the page saved by the pull, so the failed page is asked for
						// again next time, and ends the dialog and the pull indicator.
						mCurrentIndex = mOldIndex;
						cancelWaitingDialog();
						mPullRefreshGridView.onRefreshComplete();
					}

					@Override
					public void onSuccess(Object iType) {
						super.onSuccess(iType);
						// This closes the waiting dialog opened in onCreate and getTagInfo, so it
						// stays up until the first list page has loaded, or until a failure.
						cancelWaitingDialog();
						ArrayList<TagServicerList> data = (ArrayList<TagServicerList>) iType;

						// Page 1 replaces the grid's contents: the first load, a pull-down, or a
						// reload after follow or apply. Later pages are appended to the end.
						if (mCurrentIndex == 1) {
							mData.clear();
						}
						mData.addAll(data);
						mAdapter.notifyDataSetChanged();
						mPullRefreshGridView.onRefreshComplete();
					}

				});
	}

	/**
	 * 获取标签详细信息
	 */
	private void getTagInfo() {
		RequestParams params = new RequestParams();
		params.put("tagId", tagId);
		HttpClientApi.get(mContext, "v11/TagInfo.html", params,
				new BaseParser() {

					@Override
					public Object parseIType(JSONObject json)
							throws JSONException {
						// The parser stores the tag straight into the field and returns null.
						// onSuccess ignores iType and reads mTagInfo through fillView.
						mTagInfo = JSON.parseObject(
								json.getString("serviceTag"), TagInfo.class);
						return null;

					}
				}, new HttpResponseHandler() {

					@Override
					public void onStart() {
						showWaitingDialog(null);
						super.onStart();
					}

					// Leaves the waiting dialog open on purpose, so it stays up through the list
					// request that onSuccess starts.
					@Override
					public void onFinish() {

					}

					@Override
					public void onFailure(int statusCode,
							String responseString, boolean ifServerReturn) {
						cancelWaitingDialog();
						showToastMsg(responseString);
					}

					@Override
					public void onSuccess(Object iType) {
						fillView();
						getTagServicerList();
					}

				});
	}

	private void fillView() {
		// The same isAttention flag decides what onClick does: ask to confirm an unfollow, or
		// follow straight away.
		if (mTagInfo.isAttention()) {
			submit.setText("取消关注");
		} else {
			submit.setText("关注此标签");
		}
		// A user who already belongs to the tag gets an unclickable gray button, which stops
		// onClick from opening the apply dialog. Otherwise the button is green and clickable.
		if (mTagInfo.isHave()) {
			if(tagType==2)
			tag_state.setText("已是活动者");
			else
			tag_state.setText("已是服务者");
			tag_state.setClickable(false);
			tag_state.setBackground(getResources().getDrawable(
					R.drawable.gray_button_bg));
		} else {
			if(tagType==2)
			tag_state.setText("申请成为活动者");
			else
			 tag_state.setText("申请成为服务者");
			tag_state.setClickable(true);
			tag_state.setBackground(getResources().getDrawable(
					R.drawable.green_button_bg));
		}
		tag_count.setText(mTagInfo.getTagDescribe());
		ImageLoader.getInstance().displayImage(mTagInfo.getTagIconUrl(),
				tagImg, GlobalConfig.avatarTagLibrary);
// The count is wrapped in a font tag, and Html.fromHtml turns that into a colored span inside the
// sentence.
if(tagType==2)
	all_servicer_num
	.setText(Html
			.fromHtml("一公里社区内共有<font color='#37bc9b'>"
					+ mTagInfo.getServicerNum()
					+ "</font>位活动者"));
else
		all_servicer_num
				.setText(Html
						.fromHtml("一公里社区内共有<font color='#37bc9b'>"
								+ mTagInfo.getServicerNum()
								+ "</font>位服务者"));
	}

	private void initView() {
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mGridView = mPullRefreshGridView.getRefreshableView();
		// The adapter is built on mData itself. The list callbacks change mData in place and then
		// call notifyDataSetChanged, so the grid and the list stay in step.
		mAdapter = new TagServicerListAdapter(mContext, mData);
		mGridView.setAdapter(mAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Compares the signed-in user's id with the tapped person's id. Your own entry
				// opens UserCenterActivity, and anyone else opens FriendsStoreActivity with that
				// person's userId.
				if (UserInfoManager.getUser().getMeeUserId()
						.equals(mData.get(arg2).getUser().getUserId())) {
					// 我自己
					ActivityUtil.next(CommunityDetailActivity.this,
							UserCenterActivity.class);
				} else {
					Bundle bd = new Bundle();
					bd.putString("userId", mData.get(arg2).getUser().getUserId());
					ActivityUtil.next(mContext, FriendsStoreActivity.class, bd,
							-1);
				}
			}
		});

		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// A pull-down starts again from page 1, keeping the current page in case
						// the request fails.
						mOldIndex = mCurrentIndex;
						mCurrentIndex = 1;
						getTagServicerList();

						// The last-updated label is set as soon as the pull starts, not when the
						// data arrives.
						refreshView
								.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										"上次刷新："
												+ DateUtil.getCurrentSdate());
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// A pull-up asks for the next page. For example, going from 2 to 3 loads
						// rows 21 to 30, which are appended.
						mOldIndex = mCurrentIndex;
						mCurrentIndex++;
						getTagServicerList();
					}
				});
		banner_back = (TextView) findViewById(R.id.banner_back);
		banner_back.setOnClickListener(this);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(tagname);
		all_servicer_num = (TextView) findViewById(R.id.all_servicer_num);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		tag_state = (Button) findViewById(R.id.tag_state);
		tag_state.setOnClickListener(this);
		tag_count = (TextView) findViewById(R.id.tag_count);
		tagImg = (ImageView) findViewById(R.id.tagImg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			// Nothing to follow or claim until the tag info has loaded.
			if (mTagInfo == null)
				break;
			if (mTagInfo.isAttention()) {
				// Unfollowing needs a confirmation dialog, while following is sent at once.
				NewCustomDialog dialog = new NewCustomDialog(mContext, "提示",
						"是否要取消关注此标签？", "确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								getCancelAttentionTag();
							}
						}, true);
				dialog.show();
			} else {
				getAttentionTag();
			}
			break;
		case R.id.banner_back:
			onBackPressed();
			break;
		case R.id.tag_state:
			if (mTagInfo == null)
				break;
			// The dialog collects the user's text and passes it to getAddTag, where it is sent as
			// tagSpeak.
			ApplyServiceDialog applyServiceDialog = new ApplyServiceDialog(
					mContext, new DialogListener() {
						@Override
						public void setContent(String value) {
							getAddTag(value);
						}
					}, false,tagType);
			applyServiceDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the unfollow request. Its onStart and onFinish open and close the waiting dialog, and
	 * success reloads the header, which shows the button's new label.
	 */
	private void getCancelAttentionTag() {
		RequestParams params = new RequestParams();
		params.put("tagId", mTagInfo.getTagId());
		HttpClientApi.get(this, "v11/CancelAttentionTag.html", params,
				new BaseParser() {
					@Override
					public Object parseIType(JSONObject json)
							throws JSONException {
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
					public void onFailure(int statusCode,
							String responseString, boolean ifServerReturn) {
						LogTool.i("----statusCode------" + statusCode + "");
						showToastMsg(responseString);
					}

					@Override
					public void onSuccess(Object iType) {

						// Resetting to 1 makes the reload clear mData rather than append to it. It
						// also moves the user back to the top of the list.
						mCurrentIndex = 1;
						getTagInfo();

					}
				});
	}

	/**
	 * Sends the follow request and refreshes the screen the same way getCancelAttentionTag does.
	 */
	private void getAttentionTag() {
		RequestParams params = new RequestParams();
		params.put("tagId", mTagInfo.getTagId());
		HttpClientApi.get(this, "v11/AttentionTag.html", params,
				new BaseParser() {
					@Override
					public Object parseIType(JSONObject json)
							throws JSONException {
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
					public void onFailure(int statusCode,
							String responseString, boolean ifServerReturn) {
						LogTool.i("----statusCode------" + statusCode + "");
						showToastMsg(responseString);
					}

					@Override
					public void onSuccess(Object iType) {

						mCurrentIndex = 1;
						getTagInfo();

					}
				});
	}

	/**
	 * Applying requires a bound phone number. Without one, the user is offered a jump to
	 * PhoneInputActivity and no request is sent.
	 */
	private void getAddTag(String value) {
		if (TextUtils.isEmpty(UserInfoManager.getUser().getMobilePhone())) {
			NewCustomDialog dialog = new NewCustomDialog(this, "提示",
					"手机未绑定，是否去绑定？", "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityUtil.next(CommunityDetailActivity.this,
									PhoneInputActivity.class);
						}
					}, true);
			dialog.show();
		} else {
			RequestParams params = new RequestParams();
			params.put("tagSpeak", value);
			params.put("tagId", mTagInfo.getTagId());
			HttpClientApi.get(this, "v11/AddTag.html", params, new BaseParser() {
				@Override
				public Object parseIType(JSONObject json) throws JSONException {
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
				public void onFailure(int statusCode, String responseString,
						boolean ifServerReturn) {
					LogTool.i("----statusCode------" + statusCode + "");
					showToastMsg(responseString);
				}

				@Override
				public void onSuccess(Object iType) {

					// After a successful apply, getTagInfo reloads the header so isHave can turn
					// the apply button gray, and the list reloads from page 1.
					mCurrentIndex = 1;
					getTagInfo();

				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// ActivityUtil.goBack runs first with the slide animations, and then the default back
		// handling runs.
		ActivityUtil.goBack(this, R.anim.in_from_left, R.anim.out_to_right);
		super.onBackPressed();
	}
}
