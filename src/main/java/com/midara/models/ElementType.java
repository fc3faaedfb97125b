/*
 * Describes an activity type read from JSON, equal by id and ordered by orderList.
 */
package com.midara.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ElementType implements Comparable<ElementType>
{
	public Integer id;
	public String name;
	public String description;
	public Integer subtypeOf;
	public Integer orderList;
	public Boolean isCalendar;
	public String color;
	public String imageName;
	public String link;
	
	public boolean equals(Object other)
	{
		// id must be set on both sides, since this and hashCode dereference it directly.
		return id.equals(((ElementType)other).id);
	}
	
	public int hashCode()
	{
		return id.hashCode();
	}
	
	public ElementType()
	{
		
	}
	
	public ElementType(JSONObject jsType)
	{
		try
		{
			id = jsType.getInt("id");
			name =  jsType.getString( "name" );
			description =  jsType.getString( "description" );
			// subtypeOf stays null when the key is absent or the value is negative.
			if(jsType.has( "subtypeOf" ))
			{
				int sub = jsType.optInt( "subtypeOf", -1 );
				if(sub >= 0)
				{
					subtypeOf = sub;
				}
			}
			// An absent orderList becomes 0 and an absent isCalendar false, while a missing color
			// or imageName ends parsing and leaves the later fields unset.
			orderList =  jsType.optInt( "orderList" );
			isCalendar =  jsType.optBoolean( "isCalendar" );
			color =  jsType.getString( "color" );
			imageName =  jsType.getString( "imageName" );
			if(jsType.has( "link" ) && !jsType.isNull( "link" ))
			{
				link =  jsType.optString( "link", null );			
			}
		} catch( JSONException e )
		{
			e.printStackTrace();
		}
	}

	@Override
	public int compareTo(ElementType o)
	{
		// A type without orderList compares equal to any other.
		if(orderList != null && o.orderList != null)
		{
			return orderList.compareTo( o.orderList );
		}
		else
		{
			return 0;
		}
	}
	
	
}
