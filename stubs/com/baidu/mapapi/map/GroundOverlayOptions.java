// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.GroundOverlayOptions): an image laid on the ground at a point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class GroundOverlayOptions extends OverlayOptions {
	LatLng position;
	BitmapDescriptor image;
	int width;
	int zIndex;
	float anchorX, anchorY;

	public GroundOverlayOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public GroundOverlayOptions image(BitmapDescriptor image) {
		this.image = image;
		return this;
	}

	public GroundOverlayOptions dimensions(int width) {
		this.width = width;
		return this;
	}

	public GroundOverlayOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public GroundOverlayOptions anchor(float x, float y) {
		anchorX = x;
		anchorY = y;
		return this;
	}
}
