// Stand-in for the Google Maps v1 add-on, which no registry serves: only the members the app calls.
package com.google.android.maps;

/** Moves and zooms its MapView. */
public class MapController {
	private final MapView mapView;
	/** The spans to fit again once the view is laid out, or null. */
	int[] pendingSpan;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		pendingSpan = null;
		mapView.zoom = Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mapView.invalidate();
		return mapView.zoom;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** The largest zoom at which the spans fit in the view, fitted again to its size once it is laid out. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = MapView.MAX_ZOOM;
		while (zoom > 1 && (lonSpanE6 / 1E6 / 360 * MapView.worldSize(zoom) > mapView.getWidthOrDefault()
				|| latSpanE6 / 1E6 / 170 * MapView.worldSize(zoom) > mapView.getHeightOrDefault()))
			zoom--;
		setZoom(zoom);
		if (mapView.getWidth() == 0 || mapView.getHeight() == 0)
			pendingSpan = new int[] { latSpanE6, lonSpanE6 };
	}
}
