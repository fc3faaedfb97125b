// Stand-in for the Appunta AR library's PointRenderer, which no registry serves: the members the app calls.
package com.appunta.android.point.renderer;

import android.graphics.Canvas;

import com.appunta.android.orientation.Orientation;
import com.appunta.android.point.Point;

/**
 * Draws a point at the screen position the view gave it.
 */
public interface PointRenderer {
	void drawPoint(Point point, Canvas canvas, Orientation orientation);
}
