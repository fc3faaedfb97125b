package com.midara.complements;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.midara.connection.ImageThreadLoader;
import com.midara.models.ActivityBase;
import com.midara.visit_cd_te.R;
import com.appunta.android.orientation.Orientation;
import com.appunta.android.point.Point;
import com.appunta.android.point.renderer.PointRenderer;

import java.net.MalformedURLException;
import java.util.List;

/**
 * Draws an activity's point in the augmented reality view: its small picture inside its layer's
 * colour, its layer's legend icon there until the picture arrives or when it has none, with its
 * name below.
 */
public class MyDrawablePointRenderer implements PointRenderer {

	private static final int RADIUS = 24;
	private final ActivityBase act;
	private final List<Drawable> legendIcons;
	private final List<Integer> legendColor;
	private final Context context;
	private Bitmap picture;

	public MyDrawablePointRenderer(ActivityBase act, List<Drawable> legendIcons, List<Integer> legendColor, Context context,
			String imageBaseUrl) {
		this.act = act;
		this.legendIcons = legendIcons;
		this.legendColor = legendColor;
		this.context = context;
		String img = act.getImgSrcSmall();
		if (img != null && !img.equals("") && !img.equals("null")) {
			try {
				picture = new ImageThreadLoader().loadImage(img.startsWith("http://") || img.startsWith("https://") ? img : imageBaseUrl + img,
						new ImageThreadLoader.ImageLoadedListener() {
							public void imageLoaded(Bitmap imageBitmap) {
								picture = imageBitmap;
								((Activity) context).findViewById(R.id.augmentedView1).invalidate();
							}
						});
			} catch (MalformedURLException e) {
				Log.e("MyDrawablePointRenderer", "Bad remote image URL: " + img, e);
			}
		}
	}

	@Override
	public void drawPoint(Point point, Canvas canvas, Orientation orientation) {
		int x = (int) point.getX(), y = (int) point.getY();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(context.getResources().getColor(legendColor.get(act.idLayer)));
		canvas.drawCircle(x, y, RADIUS, paint);
		// The largest square inside the circle
		int half = (int) (RADIUS / Math.sqrt(2));
		Rect square = new Rect(x - half, y - half, x + half, y + half);
		if (picture != null)
			canvas.drawBitmap(picture, null, square, paint);
		else {
			Drawable icon = legendIcons.get(act.idLayer);
			icon.setBounds(square);
			icon.draw(canvas);
		}
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(RADIUS);
		canvas.drawText(act.name, x, y + 2 * RADIUS, paint);
	}
}
