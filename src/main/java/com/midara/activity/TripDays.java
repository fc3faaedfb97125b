/*
 * Shows one trip's days as a list and fetches directions for each day, building on the trip logic
 * in TripBase. The trip id comes from the ID_TRIP preference; when it is missing the screen closes
 * with a toast. loadUserTrip reads the trip from the database, publishes it on AppApplication and
 * sorts its planner entries. The list adapter is then bound to those entries, and each directions
 * result refreshes the list. Tapping a day opens TripPlanner at that index, and a restart reloads
 * everything when the TRIP_CHANGED preference is set.
 */
package com.midara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.midara.complements.MapMethods;
import com.midara.helper.PlannerUserTripAdapter;
import com.midara.helper.UtilsSigTur;
import com.midara.models.PlannerUserTrip;
import com.midara.models.UserTrip;
import com.midara.visit_cd_te.R;

import java.util.ArrayList;
import java.util.Collections;

public class TripDays extends TripBase {

	private PlannerUserTripAdapter plannerUserTripAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.trip_days);

		// Written by MyTrips' route menu entry; -1 means no trip was chosen.
		idUserTrip = getSharedPreferences().getInt("ID_TRIP", -1);

		if (idUserTrip==-1) {
			finish();
			Toast.makeText(this, R.string.CANNOT_LOAD_TRIP, Toast.LENGTH_SHORT).show();
		} else {
			loadUserTrip();
			language = UtilsSigTur.getCurrentLanguage(this);
			createHeaderTitle();

			createPlannerList();

			getDirections();
		}
	}


	@Override
	protected void onRestart() {
		super.onRestart();

		if (getSharedPreferences().getBoolean("TRIP_CHANGED", false)) {
			loadUserTrip();
			createPlannerList();
			getDirections();
		}
	}


	private void createPlannerList() {
		ListView plannerListView = (ListView)findViewById(R.id.listDays);
		// The adapter wraps the current userTrip's list, so after loadUserTrip replaces userTrip
		// this method must run again, as onRestart does.
		plannerUserTripAdapter = new PlannerUserTripAdapter(this, R.layout.planner_user_trip_row, userTrip.plannerUserTrip);
		plannerListView.setAdapter(plannerUserTripAdapter);

		refreshPlannerInfo();

		plannerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(TripDays.this, TripPlanner.class);
				intent.putExtra("ID_TRIP", idUserTrip);
				// The position is in the sorted planner list that loadUserTrip produces.
				intent.putExtra("INDEX_PUT", position);
				startActivity(intent);
				
			}
		});
	}

	@Override
	protected void refreshPlannerInfo() {
		plannerUserTripAdapter.notifyDataSetChanged();
	}

	@Override
	protected void loadUserTrip() {

		synchronized (AppApplication.databaseBlock) {
			getDataBaseAdapter().open();
			userTrip = getDataBaseAdapter().fetchUserTrip(idUserTrip, true);
			getDataBaseAdapter().close();
		}

		// A missing trip becomes an empty one with an empty planner list, so the adapter and
		// directions loop still work.
		if (userTrip == null)
			userTrip = new UserTrip();
		if (userTrip.plannerUserTrip == null)
			userTrip.plannerUserTrip = new ArrayList<PlannerUserTrip>();

		appApplication.userTrip = userTrip;
		appApplication.updateUserTripContent(getDataBaseAdapter());

		// Sorting fixes the order that list positions and INDEX_PUT refer to.
		Collections.sort(userTrip.plannerUserTrip);

		userTrip.updateDestination(getDestinationName());
	}

	@Override
	protected void onGetDirectionsPostExecute(PlannerUserTrip res) {
		// Fills this entry's directions, then redraws the list to show them.
		MapMethods.populateDirections(res, null, this);
		refreshPlannerInfo();
	}

	
	private void getDirections() {
		// Requests directions for every planner entry. onGetDirectionsPostExecute shows each
		// day's driving time and distance.
		for (PlannerUserTrip put : userTrip.plannerUserTrip)
			getDirections(put);
	}

	@Override
	public void backButton(View view) {
		finish();		
	}

}
