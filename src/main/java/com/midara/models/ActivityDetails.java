/*
 * Builds a detailed activity from one server JSON object and writes its lists back out as JSON
 * array text. The constructor requires id, name and type, fills the other fields from optional
 * keys with defaults, percent-encodes image URLs and takes actDesc from the first info header that
 * reads as a description. When a required read fails, the JSONException is logged and the fields
 * set before it are kept, so the object can be partly filled. Each get...JSONText method yields
 * "[]" when its list is null.
 */
package com.midara.models;

import android.net.Uri;
import android.util.Log;

import com.midara.helper.WebParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetails extends ActivityBase
{
	public String email;
	public String phone;
	public String address;
	public String postalCode;
	protected List<String> imgsMedium;
	

	
	/**
	 * Built once from imgs, skipping null, empty and literal "null" entries and passing each
	 * through getImgSrcMedium; returns null while imgs is null, and later changes to imgs are not
	 * picked up.
	 */
	public List<String> getImgsMedium()
	{
		if( imgsMedium == null && imgs != null )
		{
			imgsMedium = new ArrayList<String>();
			for( String img : imgs )
			{
				if( img != null && !img.equals( "" ) && !img.equals( "null" ) )
				{
					imgsMedium.add( getImgSrcMedium( img ) );
				}
			}
		}
		return imgsMedium;
	}

	
	public String doneByCompany;
	
	public List<HeaderInfo> info;
	public List<HeaderInfo> atts;
	public List<String> web;
	
	public ActivityDetails()
	{

	}
	
	public ActivityDetails( JSONObject jsAct )
	{
		try
		{
			idAct = jsAct.getInt( "id" );
			name = jsAct.getString( "name" );
			
			
			// Missing coordinates and visitTime become 0, and a missing geoPrec becomes 100.
			lat = jsAct.optInt("lat",0); 
			lng = jsAct.optInt("lng",0);
			alt = (float)jsAct.optDouble( "alt", 0); 
			idLayer = jsAct.getInt("type");
			

			email = jsAct.optString( "email", null );
			phone = jsAct.optString( "phone", null );
			location = jsAct.optString( "location", null );
			address = jsAct.optString( "address", null );
			postalCode = jsAct.optString( "postalCode", null );
			doneByCompany = jsAct.optString( "doneByCompany", null );
			String initDateTxt = jsAct.optString("initDate", null);
			geoPrecision = jsAct.optInt("geoPrec", 100); 
			visitTime = jsAct.optInt("visitTime", 0);
			hasTrack = jsAct.optBoolean("hasTrack");
			if( initDateTxt != null )
			{
				initDate = WebParams.stringToMainDate( initDateTxt );
			}

			String endDateTxt = jsAct.optString("endDate", null);
			if( endDateTxt != null )
			{
				endDate = WebParams.stringToMainDate( endDateTxt );
			}
			
			// A present imgCp key must hold an array; anything else throws and ends parsing in the
			// catch, so later keys stay unread.
			if( jsAct.has("imgCp") )
			{
				JSONArray jsImgs = jsAct.getJSONArray("imgCp");
				int size = jsImgs.length();
				
				imgCp = new ArrayList<String>();
				
				for(int i = 0;i<size;i++)
				{
					imgCp.add(jsImgs.getString( i ));
				}
			}
			
			if( jsAct.has("imgs") )
			{
				JSONArray jsImgs = jsAct.getJSONArray( "imgs" );
				int size = jsImgs.length();
				
				
				imgs = new ArrayList<String>();
				
				for(int i = 0;i<size;i++)
				{
					String url = jsImgs.getString( i );
					// A URL already holding '%' is taken as encoded and kept; others go through
					// Uri.encode, which leaves the listed characters as they are, so "a b.jpg"
					// becomes "a%20b.jpg".
					if( !url.contains("%"))
					{
						url=Uri.encode(jsImgs.getString( i ),":/-_%|+?#=");
					}
					imgs.add( url );
				}
			}
			
			if( jsAct.has("info") )
			{
				JSONArray jsHeaders = jsAct.getJSONArray( "info" );
				int size = jsHeaders.length();
				info = new ArrayList<HeaderInfo>();
				for(int i = 0;i<size;i++)
				{
					JSONObject jsH = jsHeaders.getJSONObject( i );
					HeaderInfo hi = new HeaderInfo();
					hi.h = jsH.getString( "h" );
					hi.i = jsH.getString( "i" );
					info.add( hi );
					// Only the first header whose title contains one of these description words
					// fills actDesc; the null check keeps later matches from replacing it.
					if( actDesc == null && (hi.h.contains("Descrip") || hi.h.contains("Beschreibung") || hi.h.contains("Descrizione") || hi.h.contains("\u00d0\u017e\u00d0\u00bf\u00d0\u00b8\u00d1\ufffd\u00d0\u00b0\u00d0\u00bd\u00d0\u00b8\u00d0\u00b5")))
					{
						actDesc = hi.i;
					}
				}
			}
			
			if( jsAct.has("atts") )
			{
				JSONArray jsatts = jsAct.getJSONArray( "atts" );
				int size = jsatts.length();
				atts = new ArrayList<HeaderInfo>();
				for(int i = 0;i<size;i++)
				{
					JSONObject jsH = jsatts.getJSONObject( i );
					HeaderInfo hi = new HeaderInfo();
					hi.h = jsH.getString( "h" );
					hi.i = jsH.getString( "i" );
					atts.add( hi );
				}
			}
			
			if( jsAct.has( "web" ))
			{
				JSONArray jsWebs = jsAct.getJSONArray("web");
				int size = jsWebs.length();
				web = new ArrayList<String>();
				for(int i = 0;i<size;i++)
				{
					web.add( jsWebs.getString( i ));
				}
			}
		}
		catch( JSONException e )
		{
			Log.e( "ActivityDetails", "Error parsing object:" + jsAct );
			e.printStackTrace();
		}
	}

	public String getImgJSONText()
	{
		
		JSONArray res = new JSONArray();
		
		if( imgs != null )
		{
			for( String i : imgs )
			{
				res.put( i );
			}
		}
		
		// Gives the image list as JSON text, for example ["x.jpg","y.jpg"].
		return res.toString();
	}
	
	public String getWebJSONText()
	{
		
		JSONArray res = new JSONArray();
		
		if( web != null )
		{
			for( String i : web )
			{
				res.put( i );
			}
		}
		
		return res.toString();
	}
	
	
	public String getInfoJSONText()
	{
		JSONArray res = new JSONArray();
		if( info != null )
		{
			for( HeaderInfo hi : info )
			{
				// Each HeaderInfo becomes an object with the keys "h" and "i", the same keys the
				// constructor reads, so the output parses back the same way.
				JSONObject jsHi = new JSONObject();
				try
				{
					jsHi.put( "h", hi.h );
					jsHi.put( "i", hi.i );
					res.put( jsHi );
				} catch( JSONException e )
				{
					e.printStackTrace();
				}
			}
		}
		return res.toString();
	}
	
	public String getAttsJSONText()
	{
		JSONArray res = new JSONArray();
		if( atts != null )
		{
			for( HeaderInfo hi : atts )
			{
				JSONObject jsHi = new JSONObject();
				try
				{
					jsHi.put( "h", hi.h );
					jsHi.put( "i", hi.i );
					res.put( jsHi );
				} catch( JSONException e )
				{
					e.printStackTrace();
				}
			}
		}
		return res.toString();
	
	}

	private String updateImageUrl(String url)
	{
		if(url != null && !url.startsWith( "http://" ) )
		{
			url = "/img/elements/" + url;
		}
		return url;
	}
}
