// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient). The device position is the system
// property "location" as "lat,lng" in bd09ll (e.g. -Dlocation=31.2383,121.4818), by default
// GlobalConfig.SU_ZHOU_LOCTION; its city is that of the nearest place in stubs/places.csv. start() posts one
// fix to the registered listeners on the main looper; stop() ends the client.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.torreto.torreto.GlobalConfig;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		String setting = System.getProperty("location");
		LatLng point = GlobalConfig.SU_ZHOU_LOCTION;
		if (setting != null) {
			String[] parts = setting.split(",");
			point = new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
		}
		final BDLocation location = new BDLocation(point.latitude, point.longitude, Places.nearest(point).city);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
