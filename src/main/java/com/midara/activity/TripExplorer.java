/*
 * An Android screen that lists and maps recommended activities around a chosen position for the
 * user's trip, and lets the user add them to a trip day or set one as the accommodation. onCreate
 * reads the intent extras and the stored trip. It then shows a single activity, asks for a
 * position, or starts a recommendation run. A run resolves the location, shows a progress dialog
 * and executes GetRecommendations, which asks the server in recommender mode and otherwise, or on
 * failure, uses the activities of one local layer. Results pass through addActivitiesRecommended
 * into listActsRecommended, the list the adapter was built with. refreshRecommendationViews then
 * redraws the list and the map, and scrolling to the end of the list pages in ten more via
 * showMoreActs.
 */
package com.midara.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.midara.complements.MapMethods;
import com.midara.connection.APIConnection;
import com.midara.connection.ServerConnection;
import com.midara.helper.ActivityBaseAdapter;
import com.midara.helper.RecommenderSystem;
import com.midara.helper.UtilsSigTur;
import com.midara.helper.WebParams;
import com.midara.models.ActivityBase;
import com.midara.models.ActivityDetails;
import com.midara.models.PlannerActivity;
import com.midara.models.PlannerUserTrip;
import com.midara.models.UserTrip;
import com.midara.visit_cd_te.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The fields below hold the state shared by the UI callbacks, the dialogs and the two AsyncTasks;
 * the base class supplies the map, the trip, the location manager and the position type.
 */
