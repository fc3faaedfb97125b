package com.midara.complements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.midara.models.ActivityBase;
import com.renralin.android.orientation.Orientation;
import com.renralin.android.point.Point;
import com.renralin.android.point.renderer.PointRenderer;

import java.util.List;

/**
 * Draws an activity's point in the augmented reality view: its layer's legend icon on the
 * layer's colour, with its name below.
 */
public class MyDrawablePointRenderer implements PointRenderer {

	private static final int RADIUS = 24;
	private final ActivityBase act;
	private final List<Drawable> legendIcons;
	private final List<Integer> legendColor;
	private final Context context;

	public MyDrawablePointRenderer(ActivityBase act, List<Drawable> legendIcons, List<Integer> legendColor, Context context,
			String imageBaseUrl) {
		this.act = act;
		this.legendIcons = legendIcons;
		this.legendColor = legendColor;
		this.context = context;
	}

	@Override
	public void drawPoint(Point point, Canvas canvas, Orientation orientation) {
		int x = (int) point.getX(), y = (int) point.getY();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(context.getResources().getColor(legendColor.get(act.idLayer)));
		canvas.drawCircle(x, y, RADIUS, paint);
		Drawable icon = legendIcons.get(act.idLayer);
		icon.setBounds(x - RADIUS / 2, y - RADIUS / 2, x + RADIUS / 2, y + RADIUS / 2);
		icon.draw(canvas);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(RADIUS);
		canvas.drawText(act.name, x, y + 2 * RADIUS, paint);
	}
}
