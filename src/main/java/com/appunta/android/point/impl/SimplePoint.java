// Stand-in for the Appunta AR library's SimplePoint, which no registry serves: the members the app calls.
package com.appunta.android.point.impl;

import android.location.Location;

import com.appunta.android.point.Point;
import com.appunta.android.point.renderer.PointRenderer;

public class SimplePoint extends Point {

	public SimplePoint(int id, Location location, PointRenderer renderer, String name) {
		super(id, location, renderer, name);
	}
}
