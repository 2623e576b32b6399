/*
 * Shows one activity, loaded by the id passed as the "action" extra, and offers actions that
 * depend on the activity's status and on the viewer's role. Each resume and each pull-to-refresh
 * calls getActionInfo; its success stores the activity and its status, then requests the apply
 * list. That list's success works out the role in type, then runs fillView, fillViewByState and
 * the adapter update, and its onFinish sets up the top-right menu. Most action requests end in
 * onRefresh, which runs the same two-step reload. Applying first requires a bound phone and
 * WeChat; WeChat binding runs UpdateState, then login, then UpdateOpenid.
 */
package com.torreto.torreto.ui.action;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.ActivityApplyListAdapter;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.ActionApply;
import com.torreto.torreto.entity.Friend;
import com.torreto.torreto.entity.MoreAction;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.label.DialogListener;
import com.torreto.torreto.ui.label.FriendsStoreActivity;
import com.torreto.torreto.ui.service.ComplainActivity;
import com.torreto.torreto.ui.setting.PhoneActivity;
import com.torreto.torreto.ui.usercenter.PhoneInputActivity;
import com.torreto.torreto.ui.usercenter.UserCenterActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.widget.ActionMorePopWindow;
import com.torreto.torreto.widget.ApplyServiceDialog;
import com.torreto.torreto.widget.CircleImageView;
import com.torreto.torreto.widget.CustomDialog;
import com.torreto.torreto.widget.MyListView;
import com.torreto.torreto.widget.NewCustomDialog;
import com.torreto.torreto.widget.OnMyClickListenerId;
import com.torreto.torreto.widget.XScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 */
public class ActionDetailActivity extends BaseActivity implements View.OnClickListener, XScrollView.IXScrollViewListener {
	private TextView nickName,order_finish_tv, actionContent, actionTime, actionAddress;
	private EditText apply_activity_edittext;
	private Button submit;
	/**
	 * action is the activity id sent with every request. userIds is the comma-joined selection
	 * built on submit and read by the confirm dialog. The four wx fields carry the WeChat auth
	 * reply from login to UpdateOpenid.
	 */
	private String action, userIds, wxState, wxCode, wxLang, wxCounty;
	private CircleImageView headImg;
	private RelativeLayout apply_activity,map_layout;
	private LinearLayout bottom, apply_activity_bt,toast_layout;
	private XScrollView mScrollView;
	private View order_line,item_action_detail;
	private TextView toast_tv;
	private MyListView mMylisview;
	private ActivityApplyListAdapter activityApplyListAdapter;
	/**
	 * type is recomputed on every apply-list success, so it is only reliable after the first full
	 * reload. status is copied from the server in getActionInfo, and fillView, onClick and the
	 * list click handler all switch on it.
	 */
	private int type = 3, status;// 活动创建者默认1，活动报名者为2，默认其他游览为3
	private ArrayList<ActionApply> actionApplyList = new ArrayList<ActionApply>();
	private ImageView sex, task_tag_img, yellow_call_phone,topImageView;
	private TextView task_tag_score;
	private MoreAction actionInfo;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * One marker bitmap is reused whenever fillView redraws the map.
	 */
	private BitmapDescriptor mMyHomeIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_nestlogo);
	private UserInfo userInfo;
	private IWXAPI mWeixinAPI;
	/**
	 * Set to true before the apply, cancel and end requests are sent, whether or not they succeed.
	 * onBackPressed then finishes with RESULT_OK instead of a plain goBack.
	 */
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id is read before initView and before the first load. onResume uses it, so it must
		// be set before the activity resumes.
		setContentView(R.layout.activity_action_detail);
		action = getIntent().getStringExtra("action");
		mWeixinAPI = WXAPIFactory.createWXAPI(this, GlobalConfig.WECHAT_APPID);
		// The title stays empty until getActionInfo succeeds and sets it.
		setHeader("", -1, this);
		initView();
	}

	@Override
	protected void onResume() {
		// Reloading on every resume refreshes the page after returning from the comment, complaint
		// or phone-binding screens. It also runs on first start, so onCreate does not load
		// anything itself.
		getActionInfo();
		super.onResume();
		// The MapView lifecycle calls are forwarded here and in onPause and onDestroy, because the
		// map is built in code rather than from the layout.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	/**
	 * Views in item_action_detail are looked up on that inflated view, because it is handed to the
	 * scroll view by setView. The toast, bottom bar, submit button and apply overlay belong to the
	 * activity layout.
	 */
	private void initView() {
		topImageView = (ImageView) findViewById(R.id.top_right);
		topImageView.setOnClickListener(this);
		apply_activity = (RelativeLayout) findViewById(R.id.apply_activity);
		apply_activity.setOnClickListener(this);
		apply_activity_edittext = (EditText) findViewById(R.id.apply_activity_edittext);
		apply_activity_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The IME Done key submits the typed reason just like the apply button. Returning
				// true consumes the event; other editor actions fall through.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					TimerHideKeyboard(mContext);
					getActivityApply(apply_activity_edittext.getText().toString());
					return true;
				}
				return false;
			}
		});

		apply_activity_bt = (LinearLayout) findViewById(R.id.apply_activity_bt);
		apply_activity_bt.setOnClickListener(this);
		bottom = (LinearLayout) findViewById(R.id.bottom);
		submit = (Button) findViewById(R.id.submit);

		item_action_detail = LayoutInflater.from(this).inflate(R.layout.item_action_detail, null);
		order_line = item_action_detail.findViewById(R.id.order_line);
		order_finish_tv = (TextView) item_action_detail.findViewById(R.id.order_finish_tv);
		headImg = (CircleImageView) item_action_detail.findViewById(R.id.headImg);
		headImg.setOnClickListener(this);
		sex = (ImageView) item_action_detail.findViewById(R.id.sex);
		actionContent = (TextView) item_action_detail.findViewById(R.id.action_content);
		nickName = (TextView) item_action_detail.findViewById(R.id.nickName);
		task_tag_img = (ImageView) item_action_detail.findViewById(R.id.task_tag_img);
		task_tag_score = (TextView) item_action_detail.findViewById(R.id.task_tag_score);
		actionTime = (TextView) item_action_detail.findViewById(R.id.action_time);
		actionAddress = (TextView) item_action_detail.findViewById(R.id.action_address);
		map_layout=(RelativeLayout)item_action_detail.findViewById(R.id.map_layout);
		// The map is built in code with zoom and scale controls turned off. It is then locked to
		// zoom levels 10–15 with all gestures disabled, so it only displays a marker.
		BaiduMapOptions options = new BaiduMapOptions();
		// 是否显示缩放控件
		options.zoomControlsEnabled(false);
		options.scaleControlEnabled(false);
		mMapView = new MapView(mContext, options);
		RelativeLayout.LayoutParams params_map = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);    
		map_layout.addView(mMapView, params_map);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMaxAndMinZoomLevel(15, 10);
		mBaiduMap.getUiSettings().setAllGesturesEnabled(false);
		// Any ZoomControls child that the MapView still adds is made invisible as well.
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}

		yellow_call_phone = (ImageView) item_action_detail.findViewById(R.id.yellow_call_phone);
		yellow_call_phone.setOnClickListener(this);
		toast_tv = (TextView) findViewById(R.id.toast_tv);
		toast_layout = (LinearLayout) findViewById(R.id.toast_layout);

		mMylisview = (MyListView) item_action_detail.findViewById(R.id.listview);

		
		// The adapter holds the same list object that getActivityApplyList clears and refills. A
		// notifyDataSetChanged is therefore enough to show new data.
		activityApplyListAdapter = new ActivityApplyListAdapter(this, actionApplyList,mMylisview);
		mMylisview.setAdapter(activityApplyListAdapter);
		mMylisview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mMylisview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// Selection only matters for the creator (type 1) while status is 1. Each item's
				// checked flag copies the ListView's check state, and submit reads those flags to
				// build userIds.
				if (status == 1 && type == 1) {
					activityApplyListAdapter.notifyDataSetChanged();
					if (mMylisview.isItemChecked(arg2)) {
						actionApplyList.get(arg2).setChecke(true);
					} else {
						actionApplyList.get(arg2).setChecke(false);
					}
				}

			}
		});
		mScrollView = (XScrollView) findViewById(R.id.action_detail_scrollview);
		mScrollView.scrollTo(0, 0);
		mScrollView.smoothScrollTo(0, 0);
		// Load-more is disabled, so the only listener callback in use is onRefresh from pull-down.
		mScrollView.setPullLoadEnable(false);
		mScrollView.setAutoLoadEnable(false);
		mScrollView.setIXScrollViewListener(this);
		mScrollView.setView(item_action_detail);
	}

	/**
	 * Fetches the activity parsed as MoreAction from the "activityInfo" key. stopRefresh runs on
	 * both success and failure so the pull indicator always ends. Success does not fill the views;
	 * that waits for the apply list, because the role must be known first.
	 */
	private void getActionInfo() {
		RequestParams params = new RequestParams();
		params.put("activityId", action);
		HttpClientApi.get(ActionDetailActivity.this, "v11/ActivityInfo.html", params, MoreAction.class,
				"activityInfo", false, new HttpResponseHandler() {
					@Override
					public void onStart() {
						showWaitingDialog(null);
						super.onStart();
					}

					@Override
					public void onFinish() {
						cancelWaitingDialog();
					}

					@Override
					public void onFailure(int statusCode, String responseString, boolean isServerError) {
						showToastMsg(responseString);
						mScrollView.stopRefresh();
					}

					@Override
					public void onSuccess(Object response) {
						mScrollView.stopRefresh();
						actionInfo = ((MoreAction) response);
						status = actionInfo.getStatus();
						setHeader("订单详情", -1, ActionDetailActivity.this);
						item_action_detail.setVisibility(View.VISIBLE);
						// This chained request is what eventually calls fillView, so a failure
						// there leaves the old content on screen.
						getActivityApplyList();

					}

				});
	}

	// 填充初始数据
	private void fillView() {
		// Status picks the group and type picks the texts. Example: status 1, creator, two
		// applicants gives the "组织活动" button and the prompt to pick several partners. With no
		// applicants it shows the waiting text instead. Branches only set what they change, so
		// views they leave alone keep their state from an earlier fill.
		switch (status) {
		case 1:
			toast_layout.setVisibility(View.VISIBLE);
			switch (type) {
			case 1:
				submit.setText("组织活动");
				if (actionApplyList.size() > 0) {
					toast_tv.setText("可以选择多个伙伴参与活动哦！");
				} else {
					toast_tv.setText("活动发布成功了，坐等小伙伴们来参与吧！");
				}
				break;
			case 2:
				submit.setText("取消参与活动");
				submit.setBackground(getResources().getDrawable(R.drawable.red_button_bg));
				toast_tv.setText("申请成功了，等待结果吧~");
				break;
			case 3:
				submit.setText("申请参与活动");
				submit.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
				toast_tv.setText("快申请参与，跟志同道合的的小伙伴们一起玩吧！");
				break;
			default:
				break;
			}
			break;
		case 2:
			toast_layout.setVisibility(View.GONE);
			switch (type) {
			case 1:
				submit.setText("活动圆满完成");
				order_finish_tv.setVisibility(View.VISIBLE);
				order_line.setVisibility(View.VISIBLE);
				order_finish_tv.setText("活动组织的真棒，看好你！");
				break;
			case 2:
				// An applicant of an activity in status 2 gets the phone icon, and the bottom bar
				// is hidden.
				yellow_call_phone.setVisibility(View.VISIBLE);
				order_finish_tv.setVisibility(View.VISIBLE);
				order_line.setVisibility(View.VISIBLE);
				order_finish_tv.setText("活动进行中，尽情嗨吧~");
				bottom.setVisibility(View.GONE);
				break;
			case 3:
				break;
			default:
				break;
			}
			break;
		case 3:
			toast_layout.setVisibility(View.VISIBLE);
			switch (type) {
			case 1:
			case 2:
				// For creator or applicant in status 3, the comment button appears only when the
				// server marks the activity as commentable.
				if (actionInfo.isComment()) {
					bottom.setVisibility(View.VISIBLE);
					submit.setText("评价");
					submit.setBackground(getResources().getDrawable(R.drawable.green_button_bg));
					toast_tv.setText("给一起玩耍的小伙伴一个评价吧");
				} else {
					bottom.setVisibility(View.GONE);
					toast_tv.setText("多多参与活动，会有更多小伙伴哦~");
				}
				break;
			case 3:

				break;
			default:
				break;

			}

			break;
		default:
			break;
		}

		// Creator and activity details are filled for every status and role.
		ImageLoader.getInstance().displayImage(actionInfo.getUser().getUserHeadPic(), headImg, GlobalConfig.avatarOption);
		nickName.setText(actionInfo.getUser().getUserNickname());
		sex.setImageResource(UiUtils.getSexIcon(actionInfo.getUser().getUserGender()));
		ImageLoader.getInstance().displayImage(actionInfo.getTagIconUrl(), task_tag_img, GlobalConfig.avatarTagLibrary);
		actionContent.setText(actionInfo.getActivityContent());
		actionTime.setText(actionInfo.getActivityTime());
		actionAddress.setText(actionInfo.getLocationName());
		// locationId is read as "longitude,latitude". For example, "116.40,39.91" becomes
		// LatLng(39.91, 116.40), centered at zoom 15. A badly formed value throws and is only
		// printed, which leaves the map as it was. clear() runs before addOverlay so only one
		// marker stays.
		if(!TextUtils.isEmpty(actionInfo.getLocationId())) {
			mMapView.setVisibility(View.VISIBLE);
			item_action_detail.findViewById(R.id.mapDivider).setVisibility(View.GONE);
			try{
				String[] latlng = actionInfo.getLocationId().split(",");
				LatLng ll = new LatLng(Double.parseDouble(latlng[1]), Double.parseDouble(latlng[0]));
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 15);
				mBaiduMap.animateMapStatus(u);
				MarkerOptions option = new MarkerOptions().icon(mMyHomeIcon).position(ll);
				mBaiduMap.clear();
				mBaiduMap.addOverlay(option);
			}catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			mMapView.setVisibility(View.GONE);
			// The divider is shown only when there is no map.
			item_action_detail.findViewById(R.id.mapDivider).setVisibility(View.VISIBLE);
		}
	}

	private void fillViewByState() {
		// Runs after fillView, so status 0 overrides whatever fillView set. fillView has no case
		// for 0.
		if (actionInfo.getStatus() == 0) {
			bottom.setVisibility(View.GONE);
			toast_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取活动报名列表
	 */
	private void getActivityApplyList() {

		// Uses the activity id returned by the server rather than the intent extra. actionInfo is
		// already set, because this is only called from getActionInfo's success.
		RequestParams params = new RequestParams();
		params.put("activityId", actionInfo.getActivityId());

		HttpClientApi.get(ActionDetailActivity.this, "v11/ActivityApplyList.html", params, ActionApply.class,
				"applyList", true, new HttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, String responseString, boolean isServerError) {
						showToastMsg(responseString);
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure, and reads actionInfo.getStatus().
						// On failure it uses the type left from an earlier load.
						showOrhideTopRight();
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object response) {
						// The list is copied into the shared list in place so the adapter and the
						// submit handler see it.
						ArrayList<ActionApply> list = (ArrayList<ActionApply>) response;
						actionApplyList.clear();
						actionApplyList.addAll(list);
						// 判断身份
						if (UserInfoManager.getUser().getMeeUserId() != null
								&& UserInfoManager.getUser().getMeeUserId()
										.equals(String.valueOf(actionInfo.getUser().getUserId()))) {
							type = 1;
							setHeader("订单详情", -1, ActionDetailActivity.this);
						} else {
							type = 3;
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).getUser() != null && UserInfoManager.getUser().getMeeUserId() != null) {
									if (UserInfoManager.getUser().getMeeUserId().equals(list.get(i).getUser().getUserId())) {
										type = 2;
									}
								}
							}
						}
						// fillView needs the new type, and fillViewByState must run after it to
						// override.
						fillView();
						fillViewByState();

						// The adapter gets the same activity and role so its rows can match the
						// page.
						activityApplyListAdapter.setActionInfo(actionInfo);
						activityApplyListAdapter.setType(type);
						activityApplyListAdapter.notifyDataSetChanged();
					}
				});
	}

	private void showOrhideTopRight() {
		// The button starts hidden, then is shown for status 1 and 3, and for status 2 only for
		// creator or applicant. Any other status leaves it hidden.
		topImageView.setVisibility(View.GONE);
		topImageView.setImageResource(R.drawable.more_icon);
		switch (actionInfo.getStatus()) {
		case 1:
			topImageView.setVisibility(View.VISIBLE);
			break;
		case 2:
			if (type == 1 || type == 2) {
				topImageView.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			topImageView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (isRefresh) {
			ActivityUtil.goBackWithResult(this, RESULT_OK, null);
		} else {
			ActivityUtil.goBack(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Repeated clicks within the guard's window are ignored for every button.
		if (!UiUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.top_right:
				rightAction();
				break;
			case R.id.submit:
				switch (status) {
				case 1:
					switch (type) {
					// Example: with applicants 5 (checked), 7 and 9 (checked), userIds becomes
					// "5,9". An empty list and an empty selection each give a toast and send
					// nothing.
					case 1:// 发布任务，选择小伙伴设为参与者
						if (actionApplyList.size() > 0) {
							userIds = "";
							for (int i = 0; i < actionApplyList.size(); i++) {
								if (actionApplyList.get(i).isChecke()) {
									if (userIds.length() == 0) {
										userIds += actionApplyList.get(i).getUser().getUserId();
									} else {
										userIds += "," + actionApplyList.get(i).getUser().getUserId();
									}
								}
							}
							if (userIds.length() > 0) {
								new NewCustomDialog(mContext, "提示", "已选好参与活动的小伙伴，开始活动？", "确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Reads the userIds field when the dialog is
												// confirmed, which is the value built by this
												// submit.
												getConfirmActivity(userIds);

											}
										}, true).show();

							} else {
								showToastMsg("请选择小伙伴一起参与活动");
							}
						} else {
							showToastMsg("自己一个人不能开始活动");
						}
						break;
					case 2:// 取消参与活动
						new NewCustomDialog(mContext, "提示", "是否确定取消参与此活动？", "确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								getQuitActivity();

							}
						}, true).show();

						break;
					// Opens the reason overlay with a forced keyboard. The request is only sent
					// later, from the Done key or the overlay's apply button.
					case 3:// 申请加入活动

						apply_activity.setVisibility(View.VISIBLE);
						apply_activity_edittext.requestFocus();
						// 显示软键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(apply_activity_edittext, InputMethodManager.SHOW_FORCED);
						break;
					default:
						break;
					}
					break;
				case 2:
					switch (type) {
					case 1:// 确定活动完成
						new CustomDialog(this, null, "确定完成活动？", "取消", "好", null, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								getEndActivity();
							}
						}, true).show();
						break;
					case 2:// 进行活动时

						break;
					case 3:

						break;
					}
					break;
				// Status 3 opens the comment screen for any role. Note the key "actionid".
				case 3:
					Bundle bd = new Bundle();
					bd.putString("actionid", action);
					ActivityUtil.next(mContext, ActionCommentActivity.class, bd, -1);
					break;
				}
				break;
			case R.id.headImg:
				Bundle bundle = new Bundle();
				// The creator sees their own user center; everyone else opens the creator's store
				// screen.
				if (type == 1) {
					bundle.putString("nickName", actionInfo.getUser().getUserNickname());
					bundle.putString("userId", actionInfo.getUser().getUserId());
					ActivityUtil.next(this, UserCenterActivity.class, bundle, -1);
				} else {
					bundle.putString("userId", actionInfo.getUser().getUserId());
					ActivityUtil.next(this, FriendsStoreActivity.class, bundle, -1);
				}
				break;
			case R.id.banner_back:
				onBackPressed();
				break;
			case R.id.apply_activity:
				// Tapping the overlay closes it without applying. The text stays in the field for
				// the next try.
				apply_activity.setVisibility(View.GONE);
				// 隐藏软键盘
				TimerHideKeyboard(apply_activity_edittext);
				break;
			case R.id.apply_activity_bt:
				apply_activity.setVisibility(View.GONE);
				// 隐藏软键盘
				TimerHideKeyboard(apply_activity_edittext);

				// The overlay is hidden before the bind checks in getActivityApply, so a failed
				// check needs another submit.
				getActivityApply(apply_activity_edittext.getText().toString());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The only action sent as POST. Success clears the ListView's choices so no stale checks
	 * remain after the reload.
	 */
	private void getConfirmActivity(String userIds) {
		RequestParams params = new RequestParams();
		params.put("activityId", action);
		params.put("userIds", userIds);

		HttpClientApi.post(ActionDetailActivity.this, "v11/ConfirmActivity.html", params, new BaseParser() {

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
			public void onFailure(int statusCode, String responseString, boolean isServerError) {
				showToastMsg(responseString);
				// Status code 5 also triggers a reload, besides the toast.
				if (statusCode == 5) {
					onRefresh();
				}
			}

			@Override
			public void onSuccess(Object response) {
				mMylisview.clearChoices();
				onRefresh();
			}
		});
	}

	/**
	 * Checks run in order: phone bound, then WeChat bound, then the request. Each failed check
	 * shows a dialog and returns without applying. Finishing a binding does not resend the apply;
	 * the user must submit again. A successful UpdateOpenid marks the stored user as bound, so the
	 * WeChat check then passes.
	 */
	private void getActivityApply(final String comment) {
		//检查是否绑定手机和微信
		if (TextUtils.isEmpty(UserInfoManager.getUser().getMobilePhone())) {
			new NewCustomDialog(this, "提示", "手机未绑定，是否去绑定？", "确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityUtil.next(ActionDetailActivity.this, PhoneInputActivity.class);
				}
			}, true).show();
		} else if(!UserInfoManager.getUser().isWeixin()) {
			new NewCustomDialog(mContext, "提示", "未绑定微信，是否去绑定？", "确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Without the WeChat app, the user is offered its website instead. With it,
					// the waiting dialog stays up across UpdateState and login until one of them,
					// or UpdateOpenid, cancels it.
					if (!mWeixinAPI.isWXAppInstalled()) {
						new CustomDialog(mContext, "提示", "未安装微信，是否安装？", "取消", "好", null,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										try {
											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_VIEW);
											Uri content_url = Uri.parse("http://weixin.qq.com");
											intent.setData(content_url);
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, true).show();
					} else {
						showWaitingDialog(null);
						UpdateState();
					}

				}
			}, true).show();
		}  else {
			// Set before the request, so back returns RESULT_OK even if the apply fails.
			isRefresh = true;
			RequestParams params = new RequestParams();
			params.put("activityId", action);
			params.put("comment", comment);

			HttpClientApi.get(ActionDetailActivity.this, "v11/ActivityApply.html", params, new BaseParser() {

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
				public void onFailure(int statusCode, String responseString, boolean isServerError) {
					//参与活动，如果未认证，出现认证标签对话框
					if(statusCode==6) {
						new NewCustomDialog(ActionDetailActivity.this, "认证标签", "是否认证该标签？", "确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								new ApplyServiceDialog(mContext, new DialogListener() {
									@Override
									public void setContent(String content) {
										getAddTag(content,comment);
									}
								}, false, 1).show();
							}
						}, true).show();
					} else {
						showToastMsg(responseString);
					}
				}

				@Override
				public void onSuccess(Object response) {
					onRefresh();
				}
			});
		}

	}
	
	
	/**
	 * tagSpeak is the text entered in the tag dialog, sent for the activity's tagId. On
	 * success the apply request is sent again.
	 */
	private void getAddTag(String tagSpeak,final String comment) {
		//检查是否绑定手机
		if (TextUtils.isEmpty(UserInfoManager.getUser().getMobilePhone())) {
			// Same phone check as getActivityApply. Without a phone neither the tag request nor
			// the retry is sent.
			new NewCustomDialog(mContext, "提示", "手机未绑定，是否去绑定？", "确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityUtil.next(mContext, PhoneInputActivity.class);
				}
			}, true).show();
		} else {
			RequestParams params = new RequestParams();
			params.put("tagSpeak", tagSpeak);
			// The tag id comes from actionInfo, so this needs a completed getActionInfo.
			params.put("tagId", actionInfo.getTagId());

			HttpClientApi.get(ActionDetailActivity.this, "v11/AddTag.html", params, new BaseParser() {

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
				public void onFailure(int statusCode, String responseString, boolean isServerError) {
					showToastMsg(responseString);
				}

				@Override
				public void onSuccess(Object response) {
					getActivityApply(comment);
				}
			});
		}
	}
	
	//微信授权
	private void UpdateState() {
		RequestParams params = new RequestParams();

		// The parser returns the "state" string from the reply. Success sends it as the state of a
		// WeChat SendAuth request with scope snsapi_userinfo. The result comes back through login,
		// not through this handler.
		HttpClientApi.get(ActionDetailActivity.this, "UpdateState.html", params, new BaseParser() {

			@Override
			public Object parseIType(JSONObject json) throws JSONException {
				return json.getString("state");
			}
		}, new HttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, String responseString, boolean isServerError) {
				// Only failure closes the waiting dialog here; on success it stays open while
				// WeChat handles the request.
				cancelWaitingDialog();
				showToastMsg(responseString);
			}

			@Override
			public void onSuccess(Object response) {
				mWeixinAPI.registerApp(GlobalConfig.WECHAT_APPID);
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = response.toString();
				mWeixinAPI.sendReq(req);

			}
		});
	}

	/**
	 * Denied and cancelled replies close the waiting dialog with a toast. ERR_OK casts to
	 * SendAuth.Resp, copies its fields into the wx fields, and starts UpdateOpenid. Any other code
	 * returns without changes.
	 */
	public void login(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			cancelWaitingDialog();
			showToastMsg("登录未完成");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			cancelWaitingDialog();
			showToastMsg("取消登录");
			break;
		case BaseResp.ErrCode.ERR_OK:
			wxCode = ((SendAuth.Resp) resp).code;
			wxState = ((SendAuth.Resp) resp).state;
			wxLang = ((SendAuth.Resp) resp).lang;
			wxCounty = ((SendAuth.Resp) resp).country;
			UpdateOpenid();

			break;
		default:
			break;
		}
	}

	// 微信绑定
	private void UpdateOpenid() {
		RequestParams params = new RequestParams();
		// Sends the code, state, lang and country saved by login.
		params.add("code", wxCode);
		params.add("state", wxState);
		params.add("lang", wxLang);
		params.add("country", wxCounty);

		HttpClientApi.get(ActionDetailActivity.this, "UpdateOpenid.html", params, new BaseParser() {

			@Override
			public Object parseIType(JSONObject json) throws JSONException {
				return null;
			}
		}, new HttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, String responseString, boolean isServerError) {
				showToastMsg(responseString);
				// On failure, the request values and the failure details are sent as an analytics
				// event; session id and auth code are not sent to analytics.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("state", wxState);
				map.put("lang", wxLang);
				map.put("country", wxCounty);
				map.put("statusCode", String.valueOf(statusCode));
				map.put("responseString", responseString);
				map.put("isServerError", String.valueOf(isServerError));
				MobclickAgent.onEvent(mContext, "onUpdateOpenidFailure", map);

			}

			@Override
			public void onSuccess(Object response) {
				showToastMsg("微信绑定成功");
				// Updating the stored user lets the next getActivityApply pass the WeChat check
				// without another server round trip.
				userInfo = UserInfoManager.getUser();
				userInfo.setWeixin(true);
				UserInfoManager.setUser(userInfo);
			}

			@Override
			public void onFinish() {
				// Closes the waiting dialog opened before UpdateState, whether binding succeeded
				// or failed.
				cancelWaitingDialog();
			}
		});
	}

	// 取消参与活动
	private void getQuitActivity() {
		RequestParams params = new RequestParams();
		params.put("activityId", action);

		HttpClientApi.get(ActionDetailActivity.this, "v11/QuitActivity.html", params, new BaseParser() {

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
			public void onFailure(int statusCode, String responseString, boolean isServerError) {
				showToastMsg(responseString);
			}

			@Override
			public void onSuccess(Object response) {
				// After quitting, the reload no longer finds the user in the list, so type becomes
				// 3 and the apply button comes back.
				onRefresh();
			}
		});
	}

	/**
	 * 显示右上角按钮的点击事件
	 */
	private void rightAction() {
		 // Maps status and role to the popup variant. Status 1 gives 2 for the creator and 3 for
		 // applicants and viewers. Statuses 2 and 3 give 1. Any other status keeps the starting 1.
		 int showType = 1;
		switch (actionInfo.getStatus()) {
		// 报名
		case 1:

			switch (type) {
			case 1:
				showType= 2;
				break;
			case 2:
			case 3:
				showType= 3;
				break;
			
			}
			break;
		case 2:
			showType= 1;
			break;
		case 3:
			// 点评价
			showType= 1;
			break;

		}
		// The copy is needed because the anonymous listener can only use an effectively final
		// local.
		final int finalShowType = showType;
		ActionMorePopWindow morePopWindow = new ActionMorePopWindow(this, new OnMyClickListenerId() {

			@Override
			public void onMyClick(int id) {
				switch (id) {
				// Item 0 opens the phone screen. Item 1 files a complaint when showType is 3 and
				// otherwise asks to cancel the activity. Item 2 always files a complaint, using
				// type 1 and the activity id.
				case 0:
					ActivityUtil.next(ActionDetailActivity.this, PhoneActivity.class);
					break;
				case 1: // 取消----投诉
					if (finalShowType == 3) {
						Bundle bundle1 = new Bundle();
						bundle1.putString("id", actionInfo.getActivityId());
						bundle1.putInt("type", 1);
						ActivityUtil.next(mContext, ComplainActivity.class, bundle1, -1);
					} else {
						new CustomDialog(ActionDetailActivity.this, null, "确定取消活动？", "取消", "好", null, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								getCancelActivity();
							}
						}, true).show();
					}
					break;
				case 2: // 投诉
					Bundle bundle1 = new Bundle();
					bundle1.putString("id", actionInfo.getActivityId());
					bundle1.putInt("type", 1);
					ActivityUtil.next(mContext, ComplainActivity.class, bundle1, -1);
					break;

				default:
					break;
				}
			}
		}, UiUtils.getScreenWidth(), showType);

		morePopWindow.showPopupWindow(topImageView, UiUtils.getScreenWidth());
	}

	private void getCancelActivity() {
		isRefresh = true;
		RequestParams params = new RequestParams();
		params.put("activityId", action);

		HttpClientApi.get(ActionDetailActivity.this, "v11/CancelActivity.html", params, new BaseParser() {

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
			public void onFailure(int statusCode, String responseString, boolean isServerError) {
				showToastMsg(responseString);
			}

			@Override
			public void onSuccess(Object response) {
				// Cancelling leaves the page instead of reloading. Since isRefresh was set,
				// onBackPressed finishes with RESULT_OK.
				showToastMsg("已成功取消活动");
				onBackPressed();
			}
		});
	}

	// 完成活动
	private void getEndActivity() {
		isRefresh = true;
		RequestParams params = new RequestParams();
		params.put("activityId", action);

		HttpClientApi.get(ActionDetailActivity.this, "v11/EndActivity.html", params, new BaseParser() {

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
			public void onFailure(int statusCode, String responseString, boolean isServerError) {
				showToastMsg(responseString);
			}

			@Override
			public void onSuccess(Object response) {
				showToastMsg("已成功结束活动");
				// A reload after ending shows the new status and its buttons.
				onRefresh();
			}
		});
	}

	/**
	 * 申请活动
	 */
	public void activityApply() {
		RequestParams params = new RequestParams();
		params.put("activityId", action);

		// Unlike getActivityApply, this sends no comment and runs no binding checks. Failure code
		// 2 shows a fixed deadline message instead of the server's text.
		HttpClientApi.get(ActionDetailActivity.this, "ActivityApply.html", params, new BaseParser() {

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
			public void onFailure(int statusCode, String responseString, boolean isServerError) {
				if (statusCode == 2) {
					showToastMsg("活动报名已截止");
				} else {
					showToastMsg(responseString);
				}
			}

			@Override
			public void onSuccess(Object response) {
				showToastMsg("申请加入活动成功");
				onRefresh();
			}

		});

	}

	/**
	 * 邀请活动
	 */
	private void activityInvite(String userId) {
		RequestParams params = new RequestParams();
		params.put("activityId", action);
		params.put("userId", userId);

		// Invites one user by id. Success only shows a toast and does not reload the page.
		HttpClientApi.get(ActionDetailActivity.this, "ActivityInvite.html", params, new BaseParser() {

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
			public void onFailure(int statusCode, String responseString, boolean isServerError) {
				showToastMsg(responseString);
			}

			@Override
			public void onSuccess(Object response) {
				showToastMsg("成功邀请好友");
			}

		});

	}

	@Override
	public void onRefresh() {
		// Called by pull-to-refresh and after most actions. It repeats the full two-request
		// reload.
		getActionInfo();// 获取
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 99 with RESULT_OK is handled. The "data" extra must hold a Friend, and
		// that friend's user id is invited to this activity.
		if (requestCode == 99 && resultCode == RESULT_OK) {
			Friend user = (Friend) data.getSerializableExtra("data");
			activityInvite(user.getFriendUser().getUserId());
		}
	}
}
