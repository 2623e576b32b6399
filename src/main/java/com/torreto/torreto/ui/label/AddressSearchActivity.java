/*
 * Lets the user search for places in Suzhou with Baidu's suggestion search and POI search, turning
 * each hit into an AddressInfo row in one shared list. Each text change requests suggestions, and
 * the search button runs a city POI search. Both result callbacks rebuild the list and attach a
 * new AddressAdapter. Tapping a row returns "locationid" to the caller when mapSelect is true, and
 * otherwise opens AddressSetActivity with that AddressInfo. Both search objects are created in
 * onCreate and destroyed in onDestroy.
 */
package com.torreto.torreto.ui.label;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.torreto.torreto.R;
import com.torreto.torreto.adapter.AddressAdapter;
import com.torreto.torreto.entity.AddressInfo;
import com.torreto.torreto.entity.UserInfo;
import com.torreto.torreto.ui.BaseActivity;
import com.torreto.torreto.util.ActivityUtil;
import com.torreto.torreto.util.UiUtils;

import java.util.ArrayList;

/**
 * 地址搜索
 */
public class AddressSearchActivity extends BaseActivity implements View.OnClickListener,
        OnGetPoiSearchResultListener, OnGetSuggestionResultListener {
    private UserInfo userInfo;
    /**
     * Read from the intent; it decides whether a tapped row is returned to the caller or
     * forwarded.
     */
    private boolean mapSelect;
    /**
     * Backs the list view; item clicks index into it directly, so its order must match the
     * adapter's rows.
     */
    private ArrayList<AddressInfo> list;
    private EditText etSearchText;
    private ImageView ivSearchCancel;
    private ListView lvAddreses;
    private PoiSearch mPoiSearch = null;
    private SuggestionSearch mSuggestionSearch = null;
    /**
     * Page number sent with each POI search; nothing in this class changes it from 0.
     */
    private int load_Index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapSelect = getIntent().getBooleanExtra("mapSelect", false);
        // 初始化搜索模块，注册事件监听
        mPoiSearch = PoiSearch.newInstance();
        // Both listeners are registered before any request can be sent, so every result reaches
        // this activity's callbacks.
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        // initView runs after setContentView because it looks up views from this layout.
        setContentView(R.layout.address_search_activity);
        initView();
    }

    private void initView() {
        list = new ArrayList<>();
        ivSearchCancel = (ImageView) findViewById(R.id.iv_search_cancel);
        etSearchText = (EditText) findViewById(R.id.et_search_text);
        etSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text sends no request; it hides the cancel icon and shows an empty list.
                // lvAddreses is assigned below, and the watcher only runs on later edits.
                if (charSequence.length() <= 0) {
                    ivSearchCancel.setVisibility(View.GONE);
                    list.clear();
                    AddressAdapter adapter = new AddressAdapter(mContext, list);
                    lvAddreses.setAdapter(adapter);
                } else {
                    ivSearchCancel.setVisibility(View.VISIBLE);
                    // Every change to non-empty text sends a suggestion request limited to 苏州;
                    // rows arrive in onGetSuggestionResult.
                    mSuggestionSearch
                            .requestSuggestion((new SuggestionSearchOption())
                                    .keyword(charSequence.toString())
                                    .city("苏州"));
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        lvAddreses = (ListView) findViewById(R.id.lv_addresses);
        lvAddreses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                hideSoftInput();
                if(mapSelect) {
                    AddressInfo info = list.get(i);
                    Bundle b = new Bundle();
                    // Longitude comes first. For example, longitude 120.6 and latitude 31.3 give
                    // "120.6,31.3".
                    String locationid = info.getLongitude() + "," + info.getLatitude();
                    b.putString("locationid", locationid);
                    ActivityUtil.goBackWithResult(AddressSearchActivity.this, RESULT_OK, b);
                }else{
                    AddressInfo info = list.get(i);
                    Bundle b = new Bundle();
                    b.putSerializable("info", info);
                    ActivityUtil.next(AddressSearchActivity.this, AddressSetActivity.class, b, -1);
                }
            }
        });
    }

    /**
     * 清除输入关键字
     */
    private void clearText() {
        // Setting empty text also triggers the watcher's empty-text branch.
        etSearchText.setText("");
        ivSearchCancel.setVisibility(View.GONE);
        list.clear();
        AddressAdapter adapter = new AddressAdapter(mContext, list);
        lvAddreses.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (UiUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.banner_back1:
                onBackPressed();
                break;
            case R.id.iv_search_cancel:
                clearText();
                break;
            case R.id.ll_search://搜索
                // Runs a POI search with the current text, whatever it is, on page load_Index in
                // 苏州; results arrive in onGetPoiResult.
                mPoiSearch.searchInCity(new PoiCitySearchOption()
                        .city("苏州")
                        .keyword(etSearchText.getText().toString())
                        .pageNum(load_Index));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always finishes with RESULT_OK and no data, even when mapSelect is false.
        ActivityUtil.goBackWithResult(this, RESULT_OK, null);
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // A new suggestion result replaces the whole list. Entries missing either a key or a
        // coordinate are dropped, and a result with none left empties the rows shown.
        if (res == null || res.getAllSuggestions() == null) {
            return;
        }
        // The list is cleared and a new empty adapter is attached before any entries are kept.
        list.clear();
        lvAddreses.setAdapter(new AddressAdapter(mContext, list));
        for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
            if (info.key != null) {
                AddressInfo ainfo = new AddressInfo();
                ainfo.setAddStr(info.key);
                if (null != info.pt) {
                    ainfo.setLatitude(info.pt.latitude);
                    ainfo.setLongitude(info.pt.longitude);
                    list.add(ainfo);
                }
            }
            // This check sits inside the loop, so a new adapter is attached after each kept entry.
            if (list.size() > 0 && list != null) {
                AddressAdapter adapter = new AddressAdapter(mContext, list);
                lvAddreses.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // A null result or "not found" shows a toast and leaves the current rows untouched.
        if (result == null
                || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // Only a NO_ERROR result replaces the rows; any other error code changes nothing.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            list.clear();
            for (int i = 0; i < result.getAllPoi().size(); i++) {
                // POIs without a location are skipped. The row text is the POI's address, whereas
                // suggestion rows use the suggestion key.
                if (null != result.getAllPoi().get(i).location) {
                    AddressInfo info = new AddressInfo();
                    PoiInfo poiInfo = result.getAllPoi().get(i);
                    String address = poiInfo.address;
                    info.setAddStr(address);
                    info.setLatitude(poiInfo.location.latitude);
                    info.setLongitude(poiInfo.location.longitude);
                    list.add(info);
                }
            }
            AddressAdapter adapter = new AddressAdapter(mContext, list);
            lvAddreses.setAdapter(adapter);
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    protected void onDestroy() {
        // Both search objects are released before the activity's own teardown.
        mPoiSearch.destroy();
        mSuggestionSearch.destroy();
        super.onDestroy();
    }
}
