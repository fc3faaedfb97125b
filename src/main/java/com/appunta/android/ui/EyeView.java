// Stand-in for the Appunta AR library's EyeView, which no registry serves: the members the app calls.
package com.appunta.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.appunta.android.point.Point;
import com.appunta.android.point.renderer.PointRenderer;
import com.appunta.android.point.renderer.impl.SimplePointRenderer;

/**
 * Places each point within the maximum distance across the screen by its bearing from the user
 * against the direction the phone faces, and draws it with its renderer.
 */
public class EyeView extends AppuntaView {

	/** The horizontal field of view, in degrees. */
	private static final float FIELD_OF_VIEW = 60;
	private final PointRenderer defaultRenderer = new SimplePointRenderer();

	public EyeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Point p : points) {
			float angle = 0;
			boolean visible = orientation != null && position.distanceTo(p.getLocation()) <= maxDistance;
			if (visible) {
				// The azimuth of the remapped axes is the camera's heading whatever the screen's rotation
				angle = ((position.bearingTo(p.getLocation()) - orientation.getAzimuth()) % 360 + 540) % 360 - 180;
				visible = Math.abs(angle) <= FIELD_OF_VIEW / 2;
			}
			p.setScreenPosition(getWidth() / 2f + angle / FIELD_OF_VIEW * getWidth(), getHeight() / 2f, visible);
			if (visible)
				(p.getRenderer() != null ? p.getRenderer() : defaultRenderer).drawPoint(p, canvas, orientation);
		}
	}
}