public class TripExplorer extends TripBase {
	private static final String EXP_LIST_TAB_TAG = "ExpList";
	private static final String LIST_TAB_TAG = "List";
	private ListView listView;
	private ActivityBaseAdapter activityBaseAdapter;
	/**
	 * While true, scrolling to the very end of the list loads the next page. It is cleared when a
	 * pass yields nothing, and in non-recommender mode once the whole layer is shown.
	 */
	private boolean autoRefreshActivities = true;
	/**
	 * The "We suggest" switch of the map legend; isVisibleOnMap uses it for every activity that no
	 * trip day contains.
	 */
	private boolean visibleRecommendations = true;
	/**
	 * Kept so showMoreActs does not start a second wait while one is running, and so onPause can
	 * cancel the recommendation task.
	 */
	private AsyncTask tsk_SimulateWaiting;
	private AsyncTask tsk_GetRecommendations;	
	private Location currentLocation;
	private ProgressDialog dialogWait;
	private AlertDialog.Builder alertWait;
	/**
	 * The list handed to the adapter in createRecList and drawn by populateMap. Clicks, map taps
	 * and the augmented reality screen all read it.
	 */
	private List<ActivityBase> listActsRecommended = new ArrayList<ActivityBase>();
	/**
	 * Ids returned by the last server call, kept so later pages are taken from them without
	 * contacting the server again.
	 */
	private List<Integer> serverRecommendationList = new ArrayList<Integer>();
	/**
	 * The category sent to the server; its ordinal also picks which child of the category menu is
	 * highlighted.
	 */
	private WebParams.EnoRecommendationMenuEnum currentEnoMenu = WebParams.EnoRecommendationMenuEnum.enotourism;
	/**
	 * Page counter for recommender mode: filterByTop is given (indexActivities + 1) * 10, so page
	 * 0 gives 10 and, after two scrolls, page 2 gives 30.
	 */
	private int indexActivities;
	/**
	 * Milliseconds that SimulateWaiting sleeps before refreshing the views.
	 */
	private static int falseWaitingTime = 200;
	/**
	 * Set by GetRecommendations; showMoreActs uses it to choose between the stored server ids and
	 * the local layer.
	 */
	private Boolean recommendedByServer = false;
	private MyLocationOverlay myLocation;
	/**
	 * Raised when no last known GPS fix exists, so that updateCurrentLocation retries the location
	 * check when a fix arrives.
	 */
	private boolean updateWhenLocationChanges = false;
	private boolean isRecommendationMenuVisible = false;
	
	
	/**
	 * The content view is set before createHeaderTitle, createMap and createRecList, because they
	 * look up views in it. An extra that is absent reads as -1.
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		        
        setContentView(R.layout.trip_explorer);
        Bundle bundle = getIntent().getExtras();
        isRecommender = getResources().getBoolean(R.bool.is_recommender);
        // A valid ID_TYPE limits local recommendations to that element type's layer and hides the
        // category button in updateVisibility.
        int idType = bundle != null ? bundle.getInt("ID_TYPE", -1) : -1;
        if(idType > -1) {
        	elementType = UtilsSigTur.getElementType(idType, appApplication, getDataBaseAdapter());
        }
        idActivity = bundle != null ? bundle.getInt("ID_ACTIVITY", -1) : -1;
        Object calendarDate = bundle != null ? bundle.get("CALENDAR_DATE") : null;
        if(calendarDate != null) {
        	dateFiltered = (Date) calendarDate;
        }
        idUserTrip = getSharedPreferences().getInt("ID_TRIP", -1);
        // Recommender mode cannot ask for recommendations without a stored trip id, so the screen
        // closes and explains why.
        if(idUserTrip == -1 && isRecommender) {
        	finish();
        	Toast.makeText(this, R.string.CANNOT_LOAD_TRIP, Toast.LENGTH_LONG).show();
        } else {
        	createHeaderTitle();
        	createMap();
        	language = UtilsSigTur.getCurrentLanguage(this);
        	if(getResources().getBoolean(R.bool.requires_register)) {
        		userProfile = getContextMethods().loadUserProfile();
        	}
        	indexActivities = 0;
        	if(isRecommender) {
        		// The trip is loaded before the list is built and before any recommendation, so
        		// the already-planned filter and the planned markers can see it.
        		loadUserTrip();
        	}
        	// The adapter must exist before showActivity fills the list and
        	// refreshRecommendationViews notifies it.
        	createRecList();
        	//A single activity was requested: show only that one
        	if(idActivity != null && idActivity > -1) {
        		showActivity(idActivity);
        		refreshRecommendationViews();
        	} else if(getPositionType() != WebParams.PositionType.accommodation
        			&& getPositionType() != WebParams.PositionType.destination) {
        		// With a GPS or NONE position type, the GPS state decides whether the fix or the
        		// position selector is used.
        		checkGPSEnable();
        	} else {
        		// A stored accommodation or destination position is enough to recommend at once.
        		startRecommendationProcess(true);
        	}
        	updateMenuColors();
        	updateVisibility();
        }
    }	
	
	protected void onResume() {
		super.onResume();			
		// The user's position that onPause stopped
		if(myLocation != null) {
			myLocation.enableCompass();
			myLocation.enableMyLocation();
		}
    }
	
	protected void onRestart() {
		super.onRestart();				
		
		//If trip has changed, recommendation views are refreshed but maps needs to be recalculated
		if(getSharedPreferences().getBoolean("TRIP_CHANGED", false)) {
			loadUserTrip();
			getSharedPreferences().edit().putBoolean("TRIP_CHANGED", false).commit();
			// The planner may have added or removed activities, so the planned flags are
			// recomputed before the redraw.
			updateIfPlannedActivity(listActsRecommended);
			refreshRecommendationViews();
		}
		
		//GPS parameters has been modified
		if(listActsRecommended == null || listActsRecommended.size() == 0 || getSharedPreferences().getBoolean("GPS_RECONFIGURED", false)) {
			checkGPSEnable();	
		}
		// The flag is cleared after the check so that the next restart does not repeat it.
		getSharedPreferences().edit().putBoolean("GPS_RECONFIGURED", false).commit();
    }	
    //Call this method to refresh information shown related to recommendation. e.g. List of activities, card view of the activities
	protected void refreshRecommendationViews() {
		// Tracks are obtained before populateMap, which pins any activity that has a track at its
		// first track point. The adapter shares listActsRecommended, so a notify is enough to show
		// in-place changes.
		obtainTracks(listActsRecommended);		
		if(activityBaseAdapter != null) {
			activityBaseAdapter.notifyDataSetChanged();
		}
		if(listView != null) {
			listView.invalidateViews();
		}
		populateMap();
		if(dialogWait != null) {
			// Closes the progress dialog that showProgressDialog opened for this run or page.
			dialogWait.dismiss();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.trip_explorer_menu, menu);
		return true;
	}
		
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.map_legend_menu:
				showMapLegendDialog();
				break;
		}
		return true;
	}

	private void showMapLegendDialog() {
		// Both arrays are one longer than the number of trip days: entry 0 is "We suggest" and
		// entry k is day k-1. Three days give four check boxes.
		CharSequence[] items = new CharSequence[userTrip.plannerUserTrip.size() +1];
		final boolean[] selected = new boolean[userTrip.plannerUserTrip.size() +1];	
		items[0] = getString(R.string.WE_SUGGEST);
		selected[0] = visibleRecommendations;
		int index = 1;
		for(PlannerUserTrip put : userTrip.plannerUserTrip) {
			items[index] = getString(R.string.DAY) + " " + put.dayNumber;
			selected[index] = put.isVisible();			
			index++;
		}				
		AlertDialog dialog = new AlertDialog.Builder(this)	
			.setTitle(R.string.MAP_LEGEND)
			.setMultiChoiceItems(items, selected, 
	                 new DialogInterface.OnMultiChoiceClickListener() {
				// Android's multi-choice dialog writes each toggle into the selected array passed
				// to it, so nothing needs doing here; Save reads that array.
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {	                	 					
				}
			})
			.setPositiveButton(getString(R.string.SAVE), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {                	
                	dialog.dismiss();
                	// Starting at -1 maps entry 0 to visibleRecommendations and entry k to
                	// plannerUserTrip index k-1.
                	int index = -1;
                	for(boolean s : selected) {
                		if(index == -1) {
                			visibleRecommendations = s;                			
                		} else {
                			userTrip.plannerUserTrip.get(index).setVisible(s);                			
                		}
                		index++;
                	}					
					// Redraws so that the new visibility settings take effect on the markers.
					populateMap();
                }
            }).setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {                	
                	dialog.dismiss();                	
                }
            })
			.create();		
		dialog.show();		
	}

	//Gets recommendations from the Server
	private void getServerRecommendations() throws ServerConnection.ExceptionServerConnection, Exception {
		String lat = "";
		String lng = "";
		if(locationToRecommend != null) {
			lat = String.valueOf(locationToRecommend.getLatitudeE6() / 1E06);
			lng = String.valueOf(locationToRecommend.getLongitudeE6() / 1E06);
		}		
		// The server result replaces the stored id list, which showMoreActs later pages through.
		serverRecommendationList = ServerConnection.getRecommendations(this, userProfile, idUserTrip, lat, lng, currentEnoMenu);
		showCurrentServerRecommendations();						
	}	
	
	private void showCurrentServerRecommendations() {
		// Ids are mapped to activities from the local database; a null or empty id list adds
		// nothing.
		if(serverRecommendationList != null && serverRecommendationList.size() > 0) {							
			List<ActivityBase> list = UtilsSigTur.getActivitiesByIds(serverRecommendationList, appApplication, getDataBaseAdapter());
			if(list != null) {				
				addActivitiesRecommended(list, true);
			}			
		}
	}
	
	/**
	 * Merges a new batch into listActsRecommended. Server batches keep the server's order, while
	 * local ones are sorted. In recommender mode the merged list is capped at ten per page;
	 * otherwise it is replaced in place by the whole batch.
	 */
	private void addActivitiesRecommended(List<ActivityBase> list, boolean isServerRecommendation) {
		// The contained, date and already-planned filters run on any list with an activity.
		if(list != null && list.size() > 0) {
			list = RecommenderSystem.filterByContained(list, listActsRecommended);
			if(dateFiltered != null) {
				list = getActivitiesFilteredByDate(list, dateFiltered);
			}
			if(userTrip != null) {
				list = RecommenderSystem.filterByAlreadyPlanned(list, userTrip.plannerUserTrip);
			}
		}
		if(locationToRecommend != null) {
			// Distances are updated against the recommendation location before any sorting. This
			// step runs even when the filters above were skipped.
			RecommenderSystem.updateDistance(list, locationToRecommend);
		}
		if(!isServerRecommendation) {
			list = RecommenderSystem.sortRecommendations(list);	
		}			
		// An empty batch stops scroll paging, since further pages would bring nothing new.
		if(list == null || list.size() == 0) {
			autoRefreshActivities = false;
		} else {
			if(isRecommender) {
				listActsRecommended = RecommenderSystem.filterByTop(listActsRecommended, list, (indexActivities + 1) * 10);
			} else {
				// clear and addAll keep the same list object, the one the adapter holds.
				listActsRecommended.clear();
				listActsRecommended.addAll(list);
				autoRefreshActivities = false;
			}
		}
		// Runs over the whole list, not only the new batch, so activities planned since the last
		// pass are marked too.
		updateIfPlannedActivity(listActsRecommended);
	}
	
