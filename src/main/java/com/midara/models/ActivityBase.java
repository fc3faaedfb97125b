/*
 * Holds the shared data of a map activity: id, position scaled to millionths of a degree, tags,
 * images, dates, visit time and an optional track in LINESTRING text. setActivityBase copies the
 * fields of another instance, and the copy constructor and subclasses build on it. getTrackPoints
 * and getFirstImage work their values out on first use and store them for later calls. compareTo
 * orders by distanceToPoint, which callers set beforehand, while equals and hashCode go by idAct
 * alone.
 */
package com.midara.models;

import com.google.android.maps.GeoPoint;
import com.midara.connection.APIConnection;
import com.midara.helper.WebParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityBase implements Comparable
{
	public Integer idAct;
	public String name;
	/**
	 * Latitude and longitude as integers scaled by one million; getLatitude turns 41250000 into
	 * 41.25.
	 */
	public Integer lat;
	public Integer lng;
	public Float alt;
	public String location;
	/**
	 * Visit length in minutes; getDurationString multiplies it by WebParams.secsPerMin.
	 */
	public Integer visitTime;
	public String[] tags;
	public Boolean hasTrack;
	
	/**
	 * Set by callers through setDistanceToPoint; compareTo sorts on it.
	 */
	private transient Integer distanceToPoint;
	private transient String track;
	private transient List<GeoPoint> trackPoints;
	public String firstImg;
	
	public Boolean isPlanned;
	public Integer idLayer;
	public Integer geoPrecision;
	public ElementType elementType;
	
	
	//Not likely properties but used in diverse occasions
	public String actDesc;
	public List<String> imgs;
	public List<String> imgCp;

	public ActivityBase( ActivityBase act )
	{
		setActivityBase( act );
	}
	
	public ActivityBase()
	{
		
	}
	
	public ActivityBase( int id )
	{
		this.idAct = id;
	}
	
	public Date initDate;
	public Date endDate;

	public ActivityBase( String title )
	{
		name = title;
	}
	
	/**
	 * Assigns references, so tags, imgs, imgCp and trackPoints become shared with act rather than
	 * duplicated; alt, location and firstImg are not copied.
	 */
	public void setActivityBase( ActivityBase act )
	{
		idAct = act.idAct;
		name = act.name;
		lat = act.lat;
		lng = act.lng;
		
		actDesc = act.actDesc;
		tags = act.tags;
		
		idLayer = act.idLayer;
		hasTrack = act.hasTrack;
		
		visitTime = act.visitTime;
		isPlanned = act.isPlanned;
		
		track = act.track;
				
		distanceToPoint = act.distanceToPoint;
		trackPoints = act.trackPoints;
		
		initDate = act.initDate;
		endDate = act.endDate;
		
		imgs = act.imgs;
		imgCp = act.imgCp;
		
		geoPrecision = act.geoPrecision;
		
		elementType = act.elementType;
	}

	
	/**
	 * Joins tags with commas and no spaces, so {"a","b","c"} gives "a,b,c"; a null or empty array
	 * gives "".
	 */
	public String getTagsString()
	{
		StringBuffer result = new StringBuffer();
		if( tags != null && tags.length > 0 )
		{
			result.append( tags[ 0 ] );
			
			for( int i = 1; i < tags.length; i++ )
			{
				result.append( "," );
				result.append( tags[ i ] );
				
			}
		}
		return result.toString();
	}
	
	@Override
	public boolean equals( Object obj )
	{
		// Two activities are equal only when both ids are non-null and equal, so an activity
		// without an id equals nothing, not even itself.
		ActivityBase other = (ActivityBase) obj;
		if( idAct != null && other.idAct != null )
		{
			return idAct.equals( other.idAct );
		}
		return false;
	}
	
	@Override
	public int hashCode()
	{
		// Matches equals: equal ids give equal hashes, and a null id hashes to 0.
		return idAct != null ? idAct.hashCode() : 0;
	}
	
	private String getImgSrcNoExtension( String img )
	{
		int index = img != null ? img.lastIndexOf( "." ) : -1;
		return index != -1 && index > 0 ? img.substring( 0, index ) : "";
	}
	
	
	public String getImgExtension( String img )
	{
		int index = img != null ? img.lastIndexOf( "." ) : -1;
		// Returns the text after the last dot, so "photo.jpg" gives "jpg", while "photo.", "photo"
		// and null give "".
		return index != -1 && index + 1 < img.length() ? img.substring( index + 1 ) : "";
	}
	
	/**
	 * Returns the name unchanged; ActivityDetails.getImgsMedium passes every image through
	 * getImgSrcMedium, so a subclass can change the variant there.
	 */
	public String getImgSrcSmall( String img )
	{
		return img;
	}
	
	public String getImgSrcMedium( String img )
	{
		return img;
	}
	
	public String getImgSrcLarge( String img )
	{
		return img;
	}
	
	public Double getLatitude()
	{
		return lat != null ? (double) lat / 1000000 : null;
	}
	
	public Double getLongitude()
	{
		return lng != null ? (double) lng / 1000000 : null;
	}
	
	public Integer getDistanceToPoint()
	{
		return distanceToPoint;
	}

	public void setDistanceToPoint(Integer distanceToPoint)
	{
		this.distanceToPoint = distanceToPoint;
	}
	
	/**
	 * Ascending by distance. An object with a distance sorts before one without, and two without
	 * compare equal.
	 */
	@Override
	public int compareTo(Object o)
	{
		int res;
		ActivityBase other = (ActivityBase)o;
		if(distanceToPoint != null && other.distanceToPoint != null)
		{
			res = distanceToPoint.compareTo(other.distanceToPoint);
		}
		else if(distanceToPoint != null && other.distanceToPoint == null)
		{
			res = -1;
		}
		else if(distanceToPoint == null && other.distanceToPoint == null)
		{
			res = 0;
		}
		else
		{
			res = 1;
		}
		return res;
	}
	
	private int compareDistanceValues(Integer value1, Integer value2, Integer error)
	{
		if( value1 > value2 + error )
		{
			return 1;
		}else if( value1 +  error < value2 )
		{
			return -1;	
		}
		else
		{
			return 0;
		}
	}

	private static final transient int MAX_CHARS_DESC = 100;
	
	public String getShortDescription()
	{
		String res = "";
		if( actDesc != null && !actDesc.equals( "" ) )
		{
			// Cuts at MAX_CHARS_DESC and appends "..." only when text was dropped: a 250-character
			// description gives 100 characters plus "...", one of exactly 100 comes back whole.
			int end = Math.min( MAX_CHARS_DESC, actDesc.length() );
			res = actDesc.substring( 0, end );
			if( end < actDesc.length() )
			{
				res += "...";
			}
		}
		return res;
	}

	public List<GeoPoint> getTrackPoints()
	{
		// Parses only while no points are stored and track is set, so the list is built once and
		// reused; a track that yields no points is parsed again on the next call.
		if( (trackPoints == null || trackPoints.size() == 0) && track != null)
		{
			trackPoints = new ArrayList<GeoPoint>();
			// Removes the LINESTRING keyword and the parentheses and splits on commas, leaving one
			// "lng lat" pair per piece.
			String res[] = track.replace( "LINESTRING", "" ).replace( "(" , "" ).replace( ")", "" ).split( "," );
			for( String s : res )
			{
				try
				{
					String lnglat[] = s.split( " " );
					// A piece is used only if a single space splits it into exactly two parts,
					// longitude first; numbers that fail to parse are printed and skipped.
					// "LINESTRING(2.5 41.25)" gives lat 41250000, lng 2500000.
					if( lnglat != null && lnglat.length == 2 )
					{
						int lat = (int) (Float.valueOf(lnglat[1]) * 1E06);
						int lng = (int) (Float.valueOf(lnglat[0]) * 1E06);
						trackPoints.add( new GeoPoint( lat, lng ) );
					}
				}catch(Exception e){ e.printStackTrace(); }
			}
		}
		return trackPoints;
	}

	public String getTrack()
	{
		return track;
	}

	public void setTrack(String track)
	{
		this.track = track;
	}
	
	public String getDurationString()
	{
		// visitTime must be non-null, since it is unboxed for the multiplication.
		int seconds = visitTime * WebParams.secsPerMin;
		return WebParams.secondsToTime( seconds );
	}

	public String getFirstImage()
	{
		// Stores the first entry of imgs on the first call, and later changes to imgs go unseen
		// while firstImg is set; a null or empty imgs leaves it null, so the lookup repeats.
		if( firstImg == null )
		{
			String res = null;
			if( imgs != null && imgs.size() > 0 )
			{
				res = imgs.get( 0 );
			}
			firstImg = res;
		}
		return firstImg;
	}
	
	public String getImgSrcSmall()
	{
		String img = getFirstImage();
		if( img != null )
		{
			// Names that are not absolute http or https URLs count as relative and get
			// APIConnection.getThumbPath() in front.
			if( !img.startsWith( "http://" ) && !img.startsWith( "https://" ))
			{
				img =  APIConnection.getThumbPath() + img;
			}
		}
		else
		{
			img = null;
		}
		return img;

	
	}
	
	public String getImgSrcMedium()
	{
		return getFirstImage();
	}
	
	public String getImgSrcLarge()
	{
		return getFirstImage();
	
	}
}
