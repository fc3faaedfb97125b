/*
 * Base map screen for trip views, built on MapActivity. Subclasses fill in
 * onGetDirectionsPostExecute and refreshPlannerInfo. onCreate must run first, because it sets the
 * location manager, the application object and the pixel sizes that the later methods read.
 * createMap must run before any overlay or pan call. The map frame is built by calling
 * resetMaxMinLongLat, then updateMaxMinLongLat for each point, then panMapToItems. Two AsyncTasks
 * fetch route directions and activity tracks. Direction results go to the subclass hook, and track
 * results are written to the database and drawn as map routes. Each open/close database block here
 * holds AppApplication.databaseBlock.
 */
package com.midara.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.midara.complements.MapMethods;
import com.midara.complements.MapMethods.ActivitiesOverlay;
import com.midara.complements.MyLocationListener;
import com.midara.complements.PointOverlay;
import com.midara.complements.RouteOverlay;
import com.midara.connection.APIConnection;
import com.midara.connection.ImageThreadLoader;
import com.midara.connection.ImageThreadLoader.ImageLoadedListener;
import com.midara.connection.ServerConnection;
import com.midara.connection.ServerConnection.ExceptionServerConnection;
import com.midara.database.DataBaseAdapter;
import com.midara.database.DataBaseAdapter.TRIPS_COLUMS;
import com.midara.helper.ContextMethods;
import com.midara.helper.GraphicUtils;
import com.midara.helper.UtilsSigTur;
import com.midara.helper.WebParams;
import com.midara.helper.WebParams.LayerNamesEnum;
import com.midara.helper.WebParams.PositionType;
import com.midara.models.ActivityBase;
import com.midara.models.ActivityDetails;
import com.midara.models.ElementType;
import com.midara.models.PlannerUserTrip;
import com.midara.models.UserProfile;
import com.midara.models.UserTrip;
import com.midara.visit_cd_te.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class TripBase extends MapActivity {

	protected SharedPreferences mPrefs;	
	protected MapView mapView;
	protected AppApplication appApplication;
	/**
	 * One overlay per layer, filled lazily by getActivitiesOverlay. A layer whose drawable cannot
	 * be built is never stored, so lookups for it return null.
	 */
	protected HashMap<WebParams.LayerNamesEnum, MapMethods.ActivitiesOverlay> activitiesOverlay 
		= new HashMap<WebParams.LayerNamesEnum, MapMethods.ActivitiesOverlay>();
	protected MapMethods.ActivitiesOverlay activityPlannedOverlay;
	/**
	 * Request code passed by showActivitySelected to startActivityForResult.
	 */
	protected static final int RESULT_ELEMENT_ID= 1;
	/**
	 * Toggled by showMenuView and forced false by setListView and setMapView.
	 * updateViewMenuVisibility turns it into the menu's visibility.
	 */
	private boolean isViewMenuVisible; 
	protected boolean isRecommender = false;
	/**
	 * Used by addBubble: it hands back a cached bitmap at once, or calls the listener when the
	 * download finishes.
	 */
	private final ImageThreadLoader imageLoader = new ImageThreadLoader();
	protected AsyncTask tsk_GetDirections;
	protected ViewGroup parentBubble;
	protected View viewBubble;

	/** Other intent parameters*/
	protected Integer idActivity;
	/**
	 * loadUserTrip fetches the trip by this id. createHeaderTitle treats any value above -1 as a
	 * stored trip.
	 */
	public int idUserTrip;
	public ElementType elementType;
	public GeoPoint locationToRecommend;
	/**
	 * When elementType is set, createHeaderTitle appends this date to the header.
	 */
	protected Date dateFiltered = null;	
	protected UserProfile userProfile;
	/**
	 * When non-null, this holds the position type and destination. When null, both are read from
	 * and written to shared preferences instead.
	 */
	protected UserTrip userTrip;
	private String imageBaseUrl;
	/**
	 * Set by addBubble from the bubble id, and null when that id is not numeric.
	 * moreInfoActivityTapped opens the activity it names.
	 */
	protected Integer currentActivitySelected;
	protected String language;

	/**
	 * returns all the database activities without filters
	 */
	protected List<ActivityBase> getListAllActivities() {
		List<ActivityBase> res;
		
		// Open, query and close happen while holding the shared database lock, so this block never
		// interleaves with the other locked open/close blocks in the class.
		synchronized (AppApplication.databaseBlock) {
    		getDataBaseAdapter().open();    		
    		res = getDataBaseAdapter().getActivities(null);
    		getDataBaseAdapter().close();
		}
		return res;
	}
	
	/** get current starting the POI position */
	protected PositionType getPositionType() {
		PositionType positionType;
		if (userTrip != null) {
			positionType = userTrip.getPositionType();
		} else {
			// Without a trip, the type is stored as an enum ordinal, so a saved 2 becomes
			// PositionType.values()[2]. The default 0 selects the first constant, and a stored
			// index beyond the enum's size throws ArrayIndexOutOfBoundsException.
			int index = getSharedPreferences().getInt("POSITION_TYPE", 0);
			positionType = PositionType.values()[index];
		}
		return positionType;
	}
	
	protected void setPositionType(PositionType pos) {
		if (userTrip != null) {
			userTrip.positionType = pos;
		} else {
			// Stores the ordinal that getPositionType reads back as an index, so reordering the
			// PositionType constants changes the meaning of saved values.
			getSharedPreferences().edit().putInt("POSITION_TYPE", pos.ordinal()).commit();
		}
	}

	/** get current destination */
	protected Integer getDestination() {
		// A value of 0 or below means no destination: getDestinationName and getDestinationPoint
		// only act on positive values.
		return (userTrip != null? userTrip.destination : Integer.valueOf(getSharedPreferences().getInt("DESTINATION", 0)));
	}
	protected void setDestination(int item) {
		if (userTrip != null) {
			userTrip.destination = item;
		} else {
			getSharedPreferences().edit().putInt("DESTINATION", item).commit();
		}
	}

	private List<Drawable> legendIcons;
	/** returns the drawables used in the map as map legend
	 * */
	public List<Drawable> getLegendIcons() {
		// Built on first request and then reused for the life of this activity instance.
		// getLegendColor caches the same way.
		if (legendIcons == null) {
			legendIcons = MapMethods.getLegendIcons(this); 
		}
		return legendIcons;		
	}

	private List<Integer> legendColor;
	/** returns the color associated to the markers in the map as map legend
	 * */
	public List<Integer> getLegendColor() {
		if (legendColor == null) {
			legendColor = MapMethods.getLegendColor(); 
		}
		return legendColor;		
	}	
	
	/**
	 * Required by MapActivity. It always reports false here.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	private ContextMethods contextMethods;
	/** gets the general context methods class */
	protected ContextMethods getContextMethods() {
		if (contextMethods == null) {
			contextMethods = new ContextMethods(this);
		}
		return contextMethods;
	}
		
	private DataBaseAdapter dataBaseAdapter;
	/** gets the class for database accsses */
	protected DataBaseAdapter getDataBaseAdapter() {
		if (dataBaseAdapter == null) {
			dataBaseAdapter = new DataBaseAdapter(this);
		}
		return dataBaseAdapter;
	}
	
	/** gets shared preferences */
	protected SharedPreferences getSharedPreferences() {
		if (mPrefs == null) {
			// Private preferences file shared by the position-type and destination getters and
			// setters.
			mPrefs = this.getSharedPreferences("MAIN_PREFERENCES", MODE_PRIVATE);
		}
		return mPrefs;
	}	
	
	/** Returns the destination selected by the user, or null if not filtered*/
	protected String getDestinationName() {
		CharSequence[] destinations = getResources().getTextArray(R.array.destination);
		// Destination ids index R.array.destination from 1, so destination 3 reads
		// destinations[2]. Null or 0 returns null, and an id larger than the array throws.
		return (getDestination() != null && getDestination() > 0? destinations[getDestination() - 1].toString() : null);
	}

	protected LocationListener locationListener;
	protected LocationManager lm;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		locationListener = new MyLocationListener(this);
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		appApplication = (AppApplication) getApplication(); 
		// 20 dp converted to pixels, used as the pin icon size. On a 2.0 density screen this gives
		// 40 px, and padding gives 24 px; the int cast truncates any fraction.
		scale = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		imageBaseUrl = APIConnection.getDomainURLImages(this);
	}

	/** reload current {@link #locationToRecommend} */
	protected void loadLocationToRecommend() {
		// get the position we will start from (the selected)
		// and get the position to start recommending (next position)
		GeoPoint location = null;
		// NONE falls through to GPS. If the chosen source yields nothing (no GPS fix, no
		// destination, no accommodation), locationToRecommend ends up null.
		switch (getPositionType()) {
		case NONE:
		case GPS:
			Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (l != null) {
				// Converts degrees to the integer microdegrees GeoPoint takes, e.g. latitude
				// 41.387 becomes 41387000.
				location = new GeoPoint((int)(l.getLatitude()*1E6), (int)(l.getLongitude()*1E6));
			}
			break;
		case destination:
			location = getDestinationPoint();
			break;
		case accommodation:
			ActivityBase act = getAccommodation();
			if (act != null) {
				location = new GeoPoint(act.lat, act.lng);
			}
			break;
		}
		locationToRecommend = location;
	}

	/** get the accommodation of the trip (default accommodation) */
	protected ActivityBase getAccommodation() {
		ActivityBase res = null;
		// Returns null when there is no trip or it has no accommodation id. Otherwise the details
		// come from UtilsSigTur using the application cache and the adapter.
		if (userTrip != null && userTrip.accommodation != null) {
			res = UtilsSigTur.getActivityDetails(userTrip.accommodation, appApplication, getDataBaseAdapter());
		}
		return res;
	}
	
	/** get the point from the location selected as destination */
	protected GeoPoint getDestinationPoint() {
		GeoPoint res = null;
		// Only positive destination ids are looked up. The lookup runs inside the database lock.
		if (getDestination() != null && getDestination() > 0) {
			synchronized (AppApplication.databaseBlock) {
				dataBaseAdapter = getDataBaseAdapter().open();
				res = getDataBaseAdapter().getGeoPointMunicipi(getDestination());
				getDataBaseAdapter().close();
			}
		}
		return res;
	}
	
	private String getUrlDirections(PlannerUserTrip put, boolean sort) {
		// Both ends of the request are locationToRecommend. The planner entry, the sort flag and
		// the language go to MapMethods, which may return null.
		GeoPoint fromPoint = locationToRecommend;
		GeoPoint toPoint = locationToRecommend;
		String url = MapMethods.getUrlDirections(fromPoint, toPoint, put, language, sort);
		return url;
	}
	
	/** Asyncrhonous task to connect with google maps 
	 * and retrieve the directions to visit the activities*/
	protected class GetDirections extends AsyncTask<PlannerUserTrip, Void, PlannerUserTrip> {
		@Override
	    protected PlannerUserTrip doInBackground(PlannerUserTrip... params) {
			PlannerUserTrip put = params[0];
			
			try {
	        	String url = getUrlDirections(put, put.isOptimized());
	        	if (url != null) {
	        		URL directionsUrl = new URL(url);
	        		URLConnection tc = directionsUrl.openConnection();
	        		
	        		String jsonText = ServerConnection.convertStreamToString(tc.getInputStream());
					put.setDirectionsResponseJSON(jsonText);
	        	} else {
	        		// No URL could be built, so the entry's previous directions are cleared
	        		// instead of fetched.
	        		put.resetDirections();
	        	}        	
        	} catch (MalformedURLException e) {
        		Log.e("showDirections", "MalformedURLException", e);
        		e.printStackTrace();        	
        	} catch (IOException e) {
        		Log.e("showDirections", "IOException", e);
        		e.printStackTrace();
        	}
			// The entry is returned even after a logged exception, so the hook still receives it,
			// possibly without directions.
			return put;
	    }
		
		@Override
	    protected void onPostExecute(PlannerUserTrip res) {
			onGetDirectionsPostExecute(res);
	    }
	}
	/** must set the func , depending if is recommender or planner*/
	protected abstract void onGetDirectionsPostExecute(PlannerUserTrip put);

	/** calculates the starting, near (immediate next or previous) and ending point of a trip or each day of it
	 * and sorts the activities to visit in current day */
	protected abstract void refreshPlannerInfo();	
	
	/** size in pixels of the pin images */
	int scale;
	private int padding;
	/**
	 * Builds the MapView in code with the release key, zoom 10, centred on
	 * MapMethods.centerRegion, and adds it to R.id.mapLayout. The layout containing that id must
	 * already be set. This also prepares the planned-activity overlay.
	 */
	protected void createMap() {
		String mapApiKey = WebParams.MAP_RELEASE_KEY;
		mapView = new MapView(this, mapApiKey);
		mapView.setBuiltInZoomControls(true);
        mapView.getController().setZoom(10);
        mapView.getController().setCenter(MapMethods.centerRegion);
        Log.d("TripBase", "CenterRegion");
        mapView.setStreetView(true);
        mapView.setClickable(true);
        RelativeLayout lyMap = (RelativeLayout)findViewById(R.id.mapLayout);
        lyMap.addView(mapView);
        activityPlannedOverlay = MapMethods.getPlannedActivityIcon(this);
	}
	
	/** gets icons to show activities on the map*/
	protected ActivitiesOverlay getActivitiesOverlay(int idLayer) {
		
		LayerNamesEnum layer = null;
		// Layers are found by matching the element type's name to a LayerNamesEnum constant.
		// valueOf throws IllegalArgumentException on no match, which is caught, so unknown names
		// and missing types share the GENERIC overlay.
		try {
			ElementType elType = UtilsSigTur.getElementType(idLayer, appApplication, getDataBaseAdapter());
			if (elType != null) {
				layer = LayerNamesEnum.valueOf(elType.name);
			}
		} catch(IllegalArgumentException e) {
		}
		if (layer == null) {
			layer = LayerNamesEnum.GENERIC;
		}
		// Overlays are created only once per layer, so the GENERIC layer keeps the drawable of
		// whichever type first reached it.
		if (activitiesOverlay.get(layer) == null) {
			Drawable drawable = null; 
			ElementType elType = UtilsSigTur.getElementType(idLayer, appApplication, getDataBaseAdapter());
			// A layer with no element type gets the generic pin.
			int idImage = elType != null ? getResources().getIdentifier(elType.imageName, "drawable", this.getPackageName()) : 0;
			// A type whose image name has no drawable (identifier 0) gets no drawable. Nothing is
			// cached then, and the method returns whatever the map holds for that layer, possibly
			// null.
			if (elType == null) {
				drawable = getResources().getDrawable(R.drawable.pin_generic);
			} else if (idImage > 0) {
				// The type's icon is scaled to scale×scale pixels and drawn into a pin filled with
				// the type's colour, using padding.
				drawable = new BitmapDrawable(getResources(), GraphicUtils.createPinMapWithImage(Color.parseColor(elType.color), 
						Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), idImage), scale, scale, false), padding));
		    }
			
			if (drawable != null) {
				ActivitiesOverlay overlay = new ActivitiesOverlay(drawable, this);
				activitiesOverlay.put(layer, overlay);
			}
		}
		return activitiesOverlay.get(layer);
	}
	
	/** show the view menu next to the button that shows this view 
	 * clic on it to set the main views */
	public void showMenuView(View view) {
		// Besides flipping the menu, any open POI bubble is hidden.
		isViewMenuVisible = !isViewMenuVisible;
		updateViewMenuVisibility();
		removeBubble();
	}
	
	/** update if the view menu is visible or not */
	private void updateViewMenuVisibility() {
		if (isViewMenuVisible) {
			findViewById(R.id.activity_menu_view).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
			findViewById(R.id.activity_menu_view).setVisibility(View.VISIBLE);
		} else {
			View view = findViewById(R.id.activity_menu_view);
			// Fades out only a menu that is currently visible, so hiding an already hidden menu
			// plays no animation.
			if (view.getVisibility() == View.VISIBLE) {
				view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
				view.setVisibility(View.INVISIBLE);
			}
		}
	}
		
	/** set the view to the view of the list of activities in trip */
	public void setListView(View view) {

		// Switches to the list: hides the map and the bubble panel, and swaps which view-type
		// button is shown.
		findViewById(R.id.mapLayout).setVisibility(View.GONE);
		findViewById(R.id.listLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.btnMapView).setVisibility(View.VISIBLE);
		findViewById(R.id.btnListView).setVisibility(View.GONE);
		findViewById(R.id.ly_item_map).setVisibility(View.GONE);
		
		isViewMenuVisible = false;
		updateViewMenuVisibility();
		
		((ImageButton)findViewById(R.id.btnSetViewType)).setImageResource(R.drawable.list_bullets_white);
		findViewById(R.id.btn_list_view).setBackgroundResource(R.color.color_client);
		findViewById(R.id.btn_map_view).setBackgroundResource(R.drawable.btn_menu_selector);		
	}
	/** overload to access from xml listeners */
	public void setMapView(View view) {
		// Entry point for XML click handlers; it always pans to the items.
		setMapView(true);
	}
	/** set the view to the map view of activities in trip and pans the map to show the complete route */
	public void setMapView(boolean panMapView) {

		findViewById(R.id.listLayout).setVisibility(View.GONE);
		findViewById(R.id.mapLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.btnMapView).setVisibility(View.GONE);
		findViewById(R.id.btnListView).setVisibility(View.VISIBLE);
		// panMapToItems also requires mapLayout to be visible, which the lines above have just
		// ensured.
		if (panMapView) {
			panMapToItems();
		}
		
		isViewMenuVisible = false;
		updateViewMenuVisibility();

		((ImageButton)findViewById(R.id.btnSetViewType)).setImageResource(R.drawable.pin_map);
		findViewById(R.id.btn_list_view).setBackgroundResource(R.drawable.btn_menu_selector);
		findViewById(R.id.btn_map_view).setBackgroundResource(R.color.color_client);
	}

	/** load configuration of the current trip already set*/
	protected void loadUserTrip() {
		// set all activities if available
		synchronized (AppApplication.databaseBlock) {
			// Loads the trip inside the database lock. A missing trip is replaced by an empty
			// UserTrip, and a missing planner list by an empty one, so the sort below never sees
			// null.
			getDataBaseAdapter().open();
			userTrip = getDataBaseAdapter().fetchUserTrip(idUserTrip, true);
			getDataBaseAdapter().close();
		}
		if (userTrip == null) {
			userTrip = new UserTrip();
		}
		if (userTrip.plannerUserTrip == null) {
			userTrip.plannerUserTrip = new ArrayList<PlannerUserTrip>();
		}
		// Shares the trip through the application object before the planner entries are sorted by
		// their natural order.
		appApplication.userTrip = userTrip;
		appApplication.updateUserTripContent(getDataBaseAdapter());
		Collections.sort(userTrip.plannerUserTrip);
		
		// Runs after userTrip is assigned, so getDestinationName reads the trip's destination
		// rather than the preference.
		userTrip.updateDestination(getDestinationName());
	}
	
	/** Call to get directions and configure the listener to call onPostExecute */
	public void getDirections(PlannerUserTrip put) {
		// get the position we will start from (the selected)
		// and get the position to start recommending (next position)
		loadLocationToRecommend();

		// Distance and duration are zeroed and the subclass recalculates planner info before any
		// request is made. Without a network no task starts, and the entry keeps the zeros.
		put.setDistanceMetres(0);
		put.setDurationSeconds(0);
		refreshPlannerInfo();
		
		new UtilsSigTur();
        if (UtilsSigTur.isNetworkAvailable(this)) {
        	tsk_GetDirections = new GetDirections().execute(put);
        }
	}

	/** Must initialize your values doing: <br/>resetMaxMinLongLat()<br/>updateMaxMinLongLat(point1)...<br/>panMapToItems() */
	protected void resetMaxMinLongLat() {
		// Nulls make the next updateMaxMinLongLat take its point as both minimum and maximum.
		maxLat = null;
		minLat = null;
		maxLong = null;
		minLong = null;
	}
	/** Must obtain a list of the items you want to show and call for each item this.<br/>
	 * Must initialize your values doing: resetMaxMinLongLat()<br/>updateMaxMinLongLat(point1)...<br/>panMapToItems() */
	protected void updateMaxMinLongLat(GeoPoint point) {
		// Null points are ignored. Bounds are kept in integer microdegrees; points at latitudes
		// 41.0 and 42.0 give minLat 41000000 and maxLat 42000000.
		if (point != null) {
			maxLat = maxLat == null? point.getLatitudeE6() : Math.max(point.getLatitudeE6(), maxLat);
			minLat = minLat == null? point.getLatitudeE6() : Math.min(point.getLatitudeE6(), minLat);
			maxLong = maxLong == null? point.getLongitudeE6() : Math.max(point.getLongitudeE6(), maxLong);
			minLong = minLong == null? point.getLongitudeE6() : Math.min(point.getLongitudeE6(), minLong);
		}
	}
	/** Pans the map so all the geopoints passed to {@link #updateMaxMinLongLat(GeoPoint)} are visible*/
	protected void panMapToItems() {
		// Does nothing while the map is hidden or before any point has been recorded.
		if (findViewById(R.id.mapLayout).getVisibility() == View.VISIBLE) {
			if (maxLat != null && minLat != null && maxLong != null && minLong != null) {
				// With latitudes 41.0 and 42.0 and longitudes 2.0 and 3.0, this zooms to a 1000000
				// by 1000000 span and centres on 41500000, 2500000.
				mapView.getController().zoomToSpan(maxLat - minLat, maxLong - minLong);
				mapView.getController().animateTo(new GeoPoint((maxLat + minLat) / 2, (maxLong + minLong) / 2));
			}
		}
	}
	/**
	 * Bounding box of the points passed to updateMaxMinLongLat; null until the first point.
	 */
	Integer maxLat, minLat, maxLong, minLong;

	protected ActivityBase getActivityBase(Integer idActivity) {
		ActivityDetails res = null;
		// A null id yields null. Otherwise the cached details are returned as ActivityDetails.
		if (idActivity == null) {
			res = null;
		} else {
			res = (ActivityDetails) UtilsSigTur.getActivityDetails(idActivity, appApplication, getDataBaseAdapter());
		}
		return res;
	}

	/** add a pin with the starting point (destination or accommodation) of the trip */
	protected void populateDestinationMap() {
		GeoPoint point = null;		
		String name = "";
		// Only the destination and accommodation types get a start pin; GPS and NONE add none. The
		// pin's point also extends the map bounds.
		if (getPositionType() == PositionType.destination) {
			point = getDestinationPoint();
			name = getDestinationName();
		} else if (getPositionType() == PositionType.accommodation) {
			ActivityBase act = getAccommodation();
			if (act != null) {
				point = new GeoPoint(act.lat, act.lng);
				name = act.name;
			}
		}
		if (point != null) {
			updateMaxMinLongLat(point);
			
			List<Overlay> mapOverlays = mapView.getOverlays();
			// Each call adds a new overlay, so calling this twice shows two start pins.
			PointOverlay itemizedoverlay = new PointOverlay(this.getResources().getDrawable(R.drawable.pin_start), this);
			itemizedoverlay.addOverlay(new OverlayItem(point, name, ""));
			mapOverlays.add(itemizedoverlay);
		}
	}
	
	/** update the text that indicates the starting place of itinerary */
	protected void updateStartingFromText() {
		// For NONE, and for an accommodation that cannot be found, only the label prefix is shown.
		String startingFrom = getString(R.string.LOCATION) + ": ";
		switch (getPositionType()) {
		case NONE:
			break;
		case GPS:
			startingFrom += getString(R.string.MY_CURRENT_POSITION);
			break;
		case destination:
			startingFrom += getDestinationName();
			break;
		case accommodation:
			ActivityBase act = getAccommodation();
			if (act != null) {
				startingFrom += act.name;
			}
			break;
		}		
		((TextView)findViewById(R.id.txtStartingFrom)).setText(startingFrom);
	}
	
	/** establishes the header text */
	protected void createHeaderTitle() {
		TextView txtName = (TextView)findViewById(R.id.txtTravelName);
		String text = null;
		// Priority order: a stored trip's name, then the element type description with the
		// optional date, then an empty title for a single activity. If none of these match, the
		// text is left as it was.
		if (idUserTrip > -1) {
			synchronized (AppApplication.databaseBlock) {
				getDataBaseAdapter().open();
				String name = getDataBaseAdapter().getUserTripColumn(idUserTrip, TRIPS_COLUMS.name);
				getDataBaseAdapter().close();
				txtName.setText(name);
			}
		} else if (elementType != null) {
			text = elementType.description;
			if (dateFiltered != null) {
				text += " " + WebParams.dateToString(dateFiltered);
			}
			txtName.setText(text);
		} else if (idActivity != null && idActivity > -1) {
			txtName.setText("");
		}
	}
	
	/** Populate the map with the tracks of the activities*/
	protected void populateActivityTracks(List<? extends ActivityBase> acts) {
	    // Only activities with track points get a green RouteOverlay on the map.
	    for(ActivityBase i : acts) {
			List<Overlay> mapOverlays = mapView.getOverlays();
			List<GeoPoint> track = i.getTrackPoints();
			if (track != null) {
				RouteOverlay ro = new RouteOverlay(track, getResources().getColor(R.color.green));
				mapOverlays.add(ro);
			}
	    }
	}
	/** Creates an asynchronous task to get the tracks for each activity*/
	protected void obtainTracks(List<? extends ActivityBase> listActs) {
		List<ActivityBase> toRequest = new ArrayList<ActivityBase>();
		// Requests only activities flagged hasTrack whose track string is still null or empty, all
		// in a single task. If no activity needs a track, no task starts.
		for(ActivityBase a : listActs) {
		    if (a.hasTrack != null && a.hasTrack) {
		    	if (a.getTrack() == null || a.getTrack().equals("")) {
		    		toRequest.add(a);
		    	}
		    }
		}
		if (toRequest.size() > 0) {
			//still not calculated
			tsk_GetActivityTrack = new GetActivityTrack().execute(toRequest.toArray(new ActivityBase[toRequest.size()]));
		}
	}
	/**
	 * Kept so onPause can cancel it.
	 */
	private AsyncTask tsk_GetActivityTrack;
	/** Connects to the server to get the activity track and position*/
	private class GetActivityTrack extends AsyncTask<ActivityBase, Void, ActivityBase[]> {
	    @Override
	    protected ActivityBase[] doInBackground(ActivityBase... params) {
	    	// Server errors are swallowed, and the input array comes back unchanged.
	    	if (params.length > 0) {
	    		try {
					params =  ServerConnection.getActivityTrack(TripBase.this, userProfile, params);
				} catch (ExceptionServerConnection e) {}
	    	}
	    	return params;
	    }

	    @Override
	    protected void onPostExecute(ActivityBase... params) {
	    	// Runs on the UI thread. Each returned track is copied onto the cached details, then
	    	// the tracks are written to the database and drawn on the map.
	    	List<ActivityBase> res = new ArrayList<ActivityBase>(Arrays.asList(params));
	    	for (ActivityBase act : res) {
	    		ActivityBase actToSave = UtilsSigTur.getActivityDetails(act.idAct, appApplication, getDataBaseAdapter());
	    		actToSave.setTrack(act.getTrack());
	    	}
	    	getDataBaseAdapter().updateActivityTrack(res);
	    	populateActivityTracks(res);
	    }
	}
	
	/** shows the bubble with the info of a POI */
	public void addBubble(GeoPoint point, String Id, String name, int resource) {
		currentActivitySelected = null;
		// A non-numeric Id leaves currentActivitySelected null, and the bubble is not shown or
		// updated.
		try {
			currentActivitySelected = Integer.valueOf(Id);
		} catch (NumberFormatException e) {
		}
		
		if (currentActivitySelected != null) {		
			ActivityBase act = UtilsSigTur.getActivityDetails(currentActivitySelected, appApplication, getDataBaseAdapter());
			findViewById(R.id.ly_item_map).setVisibility(View.VISIBLE);
			TextView textBubble = (TextView)findViewById(R.id.bubbleText);
			textBubble.setText(name);
			
			final ImageView image = (ImageView)findViewById(R.id.image_bubble);
			// Padding and background are reset on each call because the element-type branch below
			// changes them and the same view is reused.
			image.setPadding(0, 0, 0, 0);
			image.setBackgroundColor(Color.TRANSPARENT);
			String imageBaseUrl = APIConnection.getDomainURLImages(this);
			// Image priority: a small image source that is not empty or the literal text "null";
			// otherwise the element type icon on its colour; otherwise no_photo.
			if (act.getImgSrcSmall() != null && !act.getImgSrcSmall().equals("") && !act.getImgSrcSmall().equals("null")) {
				String uri;
				// Relative paths are prefixed with the image domain, e.g. "img/a.jpg" becomes
				// imageBaseUrl + "img/a.jpg".
				if (!act.getImgSrcSmall().startsWith("http://") && !act.getImgSrcSmall().startsWith("https://")) { 
					uri = imageBaseUrl + act.getImgSrcSmall();
				} else {
					uri = act.getImgSrcSmall();
				}
				
				Bitmap cachedImage = null;
				try {
					// loadImage returns a cached bitmap at once, or null while it downloads. The
					// listener then sets the bitmap when it arrives.
					cachedImage = imageLoader.loadImage(uri, new ImageLoadedListener() {
					    @Override
					    public void imageLoaded(Bitmap imageBitmap) {
					        if (imageBitmap != null) { 
					        	image.setImageBitmap(imageBitmap);
					        	image.invalidate();
					        }
					    }
					});
				} catch (MalformedURLException e) {
				}
				if (cachedImage != null) {
					image.setImageBitmap(cachedImage);
					image.invalidate();
				} else {
					// Placeholder shown until the listener supplies the image, including when the
					// URL is malformed.
					image.setImageResource(R.drawable.loading_photo);
				}
			} else if (act.elementType != null) {
				int idImage = getResources().getIdentifier(act.elementType.imageName, "drawable", this.getPackageName());
				// If the icon resource is not found, the image view is left as it was.
				if (idImage > 0) {
					Bitmap img = BitmapFactory.decodeResource(getResources(), idImage);
					image.setImageBitmap(img);
					
					image.setPadding(padding, padding, padding, padding);
					image.setBackgroundColor(Color.parseColor(act.elementType.color));

				}
			} else {
				image.setImageResource(R.drawable.no_photo);
			}
			
			// Tapping the panel opens the details of currentActivitySelected.
			findViewById(R.id.ly_item_map).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					moreInfoActivityTapped(null);
				}
			});
		}
	}
	
	public void removeBubble() {
		findViewById(R.id.ly_item_map).setVisibility(View.GONE);
	}
	
	public void moreInfoActivityTapped(View view) {
		if (currentActivitySelected != null) {
			showActivitySelected(currentActivitySelected);
		}
	}
	
	/** Shows the activity info selected. */
	protected void showActivitySelected(int id) {
		Intent intent = new Intent(this, ActivityInfo.class);
        // Passes the activity id and this screen's simple class name, and waits for a result under
        // RESULT_ELEMENT_ID.
        intent.putExtra("ID_ACTIVITY", id);
        intent.putExtra("FROM_ACTIVITY_CLASS", this.getClass().getSimpleName());
        startActivityForResult(intent, RESULT_ELEMENT_ID);		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (tsk_GetActivityTrack != null) {
			// Cancelling with interruption means AsyncTask will not deliver this task's
			// onPostExecute after the screen pauses.
			tsk_GetActivityTrack.cancel(true);
		}
	}
	
	/** to be linked with back button. Closes the activity */
	public void backButton(View view) {
		finish();
	}
	
	/** gets the list of the original list of activities for the exiting database 
	 * and get only the activities that must be done in date*/
	protected List<ActivityBase> getActivitiesFilteredByDate(List<ActivityBase> list, Date date) {
		// Keeps activities whose interval strictly contains date, or whose start or end falls on
		// the same calendar day (year and day of year) in the default time zone. For a start of 10
		// June at 10:00, 10 June at 08:00 fails the range test but matches the start day.
		// Activities with neither date are never kept.
		Calendar calDay = Calendar.getInstance();
		calDay.setTime(date);
		Calendar calInit = Calendar.getInstance();
		Calendar calEnd = Calendar.getInstance();
		List<ActivityBase> res = new ArrayList<ActivityBase>();
		for (ActivityBase act: list) {
			boolean add = false;
			if (act.initDate != null && act.endDate != null) {
				// Strict comparisons, so a date equal to either bound is only kept through the
				// same-day checks below.
				if (date.after(act.initDate) && date.before(act.endDate)) {
					add = true;
				} else {
					add = false;
				}
			}
			if (!add && act.initDate != null) {
				calInit.setTime(act.initDate);
				if (calInit.get(Calendar.YEAR) == calDay.get(Calendar.YEAR) && 
						calInit.get(Calendar.DAY_OF_YEAR) == calDay.get(Calendar.DAY_OF_YEAR)) {
					add = true;
				} else {
					add = false;
				}
			}
			if (!add && act.endDate != null) {
				calEnd.setTime(act.endDate);
				if (calEnd.get(Calendar.YEAR) == calDay.get(Calendar.YEAR) && 
						calEnd.get(Calendar.DAY_OF_YEAR) == calDay.get(Calendar.DAY_OF_YEAR)) {
					add = true;
				} else {
					add = false;
				}
			}
			if (add) {
				res.add(act);
			}
		}
		return res;
	}
	
}
