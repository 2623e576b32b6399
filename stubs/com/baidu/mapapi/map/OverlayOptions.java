// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.OverlayOptions): what BaiduMap.addOverlay draws.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	boolean visible = true;

	Overlay newOverlay() {
		return new Overlay();
	}
}
