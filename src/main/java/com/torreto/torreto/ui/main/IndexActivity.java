/*
 * Shows a nest's home screen, either the signed-in user's own nest or another nest passed as the
 * "data" extra. onCreate sets isMee by comparing nest ids, binds the views, centres the scroll
 * area once it is laid out and shows the guide overlays on first use. onResume reloads user info
 * and, for the own nest, fetches reminder counts, which getTips caches as JSON under "Remind".
 * refreshTipsView and the feedback click read that cache. A successful join flips the screen to
 * the own-nest mode and sets isFresh, so leaving reports RESULT_OK.
 */
package com.torreto.torreto.ui.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.cache.CacheManager;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.Nest;
import com.torreto.torreto.entity.Remind;
import com.torreto.torreto.entity.User;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.parser.UserInfoParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.email.EmailListActivity;
import com.torreto.torreto.ui.feedback.FeedHistoryListActivity;
import com.torreto.torreto.ui.feedback.SendFeedBackActivity;
import com.torreto.torreto.ui.friend.FriendListActivity;
import com.torreto.torreto.ui.friend.NestUsersActivity;
import com.torreto.torreto.ui.service.TorretoTaskActivity;
import com.torreto.torreto.ui.service.MyTaskActivity;
import com.torreto.torreto.ui.service.ReleaseTaskActivity;
import com.torreto.torreto.ui.usercenter.UserCenterActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.widget.CustomDialog;
import com.torreto.torreto.widget.HVScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends BaseActivity implements View.OnClickListener {
	private TextView mNameTextView;
	private ImageView mAvatarImageView;
	private TextView mAgeTextView;
	private ImageView mSexImageView;

	private ProgressBar mAgeProgressBar;

	private HVScrollView mHVScrollView;

	/**
	 * Stays true when no "data" extra is given; in that case mNest is null until getNestInfo fills
	 * it.
	 */
	private boolean isMee = true;// 是否我的窝

	private Nest mNest;
	private View mCommunityTips, mManagerTips, mEmailTips, mFeedTips;
	
	private TextView mTaskTips;
	/**
	 * Set only by a successful join, so the caller learns through RESULT_OK that the user's nest
	 * changed.
	 */
	private boolean isFresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_index_layout);

		// Without an extra the screen shows the user's own nest and relies on getNestInfo for the
		// nest number.
		Serializable obj = getIntent().getSerializableExtra("data");
		if (obj != null) {
			mNest = (Nest) obj;
			// 是否我的窝
			if (TextUtils.isEmpty(UserManager.getUser().getNestId())
					|| !UserManager.getUser().getNestId().equals(mNest.getNestId())) {
				isMee = false;
			}
		}

		mAvatarImageView = (ImageView) findViewById(R.id.avatar);
		mSexImageView = (ImageView) findViewById(R.id.sex);
		mNameTextView = (TextView) findViewById(R.id.name);
		mAgeTextView = (TextView) findViewById(R.id.age);
		mAgeProgressBar = (ProgressBar) findViewById(R.id.progress);

		mHVScrollView = (HVScrollView) findViewById(R.id.scroll_view);

		// Sizes are known only after layout; the listener removes itself first so the initial
		// scroll happens once and later layouts keep the user's scroll position.
		mHVScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						mHVScrollView.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);

						// 移动到中间位置
						int hori = UiUtils.dp2px(750) - UiUtils.getScreenWidth()
								- UiUtils.dp2px(115);
						int vertic = UiUtils.dp2px(750) - UiUtils.getScreenHeight()
								- UiUtils.dp2px(230);
						if (hori < 0) {
							hori = 0;
						}
						if (vertic < 0) {
							vertic = 0;
						}

						mHVScrollView.scrollTo(hori, vertic);
					}

				});

		initView();
		mCommunityTips = findViewById(R.id.communityTips);
		mManagerTips = findViewById(R.id.managerTips);
		mEmailTips = findViewById(R.id.emailTips);
		mFeedTips = findViewById(R.id.feedTips);
		mTaskTips = (TextView) findViewById(R.id.taskTips);

		// Must come after the tip views are found above, since it sets their visibility directly.
		refreshTipsView();

		// The "guide2" overlay is shown on the first visit only; storing the key first keeps it
		// from showing again.
		String guide2 = CacheManager.getInstance().get(false, "guide2", null);
		if (guide2 == null) {
			CacheManager.getInstance().put(false, "guide2", "true");
			findViewById(R.id.guide).setVisibility(View.VISIBLE);
		}
		
		// The "guide3" overlay follows the same show-once rule and is checked again after a
		// successful join.
		String guide3 = CacheManager.getInstance().get(false, "guide3", null);
		if (guide3 == null) {
			CacheManager.getInstance().put(false, "guide3", "true");
			findViewById(R.id.guide1).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Other nests hide every badge. For the own nest each badge shows only for a nonzero cached
	 * count, and with nothing cached all stay hidden.
	 */
	private void refreshTipsView() {
		if (!isMee) {
			mCommunityTips.setVisibility(View.GONE);
			mManagerTips.setVisibility(View.GONE);
			mEmailTips.setVisibility(View.GONE);
			mFeedTips.setVisibility(View.GONE);
			mTaskTips.setVisibility(View.GONE);
		} else {
			String temp = CacheManager.getInstance().get(true, "Remind", null);

			// 只有我的窝会执行这个去除提醒
			if (temp != null) {
				// The cache holds the last getTips result as JSON, so badges appear at once from
				// old counts before the fresh request returns.
				Remind data = JSON.parseObject(temp, Remind.class);

				if (data.getEmailUnreadCount() != 0) {
					mEmailTips.setVisibility(View.VISIBLE);
				} else {
					mEmailTips.setVisibility(View.GONE);
				}
				if (data.getTopicUnreadCount() != 0) {
					mCommunityTips.setVisibility(View.VISIBLE);
				} else {
					mCommunityTips.setVisibility(View.GONE);
				}
				if (data.getFriendApplyUnreadCount() != 0) {
					mManagerTips.setVisibility(View.VISIBLE);
				} else {
					mManagerTips.setVisibility(View.GONE);
				}
				if(data.getFeedBackUnreadCount() != 0){
					mFeedTips.setVisibility(View.VISIBLE);
				}else{
					mFeedTips.setVisibility(View.GONE);
				}
				if(data.getTaskUnreadCount() != 0){
					mTaskTips.setVisibility(View.VISIBLE);
					// Only the task badge shows a number, e.g. taskUnreadCount 3 shows "3".
					mTaskTips.setText(data.getTaskUnreadCount() + "");
				}else{
					mTaskTips.setVisibility(View.GONE);
				}
				
			} else {
				mCommunityTips.setVisibility(View.GONE);
				mManagerTips.setVisibility(View.GONE);
				mEmailTips.setVisibility(View.GONE);
				mFeedTips.setVisibility(View.GONE);
				mTaskTips.setVisibility(View.GONE);
				
			}
		}
	}

	/**
	 * Own nest: with no mNest the header starts blank and getNestInfo fills it; the task buttons
	 * show and the join entry hides. Other nest: the task buttons hide, and nestJoin shows only
	 * when mNest.isJoinedNest() is true.
	 */
	private void initView() {
		if (isMee) {
			if (mNest == null) {
				setHeader("", null, this);
				getNestInfo();
			} else {
				setHeader(mNest.getNestNum(), null, this);
			}
			refreshUserView();

			findViewById(R.id.myTask).setVisibility(View.VISIBLE);
			findViewById(R.id.sendTask).setVisibility(View.VISIBLE);
			findViewById(R.id.nestJoin).setVisibility(View.GONE);
		} else {
			setHeader(mNest.getNestNum(), null, this);

			findViewById(R.id.myTask).setVisibility(View.GONE);
			findViewById(R.id.sendTask).setVisibility(View.GONE);
			if (mNest.isJoinedNest()) {
				findViewById(R.id.nestJoin).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.nestJoin).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Needs the user's nest id. It sends an empty nestNum and the last known location, or "0" for
	 * both coordinates when MainActivity has none.
	 */
	private void getNestInfo() {
		if (TextUtils.isEmpty(UserManager.getUser().getNestId())) {
			return;
		}

		RequestParams params = new RequestParams();
		params.put("nestNum", "");// 个人我的巢，不传
		params.put("nestId", UserManager.getUser().getNestId());
		if (MainActivity.mMyLocation != null) {
			params.put("Longitude", MainActivity.mMyLocation.longitude);// 经度
			params.put("Latitude", MainActivity.mMyLocation.latitude);// 纬度
		} else {
			params.put("Longitude", "0");
			params.put("Latitude", "0");
		}

		HttpClientApi.get(this, "QuerySingleNest.html", params,
				new BaseParser() {

					@Override
					public Object parseIType(JSONObject jsonObject) throws JSONException {
						// The nest comes from the "nest" field; "joinedNest" defaults to false
						// when absent.
						Nest nest = JSON.parseObject(jsonObject.getString("nest"), Nest.class);
						nest.setJoinedNest(jsonObject.optBoolean("joinedNest", false));
						return nest;
					}
				}, new HttpResponseHandler() {

					@Override
					public void onSuccess(Object result) {
						// 无论我是谁，切页面时，如果是第三人称的话，不允许绑定mNest，否则就崩了
						if (isMee) {
							mNest = (Nest) result;
							setHeader(mNest.getNestNum(), null, IndexActivity.this);
						}
					}
				});
	}

	/**
	 * A failure is ignored and the view keeps what refreshUserView last drew; on success it
	 * redraws from UserManager.getUser().
	 */
	private void getUserInfo() {
		RequestParams params = new RequestParams();
		HttpClientApi.get(this, "UserInfo.html", params, new UserInfoParser(), new HttpResponseHandler() {

			@Override
			public void onSuccess(Object result) {
				refreshUserView();
			}

			@Override
			public void onFailure(int errorNo, String strMsg,
					boolean isTimeORError) {
			}
		});
	}

	/**
	 * Draws the signed-in user, not the nest owner; an age of "25" shows as "（25岁）", and an empty
	 * age shows nothing.
	 */
	private void refreshUserView() {
		User user = UserManager.getUser();
		ImageLoader.getInstance().displayImage(user.getHeadPic(),
				mAvatarImageView, GlobalConfig.avatarOption);
		mSexImageView.setImageResource(UiUtils.getSexIcon(user.getGender()));
		mNameTextView.setText(user.getNickname());
		if (TextUtils.isEmpty(user.getAge())) {
			mAgeTextView.setText("");
		} else {
			mAgeTextView.setText("（" + user.getAge() + "岁）");
		}
		mAgeProgressBar.setProgress(user.getAgePercent());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The request is asynchronous, so refreshUserView first draws the cached user and the
		// callback draws again when new data arrives.
		getUserInfo();
		refreshUserView();
		if (isMee) {
			// 无论id变成什么样，都要去请求一遍
			getTips();

		}
	}

	/**
	 * Reads the "remind" field as a Remind and caches it before redrawing, so the feedback click
	 * sees the same counts as the badges.
	 */
	private void getTips() {
		RequestParams params = new RequestParams();
		HttpClientApi.get(this, "NestRemind.html", params, Remind.class, "remind", false, new HttpResponseHandler() {

			@Override
			public void onSuccess(Object result) {

				Remind data = (Remind) result;
				CacheManager.getInstance().put(true, "Remind", JSON.toJSONString(data));
				refreshTipsView();
			}

		});
	}

	/**
	 * The waiting dialog spans onStart to onFinish on success and failure alike. On success the
	 * user's nest id is set locally to this nest, then initView, user info and tips are rebuilt in
	 * own-nest mode.
	 */
	private void joinMee() {
		RequestParams params = new RequestParams();
		params.put("nestId", mNest.getNestId());
		HttpClientApi.get(this, "JoinNest.html", params, null, new HttpResponseHandler() {

			@Override
			public void onStart() {
				showWaitingDialog(null);
			}

			@Override
			public void onSuccess(Object result) {
				isMee = true;
				isFresh = true;
				UserManager.getUser().setNestId(mNest.getNestId());
				initView();
				showToastMsg("入住成功");
				getUserInfo();
				refreshTipsView();
				getTips();
				
				String guide3 = CacheManager.getInstance().get(false, "guide3", null);
				if (guide3 == null) {
					CacheManager.getInstance().put(false, "guide3", "true");
					findViewById(R.id.guide1).setVisibility(View.VISIBLE);
				}
				
			}

			@Override
			public void onFailure(int errorNo, String strMsg,
					boolean isTimeORError) {
				showToastMsg(strMsg);
			}

			@Override
			public void onFinish() {
				cancelWaitingDialog();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// After a join the caller gets RESULT_OK; otherwise back behaves normally.
		if (isFresh) {
			ActivityUtil.goBackWithResult(this, Activity.RESULT_OK, null);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		// One bundle serves every case; only the house and allTask cases fill it, with the user's
		// nest id for the own nest and mNest's otherwise.
		Bundle bundle = new Bundle();
		switch (view.getId()) {
		case R.id.guide:
			findViewById(R.id.guide).setVisibility(View.GONE);
			break;
		case R.id.guide1:
			findViewById(R.id.guide1).setVisibility(View.GONE);
			break;
		case R.id.banner_back:
			onBackPressed();
			break;
		case R.id.userInfoWrap:
		case R.id.top_lift:
			ActivityUtil.next(IndexActivity.this, UserCenterActivity.class);
			break;
		case R.id.house:
			if (isMee) {
				bundle.putString("nestId", UserManager.getUser().getNestId());
			} else {
				bundle.putString("nestId", mNest.getNestId());
			}
			ActivityUtil.next(this, NestUsersActivity.class, bundle, 1);
			break;
		case R.id.manager:
			if (!isMee) {
				showToastMsg("此功能只可在我的巢使用哦");
				return;
			}
			ActivityUtil.next(this, FriendListActivity.class);
			break;
		case R.id.allTask:
			if (isMee) {
				bundle.putString("nestId", UserManager.getUser().getNestId());
			} else {
				bundle.putString("nestId", mNest.getNestId());
			}
			ActivityUtil.next(this, TorretoTaskActivity.class, bundle, 1);
			break;
		case R.id.myTask:
			ActivityUtil.next(this, MyTaskActivity.class);
			break;
		case R.id.feed:
			if (!isMee) {
				showToastMsg("此功能只可在我的巢使用哦");
				return;
			}
			
			// Unread feedback opens the history list; no unread feedback, or no cached counts,
			// opens the send form.
			String temp = CacheManager.getInstance().get(true, "Remind", null);
			if(temp != null){
				Remind data = JSON.parseObject(temp, Remind.class);
				if(data.getFeedBackUnreadCount() != 0){
					ActivityUtil.next(this, FeedHistoryListActivity.class);
				}else{
					ActivityUtil.next(this, SendFeedBackActivity.class);
				}
			}else{
				ActivityUtil.next(this, SendFeedBackActivity.class);
				
			}
			
			break;
		case R.id.sendTask:
			if (isMee) {
				ActivityUtil.next(this, ReleaseTaskActivity.class);
			}
			break;
		case R.id.email:
			if (!isMee) {
				showToastMsg("此功能只可在我的巢使用哦");
				return;
			}
			ActivityUtil.next(this, EmailListActivity.class);
			break;
		case R.id.user:
			// For another nest this either offers the join dialog, when isJoinedNest is true, or
			// shows a toast; the return keeps either path from reaching UserCenterActivity.
			if (!isMee) {
				if (mNest.isJoinedNest()) {
					new CustomDialog(this, null, "确定入驻该巢？", "再看看", "确定", null,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									joinMee();
								}
							}, true).show();
				} else {
					showToastMsg("此功能只可在我的巢使用哦");
				}
				return;
			}
			ActivityUtil.next(this, UserCenterActivity.class);
			break;
		default:
			break;
		}
	}

}
