/*
 * Renders each UserTrip of a list as one row of the trip_item layout. getView reuses a recycled
 * row when Android passes one and inflates a new one otherwise, then fills the trip name. It shows
 * a date line only for a non-blank dateInit, a day count taken from the number of plannerUserTrip
 * entries, and an activity count summed over those entries' planActs. A line with nothing to show
 * is set to GONE.
 */
package com.midara.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.midara.models.PlannerUserTrip;
import com.midara.models.UserTrip;
import com.midara.visit_cd_te.R;

import java.util.ArrayList;

public class UserTripAdapter extends ArrayAdapter<UserTrip> {

	/**
	 * Holds the same list handed to the ArrayAdapter superclass, so getView reads rows from the
	 * list the adapter counts.
	 */
	private ArrayList<UserTrip> items;
	 
    public UserTripAdapter(Context context, int textViewResourceId, ArrayList<UserTrip> items) {
            super(context, textViewResourceId, items);
            this.items = items;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a reused view still holds the previous trip's texts and
            // visibilities; each optional line below is therefore set to VISIBLE or GONE in both
            // branches.
            View v = convertView;
            if (v == null) {
                 LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                 v = vi.inflate(R.layout.trip_item, null);
            }
	    // When the entry is null the view is returned as it came, so a recycled row keeps showing
	    // its former trip.
	    UserTrip o = items.get(position);
	         if (o != null) {
	                 TextView txt1;
	                 
	                 txt1 = (TextView) v.findViewById(R.id.trip_name);
	                 if(txt1!=null){
	                	 txt1.setText(o.name);
	                 }
	                 // trim() hides whitespace-only dates as well as empty ones, so "   " sets the
	                 // date line to GONE.
	                 if(o.dateInit != null && !o.dateInit.trim().equals("")){
	                	 ((TextView) v.findViewById(R.id.trip_date)).setText( getContext().getString(R.string.DATE)+": " + o.dateInit);
	                	 v.findViewById(R.id.trip_date).setVisibility(View.VISIBLE);
	                 }else{
	                	 v.findViewById(R.id.trip_date).setVisibility(View.GONE);
	                 }

	                 // Each PlannerUserTrip entry counts as one day; three entries give the DAYS
	                 // string followed by ": 3", and a null or empty list hides the line.
	                 int diff = 0;
	                 if(o.plannerUserTrip != null)diff = o.plannerUserTrip.size();	                 
	                 if( diff > 0){
	                	 ((TextView) v.findViewById(R.id.trip_number_days)).setText( getContext().getString(R.string.DAYS) + ": " + diff);
	                	 v.findViewById(R.id.trip_number_days).setVisibility(View.VISIBLE);
		             }else{
		            	 v.findViewById(R.id.trip_number_days).setVisibility(View.GONE);
		             }

	                 // Sums planActs sizes over all entries and skips null lists: entries holding
	                 // 2, null and 4 activities give 6.
	                 int n_acts = 0;
	                 if(o.plannerUserTrip != null){
		                 for (PlannerUserTrip put : o.plannerUserTrip) {
		                     if(put.planActs !=null){	                 
		                    	 n_acts += put.planActs.size();
		                     }
		                 }
	                 }
	                 if( n_acts > 0){
	                	 ((TextView) v.findViewById(R.id.trip_number_items)).setText( getContext().getString(R.string.ACTIVITIES) + ": " + n_acts);
	                	 v.findViewById(R.id.trip_number_items).setVisibility(View.VISIBLE);
		             }else{
		            	 v.findViewById(R.id.trip_number_items).setVisibility(View.GONE);
		             }
	         }
	         return v;
    }
  
}
