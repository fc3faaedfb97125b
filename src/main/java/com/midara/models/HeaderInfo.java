/*
 * A title and its text, kept in h and i.
 */
package com.midara.models;

public class HeaderInfo
{

	//Title
	public String h;

	//Info
	public String i;
	
	
	public HeaderInfo()
	{
		
	}
}
