/*
 * Shows the activities of a planned trip as draggable rows and reorders or removes them in place.
 * The row data is the trip's own planActs list, so each drop or remove changes the trip directly.
 * After each drop or valid remove, a TripPlanner host is handed the trip through
 * updateOrderPlannerUserTrip. Each row shows the activity's name and its small picture. A picture
 * already returned by the image loader is shown at once; otherwise a loading picture is set until
 * the loader's callback supplies one.
 */
package com.midara.dragNDrop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midara.activity.TripPlanner;
import com.midara.connection.ImageThreadLoader;
import com.midara.models.ActivityBase;
import com.midara.models.PlannerActivity;
import com.midara.models.PlannerUserTrip;
import com.midara.visit_cd_te.R;

import java.net.MalformedURLException;
import java.util.List;

public final class PlannerActivityDragNDropAdapter extends ArrayAdapter<PlannerActivity> implements RemoveListener, DropListener {
	    /**
	     * Same list object as put.planActs, so every change made here is a change to the trip
	     * passed to updateOrderPlannerUserTrip.
	     */
	    private List<PlannerActivity> items;
	    private LayoutInflater inflater;
	    private Context context;
	    private Activity activity;
	   
	    /**
	     * One loader per adapter, shared by every row this adapter binds.
	     */
	    private ImageThreadLoader imageLoader = new ImageThreadLoader();
	    private int resourceId = 0;
	    PlannerUserTrip put;
	    private String imageUrlBase;
	    
	    public PlannerActivityDragNDropAdapter(Activity context, int textViewResourceId, PlannerUserTrip put, String imageUrlBase) {

	        super(context, textViewResourceId, put.planActs);

	        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);            
	        this.items = put.planActs;
	        this.context = context;
	        this.resourceId = textViewResourceId;
	        this.activity = context;
	        this.put = put;
	        this.imageUrlBase = imageUrlBase;
	    }

	    @Override
	    public int getCount() {
	        return items.size();
	    }   

	    @Override
	    public PlannerActivity getItem(int position) {
	        return items.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        // The id is the position, so a row's id changes whenever a drop moves it.
	        return position;
	    }



	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	        View v = convertView;

	        // A recycled row is refilled in place; a new one is inflated with no parent.
	        if (v == null) {
	        	v = inflater.inflate(R.layout.planner_activity_row, null);
	        }
	        final ActivityBase o = items.get(position);
	        if (o != null) 
	        {

            	TextView txt1 = (TextView) v.findViewById(R.id.txt_activity_name);
            	if(txt1 != null) {
            		txt1.setText(o.name);
            	}

	            final ImageView image = (ImageView) v.findViewById(R.id.icon);
	            // A picture that arrives once the row shows another activity is not put on it
	            image.setTag(o);
	        	// A null path, an empty path and the literal text "null" all mean the activity has
	        	// no picture.
	        	if(o.getImgSrcSmall() == null || o.getImgSrcSmall().equals("") || o.getImgSrcSmall().equals("null")) {	  
	        		image.setImageResource(R.drawable.no_photo);
	        	}
	        	else 
	        	{
	        		
	    			String uri = "";
	    			// A relative path p becomes imageUrlBase + p; a full URL is used as it is.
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
    						// The tag set above still points at o only if the row was not rebound
    						// before the load finished.
    						if(imageBitmap != null && image.getTag() == o)
    							image.setImageBitmap(imageBitmap);   
    					}
    				});
    			}
    			catch (MalformedURLException e) {
    				// On a bad URL cachedImage stays null, so the loading picture is set below.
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


		@Override
		public void onRemove(DragNDropListView listView, int which) {			
			// An out-of-range index changes nothing and does not notify the host.
			if (which < 0 || which >= items.size()) return;
			items.remove(which);
            // Only a TripPlanner host hears of the change; any other host sees only the list
            // change.
            if (activity instanceof TripPlanner)
            {
            	((TripPlanner) activity).updateOrderPlannerUserTrip(put);
            }
		}

		@Override
		public void onDrop(DragNDropListView listView, int from, int to) {				
			// The remove runs before the insert, so to indexes the shortened list: with [A,B,C],
			// from 0 and to 2, removing A gives [B,C] and inserting gives [B,C,A].
			PlannerActivity temp = items.get(from);
			items.remove(from);
            items.add(to, temp);
			if (activity instanceof TripPlanner)
            {
            	((TripPlanner) activity).updateOrderPlannerUserTrip(put);
            }
		}
	    

	}
