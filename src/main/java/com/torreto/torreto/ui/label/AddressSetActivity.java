/*
 * Lets the user choose an address by panning a Baidu map and saves it to the server. The map
 * starts at a fixed location from GlobalConfig. It then either moves to the address passed in as
 * "info" or starts a location fix whose callback animates to it. Each time a pan or zoom finishes,
 * the map centre is reverse geocoded and a complete result is cached. On select, that cache is
 * reused only if its location exactly equals the current centre; otherwise a one-off geocoder
 * runs. Both routes end in setUserAddress, which posts the address, updates the stored user and
 * opens AddressMapActivity.
 */
package com.torreto.torreto.ui.label;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.cache.CacheManager;
import com.torreto.torreto.controller.UserInfoManager;
import com.torreto.torreto.entity.AddressInfo;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.AppUtil;
import com.torreto.torreto.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressSetActivity extends BaseActivity implements View.OnClickListener {

	private TextView banner_back;
	private TextView setting;
	private View mLocationView;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	public static LatLng mMyLocation;
	/**
	 * Latest reverse-geocode result of the map centre. It stays null until the first lookup
	 * returns location, address and address detail all non-null, and an incomplete lookup leaves
	 * the previous value in place.
	 */
	private ReverseGeoCodeResult mReverseGeoCodeResult;
	private ImageView img_gps;
	private LocationClient mLocClient;
	private UserInfo userInfo;
	/**
	 * When true, onResume also shows a toast if GPS is off.
	 */
	private boolean isFirstLogin;

	/**
	 * Decides whether the back button in the banner is shown.
	 */
	private boolean isShow;

	private RelativeLayout address_main;
	private RelativeLayout guide_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_set_activity);
		// The extras are read before initView because initView uses isShow to decide the back
		// button's visibility.
		isFirstLogin = getIntent().getBooleanExtra("isFirstLogin", false);
		isShow = getIntent().getBooleanExtra("isShow", false);
		userInfo = UserInfoManager.getUser();
		// 获取地图控件引用
		initView();
		// initMap must run before the branch below, since it assigns mBaiduMap, which both the
		// animation and the location callback use.
		initMap();
		AddressInfo info = (AddressInfo) getIntent().getSerializableExtra(
				"info");
		if (info != null) {
			LatLng ll = new LatLng(info.getLatitude(), info.getLongitude());
			MapStatusUpdate msu = MapStatusUpdateFactory
					.newLatLngZoom(ll, 15.0f);
			mBaiduMap.animateMapStatus(msu);
			// The select case returns early while this view is GONE, so making it visible is what
			// enables choosing an address.
			mLocationView.setVisibility(View.VISIBLE);
		} else {
			beginLocation();
		}

	}

	private void initView() {
		mLocationView = findViewById(R.id.my_over);
		img_gps = (ImageView) findViewById(R.id.img_gps);
		setting = (TextView) findViewById(R.id.setting);
		setting.setOnClickListener(this);
		banner_back = (TextView) findViewById(R.id.banner_back);
		if (isShow) {
			banner_back.setVisibility(View.VISIBLE);
		}
		banner_back.setOnClickListener(this);
		login_layout = (RelativeLayout)findViewById(R.id.login_layout);
		guide_layout = (RelativeLayout)findViewById(R.id.guide_layout);
		address_main = (RelativeLayout)findViewById(R.id.address_main);
		// The guide overlay is shown only once: when the "guide1" key is absent it is written and
		// the guide shown, and the next button later hides it.
		String guide1 = CacheManager.getInstance().get(false, "guide1", null);
		if(guide1==null){
			CacheManager.getInstance().put(false, "guide1", "true");
			guide_layout.setVisibility(View.VISIBLE);
		}
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// This zoom-2 status is only provisional; the last step of initMap replaces it with the
		// fixed location at zoom 10, the minimum allowed below.
		MapStatus ms = new MapStatus.Builder().zoom(2).build(); // 地图初始显示级别
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
		mBaiduMap.setMaxAndMinZoomLevel(20, 10);
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null));
		mBaiduMap.setOnMapStatusChangeListener(mOnMapStatusChangeListener);
		// The map's built-in ZoomControls child is hidden; the zoomUp and zoomdDown cases in
		// onClick zoom the map instead.
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(
					ReverseGeoCodeResult reverseGeoCodeResult) {
				// All three parts must be present before the result is cached, so the cached path
				// in onClick never needs to null-check the address.
				if (reverseGeoCodeResult.getLocation() != null
						&& reverseGeoCodeResult.getAddress() != null
						&& reverseGeoCodeResult.getAddressDetail() != null) {
					mReverseGeoCodeResult = reverseGeoCodeResult;
				}
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {

			}
		});
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
				GlobalConfig.SU_ZHOU_LOCTION, 10f));
	}

	private BaiduMap.OnMapStatusChangeListener mOnMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {

		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {

		}

		@Override
		public void onMapStatusChange(MapStatus arg0) {

		}

		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			// The geocode reply arrives asynchronously, so the cache can lag behind the centre;
			// select therefore compares coordinates before trusting it.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(mapStatus.target));
		}
	};

	/**
	 * Posts the address with locationId as "longitude,latitude", longitude first; for example, lng
	 * 120.6 and lat 31.3 give "120.6,31.3". The parsed "result" boolean is not read in onSuccess.
	 * The same string and the address are written into userInfo and persisted before
	 * AddressMapActivity is opened with request code 111.
	 */
	private void setUserAddress(final AddressInfo info) {
		RequestParams params = new RequestParams();
		params.put("sessionId", userInfo.getSession());
		params.put("addressDetail", info.getAddStr());
		params.put("locationId",
				info.getLongitude() + "," + info.getLatitude());
		HttpClientApi.get(this, "v11/UpdateUserAddress.html", params,
				new BaseParser() {

					@Override
					public Object parseIType(JSONObject json)
							throws JSONException {
						return json.optBoolean("result");
					}
				}, new HttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						showWaitingDialog(null);
					}

					@Override
					public void onFinish() {
						cancelWaitingDialog();
					}

					@Override
					public void onFailure(int statusCode,
							String responseString, boolean isServerError) {
						showToastMsg(responseString);
					}

					@Override
					public void onSuccess(Object obj) {
						showToastMsg("地址设置成功");
						Bundle bundle = new Bundle();
						bundle.putSerializable("info", info);
						userInfo.setLocationId(info.getLongitude() + ","
								+ info.getLatitude());
						userInfo.setAddress(info.getAddStr());
						UserInfoManager.setUser(userInfo);
						ActivityUtil.next(AddressSetActivity.this,
								AddressMapActivity.class, bundle, 111);
					}
				});

	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped for every button here, including back.
		if (UiUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.next:
			guide_layout.setVisibility(View.GONE);
			break;
		case R.id.location:
			beginLocation();
			break;
		case R.id.zoomUp:
			float zoom = mBaiduMap.getMapStatus().zoom;
			// Zooming in stops at 20, the maximum set in initMap.
			if (zoom >= 20) {
				return;
			}
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomIn();
			mBaiduMap.animateMapStatus(msu);
			break;
		case R.id.zoomdDown:
			zoom = mBaiduMap.getMapStatus().zoom;
			// The button stops at 16 even though the map allows 10. For example, at 16.5 a zoomOut
			// is still sent, while at 16 nothing happens.
			if (zoom <= 16) {
				return;
			}
			msu = MapStatusUpdateFactory.zoomOut();
			mBaiduMap.animateMapStatus(msu);
			break;
		case R.id.banner_back:
			onBackPressed();
			break;
		case R.id.select:
			if (mLocationView.getVisibility() == View.GONE) {
				return;
			}
			// The coordinates are compared with exact double equality. The cached result is used
			// only when its location is exactly the current target; any difference falls through
			// to a fresh lookup.
			final LatLng target = mBaiduMap.getMapStatus().target;
			if (mReverseGeoCodeResult != null
					&& target.latitude == mReverseGeoCodeResult.getLocation().latitude
					&& target.longitude == mReverseGeoCodeResult.getLocation().longitude) {
				AddressInfo info = new AddressInfo();
				info.setLatitude(target.latitude);
				info.setLongitude(target.longitude);
				info.setAddStr(mReverseGeoCodeResult.getAddress());
				setUserAddress(info);
			} else {
				// A separate geocoder is used here so that this reply goes to its own listener and
				// not to the cache-filling one in initMap.
				GeoCoder geoCoder = GeoCoder.newInstance();
				geoCoder
						.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

							@Override
							public void onGetReverseGeoCodeResult(
									ReverseGeoCodeResult reverseGeoCodeResult) {
								// Closes the dialog opened before the request on every result,
								// including the failure toast path, and this one-off geocoder.
								cancelWaitingDialog();
								geoCoder.destroy();
								// Unlike the cache, this path needs only location and address. The
								// saved coordinates come from the geocode result, not from target.
								if (reverseGeoCodeResult.getLocation() != null
										&& reverseGeoCodeResult.getAddress() != null) {
									AddressInfo info = new AddressInfo();
									info.setLatitude(reverseGeoCodeResult
											.getLocation().latitude);
									info.setLongitude(reverseGeoCodeResult
											.getLocation().longitude);
									info.setAddStr(reverseGeoCodeResult
											.getAddress());
									setUserAddress(info);
								} else {
									showToastMsg("获取地址失败");

								}
							}

							@Override
							public void onGetGeoCodeResult(GeoCodeResult arg0) {

							}
						});
				// The waiting dialog is opened before the request and is closed in the callback
				// above.
				showWaitingDialog(null);
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
						.location(target));
			}
			break;
		case R.id.bt_search:
			ActivityUtil.next(AddressSetActivity.this,
					AddressSearchActivity.class);
			break;
		case R.id.setting:
			AppUtil.setGps(this);
			break;
		}

	}

	@Override
	public void onBackPressed() {
		ActivityUtil.goBack(AddressSetActivity.this, R.anim.in_from_left,
				R.anim.out_to_right);
		super.onBackPressed();
	}

	private RelativeLayout login_layout;
	private GeoCoder mSearch;

	/**
	 * Each call stops the previous LocationClient, then creates and starts a new one. bd09ll
	 * coordinates match the Baidu map, so a fix can be passed to LatLng unchanged.
	 */
	private void beginLocation() {
		if (mLocClient != null)
			mLocClient.stop();
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(mLocListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	public BDLocationListener mLocListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// The listener can fire after onDestroy has run, so it checks for a null fix and a
			// missing map view before touching the map.
			if (bdLocation == null || mMapView == null) {
				return;
			}
			// Clears any overlays before moving the map.
			mBaiduMap.clear();
			LatLng myLocation = new LatLng(bdLocation.getLatitude(),
					bdLocation.getLongitude());
			MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(
					myLocation, 15.0f);
			// When this animation finishes it triggers onMapStatusChangeFinish, which reverse
			// geocodes the new centre and fills the cache used by select.
			mBaiduMap.animateMapStatus(msu);
			mLocationView.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// MapView lifecycle calls are forwarded in onPause, onResume and onDestroy, as the Baidu
		// MapView requires.
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFirstLogin) {
			if (!AppUtil.isGpsEnable(this)) {
				showToastMsg("未检测到GPS");
			}
		}
		// The GPS check runs again on every resume, so coming back from the settings opened by the
		// setting button updates the prompt views.
		if (AppUtil.isGpsEnable(this)) {
			login_layout.setVisibility(View.GONE);
			img_gps.setVisibility(View.GONE);
			setting.setVisibility(View.GONE);
		} else {
			login_layout.setVisibility(View.VISIBLE);
			img_gps.setVisibility(View.VISIBLE);
			setting.setVisibility(View.VISIBLE);
		}
		mMapView.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocClient != null)
			mLocClient.stop();
		// mSearch is created in initMap, so it exists for the whole life of the activity.
		mSearch.destroy();
		mMapView.onDestroy();
	}
}
