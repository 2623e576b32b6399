// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap): keeps the map status (centre, zoom clamped to
// the min/max levels, bounds from the view size at 2^(18-zoom) metres per pixel), the overlays and the listeners,
// and calls the listeners back on the main looper when the status is set or animated.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	final List<Overlay> overlays = new ArrayList<Overlay>();
	private LatLng target = new LatLng(39.915, 116.404);
	private float zoom = 12, maxZoom = 21, minZoom = 3;
	private boolean myLocationEnabled;
	private MyLocationConfiguration myLocationConfiguration;
	private OnMapStatusChangeListener statusListener;
	private OnMapClickListener clickListener;
	private OnMarkerClickListener markerListener;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMaxAndMinZoomLevel(float max, float min) {
		maxZoom = max;
		minZoom = min;
		zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
	}

	/**
	 * Only the flag is stored here, and no my-location layer is drawn, unlike the Baidu SDK, which
	 * shows it on the map.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public MapStatus getMapStatus() {
		double[] d = degreesPerPixel();
		double halfW = width() / 2.0, halfH = height() / 2.0;
		return new MapStatus(target, zoom, new LatLngBounds(
				new LatLng(target.latitude + d[0] * halfH, target.longitude + d[1] * halfW),
				new LatLng(target.latitude - d[0] * halfH, target.longitude - d[1] * halfW)));
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		zoom = Math.max(minZoom, Math.min(maxZoom, zoom + update.zoomBy));
		final MapStatus status = getMapStatus();
		handler.post(new Runnable() {
			public void run() {
				if (statusListener != null) {
					statusListener.onMapStatusChangeStart(status);
					statusListener.onMapStatusChange(status);
					statusListener.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	/**
	 * The change is applied at once, where the Baidu SDK animates the move.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	/**
	 * durationMs is ignored and the change is applied at once, where the Baidu SDK animates over
	 * that many milliseconds.
	 */
	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		setMapStatus(update);
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	/**
	 * The callback is posted straight away, not after the map has loaded as in the Baidu SDK.
	 */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		handler.post(new Runnable() {
			public void run() {
				callback.onMapLoaded();
			}
		});
	}

	/**
	 * The overlay is only recorded, for taps and removal; this stub draws nothing, unlike the
	 * Baidu SDK.
	 */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlay.options = options;
		overlay.visible = options.visible;
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		overlays.clear();
	}

	/** A tap at view pixel (x, y): the topmost visible marker within 24dp, else the map point there. */
	void click(float x, float y) {
		double[] d = degreesPerPixel();
		float radius = 24 * view.getResources().getDisplayMetrics().density;
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay o = overlays.get(i);
			if (o instanceof Marker && o.visible && markerListener != null) {
				LatLng p = ((MarkerOptions) o.options).position;
				double px = width() / 2.0 + (p.longitude - target.longitude) / d[1];
				double py = height() / 2.0 - (p.latitude - target.latitude) / d[0];
				if (Math.hypot(x - px, y - py) < radius) {
					markerListener.onMarkerClick((Marker) o);
					return;
				}
			}
		}
		if (clickListener != null) {
			clickListener.onMapClick(new LatLng(target.latitude + (height() / 2.0 - y) * d[0],
					target.longitude + (x - width() / 2.0) * d[1]));
		}
	}

	/** Degrees of latitude and of longitude per view pixel at the current zoom. */
	private double[] degreesPerPixel() {
		double metres = Math.pow(2, 18 - zoom);
		return new double[] { metres / 111320, metres / (111320 * Math.cos(Math.toRadians(target.latitude))) };
	}

	private int width() {
		return view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
	}

	private int height() {
		return view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
	}
}
