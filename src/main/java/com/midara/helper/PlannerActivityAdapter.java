/*
 * Fills rows of the recommended_activity_row layout with each planner activity's name and small
 * icon. Relative icon paths are prefixed with imageUrlBase and loaded through ImageThreadLoader. A
 * bitmap returned at once is set directly. The load listener sets a later bitmap only if the
 * ImageView's tag still names the same activity, so a recycled row is never given another
 * activity's icon.
 */
package com.midara.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midara.connection.ImageThreadLoader;
import com.midara.models.ActivityBase;
import com.midara.models.PlannerActivity;
import com.midara.visit_cd_te.R;

import java.net.MalformedURLException;
import java.util.List;

public class PlannerActivityAdapter extends ArrayAdapter<PlannerActivity> {

	private int resourceId = 0;
	private List<PlannerActivity> items;
	private LayoutInflater inflater;
	private Context context;
	private String imageUrlBase; // image url prefix
	
	private ImageThreadLoader imageLoader = new ImageThreadLoader();
	
	/**
	 * The resourceId goes to the superclass, but getView always inflates recommended_activity_row.
	 */
	public PlannerActivityAdapter(Context context, int resourceId, List<PlannerActivity> items, String imageUrlBase) {
		super(context, resourceId, items);
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.context = context;
		this.resourceId = resourceId;
		this.imageUrlBase = imageUrlBase;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {

			// Inflates with a null parent, so the row's root layout parameters from the XML are
			// not applied.
			v = inflater.inflate(R.layout.recommended_activity_row, null);

		}

		final ActivityBase o = items.get(position);
		if (o != null) {
			TextView txt1 = (TextView) v.findViewById(R.id.txt_activity_name);

			if (txt1 != null) {
				txt1.setText(o.name);

			}
			// Final so the load listener can set the bitmap on this view later, while the row
			// still shows this activity. A reused row starts from the layout's empty image.
			final ImageView image = (ImageView) v.findViewById(R.id.icon);
			// The tag records which activity this view currently shows; the listener compares it
			// by identity.
			image.setTag(o);
			image.setImageDrawable(null);

			Bitmap cachedImage = null;
			try {
				// Empty strings and the literal "null" are treated as having no icon, so no load
				// is started.
				if (o.getImgSrcSmall() != null && !o.getImgSrcSmall().equals("") && !o.getImgSrcSmall().equals("null")) {
					String uri;
					if (!o.getImgSrcSmall().startsWith("http://") && !o.getImgSrcSmall().startsWith("https://")) 
						uri = imageUrlBase + o.getImgSrcSmall();
					else
						uri = o.getImgSrcSmall();
						
					cachedImage = imageLoader.loadImage(uri, new ImageThreadLoader.ImageLoadedListener() {
					    public void imageLoaded(Bitmap imageBitmap) {
					        if (image.getTag() == o)
					        	image.setImageBitmap(imageBitmap);
					    }
					});
				}
			} catch (MalformedURLException e) {
				Log.e("ActivityBaseAdapter", "Bad remote image URL: " + o.getImgSrcSmall(), e);
			}
			
			if(cachedImage != null) {
				image.setImageBitmap(cachedImage);
			}

			// Called on every row bind, this signals a data change to the list.
			notifyDataSetChanged();
			
		}

		
		return v;
	}

}
