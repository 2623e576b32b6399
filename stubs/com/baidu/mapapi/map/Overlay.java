// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Overlay): something drawn on a BaiduMap, remembering its options.
package com.baidu.mapapi.map;

public class Overlay {
	BaiduMap map;
	OverlayOptions options;
	boolean visible;

	public void remove() {
		map.overlays.remove(this);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
