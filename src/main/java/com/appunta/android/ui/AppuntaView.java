// Stand-in for the Appunta AR library's AppuntaView, which no registry serves: the members the app calls.
package com.appunta.android.ui;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.appunta.android.orientation.Orientation;
import com.appunta.android.point.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the points, the user's position and orientation, and hands a tap to the listener as the
 * point on screen nearest to it.
 */
public abstract class AppuntaView extends View {

	public interface OnPointPressedListener {
		void onPointPressed(Point p);
	}

	private static final float MAX_TAP_DISTANCE = 60;
	protected List<Point> points = new ArrayList<Point>();
	protected Location position = new Location("");
	protected Orientation orientation;
	protected float maxDistance;
	protected int phoneRotation;
	private OnPointPressedListener onPointPressedListener;

	public AppuntaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPoints(List<Point> points) {
		this.points = points;
		invalidate();
	}

	public void setPosition(Location position) {
		this.position = position;
		invalidate();
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
		invalidate();
	}

	public void setMaxDistance(float maxDistance) {
		this.maxDistance = maxDistance;
		invalidate();
	}

	public void setPhoneRotation(int phoneRotation) {
		this.phoneRotation = phoneRotation;
		invalidate();
	}

	public void setOnPointPressedListener(OnPointPressedListener listener) {
		this.onPointPressedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && onPointPressedListener != null) {
			Point nearest = null;
			double best = MAX_TAP_DISTANCE;
			for (Point p : points) {
				double d = Math.hypot(p.getX() - event.getX(), p.getY() - event.getY());
				if (p.isOnScreen() && d <= best) {
					best = d;
					nearest = p;
				}
			}
			if (nearest != null)
				onPointPressedListener.onPointPressed(nearest);
		}
		return true;
	}
}
