package com.midara.complements;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.midara.helper.UtilsSigTur;

import java.util.List;

/**
 * Draws a route or a track as a line through its points.
 */
public class RouteOverlay extends Overlay {

	private final List<GeoPoint> points;
	private final int color;

	public RouteOverlay(List<GeoPoint> points, int color) {
		this.points = points;
		this.color = color;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		float resolution = UtilsSigTur.getResolutionBasedOnZoom(mapView.getZoomLevel(), mapView.getMaxZoomLevel());
		canvas.drawPath(UtilsSigTur.projectPath(mapView.getProjection(), points, resolution), paint);
	}
}
