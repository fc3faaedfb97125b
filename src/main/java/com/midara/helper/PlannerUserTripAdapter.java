/*
 * Shows one row per trip day, using the planner_user_trip_row layout. The header reads the
 * localised DAY label, the day number and, when present, the date in brackets. The duration block
 * shows travel seconds plus visit seconds, and the distance block shows travel time and kilometres
 * joined by "/". Every block's visibility is set on each bind, because a recycled row would
 * otherwise keep the previous day's state. The last field shows the count of planned activities,
 * or 0 when there is no list.
 */
package com.midara.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.midara.models.PlannerUserTrip;
import com.midara.visit_cd_te.R;

import java.util.List;

public class PlannerUserTripAdapter extends ArrayAdapter<PlannerUserTrip> {

	private int resourceId = 0;
	private List<PlannerUserTrip> items;
	private LayoutInflater inflater;
	private Context context;
	
	public PlannerUserTripAdapter(Context context, int resourceId, List<PlannerUserTrip> items) {
		super(context, resourceId, items);
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.context = context;
		this.resourceId = resourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {

			v = inflater.inflate(R.layout.planner_user_trip_row, null);

		}

		PlannerUserTrip put = items.get(position);
		if (put != null) {
			String date = "";
			// With dayNumber 2 and date "2020-05-01" the header is DAY label + " 2 (2020-05-01)";
			// with no date it ends after the number.
			if (put.date != null && !put.date.equals("")) {
				date = " (" + put.date + ")";
			}
			
			TextView txt1 = (TextView) v.findViewById(R.id.txtDate);

			txt1.setText(context.getString(R.string.DAY) + " " + put.dayNumber + date);
			
			// The travel duration may be null and counts as 0; visit time is always added. For
			// example, 3600 + 1800 gives 5400 seconds, which WebParams.secondsToTime formats.
			int seconds = 0;
			if (put.getDurationSeconds() != null)
				seconds += put.getDurationSeconds();
			seconds += put.getVisitTimeSeconds();
			
			if (seconds > 0) {
				String duration = WebParams.secondsToTime(seconds);
				((TextView) v.findViewById(R.id.txt_duration)).setText(duration);
				v.findViewById(R.id.ly_duration).setVisibility(View.VISIBLE);
			} else 
				v.findViewById(R.id.ly_duration).setVisibility(View.GONE);
			
			String distance = "";
            // Each part appears only when it is positive, and the "/" separator only when both
            // parts are present.
            if (put.getDurationSeconds() != null && put.getDurationSeconds() > 0) {
                distance += WebParams.secondsToTime(put.getDurationSeconds());
            }
            if (put.getDistanceMetres() != null &&  put.getDistanceMetres() > 0) {
            	if (!distance.equals(""))
            		distance += "/";
                // Metres are divided by 1000 to give the kilometre figure.
                distance += put.getDistanceMetres()/1000 + "Km";
            }
            if (!distance.equals("")) {
            	((TextView) v.findViewById(R.id.txt_distance)).setText(distance);
                v.findViewById(R.id.ly_distance).setVisibility(View.VISIBLE);
            } else
            	v.findViewById(R.id.ly_distance).setVisibility(View.GONE);
            
            int numActs = 0;
            if (put.planActs != null)
            	numActs = put.planActs.size();
            String acts = String.valueOf(numActs);
            
			((TextView) v.findViewById(R.id.txt_number_planned)).setText(acts);

		}
		return v;
	}
	
	

}
