/*
 * Holds one day of a trip: its date, day number and activities, together with route distance,
 * duration and directions JSON that callers store and resetDirections clears together. Activities
 * are ordered by their order field and days by dayNumber. UserTrip.updateDestination sets each
 * day's start and end points and its current-position flag.
 */
package com.midara.models;

import com.midara.helper.WebParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlannerUserTrip implements Comparable
{
	public List<PlannerActivity> planActs;
	public String date;
	public Integer dayNumber;
	private transient Integer distanceMetres;
	private transient Integer durationSeconds;
	private transient String directionsResponseJSON;
	/**
	 * Days start visible.
	 */
	private transient boolean isVisible = true;
	private transient boolean isOptimized;
	private transient ActivityBase initPoint;
	private transient ActivityBase endPoint;
	private transient Boolean isFromCurrentPosition;
	
	public Integer getDistanceMetres()
	{
		return distanceMetres;
	}

	public void setDistanceMetres( Integer distanceMetres )
	{
		this.distanceMetres = distanceMetres;
	}

	public Integer getDurationSeconds()
	{
		return durationSeconds;
	}

	public void setDurationSeconds( Integer durationSeconds )
	{
		this.durationSeconds = durationSeconds;
	}

	/**
	 * Sums visit minutes, skipping null ones, then converts, so visits of 30 and 45 minutes give
	 * 75 times WebParams.secsPerMin; planActs must be non-null.
	 */
	public int getVisitTimeSeconds()
	{
		int res = 0;
		for(PlannerActivity pa : planActs)
		{
			if(pa.visitTime != null)
			{
				res += pa.visitTime;
			}
		}
		return res * WebParams.secsPerMin;
	}

	public String getDirectionsResponseJSON()
	{
		return directionsResponseJSON;
	}

	public void setDirectionsResponseJSON( String directionsResponseJSON )
	{
		this.directionsResponseJSON = directionsResponseJSON;
	}
	
	public void resetDirections()
	{
		durationSeconds = null;
		distanceMetres = null;
		directionsResponseJSON = null;
	}

	@Override
	public int compareTo( Object o )
	{
		if( dayNumber != null && ((PlannerUserTrip)o).dayNumber != null )
		{
			return dayNumber.compareTo( ((PlannerUserTrip)o).dayNumber );
		}
		else
		{
			return 0;
		}
	}

	public PlannerActivity getLastPlannerActivity()
	{
		PlannerActivity activity;
		if(planActs == null || planActs.size() == 0) 
		{
			activity = null;
		}
		else
		{
			// Sorts planActs itself by order, changing the list's order as a side effect; the last
			// element holds the highest order.
			Collections.sort( planActs );
			activity = planActs.get( planActs.size() - 1 );
		}
		return activity;
	}

	public ArrayList<PlannerActivity> getCurrentPlannerActivities()
	{
		// Sorts a copy and leaves planActs as it was; planActs must be non-null.
		ArrayList<PlannerActivity> res = new ArrayList<PlannerActivity>(planActs );
		Collections.sort( res );
		return res;
	}

	public PlannerActivity getActivityPlanned( ActivityBase act )
	{
		PlannerActivity res = null;
		// indexOf matches by idAct through ActivityBase.equals, so act may be any activity with
		// the same id; the matched entry's order must be non-null, and -1 counts as not planned.
		if(planActs != null && planActs.indexOf( act ) != -1)
		{
			PlannerActivity pa = planActs.get( planActs.indexOf( act ) );
			if(pa.order != -1)
			{
				res = pa;
			}
		}
		return res;
	}
	
	public boolean isVisible()
	{
		return isVisible;
	}

	public void setVisible( boolean isVisible )
	{
		this.isVisible = isVisible;
	}

	public ActivityBase getInitPoint()
	{
		return initPoint;
	}

	public void setInitPoint( ActivityBase initPoint )
	{
		this.initPoint = initPoint;
	}

	public ActivityBase getEndPoint()
	{
		return endPoint;
	}

	public void setEndPoint( ActivityBase endPoint )
	{
		this.endPoint = endPoint;
	}

	public Boolean isFromCurrentPosition()
	{
		return isFromCurrentPosition;
	}

	public void setFromCurrentPosition( Boolean isFromCurrentPosition )
	{
		this.isFromCurrentPosition = isFromCurrentPosition;
	}

	public boolean isOptimized()
	{
		return isOptimized;
	}

	public void setOptimized( boolean isOptimized )
	{
		this.isOptimized = isOptimized;
	}
	
}
