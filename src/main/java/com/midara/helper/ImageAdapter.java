package com.midara.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midara.connection.ImageThreadLoader;
import com.midara.visit_cd_te.R;

import java.net.MalformedURLException;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	/**
	 * The gallery item background resource, read from the HelloGallery styleable; 0 when the
	 * attribute is absent.
	 */
	int mGalleryItemBackground;
	private Context mContext;
    private int height;
    private int width;
    private float pixelFactor;

    private ImageThreadLoader imageLoader = new ImageThreadLoader();
    private String imageUrlBase;
	List<String> images;
	List<String> imgCopyright;

	public ImageAdapter(Context c,List<String> list, List<String> imgCopyright, String imageUrlBase) {
		mContext = c;
		this.images = list;
		// The TypedArray is recycled after the one value it supplies has been read.
		TypedArray attr = mContext.obtainStyledAttributes(R.styleable.HelloGallery);
		mGalleryItemBackground = attr.getResourceId(0, 0);
		this.imgCopyright = imgCopyright;
		this.imageUrlBase = imageUrlBase;

		
		attr.recycle();
        this.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
        		200,
        		mContext.getResources().getDisplayMetrics());
        this.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
        		200,
        		mContext.getResources().getDisplayMetrics());
        
    	// Pixels per dp: 2.0 on a screen of density 2, where the 200dp cells become 400 pixels.
    	pixelFactor = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
        		1,
        		mContext.getResources().getDisplayMetrics());
	}

	/**
	 * A null image list gives an empty gallery rather than an exception.
	 */
	public int getCount() {
		int res = 0;
		if (images != null)
			res = images.size();
		return res;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

        // The cell is built only when no convertView is supplied.
        if (v == null) {
            LinearLayout ly = new LinearLayout(mContext);
            ly.setOrientation(LinearLayout.HORIZONTAL);
            ly.setLayoutParams(new Gallery.LayoutParams(width, height));
            
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            
            String imageSrc = images.get(position);
            String copyright = null;
            if (imgCopyright !=null && imgCopyright.size() > position) {
            	copyright = imgCopyright.get(position);
            }
            
            if (imageSrc != null && !imageSrc.equals("")) {
            	Bitmap cachedImage = null;
            	String uri;
            	if (imageSrc.startsWith("http://") || imageSrc.startsWith("https://"))
            		uri = imageSrc;
            	else 
            		uri = imageUrlBase + imageSrc;
				try {
					cachedImage = imageLoader.loadImage(uri, new ImageThreadLoader.ImageLoadedListener() {
					    public void imageLoaded(Bitmap imageBitmap) {
					        // Width follows height / ratio; for example, height 400 with ratio 0.5
					        // gives width 800. A ratio of 0 or less keeps the default width. Both
					        // the ImageView and its enclosing cell are resized so the gallery lays
					        // out the new width.
					        float ratio = UtilsSigTur.getRatioFromImage(imageBitmap);
					        int w = width;
					        if (ratio > 0)
					        	w = (int) (height / ratio);
					        
					        imageView.setLayoutParams(new RelativeLayout.LayoutParams(w, height));
					        imageView.setImageBitmap(imageBitmap);
					        imageView.invalidate();
					        ly.setLayoutParams(new Gallery.LayoutParams(w, height));
					        
					        ly.invalidate();
					    }
					});
				} catch (MalformedURLException e) {
					Log.e("ImageAdapter", "Bad remote image URL: " + imageSrc, e);
				}
				// The cached path uses the same width calculation as the listener.
				if (cachedImage != null) {
					float ratio = UtilsSigTur.getRatioFromImage(cachedImage);
					int w = width;
					if (ratio > 0)
						w = (int) (height / ratio);

					imageView.setLayoutParams(new RelativeLayout.LayoutParams(w, height));
					imageView.setImageBitmap(cachedImage);
					ly.setLayoutParams(new Gallery.LayoutParams(w, height));
				} else {
					imageView.setImageResource(R.drawable.loading_photo);
				}

            } else {
            	imageView.setImageResource(R.drawable.no_photo);
			}
            imageView.setBackgroundResource(mGalleryItemBackground);
            
            RelativeLayout relativeLayout = new RelativeLayout(mContext);
            LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
            		 ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            
            relativeLayout.setLayoutParams(rlp);
            
            relativeLayout.addView(imageView);
            
            // The string "null" is skipped along with a real null.
            if (copyright != null && !copyright.equals("null")) {
	            TextView tv = new TextView(mContext);
	            tv.setText("\u00a9" + copyright);
	            // Text size is 6dp given in pixels, e.g. 12px on a density-2 screen.
	            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6 * pixelFactor);
	            tv.setTypeface(Typeface.SANS_SERIF);
	            tv.setTextColor(Color.BLACK);
	            // Semi-transparent white behind black text keeps the caption readable over the
	            // photo.
	            tv.setBackgroundColor(Color.parseColor("#80FFFFFF"));
	            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
	            		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	            lp.setMargins((int)(20*pixelFactor), (int)(5*pixelFactor), (int)(20*pixelFactor), 
	            		(int)(15*pixelFactor));
	            // Pins the caption to the bottom of the image area, with the margins set above.
	            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            tv.setLayoutParams(lp);
	            relativeLayout.addView(tv);
            }
            
            ly.addView(relativeLayout);
            
            v = ly;
        }
        
        return v;
	}
}
