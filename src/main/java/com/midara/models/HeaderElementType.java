/*
 * Groups element types under a named header with image names, equal by id and sortable by
 * orderList.
 */
package com.midara.models;

import java.util.List;

public class HeaderElementType implements Comparable<HeaderElementType>
{
	public Integer id;
	public String name;
	public List<ElementType> elements;
	public String[] imageNames;
	public Integer orderList;

	public boolean equals(Object other)
	{
		// id must be non-null here and in hashCode, since both dereference it.
		return id.equals(((HeaderElementType)other).id);
	}
	
	public int hashCode()
	{
		return id.hashCode();
	}
	
	public HeaderElementType(Integer id, String name, List<ElementType> elements, String[] imageNames, Integer orderList)
	{
		this.id = id;
		this.name = name;
		this.elements = elements;
		this.imageNames = imageNames;
		this.orderList = orderList;
	}
	
	@Override
	public int compareTo(HeaderElementType o)
	{
		// When either orderList is null the two headers compare equal.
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
