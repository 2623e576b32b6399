/*
 * Runs the home screen: a map that, once zoomed to level 14 or closer while the address label
 * names Suzhou, fetches the nests inside the visible bounds and draws each as a six-point polygon,
 * with icon overlays for a searched nest, the user's own nest and the nest last entered. Every
 * camera move ends in onMapStatusChangeFinish, which clears or toggles overlays, calls getNestList
 * and starts a reverse geocode whose city and district fill the address label. getNestList feeds
 * refreshNestView, which rebuilds all nest overlays from mNestList. Map taps, search and the
 * my-nest button lead to IndexActivity under request code 92, and an OK return redraws the
 * overlays. Location fixes move the camera and set the static mMyLocation, which every single-nest
 * query sends along.
 */
package com.torreto.torreto.ui.main;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.baidu.mapapi.map.GroundOverlayOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.loopj.android.http.RequestParams;
import com.torreto.torreto.GlobalConfig;
import com.torreto.torreto.MyApplication;
import com.torreto.torreto.R;
import com.torreto.torreto.cache.CacheManager;
import com.torreto.torreto.cache.SharedPreferencesManager;
import com.torreto.torreto.controller.UpdateTimeHelper;
import com.torreto.torreto.controller.UserManager;
import com.torreto.torreto.entity.Nest;
import com.torreto.torreto.entity.User;
import com.torreto.torreto.http.HttpClientApi;
import com.torreto.torreto.http.HttpResponseHandler;
import com.torreto.torreto.parser.BaseParser;
import com.torreto.torreto.parser.UserInfoParser;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.ui.feedback.SendFeedBackActivity;
import com.torreto.torreto.ui.usercenter.UserCenterActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;
import com.torreto.torreto.widget.ResizeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app首页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private GeoCoder mSearch;

    private LocationClient mLocClient;
    /**
     * Marker image placed at the user's position by the location listener when the fix is in
     * Suzhou.
     */
    private BitmapDescriptor mMyHomeIcon = BitmapDescriptorFactory.fromResource(R.drawable.my_chao_icon);

    private TextView main_top_title;
    private View mSearchWrapView;

    private ImageView mAvatarImageView;
    private ImageView mSexImageView;
    private TextView mAddressTextView;
    private EditText mSearchEditText;
    private View mOtherCityView;
    private View mMyNestButton;

    /**
     * Nest found by the last successful search; refreshNestView gives it the highest-priority
     * highlight, and nothing here resets it, so the highlight persists across later redraws.
     */
    private Nest mSearchNest;
    /**
     * Time of the previous back press, used for the two-second exit window in onBackPressed.
     */
    private Date mLastCloseTime;

    private SharedPreferencesManager mSpManager;

    /**
     * Latest location fix, shared statically; null until the first fix, in which case queries send
     * the string 0 for both coordinates.
     */
    public static LatLng mMyLocation;
    /**
     * Nests returned for the latest visible bounds; replaced whole by getNestList and read by both
     * the tap handler and refreshNestView.
     */
    private ArrayList<Nest> mNestList = new ArrayList<Nest>();
    /**
     * One polygon overlay per entry of mNestList, kept so each can be removed before the next
     * redraw.
     */
    private ArrayList<Overlay> mOverlayList = new ArrayList<Overlay>();
    /**
     * One density-independent pixel converted to pixels, used as the polygon outline width.
     */
    private int dp1 = UiUtils.dp2px(1);

    /**
     * Nest opened most recently from a map tap; it gets the last-entered icon unless it is also
     * the search result or the user's own nest.
     */
    private Nest mLastEnterNest;
    /**
     * Role icon overlays and the own-nest marker; each is null while absent from the map and is
     * removed before a replacement is added.
     */
    private Overlay mMyNestOverlay;
    private Overlay mMyNestMarker;
    private Overlay mSearchNestOverlay;
    private Overlay mLastNestOverlay;
    private BitmapDescriptor mMyNestBitmap2 = BitmapDescriptorFactory.fromResource(R.drawable.my_nest_main_icon2);
    private BitmapDescriptor mMyNestBitmap = BitmapDescriptorFactory.fromResource(R.drawable.my_nest_main_icon);
    private BitmapDescriptor mLastNestBitmap = BitmapDescriptorFactory.fromResource(R.drawable.last_nest_main_icon);
    private BitmapDescriptor mSearchNestBitmap = BitmapDescriptorFactory.fromResource(R.drawable.search_nest_main_icon);

    /**
     * Tap handling: opens the first nest whose polygon contains the tapped point.
     */
    private BaiduMap.OnMapClickListener mOnMapClickListener = new BaiduMap.OnMapClickListener() {

        @Override
        public void onMapClick(LatLng point) {
            // Taps are ignored below zoom 14, where no polygons are shown; for example zoom 13.5
            // returns here, zoom 14 goes on.
            if (mBaiduMap.getMapStatus().zoom < 14) {
                return;
            }
            // Builds each nest's six corners a through f in the same order refreshNestView draws
            // them, so the hit test matches the drawn shape.
            for (int i = 0; i < mNestList.size(); i++) {
                final Nest item = mNestList.get(i);
                List<LatLng> pts = new ArrayList<LatLng>();
                pts.add(new LatLng(item.getaLatitude(), item.getaLongitude()));
                pts.add(new LatLng(item.getbLatitude(), item.getbLongitude()));
                pts.add(new LatLng(item.getcLatitude(), item.getcLongitude()));
                pts.add(new LatLng(item.getdLatitude(), item.getdLongitude()));
                pts.add(new LatLng(item.geteLatitude(), item.geteLongitude()));
                pts.add(new LatLng(item.getfLatitude(), item.getfLongitude()));

                if (SpatialRelationUtil.isPolygonContainsPoint(pts, point)) {
                    // The user's own nest is opened directly with the list entry and no server
                    // call; any other nest is first fetched through queryNest so the screen
                    // receives the queried nest with its joinedNest flag.
                    if (!TextUtils.isEmpty(UserManager.getUser().getNestId())
                            && UserManager.getUser().getNestId().equals(item.getNestId())) {
                        // 自己的巢
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", item);
                        // Request code 92 is the one onActivityResult checks before redrawing
                        // overlays.
                        ActivityUtil.next(mContext, IndexActivity.class, bundle, 92);
                        mLastEnterNest = item;
                        refreshNestView();
                    } else {
                        // 别人的巢
                        queryNest(item);
                    }
                    // Only the first containing polygon is acted on, even if polygons overlap.
                    return;
                }
            }
        }

        @Override
        public boolean onMapPoiClick(MapPoi arg0) {
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        // A logged-in user who already has a nest is sent straight to IndexActivity; onCreate
        // still runs to the end afterward, so this screen is set up beneath it.
        if (UserManager.isLogin() && !TextUtils.isEmpty(UserManager.getUser().getNestId())) {
            ActivityUtil.next(MainActivity.this, IndexActivity.class, null, 92);
        }

        mSpManager = new SharedPreferencesManager();

        // 1. 初始化界面
        initView();

        // 初始化用户界面
        refreshUserView();

        // 2. 初始化地图
        initMap();

        // 3. 启动更新计时
        UpdateTimeHelper.getInstance().start();

        // 4. 友盟检查更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);

        // The guide shows only when the key guide1 is absent; storing it at once keeps the guide
        // hidden on later launches, and tapping the guide hides it now.
        String guide1 = CacheManager.getInstance().get(false, "guide1", null);
        if (guide1 == null) {
            CacheManager.getInstance().put(false, "guide1", "true");
            findViewById(R.id.guide).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Camera listener; only the finish callback does work, after gestures, button zooms, search,
     * location fixes or the city jump.
     */
    private BaiduMap.OnMapStatusChangeListener mOnMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {

        @Override
        public void onMapStatusChangeStart(MapStatus arg0) {
        }

        @Override
        public void onMapStatusChange(MapStatus arg0) {
        }

        // The nest list is requested before the reverse geocode for the new centre, so
        // getNestList's city check reads the address from the previous lookup or from the city
        // jump button.
        @Override
        public void onMapStatusChangeFinish(MapStatus arg0) {
            // Below zoom 14 every polygon and role icon is removed here, since getNestList returns
            // early at that zoom and would not reach refreshNestView.
            if (mBaiduMap.getMapStatus().zoom < 14) {
                for (int i = mOverlayList.size() - 1; i >= 0; i--) {
                    mOverlayList.get(i).remove();
                    mOverlayList.remove(i);
                }

                if (mMyNestOverlay != null) {
                    mMyNestOverlay.remove();
                    mMyNestOverlay = null;
                }

                if (mLastNestOverlay != null) {
                    mLastNestOverlay.remove();
                    mLastNestOverlay = null;
                }

                if (mSearchNestOverlay != null) {
                    mSearchNestOverlay.remove();
                    mSearchNestOverlay = null;
                }
            }

            // The own-nest marker stands in for the polygon view: shown below zoom 14, hidden at
            // 14 and above.
            if (mMyNestMarker != null) {
                if (mBaiduMap.getMapStatus().zoom >= 14) {
                    mMyNestMarker.setVisible(false);
                } else {
                    mMyNestMarker.setVisible(true);
                }
            }

            // 查询巢列表
            getNestList();

            // 查询地址
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(arg0.target));
        }
    };

    // 初始化界面
    private void initView() {
        main_top_title = (TextView) findViewById(R.id.main_top_title);

        findViewById(R.id.top_right).setOnClickListener(this);

        mAvatarImageView = (ImageView) findViewById(R.id.avatar);
        mSexImageView = (ImageView) findViewById(R.id.sex);
        mAddressTextView = (TextView) findViewById(R.id.address);
        mOtherCityView = findViewById(R.id.otherCity);
        mMyNestButton = findViewById(R.id.my_chao);

        mSearchWrapView = findViewById(R.id.searchWrap);
        mSearchEditText = (EditText) findViewById(R.id.message);
        // When the root layout reports OnHiddle the search bar is hidden; OnDisplay does nothing.
        ResizeLayout rootLayout = (ResizeLayout) findViewById(R.id.root);
        rootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

            @Override
            public void OnDisplay() {
            }

            @Override
            public void OnHiddle() {
                mSearchWrapView.setVisibility(View.GONE);
            }
        });
    }

    // 初始化地图
    private void initMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // Zoom is limited to 10 through 17; the start zoom of 10 is below 14, so no nests load
        // until the user zooms in or a location fix zooms to 14.
        mBaiduMap.setMaxAndMinZoomLevel(17, 10);

        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));

        mBaiduMap.setOnMapStatusChangeListener(mOnMapStatusChangeListener);

        // 隐藏缩放控件
        int count = mMapView.getChildCount();
        // The built-in zoom controls are found by scanning the MapView's children and hidden;
        // zooming is handled by the zoomUp and zoomdDown cases in onClick.
        for (int i = 0; i < count; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.INVISIBLE);
            }
        }
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

            @Override
            public void onGetGeoCodeResult(GeoCodeResult arg0) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
                // With no address detail the label keeps its previous text, which getNestList
                // still checks.
                if (arg0.getAddressDetail() != null) {
                    String address = arg0.getAddressDetail().city + arg0.getAddressDetail().district;
                    mAddressTextView.setText(address);
                }
            }
        });

        // The camera starts at the last cached fix, stored by the location listener as
        // latitude,longitude; for example 12.5,45.25 splits into latitude 12.5 and longitude
        // 45.25. Without a cache it starts at the Suzhou default.
        String last = CacheManager.getInstance().get(false, "lastLocation", null);
        LatLng latLng = GlobalConfig.SU_ZHOU_LOCTION;

        if (last != null) {
            String[] temp = last.split(",");
            latLng = new LatLng(Double.parseDouble(temp[0]), Double.parseDouble(temp[1]));
        }

        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 10));

        mBaiduMap.setOnMapClickListener(mOnMapClickListener);

        // 地图加载完成后开启定位
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                // beginLocation first runs once the map reports it has loaded, not directly in
                // onCreate.
                beginLocation();
            }
        });

    }

    // 查询单个巢
    private void queryNest(final Nest item) {
        // Looks up one nest by id with nestNum empty, the opposite of searchNest, which sends
        // nestNum with an empty nestId.
        RequestParams params = new RequestParams();
        params.put("nestNum", "");
        params.put("nestId", item.getNestId());
        // Coordinates are sent as numbers when a fix exists, otherwise as the string 0.
        if (mMyLocation != null) {
            params.put("Longitude", mMyLocation.longitude);
            params.put("Latitude", mMyLocation.latitude);
        } else {
            params.put("Longitude", "0");
            params.put("Latitude", "0");
        }

        HttpClientApi.get(this, "QuerySingleNest.html", params, new BaseParser() {

            @Override
            public Object parseIType(JSONObject response) throws JSONException {
                // The nest arrives as a JSON string under nest and is mapped with fastjson;
                // joinedNest sits beside it and defaults to false when absent.
                Nest temp = JSON.parseObject(response.getString("nest"), Nest.class);
                temp.setJoinedNest(response.optBoolean("joinedNest", false));
                return temp;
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
            public void onFailure(int statusCode, String error, boolean onServerError) {
                showToastMsg(error);
            }

            @Override
            public void onSuccess(Object t) {
                // The fetched nest goes to IndexActivity, while the tapped list item is recorded
                // as last entered; refreshNestView matches either by nest id.
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", (Nest) t);
                ActivityUtil.next(mContext, IndexActivity.class, bundle, 92);
                mLastEnterNest = item;
                refreshNestView();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result under code 92 redraws; the redraw re-reads the user's nest id from
        // UserManager, so role highlights follow any change stored there.
        if (requestCode == 92 && resultCode == RESULT_OK) {
            refreshNestView();
        }
    }

    // 获取巢列表
    private void getNestList() {
        // Below zoom 14 nothing is fetched and mNestList keeps its previous contents.
        if (mBaiduMap.getMapStatus().zoom < 14) {
            return;
        }

        // Nests are loaded only while the address label contains the Suzhou name.
        if (!mAddressTextView.getText().toString().contains("苏州")) {
            return;
        }

        // The visible bounds give the query box: southwest and northeast longitudes as left and
        // right, the southwest latitude as latitudeTop and the northeast latitude as
        // latitudeBottom.
        LatLng northeast = mBaiduMap.getMapStatus().bound.northeast;
        LatLng southwest = mBaiduMap.getMapStatus().bound.southwest;
        RequestParams params = new RequestParams();
        params.put("longitudeLeft", southwest.longitude);
        params.put("longitudeRight", northeast.longitude);
        params.put("latitudeTop", southwest.latitude);
        params.put("latitudeBottom", northeast.latitude);

        String url = "QueryNest.html";
        // The response's nests field is parsed into Nest objects, delivered to onSuccess as a
        // list.
        HttpClientApi.get(this, url, params, Nest.class, "nests", true, new HttpResponseHandler() {

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object t) {
                // The list is replaced rather than merged, so after a success it holds only the
                // latest response; a failed request leaves the old list.
                mNestList.clear();
                mNestList.addAll((ArrayList<Nest>) t);

                refreshNestView();
            }
        });
    }

    // 将VIEW转换成图片
    private Bitmap getViewBitmap(View addViewContent) {

        addViewContent.setDrawingCacheEnabled(true);

        addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(), addViewContent.getMeasuredHeight());

        addViewContent.buildDrawingCache();
        Bitmap cacheBitmap = addViewContent.getDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        return bitmap;

    }

    // 刷新巢信息
    @SuppressWarnings("deprecation")
    private void refreshNestView() {
        // Every polygon and role icon this method owns is removed first, so repeated calls do not
        // stack duplicates; the own-nest marker is left alone.
        int i;

        // 移除已有的巢覆盖物
        for (i = mOverlayList.size() - 1; i >= 0; i--) {
            mOverlayList.get(i).remove();
            mOverlayList.remove(i);
        }

        if (mMyNestOverlay != null) {
            mMyNestOverlay.remove();
            mMyNestOverlay = null;
        }

        if (mLastNestOverlay != null) {
            mLastNestOverlay.remove();
            mLastNestOverlay = null;
        }

        if (mSearchNestOverlay != null) {
            mSearchNestOverlay.remove();
            mSearchNestOverlay = null;
        }

        // 地图级别小于14不显示巢区域
        boolean visible = true;
        // Below zoom 14 polygons are still created but hidden, as when the redraw comes from
        // onActivityResult after the user zoomed out.
        if (mBaiduMap.getMapStatus().zoom < 14) {
            visible = false;
        }

        GroundOverlayOptions myNestOptions = null;
        GroundOverlayOptions lastNestOptions = null;
        GroundOverlayOptions searchNestOptions = null;

        // Each nest takes at most one role, checked in order: search result, then own nest, then
        // last entered. Example: if the searched nest is also the user's own, it gets the search
        // fill and icon and no own-nest icon is added.
        for (i = 0; i < mNestList.size(); i++) {
            Nest item = mNestList.get(i);
            List<LatLng> pts = new ArrayList<LatLng>();
            pts.add(new LatLng(item.getaLatitude(), item.getaLongitude()));
            pts.add(new LatLng(item.getbLatitude(), item.getbLongitude()));
            pts.add(new LatLng(item.getcLatitude(), item.getcLongitude()));
            pts.add(new LatLng(item.getdLatitude(), item.getdLongitude()));
            pts.add(new LatLng(item.geteLatitude(), item.geteLongitude()));
            pts.add(new LatLng(item.getfLatitude(), item.getfLongitude()));

            // Nests with no role keep fill 0, so only the outline shows; each role sets its own
            // fill colour.
            int fillColor = 0;
            if (mSearchNest != null && mSearchNest.getNestId().equals(item.getNestId())) {
                fillColor = 0x665D9CEC;
                // Role icons are ground overlays centred on the nest centre by anchor 0.5, 0.5 at
                // zIndex 15; if several nests matched one role, only the last one's options would
                // survive the loop.
                searchNestOptions = new GroundOverlayOptions()
                        .position(new LatLng(item.getCenterLatitude(), item.getCenterLongitude()))
                        .image(mSearchNestBitmap).dimensions(700).zIndex(15).anchor(0.5f, 0.5f);
            } else if (!TextUtils.isEmpty(UserManager.getUser().getNestId())
                    && UserManager.getUser().getNestId().equals(item.getNestId())) {
                fillColor = 0x66FAAD2D;
                myNestOptions = new GroundOverlayOptions()
                        .position(new LatLng(item.getCenterLatitude(), item.getCenterLongitude()))
                        .image(mMyNestBitmap).dimensions(700).zIndex(15).anchor(0.5f, 0.5f);
            } else if (mLastEnterNest != null && mLastEnterNest.getNestId().equals(item.getNestId())) {
                fillColor = 0x2619D691;
                lastNestOptions = new GroundOverlayOptions()
                        .position(new LatLng(item.getCenterLatitude(), item.getCenterLongitude()))
                        .image(mLastNestBitmap).dimensions(700).zIndex(15).anchor(0.5f, 0.5f);
            }
            OverlayOptions option2 = new PolygonOptions().points(pts)
                    .stroke(new Stroke(dp1, 0xFFFAAD2D)).fillColor(fillColor).visible(visible);
            // Polygons are added inside the loop, while role icons are added after it, at most one
            // per role.
            Overlay temp = mBaiduMap.addOverlay(option2);

            mOverlayList.add(temp);
        }

        if (myNestOptions != null) {
            mMyNestOverlay = mBaiduMap.addOverlay(myNestOptions);
        }
        if (lastNestOptions != null) {
            mLastNestOverlay = mBaiduMap.addOverlay(lastNestOptions);
        }

        if (searchNestOptions != null) {
            mSearchNestOverlay = mBaiduMap.addOverlay(searchNestOptions);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.guide:
            findViewById(R.id.guide).setVisibility(View.GONE);
            break;
        case R.id.my_chao:
            ActivityUtil.next(this, IndexActivity.class, null, 92);
            break;
        // Search opens the search bar, focuses the input and forces the soft keyboard open.
        case R.id.search:
            mSearchWrapView.setVisibility(View.VISIBLE);
            mSearchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mSearchEditText, InputMethodManager.SHOW_FORCED);
            break;
        case R.id.location:
            beginLocation();
            break;
        // The button stops zooming in once zoom reaches 15, below the map's cap of 17; the cap set
        // in initMap still limits gestures.
        case R.id.zoomUp:
            if (mBaiduMap.getMapStatus().zoom >= 15) {
                return;
            }

            MapStatusUpdate update = MapStatusUpdateFactory.zoomIn();
            mBaiduMap.animateMapStatus(update);
            break;
        // Zooming out by button stops at 10, the map's minimum.
        case R.id.zoomdDown:
            if (mBaiduMap.getMapStatus().zoom <= 10) {
                return;
            }

            update = MapStatusUpdateFactory.zoomOut();
            mBaiduMap.animateMapStatus(update);
            break;
        case R.id.top_right:
            // 进入意见反馈页面
            ActivityUtil.next(this, SendFeedBackActivity.class);
            break;
        case R.id.top_lift:
            ActivityUtil.next(this, UserCenterActivity.class);
            break;
        // An empty query is ignored; anything else is sent to the server as nestNum.
        case R.id.searchBtn:
            if (mSearchEditText.getText().length() == 0) {
                return;
            }
            searchNest();
            break;
        // Hides the other-city banner and sets the address label directly, so when the 300 ms move
        // finishes, getNestList's city check passes before the new reverse geocode returns.
        case R.id.skipSuZhou:
            mOtherCityView.setVisibility(View.GONE);
            mBaiduMap.animateMapStatus(
                    MapStatusUpdateFactory.newLatLngZoom(GlobalConfig.SU_ZHOU_LOCTION, 14),
                    300);
            mAddressTextView.setText("苏州市吴中区");
            break;
        default:
            break;
        }

    }

    // 开启定位
    private void beginLocation() {
        // Each call stops the previous client, then creates and starts a new one. The location
        // button calls this again as well.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(mLocListener);

        // Results use bd09ll coordinates and include address fields, since the listener reads
        // getCity to pick its branch.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
        option.setAddrType("all");
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    public BDLocationListener mLocListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes without a city are ignored.
            if (location == null || mMapView == null || location.getCity() == null) {
                return;
            }
            // clear removes every overlay on the map, including polygons, role icons and the
            // own-nest marker, before the camera moves.
            mBaiduMap.clear();
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

            // Inside Suzhou the map zooms to 14 over 500 ms, the fix is cached as
            // latitude,longitude for the next start and a marker is placed. Elsewhere the fix is
            // kept for queries but nothing is cached, the other-city banner shows and the location
            // button is hidden.
            if (location.getCity().contains("苏州")) {
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 14), 500);
                mMyLocation = latLng;

                CacheManager.getInstance().put(false, "lastLocation",
                        mMyLocation.latitude + "," + mMyLocation.longitude);

                MarkerOptions option = new MarkerOptions().icon(mMyHomeIcon).position(latLng);
                mBaiduMap.addOverlay(option);
            } else {
                mMyLocation = latLng;
                mOtherCityView.setVisibility(View.VISIBLE);
                findViewById(R.id.location).setVisibility(View.INVISIBLE);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latLng, 14);
                mBaiduMap.animateMapStatus(u);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // MapView is given the activity lifecycle calls; onResume and onDestroy forward them too.
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getUserInfo is asynchronous, so refreshUserView first shows the stored user and runs
        // again once the response arrives.
        mMapView.onResume();

        // 查询个人信息
        getUserInfo();

        // 刷新个人信息
        refreshUserView();

        // 获取我的巢信息
        getMyNest();

    }

    /**
     * Keeps the own-nest marker in step with UserManager: removed when logged out or without a
     * nest id, otherwise fetched again and placed at the nest centre.
     */
    private void getMyNest() {
        // 刷新我的巢信息
        if (!UserManager.isLogin() || TextUtils.isEmpty(UserManager.getUser().getNestId())) {
            if (mMyNestMarker != null) {
                mMyNestMarker.remove();
                mMyNestMarker = null;
            }
            return;
        }

        RequestParams params = new RequestParams();
        params.put("nestNum", "");
        params.put("nestId", UserManager.getUser().getNestId());
        if (mMyLocation != null) {
            params.put("Longitude", mMyLocation.longitude);
            params.put("Latitude", mMyLocation.latitude);
        } else {
            params.put("Longitude", "0");
            params.put("Latitude", "0");
        }

        HttpClientApi.get(this, "QuerySingleNest.html", params, new BaseParser() {

            @Override
            public Object parseIType(JSONObject response) throws JSONException {
                Nest temp = JSON.parseObject(response.getString("nest"), Nest.class);
                temp.setJoinedNest(response.optBoolean("joinedNest", false));
                return temp;
            }
        }, new HttpResponseHandler() {

            @Override
            public void onSuccess(Object t) {
                // The old marker is removed before the new one is added, so repeated resumes leave
                // a single marker.
                if (mMyNestMarker != null) {
                    mMyNestMarker.remove();
                    mMyNestMarker = null;
                }
                Nest nest = (Nest) t;
                MarkerOptions option = new MarkerOptions().icon(mMyNestBitmap2).position(
                        new LatLng(nest.getCenterLatitude(), nest.getCenterLongitude()));
                mMyNestMarker = mBaiduMap.addOverlay(option);
                // Same rule as onMapStatusChangeFinish: hidden at zoom 14 and above.
                if (mBaiduMap.getMapStatus().zoom >= 14) {
                    mMyNestMarker.setVisible(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mSearch.destroy();
        mMapView.onDestroy();
    }

    // 查询个人信息
    private void getUserInfo() {
        RequestParams params = new RequestParams();
        // Sent with no parameters; failures are ignored, leaving the header as it was.
        HttpClientApi.get(this, "UserInfo.html", params, new UserInfoParser(), new HttpResponseHandler() {

            @Override
            public void onSuccess(Object t) {
                // The head picture is copied into shared preferences under userHeadPic before the
                // header is redrawn.
                mSpManager.put("userHeadPic", UserManager.getUser().getHeadPic());
                refreshUserView();
            }

            @Override
            public void onFailure(int statusCode, String strMsg, boolean isSysErr) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open search bar consumes the first back press and hides the keyboard.
        if (mSearchWrapView.getVisibility() == View.VISIBLE) {
            mSearchWrapView.setVisibility(View.GONE);
            hideSoftInput();
            return;
        }
        Date currentTime = new Date();
        // Exit needs two presses within 2000 ms: a press at 0 ms shows the toast, a press at 1500
        // ms exits, and one at 2500 ms only shows the toast again. The timestamp is reset on every
        // press.
        if (mLastCloseTime == null || (currentTime.getTime() - mLastCloseTime.getTime()) >= 2000) {
            showToastMsg("再按一次退出程序");
        } else {
            MyApplication.getInstance().exit();
        }
        mLastCloseTime = new Date();
    }

    // 刷新个人信息
    private void refreshUserView() {
        // Does nothing when logged out, so the header keeps what it last showed.
        if (UserManager.isLogin()) {
            User user = UserManager.getUser();
            ImageLoader.getInstance().displayImage(user.getHeadPic(), mAvatarImageView, GlobalConfig.avatarOption);
            mSexImageView.setImageResource(UiUtils.getSexIcon(user.getGender()));
            // The my-nest button is shown only for users with a nest id.
            if (TextUtils.isEmpty(user.getNestId())) {
                mMyNestButton.setVisibility(View.GONE);
            } else {
                mMyNestButton.setVisibility(View.VISIBLE);
            }
            main_top_title.setText(UserManager.getUser().getNickname());
        }
    }

    // 查找巢
    private void searchNest() {

        // Looks a nest up by the typed number, with nestId sent empty.
        RequestParams params = new RequestParams();
        params.put("nestNum", mSearchEditText.getText().toString());
        params.put("nestId", "");
        if (mMyLocation != null) {
            params.put("Longitude", mMyLocation.longitude);
            params.put("Latitude", mMyLocation.latitude);
        } else {
            params.put("Longitude", "0");
            params.put("Latitude", "0");
        }

        HttpClientApi.get(this, "QuerySingleNest.html", params, new BaseParser() {

            @Override
            public Object parseIType(JSONObject response) throws JSONException {
                Nest temp = JSON.parseObject(response.getString("nest"), Nest.class);
                temp.setJoinedNest(response.optBoolean("joinedNest", false));
                return temp;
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
            public void onSuccess(Object t) {
                // Stores the result and moves to zoom 15 at its centre; that move ends in
                // onMapStatusChangeFinish, whose refresh highlights it once it appears in the
                // loaded list.
                mSearchNest = (Nest) t;
                hideSoftInput();
                mSearchWrapView.setVisibility(View.GONE);
                mSearchEditText.setText("");

                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
                        new LatLng(mSearchNest.getCenterLatitude(), mSearchNest.getCenterLongitude()),
                        15);
                mBaiduMap.animateMapStatus(u);

            }

            @Override
            public void onFailure(int statusCode, String strMsg, boolean isSystemError) {
                // System errors show the server's message; any other failure shows a fixed
                // not-found toast.
                if (isSystemError) {
                    showToastMsg(strMsg);
                } else {
                    showToastMsg("未搜索到结果");
                }
            }

        });
    }

}
