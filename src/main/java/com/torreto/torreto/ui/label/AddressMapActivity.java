/*
 * Shows a Baidu map centred on one address and fetches that address's community counts from the
 * server into three text rows. onCreate builds the spinning icon animation and the map, then takes
 * the address from the intent's "info" extra or, failing that, from the user's cached
 * "longitude,latitude" location id, and passes it to getMyInfo. getMyInfo either schedules a jump
 * to CommunityTabhostActivity (when already_set_map is 1) or requests NestInfo and hands it to
 * setTextContent. setTextContent sets enterNest, and both the entrance click and the marker click
 * open the community screen only after that. beginLocation registers mLocListener, which recentres
 * the map on each fix.
 */
package com.torreto.torreto.ui.label;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.MyApplication;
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
import com.torreto.torreto.util.UiUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区地图
 */
public class AddressMapActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Turns the ivs view once every 2600 ms for as long as it runs; onDestroy cancels it.
     */
    private ValueAnimator ani;
    /**
     * Static, so it is shared by every instance; mLocListener overwrites it on each fix.
     */
    public static LatLng mMyLocation;
    private BitmapDescriptor mMyHomeIcon = BitmapDescriptorFactory.fromResource(R.drawable.mark2);
    private LocationClient mLocClient;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    /**
     * Time of the previous back press; it stays null until the first press.
     */
    private Date mLastCloseTime;
    private AddressInfo info;
    private LinearLayout llDayCount, llServiceCount;
    /**
     * Stays false until a NestInfo response reaches setTextContent; while it is false, entrance
     * and marker clicks do nothing.
     */
    private boolean enterNest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_map);
        mContext = this;
        // initMap must run before getMyInfo, because getMyInfo calls mBaiduMap, which initMap
        // assigns.
        initView();
        initMap();
        // Defaults to 0; only the value 1 makes getMyInfo skip the server request.
        int isSetValue = getIntent().getIntExtra("already_set_map",0);
        info = (AddressInfo) getIntent().getSerializableExtra("info");
        if (info != null) {
            getMyInfo(info, isSetValue);
        }
        // The user's cached location is used only when the intent carries no info, so getMyInfo
        // runs at most once.
        UserInfo userInfo = UserInfoManager.getUser();
        // Expected as "longitude,latitude". For example, "120.6,31.3" gives longitude 120.6 and
        // latitude 31.3, the same order that getMyInfo builds.
        String location = userInfo.getLocationId();// 地址缓存
        if (info == null && !TextUtils.isEmpty(location)) {
            info = new AddressInfo();
            String[] split = location.split(",");
            info.setLongitude(Double.valueOf(split[0]));
            info.setLatitude(Double.valueOf(split[1]));
            getMyInfo(info, isSetValue);  // 进入我的社区
        }
    }

    private void initView() {
        llDayCount = (LinearLayout) findViewById(R.id.ll_day_count);
        llServiceCount = (LinearLayout) findViewById(R.id.ll_service_count);
        FrameLayout flEntrance = (FrameLayout) findViewById(R.id.fl_entrance);
        flEntrance.setOnClickListener(this);
        final View rotatingView = findViewById(R.id.ivs);
        // The 0–1 value becomes degrees in the listener; 0.5 gives 180°.
        ani = ValueAnimator.ofFloat(0.0f, 1.0f);
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                rotatingView.setRotation(value * 360.0f + 0.0f);
            }
        });
        ani.setDuration(2600);
        ani.setInterpolator(new LinearInterpolator());
        // An infinite repeat with a linear interpolator gives a constant-speed spin that restarts
        // at 0° on each cycle.
        ani.setRepeatCount(ValueAnimator.INFINITE);
        ani.start();
    }

    private void getMyInfo(AddressInfo info, int isSetValue) {
        LatLng point = new LatLng(info.getLatitude(), info.getLongitude());
        // Zoom 16 lies inside the 15.3–20 limits set in initMap.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(point, 16));
        // Value 1: no request is made, and after 2000 ms CommunityTabhostActivity opens with
        // address_entrance true; enterNest stays false on this path.
        if(1 == isSetValue){
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Bundle b = new Bundle();
                    b.putBoolean("address_entrance", true);
                    ActivityUtil.next(AddressMapActivity.this, CommunityTabhostActivity.class, b, -1, true);
                }
            }, 2000);
            return;
        }
        RequestParams params = new RequestParams();
        // Longitude goes first, the same order that onCreate parses from the cached location id.
        String locationId = info.getLongitude() + "," + info.getLatitude();
        params.put("locationId", locationId);
        HttpClientApi.get(this, "v11/NestInfo.html", params, new BaseParser() {
            @Override
            public Object parseIType(JSONObject json) throws JSONException {
                // Fastjson maps the string under the "NestInfo" key to a NestInfo, which reaches
                // onSuccess as the object.
                return JSON.parseObject(json.getString("NestInfo"), NestInfo.class);
            }
        }, new HttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, String responseString, boolean throwable) {
                // On failure only a toast appears; enterNest keeps its value, so the entrance
                // stays inert if no earlier response arrived.
                showToastMsg(responseString);
            }

            @Override
            public void onSuccess(Object object) {
                NestInfo nestInfo = (NestInfo) object;
                setTextContent(nestInfo);
            }
        });
    }

    private void setTextContent(NestInfo nestInfo) {
        llDayCount.setVisibility(View.VISIBLE);
        llServiceCount.setVisibility(View.VISIBLE);
        TextView tvCount1 = (TextView) findViewById(R.id.tv_count1);
        TextView tvCount2 = (TextView) findViewById(R.id.tv_count2);
        TextView tvCount3 = (TextView) findViewById(R.id.tv_count3);
        // The count sits between two fixed strings so its span can be placed by length. With 12
        // servicers the text is "本社区共有12位服务者", and the span covers indexes 5 to 7.
        String server1 = "本社区共有", servicerCount = nestInfo.getServicerNum() + "", server2 = "位服务者";
        StringBuilder sb = new StringBuilder();
        sb.append(server1).append(servicerCount).append(server2);
        setSpecialText(tvCount1, sb.toString(), server1.length(), servicerCount.length(), getResources().getColor(R.color.add_count_color));
        String tag1 = "共产生", tagCount = nestInfo.getTagNum() + "", tag2 = "个标签";
        // Resets the shared builder so the tag row does not append to the servicer text.
        sb.setLength(0);
        sb.append(tag1).append(tagCount).append(tag2);
        setSpecialText(tvCount2, sb.toString(), tag1.length(), tagCount.length(), getResources().getColor(R.color.add_count2_color));

        // Zero or negative days turns the row into a green button that opens AddressSetActivity
        // with isShow true, instead of a countdown.
        if (nestInfo.getDays() <= 0) {
            tvCount3.setText("更换地址");
            llDayCount.setBackgroundColor(Color.parseColor("#47D895"));
            tvCount3.setTextColor(Color.parseColor("#ffffff"));
            llDayCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bd = new Bundle();
                    bd.putBoolean("isShow", true);
                    ActivityUtil.next(AddressMapActivity.this, AddressSetActivity.class, bd, -1);
                }
            });
        } else {
            // With 3 days the text is "还有3天可更换住址", and the highlight covers index 2 only.
            String time1 = "还有", dayCount = nestInfo.getDays() + "", time2 = "天可更换住址";
            sb.setLength(0);
            sb.append(time1).append(dayCount).append(time2);
            setSpecialText(tvCount3, sb.toString(), time1.length(), dayCount.length(), getResources().getColor(R.color.add_count3_color));
        }
        // Set after both branches, so any successful response unlocks the entrance.
        enterNest = true;
    }

    /**
     * Sets the text, then colours the range [start, start + count) and sets it to an absolute size
     * of 44 px. Callers pass a prefix length and a count length, which keeps the range inside the
     * message.
     */
    private void setSpecialText(TextView textView, String message, int start, int count, int color) {
        textView.setText(message);
        SpannableStringBuilder style = new SpannableStringBuilder(textView.getText().toString());
        ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
        AbsoluteSizeSpan styleSpan = new AbsoluteSizeSpan(44);
        style.setSpan(styleSpan, start, start + count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(redSpan, start, start + count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(style);
    }

    private void initMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMaxAndMinZoomLevel(20, 15.3f);
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        // Scans the MapView's children and hides every built-in ZoomControls widget.
        int count = mMapView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(GlobalConfig.SU_ZHOU_LOCTION, 10));// 苏州
        // Once the map has loaded, zoom and scroll gestures are turned off, so only code moves the
        // camera.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                UiSettings uiSettings = mBaiduMap.getUiSettings();
                uiSettings.setZoomGesturesEnabled(false);
                uiSettings.setScrollGesturesEnabled(false);
            }
        });
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Opens the community screen only after NestInfo has arrived, the same rule as the
                // entrance click.
                if(enterNest){
                    ActivityUtil.next(AddressMapActivity.this, CommunityTabhostActivity.class, true);
                }
                return false;
            }
        });
    }


    /**
     * 百度定位
     */
    private void beginLocation() {
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(mLocListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Requests bd09ll coordinates, the latitude/longitude form the Baidu map uses, so fixes
        // can go straight into LatLng.
        option.setCoorType("bd09ll");
        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The MapView must receive the activity's pause, resume and destroy calls.
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the infinite animator so it no longer updates the rotating view after destruction.
        ani.cancel();
        mMapView.onDestroy();
    }

    /**
     * 实现实时位置回调监听
     */
    public BDLocationListener mLocListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mMapView == null) {
                return;
            }
            // Removes every overlay first, so each fix leaves at most one marker from this
            // listener.
            mBaiduMap.clear();
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());// 我的位置
            String city = location.getCity();
            // Inside Suzhou the map recentres, gets a marker and caches "lastLocation". Outside
            // it, the map only recentres, and the location view is hidden.
            if (city.contains("苏州")) {
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, 16));
                mMyLocation = ll;
                // Cached as "latitude,longitude", the reverse of the locationId order used
                // elsewhere in this class.
                CacheManager.getInstance().put(false, "lastLocation", mMyLocation.latitude + "," + mMyLocation.longitude);
                OverlayOptions mMarkerChoosenPosition = new MarkerOptions().icon(mMyHomeIcon).position(ll);
                mBaiduMap.addOverlay(mMarkerChoosenPosition);
            }else{
                mMyLocation = ll;
                findViewById(R.id.location).setVisibility(View.INVISIBLE);
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(ll, 16);
                mBaiduMap.animateMapStatus(mapStatusUpdate);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // A first press at time t shows a toast. A second press at t + 1500 ms exits the app; one
        // at t + 2500 ms only shows the toast again.
        Date date = new Date();
        if (mLastCloseTime != null) {
            long diff = date.getTime() - mLastCloseTime.getTime();
            if (diff < 2000) {
                MyApplication.getInstance().exit();
            } else {
                showToastMsg("再按一次退出程序");
            }
        } else {
            showToastMsg("再按一次退出程序");
        }
        // Updated on every press, so each press starts a new two-second window.
        mLastCloseTime = new Date();
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeated clicks before any action runs.
        if (UiUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.fl_entrance:
                if(enterNest) {
                    ActivityUtil.next(this, CommunityTabhostActivity.class, true);
                }
                break;
        }
    }
}
