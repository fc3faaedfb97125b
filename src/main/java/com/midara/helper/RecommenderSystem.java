/*
 * Static helpers that narrow and order candidate activities for recommendation. The filters return
 * new lists and leave their inputs unchanged. filterByTop and sortRecommendations instead change
 * and return the list passed to them. updateDistance writes each activity's distance to a point,
 * which a later sort can use through ActivityBase's natural ordering.
 */
package com.midara.helper;

import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.midara.models.ActivityBase;
import com.midara.models.PlannerUserTrip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// base recommender system
public class RecommenderSystem {
	
	/**
	 * With add true, keeps activities in the layer; with add false, keeps those outside it.
	 */
	public static List<ActivityBase> filterByIdLayer(List<ActivityBase> listActs, int idLayer, boolean add) {
		List<ActivityBase> res = new ArrayList<ActivityBase>();
		for (ActivityBase act :listActs){
			if ((act.idLayer == idLayer)==add)
				res.add(act);
		}
		
		return res;
	}
	
	/**
	 * Membership uses contains, and so ActivityBase.equals.
	 */
	static public List<ActivityBase> filterByContained(List<ActivityBase> listActs, List<ActivityBase> listToCheck) {
		List<ActivityBase> res = new ArrayList<ActivityBase>();
		for (ActivityBase act :listActs){
			if (!listToCheck.contains(act))
				res.add(act);
		}
		
		return res;
	}
	
	/**
	 * An activity is dropped if any trip day's plan contains it; days with a null plan are
	 * skipped.
	 */
	static public List<ActivityBase> filterByAlreadyPlanned(List<ActivityBase> listActs, List<PlannerUserTrip> listPlannerUserTrip) {
		List<ActivityBase> res = new ArrayList<ActivityBase>();
		for (ActivityBase act :listActs){
			boolean actPlanned = false;
			for (PlannerUserTrip put : listPlannerUserTrip) {
				if (put.planActs != null && put.planActs.contains(act)) {
					actPlanned = true;
					break;
				}
			}
			
			if (!actPlanned)
				res.add(act);
		}
		
		return res;
	}
	
	
	
	/**
	 * Appends to currentlistActs until it holds maxTop items. With 3 already present and maxTop 5,
	 * only the first 2 of listActs are added.
	 */
	static public List<ActivityBase> filterByTop(List<ActivityBase> currentlistActs, List<ActivityBase> listActs, int maxTop) {
		int i = currentlistActs == null? 0 : currentlistActs.size();
		for (ActivityBase act :listActs){
			if (i >= maxTop)
				break;
			currentlistActs.add(act);
			i++;
		}
		
		return currentlistActs;
	}
	
	
	static public List<ActivityBase> sortRecommendations(List<ActivityBase> listActs) {
		Collections.shuffle(listActs); // (only for same values) so that we don't recommend always same act
		// Collections.sort is stable, so activities that compare equal keep the random order from
		// the shuffle.
		Collections.sort(listActs);
		
		return listActs;
	}
	
	static public void updateDistance(List<ActivityBase> listActs, GeoPoint point) {
		Location locationPoint = new Location("point");
		// GeoPoint stores microdegrees, so dividing by 1e6 gives degrees.
		locationPoint.setLatitude(point.getLatitudeE6()/1e6);
		locationPoint.setLongitude(point.getLongitudeE6()/1e6);
		
		for (ActivityBase act :listActs) {
			Location actLocation = new Location("actPoint");
			actLocation.setLatitude(act.getLatitude());
			actLocation.setLongitude(act.getLongitude());
			
			// distanceTo returns metres. The cast truncates, and activities with latitude 0 keep
			// their previous distance.
			double distance = actLocation.distanceTo(locationPoint);
			if (act.getLatitude() != 0) {
				act.setDistanceToPoint((int)distance);
			}
		}
	}
}
