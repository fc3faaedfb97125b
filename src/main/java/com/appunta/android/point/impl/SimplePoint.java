package com.appunta.android.point.impl;

import android.location.Location;

import com.appunta.android.point.Point;
import com.appunta.android.point.renderer.PointRenderer;

public class SimplePoint extends Point {

	public SimplePoint(int id, Location location, PointRenderer renderer, String name) {
		super(id, location, renderer, name);
	}
}
