// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.PolygonOptions): a filled polygon.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolygonOptions extends OverlayOptions {
	List<LatLng> points;
	Stroke stroke;
	int fillColor;

	/**
	 * Unlike the Baidu SDK, a null list or one of fewer than three points is accepted.
	 */
	public PolygonOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	public PolygonOptions stroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public PolygonOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}
}
