/*
 * Lets the user pick a point on a Baidu map and hands its latitude, longitude and address back to
 * the calling screen. The map centre is the selection: whenever a pan or zoom finishes, mSearch
 * reverse-geocodes the centre, shows the city and district, and caches the result in
 * mReverseGeoCodeResult. The first point comes from a "lon,lat" string passed as "locationId", or
 * else from a device location fix through mLocClient and mLocListener. The search screen can
 * return another such string later. initMap must run before anything touches mBaiduMap or mSearch,
 * which is why onCreate calls it first.
 */
package com.torreto.torreto.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.R;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.label.AddressSearchActivity;
import com.torreto.torreto.util.ActivityUtil;

public class MapSelectActivity extends BaseActivity implements View.OnClickListener {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationClient mLocClient;

    private TextView mAddressTextView;
    private GeoCoder mSearch;
    /**
     * Made visible once a point has been placed, whether from the extras, the search screen or a
     * location fix; the select button does nothing while it is GONE.
     */
    private View mLocationView;
    /**
     * Last successful reverse geocode of the map centre, or null until one arrives; select reuses
     * it only when its location still equals the centre.
     */
    private ReverseGeoCodeResult mReverseGeoCodeResult;
    /**
     * Longitude comes first: "120.6,31.3" splits so that arry[1] gives latitude 31.3 and arry[0]
     * gives longitude 120.6.
     */
    private String locationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_select_layout);
        initView();
        initMap();

        locationId = getIntent().getStringExtra("locationId");
        if (locationId != null) {
            // A string without a comma or with non-numeric parts throws here; the catch then falls
            // through to beginLocation.
            try {
                String[] arry = locationId.split(",");
                LatLng location = new LatLng(Double.parseDouble(arry[1]), Double.parseDouble(arry[0]));
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(location, 15.0f));

                mLocationView.setVisibility(View.VISIBLE);
                // Returning skips beginLocation, so a location fix cannot pull the map away from
                // the point that was passed in.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        beginLocation();
    }

    private void initView() {
        setHeader("活动位置", null, this);
        mAddressTextView = (TextView) findViewById(R.id.address);
        mLocationView = findViewById(R.id.my_over);
    }

    private void initMap() {
        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 设置地图缩放比例
        mBaiduMap.setMaxAndMinZoomLevel(15, 10);
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // NORMAL mode shows the location dot without moving the map; null keeps the SDK's default
        // marker.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null));
        mBaiduMap.setOnMapStatusChangeListener(mOnMapStatusChangeListener);

        // The built-in zoom controls are hidden; the zoomUp and zoomdDown buttons handled in
        // onClick replace them.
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
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // An incomplete result is dropped, so the address text and the cached result stay
                // on the previous point.
                if(result.getLocation() == null || result.getAddress() == null || result.getAddressDetail() ==null) return;
                // The city is followed directly by the district, with no separator.
                String addr = new StringBuilder(String.valueOf(result.getAddressDetail().city))
                        .append(result.getAddressDetail().district).toString();
                mAddressTextView.setText(addr);
                mReverseGeoCodeResult = result;
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }
        });


        // The map opens on the default point at zoom 10, the minimum level, until a passed point
        // or a location fix moves it.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(GlobalConfig.SU_ZHOU_LOCTION, 10.0f));
    }

    private BaiduMap.OnMapStatusChangeListener mOnMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // The target is the map centre. The answer comes back asynchronously through the
            // listener set up in initMap.
            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(mapStatus.target));
        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.location:
                beginLocation();
                break;
            case R.id.zoomUp:
                // 15 is the maximum set in initMap, so this check stops a zoom-in animation from
                // being started there.
                if (mBaiduMap.getMapStatus().zoom >= 15) {
                    return;
                }
                MapStatusUpdate msu = MapStatusUpdateFactory.zoomIn();
                mBaiduMap.animateMapStatus(msu);
                break;
            case R.id.zoomdDown:
                // Likewise, 10 is the minimum zoom level.
                if (mBaiduMap.getMapStatus().zoom <= 10) {
                    return;
                }
                MapStatusUpdate msu1 = MapStatusUpdateFactory.zoomOut();
                mBaiduMap.animateMapStatus(msu1);
                break;
            case R.id.banner_back:
                onBackPressed();
                break;
            case R.id.select:
                // Nothing can be selected until a point has been placed and mLocationView shown.
                if(mLocationView.getVisibility() ==View.GONE){
                    break;
                }
                LatLng latLng = mBaiduMap.getMapStatus().target;
                // The doubles are compared exactly. Any move since the last geocode result,
                // however small, takes the else branch and a fresh lookup.
                if (mReverseGeoCodeResult != null && latLng.latitude == mReverseGeoCodeResult.getLocation().latitude
                		 && latLng.longitude == mReverseGeoCodeResult.getLocation().longitude) {
                    Bundle bundle = new Bundle();
                    bundle.putDouble("lat", latLng.latitude);
                    bundle.putDouble("lon", latLng.longitude);
                    bundle.putString("address", mReverseGeoCodeResult.getAddress());
                    ActivityUtil.goBackWithResult(this, Activity.RESULT_OK, bundle);
                } else {
                    // A separate one-off GeoCoder, so this result is not handled by mSearch's
                    // listener, which only updates the address text.
                    GeoCoder search = GeoCoder.newInstance();
                    search.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                        @Override
                        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                            // The waiting dialog is dismissed on every result, before the result
                            // is checked.
                            cancelWaitingDialog();
                            if (result.getLocation() != null && result.getAddress() != null) {
                                Bundle bundle = new Bundle();
                                // The geocoder's own location is returned here, not the centre
                                // that was queried.
                                bundle.putDouble("lat", result.getLocation().latitude);
                                bundle.putDouble("lon", result.getLocation().longitude);
                                bundle.putString("address", result.getAddress());
                                ActivityUtil.goBackWithResult(mContext, Activity.RESULT_OK, bundle);
                            } else {
                            	showToastMsg("获取地址失败");
                            }
                        }

                        @Override
                        public void onGetGeoCodeResult(GeoCodeResult result) {
                        }
                    });
                    showWaitingDialog(null);
                    search.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                }
                break;
            case R.id.bt_search:
            	Intent intent = new Intent(mContext,AddressSearchActivity.class);
            	intent.putExtra("mapSelect", true);
            	// Request code 9999 is the one onActivityResult matches.
            	startActivityForResult(intent, 9999);
            	break;
            default:
                return;
        }

    }

    /**
     * 定位
     */
    private void beginLocation() {
        // A new client is created on every call, including each press of the location button;
        // the previous one is stopped first.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(mLocListener); // 注册监听函数

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        // Asking for address details makes each fix carry address data as well as coordinates.
        option.setAddrType("all");
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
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
        // The location client is stopped, then the geocoder is released, and the map view is
        // destroyed last.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mSearch.destroy();
        mMapView.onDestroy();
    }

    public BDLocationListener mLocListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A fix can arrive after the view is gone or without data; either way it is ignored.
            if (location == null || mMapView == null){
            	return;
            }
        	// Clearing removes any overlays before the map moves to the fix at the maximum zoom.
        	mBaiduMap.clear();
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                    location.getLongitude()), 15.0f);
            mBaiduMap.animateMapStatus(msu);
            // Showing this view enables the select button for the located point.
            mLocationView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	if(requestCode == 9999 && resultCode == Activity.RESULT_OK){
    		// The search screen uses the lowercase key "locationid", with the same "lon,lat"
    		// format as the incoming extra.
    		String locationid =  data.getStringExtra("locationid");
    		System.out.println(locationid);
    		if(locationid != null){
    			// Re-running initMap resets the map to the default centre and creates a new
    			// GeoCoder, in place of the destroyed one, before the map jumps to the returned point.
    			mSearch.destroy();
    			initMap();
    			try {
                    String[] arry = locationid.split(",");
                    LatLng location = new LatLng(Double.parseDouble(arry[1]), Double.parseDouble(arry[0]));
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(location, 15.0f));

                    mLocationView.setVisibility(View.VISIBLE);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the returned string cannot be parsed, the map falls back to the device
                    // location.
                    beginLocation();
                }
    		}
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }

}
