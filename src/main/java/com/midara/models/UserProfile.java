/*
 * Turns a user profile into JSON text with all six fields.
 */
package com.midara.models;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile
{
	public int idUserProfile;
	public String email;
	public String password;
	public int originId;
	public String Locale;
	public String name;
	
	public String getJSONText()
	{
		JSONObject res = new JSONObject();
		
		try
		{
			// Keys repeat the field names; with org.json, putting a null value removes the key, so
			// unset strings are left out.
			res.put( "idUserProfile", idUserProfile );
			res.put( "email", email );
			res.put( "password", password );
			res.put( "originId", originId );
			res.put( "Locale", Locale );
			res.put( "name", name );
		} catch( JSONException e )
		{
			e.printStackTrace();
		}
		
		return res.toString();
	}
}
