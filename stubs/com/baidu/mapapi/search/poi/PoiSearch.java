// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.poi.PoiSearch): keyword search over stubs/places.csv
// (names containing the keyword, in the city). Results reach the listener on the main looper; none after destroy().
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiSearch {
	private static final int PAGE_CAPACITY = 10;
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		final PoiResult result = new PoiResult();
		List<Places.Place> found = Places.find(option.keyword, option.city);
		int from = option.pageNum * PAGE_CAPACITY;
		for (int i = from; i < found.size() && i < from + PAGE_CAPACITY; i++) {
			PoiInfo info = new PoiInfo();
			info.address = found.get(i).address;
			info.location = found.get(i).location;
			result.pois.add(info);
		}
		if (result.pois.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		Places.deliver(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
