/*
 * Draws a map point as a soft white dot: five filled circles centred on the point's screen
 * position, from radius 7 down to 3, each more opaque than the last except the second.
 */
package com.appunta.android.point.renderer.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.appunta.android.orientation.Orientation;
import com.appunta.android.point.Point;
import com.appunta.android.point.renderer.PointRenderer;

public class SimplePointRenderer implements PointRenderer {

    private static Bitmap bitmap = null;

    @Override
    public void drawPoint(Point point, Canvas canvas, Orientation orientation) {
        // Drawing happens only while the static bitmap is null. Larger circles go first so each
        // smaller, denser one paints over the centre of the one before it.
        if (bitmap == null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            //semitransparent white
            paint.setColor(0x44ffffff);
            canvas.drawCircle(point.getX(), point.getY(), 7, paint);
            //semitransparent white
            paint.setColor(0x33ffffff);
            canvas.drawCircle(point.getX(), point.getY(), 6, paint);
            //semitransparent white
            paint.setColor(0x66ffffff);
            canvas.drawCircle(point.getX(), point.getY(), 5, paint);
            //semitransparent white
            paint.setColor(0x99ffffff);
            canvas.drawCircle(point.getX(), point.getY(), 4, paint);
            //white
            paint.setColor(0xffffffff);
            canvas.drawCircle(point.getX(), point.getY(), 3, paint);
        }
    }

}
