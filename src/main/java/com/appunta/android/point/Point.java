// Stand-in for the Appunta AR library's Point, which no registry serves: the members the app calls.
package com.appunta.android.point;

import android.location.Location;

import com.appunta.android.point.renderer.PointRenderer;

/**
 * A place shown in the augmented reality view, and the screen position it was last drawn at.
 */
public abstract class Point {

	private int id;
	private final Location location;
	private final PointRenderer renderer;
	private final String name;
	private float x;
	private float y;
	private boolean onScreen;

	protected Point(int id, Location location, PointRenderer renderer, String name) {
		this.id = id;
		this.location = location;
		this.renderer = renderer;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Location getLocation() {
		return location;
	}

	public PointRenderer getRenderer() {
		return renderer;
	}

	public String getName() {
		return name;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public boolean isOnScreen() {
		return onScreen;
	}

	public void setScreenPosition(float x, float y, boolean onScreen) {
		this.x = x;
		this.y = y;
		this.onScreen = onScreen;
	}
}
