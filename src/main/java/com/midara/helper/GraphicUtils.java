/*
 * Builds images for the UI: filled arrow and back-chevron shapes, an image laid on a coloured
 * circle, rectangle or map-pin shape, a matrix resize, and row backgrounds that change when
 * pressed or focused. Every method is static and shares no state; each call creates and returns a
 * new Bitmap or Drawable. Shapes are Paths whose corner points come from the requested size,
 * mostly with integer arithmetic, so odd sizes round down. The paint's default fill style closes
 * each path when it is drawn.
 */
package com.midara.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.midara.visit_cd_te.R;

public class GraphicUtils {
	
	// Arrow bitmap for direction
	public static Bitmap createArrowBitmap(int radarWidth, int color) {
		Bitmap bitmap = Bitmap.createBitmap(radarWidth, radarWidth, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setAlpha(100);
        Path wallpath = new Path();
        
        wallpath.reset(); // only needed when reusing this path for a new build
        wallpath.moveTo(radarWidth/2, radarWidth/2); // used for first point
        wallpath.lineTo(radarWidth/2 + radarWidth/10, radarWidth/2 + radarWidth/10);
        wallpath.lineTo(radarWidth/2, radarWidth/2 + radarWidth/2);
        wallpath.lineTo(radarWidth/2 - radarWidth/10, radarWidth/2 + radarWidth/10);
        wallpath.lineTo(radarWidth/2, radarWidth/2);
        
        canvas.drawPath(wallpath, paint);
		return bitmap;
	}
	
	/**
	 * Draws a triangle pointing right on a bitmap 1.5 times taller than it is wide. With width 90
	 * the bitmap is 60x90 and the tip sits at (60,45), the middle of the right edge.
	 */
	public static Bitmap createArrowRightBitmap(int width, int color) {
		Bitmap bitmap = Bitmap.createBitmap((int)(width/1.5), width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        Path wallpath = new Path();
        
        wallpath.reset(); // only needed when reusing this path for a new build
        wallpath.moveTo(0, width); // used for first point
        wallpath.lineTo((int)(width/1.5), width/2);
        wallpath.lineTo(0, 0);
        wallpath.lineTo(0, width);
        
        
        canvas.drawPath(wallpath, paint);
		return bitmap;
	}
	
	/**
	 * Draws a triangle pointing down on a bitmap 1.5 times wider than it is tall. With width 90
	 * the bitmap is 90x60, the base lies on the top edge and the tip is at (45,60).
	 */
	public static Bitmap createArrowDownBitmap(int width, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, (int)(width/1.5), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        Path wallpath = new Path();
        
        wallpath.reset(); // only needed when reusing this path for a new build
        wallpath.moveTo(width/2, (int)(width/1.5)); // used for first point
        wallpath.lineTo(width, 0);
        wallpath.lineTo(0, 0);
        wallpath.lineTo(width/2, (int)(width/1.5));
        
        
        canvas.drawPath(wallpath, paint);
		return bitmap;
	}
	
	/**
	 * Traces a "<" chevron whose arms are 40% of the width thick. With 100x50 the outer edge runs
	 * (100,0), (60,0), (0,25), (60,50), (100,50) and the inner notch reaches back to (40,25).
	 */
	public static Bitmap createBackButtonBitmap(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        Path wallpath = new Path();
        
        wallpath.reset(); // only needed when reusing this path for a new build
        wallpath.moveTo(width, 0); // used for first point
        wallpath.lineTo((int)(width*0.6), 0);
        wallpath.lineTo(0, (int)(height*0.5));
        wallpath.lineTo((int)(width*0.6), height);
        wallpath.lineTo(width, height);
        wallpath.lineTo((int)(width*0.4), (int)(height*0.5));
        wallpath.lineTo(width, 0);
        
        canvas.drawPath(wallpath, paint);
		return bitmap;
	}
	
	/**
	 * Draws the image on a filled circle whose diameter is the image's longer side plus padding.
	 * The image is drawn at padding/2 on both axes, so a non-square image is centred only along
	 * its longer side. For a 40x30 image with padding 10, the size is 50 and the image covers x
	 * 5..45 and y 5..35. A null color leaves the Paint's default opaque black.
	 */
	public static Bitmap createIconCircleWithImage(Integer color, Bitmap img, int padding) {
		int w = img.getWidth();
		int h = img.getHeight();
		int max = Math.max(w, h);
		int size = max + padding;
		
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (color != null)
        	paint.setColor(color);
        canvas.drawCircle(size/2f, size/2f, size/2f, paint);
        canvas.drawBitmap(img, padding/2f, padding/2f, paint);

		return bitmap;
	}
	
	/**
	 * Takes height before width. For a 200x100 source with newHeight 50 and newWidth 100, both
	 * scales are 0.5. Filtering is off, so pixels are sampled without smoothing.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, float newHeight, float newWidth) {

		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = newWidth / width;
		float scaleHeight = newHeight / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	}
	
	/**
	 * The bitmap is one image-height taller than the padded image, and the filled rectangle covers
	 * all of it. For a 40x30 image with padding 10: w 50, h 40, h_outer 70. The image is drawn at
	 * (5,5), which leaves the lower 30 pixels as plain colour.
	 */
	public static Bitmap createBackgroundWithImage(Integer color, Bitmap img, int padding) {
		int w = img.getWidth() + padding;
		int h = img.getHeight() + padding;
		int h_outer= h + img.getHeight();
		
		int max = Math.max(w, h);
		
		Bitmap bitmap = Bitmap.createBitmap(w, h_outer, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (color != null)
        	paint.setColor(color);

        
        
        Path wallpath = new Path();
        wallpath.reset(); // only needed when reusing this path for a new build
        wallpath.moveTo(0, h_outer); // used for first point
        wallpath.lineTo(w, h_outer);
        wallpath.lineTo(w, 0);
        wallpath.lineTo(0, 0);
        wallpath.moveTo(0, h_outer);
        
        canvas.drawPath(wallpath, paint);

        canvas.drawBitmap(img, padding/2f, padding/2f, paint);

		return bitmap;
	}
	
	/**
	 * Uses the same dimensions as the background variant. A circle of radius max/2 is centred on
	 * the padded image area, and a triangle hangs below it to a point at the bottom centre. For a
	 * 40x30 image with padding 10, the circle is centred at (25,20) with radius 25 and the tip is
	 * at (25,70). The image is drawn last so it sits over both shapes.
	 */
	public static Bitmap createPinMapWithImage(Integer color, Bitmap img, int padding) {
		int w = img.getWidth() + padding;
		int h = img.getHeight() + padding;
		int h_outer= h + img.getHeight();
		
		int max = Math.max(w, h);
		
		Bitmap bitmap = Bitmap.createBitmap(w, h_outer, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (color != null)
        	paint.setColor(color);

        
        
        
      canvas.drawCircle(w/2f, h/2f, max/2f, paint);
        Path wallpath = new Path();
        wallpath.reset(); // only needed when reusing this path for a new build
        wallpath.moveTo(w/2f, h_outer); // used for first point
        wallpath.lineTo(w, h/2f);
        wallpath.lineTo(0, h/2f);
        wallpath.moveTo(w/2f, h_outer);
        
        
       
        
        canvas.drawPath(wallpath, paint);

        canvas.drawBitmap(img, padding/2f, padding/2f, paint);

		return bitmap;
	}
	
	public static StateListDrawable getStateListGradientDrawable(int color, Context context) 
			throws NumberFormatException {
		StateListDrawable states = new StateListDrawable();
		
		// The pressed and focused states share one drawable. The empty state set is added last
		// because a StateListDrawable uses the first entry that matches, and an empty set matches
		// every state.
		states.addState(new int[]{android.R.attr.state_pressed},
				context.getResources().getDrawable(R.drawable.row_list_pressed_bg));
		states.addState(new int[]{android.R.attr.state_focused},
				context.getResources().getDrawable(R.drawable.row_list_pressed_bg));
		
		
		float[] hsv = new float[3];
		// Darkens the colour by scaling its HSV value to 70%: a value of 1.0 becomes 0.7. The
		// result is the bottom stop of the gradient, which runs from the given colour down to this
		// darker shade.
		Color.RGBToHSV(Color.red(color),Color.green(color),Color.blue(color),hsv);
		hsv[2] *= 0.7f; // value component
		int color2 = Color.HSVToColor(hsv);
		
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
		        new int[] {color,color2});
		
		
		states.addState(new int[]{}, gd);
		
		return states;
	}
	
	public static StateListDrawable getStateListDrawable(int color, Context context) 
			throws NumberFormatException {
		StateListDrawable states = new StateListDrawable();
		
		states.addState(new int[]{android.R.attr.state_pressed},
				context.getResources().getDrawable(R.drawable.row_list_pressed_bg));
		states.addState(new int[]{android.R.attr.state_focused},
				context.getResources().getDrawable(R.drawable.row_list_pressed_bg));
		
	
		// Both gradient stops are the same colour, so the default state is a flat fill.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
		        new int[] {color,color});
		
		states.addState(new int[]{}, gd);
		
		return states;
	}
}
