// Stand-in for the Google Maps v1 add-on, which no registry serves: only the members the app calls.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

/** Marks the last GPS fix on the map once enabled. */
public class MyLocationOverlay extends Overlay {
	private final Context context;
	private boolean myLocationEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
	}

	public boolean enableMyLocation() {
		myLocationEnabled = true;
		return true;
	}

	public boolean enableCompass() {
		return true;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location l = myLocationEnabled ? lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
		if (shadow || l == null)
			return;
		Point p = mapView.getProjection().toPixels(new GeoPoint((int) (l.getLatitude() * 1E6), (int) (l.getLongitude() * 1E6)), null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		canvas.drawCircle(p.x, p.y, 8, paint);
	}
}
