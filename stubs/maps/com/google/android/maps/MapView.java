// Stand-in for the Google Maps v1 add-on, which no registry serves: only the members the app calls.
// It draws no map tiles: a plain ground colour and its overlays, in a Web Mercator projection, and
// passes taps to them.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	static final int MAX_ZOOM = 21;
	private static final int DEFAULT_SIZE = 480;
	int zoom = 10;
	GeoPoint center = new GeoPoint(0, 0);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
		setBackgroundColor(0xFFE6EDD8);
	}

	/** Like a map, it takes all the room it is given. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (controller.pendingSpan != null)
			controller.zoomToSpan(controller.pendingSpan[0], controller.pendingSpan[1]);
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void setStreetView(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	int getWidthOrDefault() {
		return getWidth() > 0 ? getWidth() : DEFAULT_SIZE;
	}

	int getHeightOrDefault() {
		return getHeight() > 0 ? getHeight() : DEFAULT_SIZE;
	}

	static double worldSize(int zoom) {
		return 256.0 * (1 << zoom);
	}

	private static double worldX(GeoPoint p, int zoom) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360 * worldSize(zoom);
	}

	private static double worldY(GeoPoint p, int zoom) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize(zoom);
	}

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				Point res = out != null ? out : new Point();
				res.x = (int) Math.round(worldX(in, zoom) - worldX(center, zoom) + getWidthOrDefault() / 2.0);
				res.y = (int) Math.round(worldY(in, zoom) - worldY(center, zoom) + getHeightOrDefault() / 2.0);
				return res;
			}

			public GeoPoint fromPixels(int x, int y) {
				double wx = worldX(center, zoom) + x - getWidthOrDefault() / 2.0;
				double wy = worldY(center, zoom) + y - getHeightOrDefault() / 2.0;
				double lng = wx / worldSize(zoom) * 360 - 180;
				double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize(zoom)))));
				return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays))
			overlay.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this))
					break;
			}
		}
		return true;
	}
}
