/*
 * An activity placed in a day plan: order is its position, sorting follows it, and a visited flag
 * is kept beside it.
 */
package com.midara.models;

public class PlannerActivity extends ActivityBase implements Comparable
{
	public Integer order;
	private transient Boolean visited;
	
		
	public PlannerActivity()
	{
		super();
	}

	@Override
	public int compareTo( Object o )
	{
		// Activities without an order compare equal to any other; an order of -1 makes
		// PlannerUserTrip.getActivityPlanned treat the activity as not planned.
		if( order != null && ((PlannerActivity)o).order != null )
		{
			return order.compareTo( ((PlannerActivity)o).order );
		}
		else
		{
			return 0;
		}
	}
	
	public PlannerActivity( ActivityBase act )
	{
		super( act );
	}

	public Boolean getVisited()
	{
		return visited;
	}

	public void setVisited( Boolean visited )
	{
		this.visited = visited;
	}
	
	@Override
	public void setActivityBase( ActivityBase act )
	{
		super.setActivityBase( act );
	}

	

	
	
}