	//Set as planned all the activities planned by the user
	private void updateIfPlannedActivity(List<ActivityBase> list) {
		// Sets the flag both ways, so an activity removed from the planner loses its planned
		// marker.
		for(ActivityBase act : list) {
			PlannerActivity pa = getActivityPlanned(act);
			if(pa != null) {
				act.isPlanned = true;
			} else {
				act.isPlanned = false;
			}
		}
	}
	
	/**
	 * The list, the one the adapter shows, then holds this one activity; an unknown id leaves the
	 * list unchanged.
	 */
	private void showActivity(int id) {
		ActivityDetails act = UtilsSigTur.getActivityDetails(id, appApplication, getDataBaseAdapter());
		if(act != null) {
			listActsRecommended.clear();
			listActsRecommended.add(act);
		}
	}
	
	private void showLocalRecommendations() {
		// Without an element type there is no layer to read, so no local recommendations are
		// added.
		List<ActivityBase> list = null;
		if(elementType != null) {
			Integer[] idList = {elementType.id};
			list = appApplication.getActivitiesByLayer(idList);		
		}		
		if(list != null) {
			addActivitiesRecommended(list, false);
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 returns a chosen activity id; the id stays -1 when the result has no
		// extras.
		int id = -1;
		switch (requestCode) {
			case 1:	
				if (resultCode == RESULT_OK && data != null) {
					Bundle bundle = data.getExtras();
					if(bundle != null) {						
						id = bundle.getInt("ID_ACTIVITY", -1);
					}					
					zoomToAvtivity(id);															
				}			
				break;					
			default:
				super.onActivityResult(requestCode, resultCode, data);						
		}
	}
		
	/**
	 * Switches to the map view, zooms to level 18 on the activity and opens its bubble, with the
	 * id as the bubble's key.
	 */
	protected void zoomToAvtivity(int id) {
		ActivityBase act = UtilsSigTur.getActivityDetails(id, appApplication, getDataBaseAdapter());
		GeoPoint point = new GeoPoint(act.lat, act.lng);		
		setMapView(false);
		mapView.getController().setZoom(18);
		mapView.getController().setCenter(point);
		addBubble(point, String.valueOf(act.idAct), act.name, R.layout.item_map_bubble);
	}

	public void addAccommodationTapped(View view) {
		// Acts on the activity whose bubble or card is currently selected, and only when a trip
		// exists to hold the accommodation.
		if(currentActivitySelected != null) {
			ActivityBase act = getActivityBase(currentActivitySelected);
			if(act != null && userTrip != null) {
				addActivityToAccommodation(userTrip, act);	
			}
		}		
	}
	
	public void addActivityTapped(View view) {
		if(currentActivitySelected != null) {
			ActivityBase act = getActivityBase(currentActivitySelected);
			if(act != null) {
				addActivityToTrip(act);
			}	
		}		
	}

	/**
	 * A probe ActivityBase built from the id is matched with equals against the list. An activity
	 * that is not in the list is looked up by the base class.
	 */
	protected ActivityBase getActivityBase(Integer idActivity) {
		ActivityBase actFind = new ActivityBase(idActivity);
		int index = listActsRecommended .indexOf(actFind);
		if(index != -1) {
			return listActsRecommended .get(index);
		} 
		return super.getActivityBase(idActivity);
	}
		
	/**
	 * Every database write in this class runs open, update and close inside the
	 * AppApplication.databaseBlock lock, so writes from different threads do not interleave.
	 */
	private void addActivityToAccommodation(UserTrip ut, ActivityBase act) {		
		ut.accommodation = act.idAct;	
		synchronized(AppApplication.databaseBlock) {
			getDataBaseAdapter().open();		
			getDataBaseAdapter().updateUserTrip(ut);
			getDataBaseAdapter().close();
		}		
		
		// The position switches to the new accommodation unless the user is following GPS. The
		// trip is saved again afterwards and the destination layer is redrawn.
		if(getPositionType() != WebParams.PositionType.GPS) {			
			setPositionType(WebParams.PositionType.accommodation);	
			synchronized(AppApplication.databaseBlock) {
				getDataBaseAdapter().open();		
				getDataBaseAdapter().updateUserTrip(ut);
				getDataBaseAdapter().close();
			}
			populateDestinationMap();
		}
				
		Toast.makeText(getApplicationContext(), getString(R.string.SET_AS_YOUR_ACCOMMODATION), Toast.LENGTH_LONG).show();		
	}	
		
	private void addActivityToTrip(PlannerUserTrip put, ActivityBase act) {		
		// The new activity goes after the day's last one, with order equal to that order + 1: a
		// last order of 3 gives 4, and an empty day gives 2.
		int order = 1;		
		PlannerActivity pa = new PlannerActivity(act);
		PlannerActivity lastPa = put.getLastPlannerActivity();
		if(lastPa != null) {
			order = lastPa.order; 
		}		
		pa.order = order + 1;		
		put.planActs.add(pa);
		// The flag lets the list and the map show the activity as planned without reloading the
		// trip.
		act.isPlanned = true;
		synchronized(AppApplication.databaseBlock) {
			getDataBaseAdapter().open();		
			getDataBaseAdapter().updatePlannerActivity(idUserTrip, put.dayNumber, pa);
			getDataBaseAdapter().close();
		}		
		Toast.makeText(getApplicationContext(), getString(R.string.ADDED_TO_TRAVEL_PLAN), Toast.LENGTH_LONG).show();			
	}
	
	//Adds a PlannerActivity to the trip, asking for the day when the trip has several
	public void addActivityToTrip(final ActivityBase act) {
		// A trip with one day needs no choice. Otherwise the item index of the dialog equals the
		// index in plannerUserTrip.
		if(userTrip.plannerUserTrip.size() == 1) {
			addActivityToTrip(userTrip.plannerUserTrip.get(0), act);
		} else {
			//Show a dialog to choose the day			
			CharSequence[] tripdays = new CharSequence[userTrip.plannerUserTrip.size()];		
			int index = 0;
			for(PlannerUserTrip put : userTrip.plannerUserTrip) {
				String date = "";
				// The date is appended in parentheses only when the day has a non-empty date.
				if(put.date != null && !put.date.equals("")) {
					date = " (" + put.date + ")";
				}
				tripdays[index] = getString(R.string.DAY) + " " + put.dayNumber + date;
				index++;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.WHAT_DAY));
			builder.setItems(tripdays, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {				        
			        PlannerUserTrip put = userTrip.plannerUserTrip.get(item);
			        if(put != null) {			        	
			        	addActivityToTrip(put, act);
			        }			        
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();	
		}
	}
	
	private void createRecList() {
		listView = (ListView) findViewById(R.id.list);		
		TextView emptyView = (TextView) findViewById(R.id.empty);		
		listView.setEmptyView(emptyView);
		String imageBaseUrl = APIConnection.getDomainURLImages(this);
		
		// The adapter holds listActsRecommended itself, so click positions below index into the
		// same list that is shown.
		activityBaseAdapter = new ActivityBaseAdapter(appApplication, this, R.layout.trip_explorer, listActsRecommended, imageBaseUrl);

		listView.setAdapter(activityBaseAdapter);
		activityBaseAdapter.notifyDataSetChanged();	
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        ActivityBase act = listActsRecommended.get(position);
		        showActivitySelected(act.idAct);
		    }			    
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) { }

			// More is loaded only when the adapter's last item is visible and its bottom edge is
			// within the list's height, that is, once the list is scrolled fully to the end.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(autoRefreshActivities) {
					if(view.getAdapter() != null && ((view.getChildCount() > 0) && (view.getLastVisiblePosition() == view.getAdapter().getCount()-1))) {					
						View lastVisibleItem = view.getChildAt(view.getChildCount()-1);				
						int lastItemBottom = lastVisibleItem.getBottom();
						int listBottom = view.getHeight();
						if(lastItemBottom <= listBottom) {
							showMoreActs(null);
						}					
					}
				}				
			}
		});
	}	
	
	public void requestMapDrivingdirections(PlannerUserTrip put) {
		GeoPoint point = null;
		// Targets the first planned activity of the day, in planner order, that is not marked
		// visited; a null visited flag counts as not visited.
		if(put != null && put.planActs != null && put.planActs.size() > 0 ) {
			for(PlannerActivity pa : put.planActs) {
				if(pa.getVisited() == null || !pa.getVisited()) {
					point = new GeoPoint(pa.lat, pa.lng);
					break;
				}
			}
		}
		if(point != null) {
			requestMapDrivingdirections(point);
		} else {
			Toast.makeText(this, getString(R.string.THERE_ARE_NO_ACTIVITIES_IN_THIS_PLAN_TO_VISIT), Toast.LENGTH_LONG).show();
		}		
	}
	
	public void requestMapDrivingdirections(GeoPoint point) {		
		String location = (point.getLatitudeE6() / 1E06) + ","
				+ (point.getLongitudeE6() / 1E06);
		// The navigation URI takes "lat,lng" in degrees, converted from the GeoPoint's
		// microdegrees.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" +  location));
		startActivity(i);	
	}
	
	public void requestMapDrivingdirectionsTappedActivity(View view) {
		if(currentActivitySelected != null) {
			ActivityBase act = getActivityBase(currentActivitySelected);
			if(act != null) {
				GeoPoint point = new GeoPoint(act.lat, act.lng);
				requestMapDrivingdirections(point);				
			}	
		}		
	}	
	
	//Starts listener to obtain location	
	private void startLocationListener() {		
		// Requests GPS updates no more often than every 35 seconds or every 10 metres;
		// locationListener comes from the base class.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 
        		35000L, 
        		10.0F, locationListener);		
	}
			
	//Checks if the GPS is enable. If it's true, it starts a recommendation process
	private void checkGPSEnable() {
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) { 		
			// isFirst is true here, so cancelling the selector still starts a recommendation run
			// with no position.
			buildPositionSelector(true);
		} else {			
			checkCurrentLocationAndStartRecommmendation();
		}
	}
	
	private void buildPositionSelector(boolean isFirst) {
		//Position Selector
		int optionSize = 2;		
		final String destinationName = getDestinationName();			
		if(destinationName != null && !destinationName.equals("")) {
			optionSize++; 
		}
		final ActivityBase accommodation = getAccommodation();
		if(accommodation != null) {
			optionSize++;
		}
		
		CharSequence[] options= new CharSequence[optionSize];
		// When the selector opens at start-up, Cancel sets the NONE position and still recommends,
		// so the screen is not left empty; when it opens from setLocation, Cancel only closes it.
		final boolean isFirstDefinitive = isFirst;
		int index = 0;		
		options[index++] = getString(R.string.MY_CURRENT_POSITION);		
		options[index++] = getString(R.string.SELECT_DESTINATION);		
		//if there is destination
		if(destinationName != null && !destinationName.equals("")) {
			options[index++] = destinationName; 
		}
		//if there is accommodation
		if(accommodation != null) {
			options[index++] = accommodation.name;  
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.LOCATION) + ":")
				.setCancelable(false)
				.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if(isFirstDefinitive) {
							setPositionType(WebParams.PositionType.NONE);
							if(userTrip != null) {
								synchronized(AppApplication.databaseBlock) {
									getDataBaseAdapter().open();
									getDataBaseAdapter().updateUserTrip(userTrip);
									getDataBaseAdapter().close();
								}
							}							
							startRecommendationProcess(true);
						}
						dialog.cancel();
					}
				})
				.setItems(options, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			        // Each choice below sets the position type and rewrites the trip row before
			        // acting, so the choice persists across launches.
			        dialog.cancel();
			        //MY_CURRENT_POSITION
			        if(item == 0) {
			        	setPositionType(WebParams.PositionType.GPS);
			        	if(userTrip != null) {
							synchronized(AppApplication.databaseBlock) {
								getDataBaseAdapter().open();
								getDataBaseAdapter().updateUserTrip(userTrip);
								getDataBaseAdapter().close();
							}
						}			        	
			        	// GPS is chosen, but recommending waits until the provider is enabled and
			        	// a fix has been checked.
			        	buildGPSSelection();
			        //SELECT_DESTINATION		
			        } else if(item == 1) {
			        	buildDestinationSelection();
			        //ACCOMMODATION OR DESTINATION		
			        } else if(item == 2) {
			        	//if there is destination
						if(destinationName != null && !destinationName.equals("")) {
							setPositionType(WebParams.PositionType.destination);	
							if(userTrip != null) {
								synchronized(AppApplication.databaseBlock) {
									getDataBaseAdapter().open();
									getDataBaseAdapter().updateUserTrip(userTrip);
									getDataBaseAdapter().close();
								}
							}							
							startRecommendationProcess(true);
						//if there is accommodation
						} else if(accommodation != null) {
							setPositionType(WebParams.PositionType.accommodation);
							if(userTrip != null) {
								synchronized(AppApplication.databaseBlock) {
									getDataBaseAdapter().open();
									getDataBaseAdapter().updateUserTrip(userTrip);
									getDataBaseAdapter().close();
								}
							}							
							startRecommendationProcess(true);
						}						
					//ACCOMMODATION			
			        } else {
			        	if(accommodation != null) {
							setPositionType(WebParams.PositionType.accommodation);
							if(userTrip != null) {
								synchronized(AppApplication.databaseBlock) {
									getDataBaseAdapter().open();
									getDataBaseAdapter().updateUserTrip(userTrip);
									getDataBaseAdapter().close();
								}
							}							
							startRecommendationProcess(true);
						}
			        }
			    }
			});
		AlertDialog alert = builder.create();
		alert.show();		
	}
		
	private void buildDestinationSelection() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.destination_selector);
		dialog.setTitle(getString(R.string.SELECT_DESTINATION));
		
		AutoCompleteTextView actv = (AutoCompleteTextView)dialog.findViewById(R.id.autoCompleteDestination);
		// Destinations are numbered from 1 in the order of the string array.
		final String[] destinations = getResources().getStringArray(R.array.destination);
		ArrayAdapter<String> adapter =
		          new ArrayAdapter<String>(this,
		          android.R.layout.select_dialog_item, destinations);
		actv.setAdapter(adapter);
		actv.showDropDown();
		
		actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				setDestination(position + 1);
				// The dropdown position is relative to the filtered suggestions, so the selected
				// text is looked up in the full array. If typing leaves the fifth destination
				// first, position 0 gives index 4 and destination 5.
				String selection = (String)parent.getItemAtPosition(position);
				int index = Arrays.asList(destinations).indexOf(selection);
				if(index >= 0 ) {
					setDestination(index + 1);
					setPositionType(WebParams.PositionType.destination);
					if(userTrip != null) {
						synchronized(AppApplication.databaseBlock) {
							getDataBaseAdapter().open();
							getDataBaseAdapter().updateUserTrip(userTrip);
							getDataBaseAdapter().close();
						}
					}
					startRecommendationProcess(true);
					dialog.dismiss();
				}				
			}
		});
		
        dialog.show();
	}
	
	private void buildGPSSelection() {
		// With GPS off, the flag makes onRestart re-check the position after the user returns from
		// the location settings screen.
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			getSharedPreferences().edit().putBoolean("GPS_RECONFIGURED", true).commit();
			Toast.makeText(this, R.string.YOU_MUST_ENABLE_YOUR_GPS, Toast.LENGTH_LONG).show();
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));					        			        					    						
		} else {
			checkCurrentLocationAndStartRecommmendation();	        						        	        						        
		}	
	}
	
	/**
	 * Starts the listener first, so later fixes arrive even if no fix is known yet. Returns true
	 * only when a recent fix lies near the region and a recommendation run was started.
	 */
	private boolean checkCurrentLocationAndStartRecommmendation() {
		startLocationListener();
		boolean validate =  false;
		updateWhenLocationChanges = false;
		currentLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);		
		if(currentLocation != null) {
			if(MapMethods.isClosedToOurRegion(currentLocation)) {
				validate = true;
			} else {
				Toast.makeText(this, getString(R.string.YOU_ARE_TOO_FAR_FROM_THE_AREA), Toast.LENGTH_LONG).show();
				buildPositionSelector(true);
			}
		} else {
			// With no fix, the selector lets the user choose another position meanwhile, and the
			// flag makes the next fix retry this check.
			buildPositionSelector(true);
			updateWhenLocationChanges = true;
			Toast.makeText(this, getString(R.string.WAITING_FOR_LOCATION), Toast.LENGTH_LONG).show();
		}
		if(validate) {
			startRecommendationProcess(true);
		}
		return validate;
	}
		
	/**
	 * A new fix re-runs the check only while it waits for a first fix and the position type is
	 * still GPS.
	 */
	public void updateCurrentLocation(Location loc) {
		currentLocation = loc;
		if(updateWhenLocationChanges && getPositionType() == WebParams.PositionType.GPS) {
			checkCurrentLocationAndStartRecommmendation();
		}
	}
		
	private void populateMap() {
		// Overlays are cleared and the bounds reset before drawing, and panMapToItems runs last,
		// so it sees the bounds gathered by the steps before it.
		mapView.getOverlays().clear();
		if(activitiesOverlay != null) {
			for(MapMethods.ActivitiesOverlay i : activitiesOverlay.values()) {
				i.clearOverlays();
			}	
		}		
		
		resetMaxMinLongLat();  
		populateDestinationMap();          
        populateUserPosition();
        populateRecommendationsOnMap();        
        panMapToItems();
	}
	
	private void populateUserPosition() {
		// The overlay of an earlier pass is off the map: its fixes and compass stop
		if(myLocation != null) {
			myLocation.disableCompass();
			myLocation.disableMyLocation();
			myLocation = null;
		}
		// The position overlay exists only while the position type is GPS.
		if(getPositionType() == WebParams.PositionType.GPS) {
	        myLocation = new MyLocationOverlay(this, mapView);
			mapView.getOverlays().add(myLocation);
			myLocation.enableCompass();
			myLocation.enableMyLocation();	        
		}
	}
	
	private boolean isAccommodation() {
		return false;
	}
	
	private void populateRecommendationsOnMap() {
		// Per-layer overlays are reused from getActivitiesOverlay, so they are emptied before this
		// pass adds items to them.
		List<Overlay> mapOverlays = mapView.getOverlays();
        if(activitiesOverlay != null) {
        	for(MapMethods.ActivitiesOverlay i : activitiesOverlay.values()) {
				i.clearOverlays();
			}	        		
        }		
		List<MapMethods.ActivitiesOverlay> activitiesOverlayToAdd = new ArrayList<MapMethods.ActivitiesOverlay>();
		List<MapMethods.AccommodationActivitiesOverlay> listAccommodationAdded = new ArrayList<MapMethods.AccommodationActivitiesOverlay>(); 
		
		if(listActsRecommended != null) {
			// Tracks are populated first, since items with a track take their pin from the first
			// track point.
			populateActivityTracks(listActsRecommended);				
		}
		
		GeoPoint point = null;		
		int index = 0;
		for(ActivityBase i : listActsRecommended) {			
			// Items with a negative layer are not drawn, nor those the map legend hides; items
			// with a track are pinned at the first track point.
			if(i.idLayer >= 0 && isVisibleOnMap(i)) {
				if(i.hasTrack != null && i.hasTrack && i.getTrackPoints() != null && i.getTrackPoints().size() > 0) {
					point = i.getTrackPoints().get(0);
				} else {
					point = new GeoPoint(i.lat, i.lng);
				}	        					
				// Points with a zero latitude or longitude are neither drawn nor counted for the
				// bounds.
				if(point.getLongitudeE6() != 0 && point.getLatitudeE6() != 0) {
					//Only the first items are used to fit the map bounds
					if(!isRecommender && index < 10) {
						updateMaxMinLongLat(point);
					} 
					if(isAccommodation()) {
						MapMethods.AccommodationActivitiesOverlay actOverlay = 
								new MapMethods.AccommodationActivitiesOverlay(getResources().getDrawable(R.drawable.pin_accommodation), this);
						actOverlay.addOverlay(new OverlayItem(point, String.valueOf(i.idAct), i.name));
						if(!listAccommodationAdded.contains(actOverlay)) {
							listAccommodationAdded.add(actOverlay);
						}
					} else {			
						MapMethods.ActivitiesOverlay activityPlannedOverlay;
						// Planned activities all share one planned overlay whatever their layer;
						// the rest use their layer's overlay.
						if(i.isPlanned != null && i.isPlanned) {
							activityPlannedOverlay = this.activityPlannedOverlay;		
						} else {
							activityPlannedOverlay = getActivitiesOverlay(i.idLayer);
						}						
						activityPlannedOverlay.addOverlay(new OverlayItem(point, String.valueOf(i.idAct), i.name));
						// An overlay that serves several items is added to the map once.
						if(!activitiesOverlayToAdd.contains(activityPlannedOverlay)) {
							activitiesOverlayToAdd.add(activityPlannedOverlay);
						}						
					}
					index++;
				}				
			}			
		}		
		for(MapMethods.ActivitiesOverlay i : activitiesOverlayToAdd) {
			mapOverlays.add(i);			
		}		
		for(MapMethods.AccommodationActivitiesOverlay i : listAccommodationAdded) {
			mapOverlays.add(i);
		}		
	}	
		
	//Gets Driving Directions for each day of the trip
	private void getDirections() {
		// Directions are requested for each day separately.
		if(userTrip != null) {
			for(PlannerUserTrip put : userTrip.plannerUserTrip) {				
				getDirections(put);
			}
		}
	}

	/**
	 * Draws each day's route and then runs the planner refresh hook.
	 */
	private void populateDirections() {
		if(userTrip != null) {
			for(PlannerUserTrip trip : userTrip.plannerUserTrip) {			
				MapMethods.populateDirections(trip, null, this);
			}
		}				
		refreshPlannerInfo();
	}
	
	public void showMoreActs(View view) {
		// A new page starts only when no earlier wait is running.
		if(tsk_SimulateWaiting == null || tsk_SimulateWaiting.getStatus() == AsyncTask.Status.FINISHED) {
			showProgressDialog();
			// Raising the page makes filterByTop keep ten more. The stored server ids are reused
			// rather than fetched again.
			indexActivities++;
			if(recommendedByServer) {
				showCurrentServerRecommendations();
			} else {
				showLocalRecommendations();
			}
			// From API 11 on, plain execute runs tasks one at a time, so the thread pool executor
			// is named explicitly.
			if(Build.VERSION.SDK_INT >= 11) {
				tsk_SimulateWaiting = new SimulateWaiting().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				tsk_SimulateWaiting = new SimulateWaiting().execute();
			}	
			
		}		
	}
	
	private void showProgressDialog() {
		String msg = getAlertMessageBasedOnPositionType();
		// An indeterminate dialog that the user can cancel, with a message based on the position
		// in use.
		dialogWait = ProgressDialog.show(this, "", msg, true, true);
		alertWait = new AlertDialog.Builder(this);
	}
	
	private void startRecommendationProcess(boolean init) {
		if(init) {
			// A fresh run resets the page to 0 and empties the shown list.
			indexActivities = 0;
			listActsRecommended.clear();	
		}
		// Must run before the task starts, because getServerRecommendations and the distance
		// update read locationToRecommend.
		loadLocationToRecommend();
		showProgressDialog();
		if(Build.VERSION.SDK_INT >= 11) {
			tsk_GetRecommendations = new GetRecommendations().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			tsk_GetRecommendations = new GetRecommendations().execute();
		}					
	}
	
	private String getAlertMessageBasedOnPositionType() {
		String msg = "";
		switch (getPositionType()) {
			case NONE:
				msg = getString(R.string.LOADING);
				break;
			case GPS:
				msg = getString(R.string.LOADING_RECOMMENDATION_NEAR_TO) + " " + getString(R.string.MY_LOCATION);
				break;
			case destination:
				msg = getString(R.string.LOADING_RECOMMENDATION_NEAR_TO) + " " + getDestinationName();
				break;
			case accommodation:
				// With the accommodation position but no accommodation found, the message stays
				// empty.
				ActivityBase act = getAccommodation();
				if(act != null) {
					msg = getString(R.string.LOADING_RECOMMENDATION_NEAR_TO) + " " + act.name;
				}
				break;
		}
		return msg;
	}
	
	/**
	 * Each category button follows the same steps: it hides the category menu, highlights the
	 * chosen child, updates the subtitle and starts a fresh run from page 0.
	 */
	public void setOtherActivities(View view) {
		currentEnoMenu = WebParams.EnoRecommendationMenuEnum.enotourism_complement;
		isRecommendationMenuVisible = false;
		updateRecommendationMenuVisibility();
		updateMenuColors();
		setCurrentSubtitleText();
		startRecommendationProcess(true);
	}	
	
	/**
	 * Same steps as setOtherActivities, with the restaurants category.
	 */
	public void setRestaurants(View view) {
		currentEnoMenu = WebParams.EnoRecommendationMenuEnum.restaurants;
		isRecommendationMenuVisible = false;
		updateRecommendationMenuVisibility();
		updateMenuColors();
		setCurrentSubtitleText();
		startRecommendationProcess(true);
	}
	
	/**
	 * Same steps, with the wine tourism category.
	 */
	public void setEnotourismActivities(View view) {
		currentEnoMenu = WebParams.EnoRecommendationMenuEnum.enotourism;
		isRecommendationMenuVisible = false;
		updateRecommendationMenuVisibility();
		updateMenuColors();
		setCurrentSubtitleText();
		startRecommendationProcess(true);
	}
	
	/**
	 * Same steps, with the accommodation category.
	 */
	public void setAccommodations(View view) {
		currentEnoMenu = WebParams.EnoRecommendationMenuEnum.accommodation;
		isRecommendationMenuVisible = false;
		updateRecommendationMenuVisibility();
		updateMenuColors();
		setCurrentSubtitleText();
		startRecommendationProcess(true);
	}	
	
	private void updateVisibility() {		
		if(elementType != null) {
			findViewById(R.id.btnSetActivityType).setVisibility(View.GONE);			
		}
		// The screen opens on the list view.
		setListView(null);
		// Single-activity mode centres the map on that activity and hides the view and category
		// switches.
		if(idActivity != null && idActivity > -1) {
			zoomToAvtivity(idActivity);
			findViewById(R.id.btnSetViewType).setVisibility(View.GONE);
			findViewById(R.id.btnListView).setVisibility(View.GONE);
			findViewById(R.id.btnMapView).setVisibility(View.GONE);
			findViewById(R.id.btnSetActivityType).setVisibility(View.GONE);			
		}
		if(userTrip == null) {
			findViewById(R.id.btnGoToPlanner).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Every child gets the default background, then the child at the category's ordinal is
	 * highlighted. A missing layout or a short child list is only logged.
	 */
	private void updateMenuColors() {
		try {
			LinearLayout ly = (LinearLayout) findViewById(R.id.activity_menu_recommendations);
			int childcount = ly.getChildCount();
			for(int i = 0; i < childcount; i++) {
				ly.getChildAt(i).setBackgroundResource(R.drawable.btn_menu_selector);
			}		
			//Needs to be equals to WebParams.EnoRecommendationMenuEnum order
			ly.getChildAt( currentEnoMenu.ordinal()).setBackgroundResource(R.color.color_client);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public void setActivityType(View view) {
		// Toggles the category menu; each category button hides it again.
		isRecommendationMenuVisible = !isRecommendationMenuVisible;
		updateRecommendationMenuVisibility();
	}
	
	private void updateRecommendationMenuVisibility() {
		if(isRecommendationMenuVisible) {
			findViewById(R.id.activity_menu_recommendations).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
			findViewById(R.id.activity_menu_recommendations).setVisibility(View.VISIBLE);
		} else {			
			findViewById(R.id.activity_menu_recommendations).startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
			findViewById(R.id.activity_menu_recommendations).setVisibility(View.INVISIBLE);			
		}
	}
		
	private void setCurrentSubtitleText() {
		Button txtSubtitle = (Button) findViewById(R.id.btnSetActivityType);
		switch (currentEnoMenu) {
			case enotourism:
				txtSubtitle.setText(R.string.ENOTOURISM_ACTIVITIES_2LINES);
				break;
			case restaurants:
				txtSubtitle.setText(R.string.WHERE_TO_EAT_2LINES);
				break;
			case enotourism_complement:
				txtSubtitle.setText(R.string.OTHER_ACTIVITIES_2LINES);
				break;
			case accommodation:
				txtSubtitle.setText(R.string.WHERE_TO_SLEEP_2LINES);
				break;		
	}		
	}
	
	public void setLocation(View view) {		
		buildPositionSelector(false);		
	}
	
	public void goToPlanner(View view) {
		// The trip id is stored in the preferences that TripDays reads.
		getSharedPreferences().edit().putInt("ID_TRIP", idUserTrip).commit();
		startActivity(new Intent(this, TripDays.class));			
	}
		
	protected void onPause() {
		super.onPause();
		// Background work and location updates, the map's among them, stop on pause; onResume
		// starts the map's again, and onRestart re-checks the position when the list is empty or
		// GPS was reconfigured.
		if(tsk_GetDirections != null) {
			tsk_GetDirections.cancel(true);
		}			
		if(tsk_GetRecommendations != null) {
			tsk_GetRecommendations.cancel(true);
		}
		if(lm != null && locationListener != null) {
			lm.removeUpdates(locationListener);
		}		
		if(myLocation != null) {
			myLocation.disableCompass();
			myLocation.disableMyLocation();
		}
	}
	
	/**
	 * Runs once directions arrive; it redraws the routes and refreshes the planner info.
	 */
	public void onGetDirectionsPostExecute(PlannerUserTrip res) {
		populateDirections();
		refreshPlannerInfo();					
	}		

	protected void loadUserTrip() {
		super.loadUserTrip();
		// Each day's planned activities are sorted by their natural order, which
		// requestMapDrivingdirections relies on to find the next activity to visit.
		if(userTrip != null && userTrip.plannerUserTrip != null) {
			for(PlannerUserTrip put : userTrip.plannerUserTrip) {				
				if(put.planActs != null) {
					Collections.sort(put.planActs); 
				}								
			}			
		}
		
	}	
	
	//Used to load methods after user trip is loaded
	protected void refreshPlannerInfo() {		
	}
	
	/** As the map legend sets it: a planned activity while its day is shown, any other while "We suggest" is. */
	private boolean isVisibleOnMap(ActivityBase act) {
		// The first day that contains the activity decides.
		if(userTrip != null) {
			for(PlannerUserTrip put : userTrip.plannerUserTrip) {
				if(put.getActivityPlanned(act) != null) {
					return put.isVisible();
				}
			}
		}
		return visibleRecommendations;
	}

	/**
	 * Returns the first day's planned entry for the activity, or null when no trip is loaded or no
	 * day holds it.
	 */
	private PlannerActivity getActivityPlanned(ActivityBase act) {
		PlannerActivity res = null;
		if(userTrip != null) {
			for(PlannerUserTrip put : userTrip.plannerUserTrip) {
				PlannerActivity pa = put.getActivityPlanned(act);
				if(pa != null) {
					res = pa;
					break;
				}
			}
		}
		return res;
	}	
	
	public void setAugmentedReality(View view) { 
		// Ids are passed in list order as an int array extra.
		int[] res = new int[listActsRecommended.size()];
		int cont = 0;
		for(ActivityBase act : listActsRecommended ) {
			res[cont++] = act.idAct;
		}
		startActivity(new Intent(this, AugmentedReality.class)
			.putExtra(AugmentedReality.KEY_ID_LIST, res));
		showMenuView(null);	
	}
	
	/**
	 * doInBackground runs on a worker thread and onPostExecute on the UI thread. Any server
	 * failure leaves recommendedByServer false, which makes onPostExecute fall back to the local
	 * layer.
	 */
	private class GetRecommendations extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			recommendedByServer = false;
			// Page 0 starts from an empty list; a later page merges into what is already shown.
			if(indexActivities == 0) {
				listActsRecommended.clear();
			}
			if(isRecommender) {
				try {
					getServerRecommendations();
					recommendedByServer = true;
				} catch (ServerConnection.ExceptionServerConnection e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}
		protected void onPostExecute(Boolean result) {
			// Local recommendations fill the list only when the server gave none, and the toast
			// tells a recommender-mode user about the fallback.
			if(!recommendedByServer) {
				showLocalRecommendations();
			} 
			refreshRecommendationViews();
			if(!recommendedByServer && isRecommender) {
				Toast.makeText(TripExplorer.this, R.string.CANNOT_CONNECT_TO_SERVER_WE_SHOW_YOU_ALL_ACTIVITIES, Toast.LENGTH_LONG).show();
			}		
		}
	}
	
	private class SimulateWaiting extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Sleeps for falseWaitingTime milliseconds; an interrupt, such as one from cancel(true),
		 * is only logged.
		 */
		protected Boolean doInBackground(Void... params) {
			try {			
				long sleep = falseWaitingTime;
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return true;
		}
		protected void onPostExecute(Boolean result) {
			// Redraws the list and the map with the page added by showMoreActs, then closes the
			// progress dialog.
			refreshRecommendationViews();
			if(dialogWait != null) {
				dialogWait.dismiss();
			}
		}
	}
}
