/*
 * Fills list rows for activities: name, description, a planned marker, one line joining location,
 * distance and dates, the visit duration, a legend icon and a picture. When the host is a
 * TripBase, its trip id, element type and legend maps decide whether the planned marker and legend
 * icon show. The picture comes from the image loader when the item has a small-image path. Without
 * one, the item's element type is used instead: it is looked up through the database once, stored
 * on the item, and drawn as that type's icon on its colour. The database adapter is created only
 * the first time such a lookup is needed.
 */
package com.midara.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midara.activity.AppApplication;
import com.midara.activity.TripBase;
import com.midara.connection.ImageThreadLoader;
import com.midara.database.DataBaseAdapter;
import com.midara.models.ActivityBase;
import com.midara.visit_cd_te.R;

import java.net.MalformedURLException;
import java.util.List;

public class ActivityBaseAdapter extends ArrayAdapter<ActivityBase> {


	private List<ActivityBase> items;
	private LayoutInflater inflater;
	private Context context;
	private Activity activity;

	private DataBaseAdapter dataBaseAdapter;
	private int padding;
	/**
	 * Passed with the database adapter to look up an item's element type.
	 */
	private AppApplication appApplication;

	private final ImageThreadLoader imageLoader = new ImageThreadLoader();
	private int resourceId = 0;
	
	private String imageUrlBase;

	public ActivityBaseAdapter(AppApplication appApplication, Activity context, int textViewResourceId, List<ActivityBase> items, String imageUrlBase) {
		super(context, textViewResourceId, items);
		
		this.appApplication = appApplication;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);            
		this.items = items;
		this.activity = context;
		// Resources, strings and the database use the application context; the activity is kept
		// only for the TripBase checks.
		this.context = context.getApplicationContext();
		this.resourceId = textViewResourceId;		
		this.imageUrlBase = imageUrlBase;
		
