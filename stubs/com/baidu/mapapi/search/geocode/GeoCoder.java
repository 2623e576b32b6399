// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.geocode.GeoCoder): reverse geocoding over
// stubs/places.csv. The point gets the address of the nearest place (city + district + address); with no
// place within 50 km the result is RESULT_NOT_FOUND. Results reach the listener on the main looper until destroy().
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		Places.Place p = Places.nearest(option.location);
		if (p == null || Places.distance(p.location, option.location) > 50000) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.location = option.location;
			result.address = p.city + p.district + p.address;
			result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
			result.addressDetail.city = p.city;
			result.addressDetail.district = p.district;
		}
		Places.deliver(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
