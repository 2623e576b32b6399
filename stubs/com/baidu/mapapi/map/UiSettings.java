// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.UiSettings): gesture switches, kept as plain values.
package com.baidu.mapapi.map;

public class UiSettings {
	boolean zoomGesturesEnabled = true;
	boolean scrollGesturesEnabled = true;

	public void setZoomGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		zoomGesturesEnabled = enabled;
		scrollGesturesEnabled = enabled;
	}
}