		// 35 dp converted to pixels; it is applied around an element-type icon.
		this.padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, this.context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Created on first use and reused afterwards; only rows with no picture and no known element
	 * type ever need it.
	 */
	protected DataBaseAdapter getDataBaseAdapter(){
		if(dataBaseAdapter == null){
			dataBaseAdapter = new DataBaseAdapter(context);
		}
		return dataBaseAdapter;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			// Inflated against the parent without attaching, so the parent's layout params are
			// used.
			v = inflater.inflate(R.layout.recommended_activity_row, parent, false);
		}
		final ActivityBase o = items.get(position);
		if (o != null) 
		{
			TextView txt1 = (TextView) v.findViewById(R.id.txt_activity_name);
			if(o.name != null) {
				txt1.setText(o.name);
			}

			TextView txt2 = (TextView) v.findViewById(R.id.txt_activity_description);
			txt2.setText(o.actDesc);

			// The planned marker is switched only when the host is a TripBase with a trip id above
			// 0.
			if((activity instanceof TripBase) && (((TripBase)activity).idUserTrip > 0)) {
				ImageView iconComment = (ImageView) v.findViewById(R.id.icon_planned);
				if(iconComment != null) {
					iconComment.setVisibility(o.isPlanned ? View.VISIBLE : View.GONE);
				}
			}
			
			String locationDistance = "";
			if(o.location != null){
				locationDistance += o.location.toUpperCase();
			}
			if(o.getDistanceToPoint()!=null){
				// Distances above 1000 are shown as whole kilometres by integer division: 2500
				// gives " (2 Km)". Exactly 1000 or less is shown as the value's own text followed
				// by " m".
				String txtDist = " (" + (o.getDistanceToPoint().intValue() > 1000 ? (o.getDistanceToPoint().intValue()/1000) + " Km":o.getDistanceToPoint() + " m") + ")";
				locationDistance += txtDist;
			}
			if(o.initDate != null){
				String dates = WebParams.dateToStringByDateFormat(o.initDate, context.getString(R.string.DATE_FORMAT));
				// An end date is added only when its time differs from the start date's.
				if(o.endDate!=null && o.endDate.getTime()!=o.initDate.getTime()){
					dates += " - " + WebParams.dateToStringByDateFormat(o.endDate, context.getString(R.string.DATE_FORMAT));
				}
				// Puts a space before the dates once location or distance text has been added.
				if(locationDistance!=""){
					locationDistance += " ";
				}
				locationDistance += dates;		
			}
			TextView txt3 = (TextView) v.findViewById(R.id.txt_activity_dist);
			// With no location, distance or date, the line is hidden, not left blank.
			if(!locationDistance.equals("")) {
				txt3.setText(locationDistance);
				txt3.setVisibility(View.VISIBLE);
			}else {
				txt3.setVisibility(View.GONE);
			}

			// The duration block shows only for a positive visit time.
			if(o.visitTime != null && o.visitTime > 0) {
				TextView txt4 = (TextView) v.findViewById(R.id.txt_activity_visit_time);
				txt4.setText(context.getString(R.string.VISIT_TIME) + ":" + o.getDurationString());
				v.findViewById(R.id.ly_duration).setVisibility(View.VISIBLE);
			}				
			else{
				v.findViewById(R.id.ly_duration).setVisibility(View.GONE);
			}
			
			ImageView imgLegend = (ImageView) v.findViewById(R.id.icon_legend);
			// The legend shows only for a TripBase host with no element type set; its icon and
			// background are looked up by the item's idLayer.
			if(activity instanceof TripBase){
				if(((TripBase) activity).elementType != null){
					imgLegend.setVisibility(View.GONE);
				}else{
					imgLegend.setVisibility(View.VISIBLE);
					imgLegend.setImageDrawable(((TripBase)activity).getLegendIcons().get(o.idLayer));
					imgLegend.setBackgroundResource(((TripBase)activity).getLegendColor().get(o.idLayer));
				}
			}else{
				imgLegend.setVisibility(View.GONE);
			}
			
			final ImageView image = (ImageView) v.findViewById(R.id.icon);
			// A picture that arrives once the row shows another activity is not put on it
			image.setTag(o);
			// Clears the padding and colour a recycled row may still have from an element-type
			// icon.
			image.setPadding(0, 0, 0, 0);
			image.setBackgroundColor(Color.TRANSPARENT);
			
			if(o.getImgSrcSmall() == null || o.getImgSrcSmall().equals("") || o.getImgSrcSmall().equals("null")) 
			{
				// no photo: fall back to the element type icon on its colour
				if(o.elementType == null){
					o.elementType = UtilsSigTur.getElementType(o.idLayer, appApplication, getDataBaseAdapter());
				}
				if(o.elementType != null){
					// getIdentifier returns 0 when no drawable has that name, so the icon is set
					// only for a positive id.
					int idImage = context.getResources().getIdentifier(o.elementType.imageName, "drawable", context.getPackageName());
					if(idImage > 0){
						Bitmap img = BitmapFactory.decodeResource(context.getResources(), idImage);
						image.setImageBitmap(img);
						image.setPadding(padding, padding, padding, padding);
						// Color.parseColor throws IllegalArgumentException if elementType.color is
						// not a colour string it accepts.
						image.setBackgroundColor(Color.parseColor(o.elementType.color));

					}
				}else{
					image.setImageResource(R.drawable.no_photo);
				}
			}
			else
			{

				String uri = "";
				if(!o.getImgSrcSmall().startsWith("http://") && !o.getImgSrcSmall().startsWith("https://")){
					uri = imageUrlBase + o.getImgSrcSmall();
				}
				else {
					uri = o.getImgSrcSmall();
				} 

				Bitmap cachedImage = null;
				try {
					cachedImage = imageLoader.loadImage(uri, new ImageThreadLoader.ImageLoadedListener() {
						public void imageLoaded(Bitmap imageBitmap) {
							// A late result goes only to a row still showing o; a null result
							// there becomes the no-photo picture.
							if(image.getTag() == o) {
								if(imageBitmap != null)
									image.setImageBitmap(imageBitmap);
								else
									image.setImageResource(R.drawable.no_photo);
							}

							// Asks the list to rebind after every load, whether or not this row
							// still shows o.
							notifyDataSetChanged();
						}
					});
				}
				catch (MalformedURLException e) {
					Log.e("ActivityBaseAdapter", "Bad remote image URL: " + o.getImgSrcSmall(), e);
				}

				if(cachedImage != null) {
					image.setImageBitmap(cachedImage);
				} else {
					image.setImageResource(R.drawable.loading_photo);  
				}

			}
		}
		return v;
	}

}
