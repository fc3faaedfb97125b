/*
 * Shows one day of a saved trip as a reorderable list of planned activities beside a map of their
 * positions, route and the user's location. onCreate reads the trip id and day index from the
 * intent, loads that day through loadUserTrip and closes with a toast when the trip, the day or
 * its activities are missing. List taps, deletes, drags, reorders and route sorting all change the
 * shared plannerUserTrip and then redraw through populateMap or ask for new directions, whose
 * result comes back in onGetDirectionsPostExecute. onPause writes the day back to the database and
 * cancels any pending directions task.
 */
package com.midara.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.midara.complements.MapMethods;
import com.midara.complements.MapMethods.ActivitiesOverlay;
import com.midara.connection.APIConnection;
import com.midara.dragNDrop.DragListener;
import com.midara.dragNDrop.DragNDropListView;
import com.midara.dragNDrop.DropListener;
import com.midara.dragNDrop.PlannerActivityDragNDropAdapter;
import com.midara.dragNDrop.RemoveListener;
import com.midara.helper.UtilsSigTur;
import com.midara.helper.WebParams;
import com.midara.helper.WebParams.PositionType;
import com.midara.models.ActivityBase;
import com.midara.models.PlannerActivity;
import com.midara.models.PlannerUserTrip;
import com.midara.visit_cd_te.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TripPlanner extends TripBase {

    /**
     * Position of the shown day within userTrip.plannerUserTrip; -1 when the intent carried no
     * index.
     */
    private int indexPlannerUserTrip;
    /**
     * The day being edited; the list adapter, the map code and every database save work on this
     * one object.
     */
    private PlannerUserTrip plannerUserTrip;
    private PlannerActivityDragNDropAdapter plannerActivityAdapter;
    /**
     * Shown by sortRoute and dismissed once the directions result arrives.
     */
    private ProgressDialog dialogWait;
    private AlertDialog.Builder alertWait;
    /**
     * GPS overlay for the user's position; a new one is made on each map rebuild and turned off in
     * onPause.
     */
    private MyLocationOverlay myLocation;
    private View viewBubble;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trip_planner);

        Bundle bundle = getIntent().getExtras();
        // Both extras default to -1, so a missing value fails the check below instead of selecting
        // day 0 or trip 0.
        indexPlannerUserTrip = bundle.getInt("INDEX_PUT", -1);
        idUserTrip = bundle.getInt("ID_TRIP", -1);

        if (idUserTrip == -1 || indexPlannerUserTrip == -1) {
            finish();
            // finish() does not stop this method, so the toast is still shown as the screen
            // closes.
            Toast.makeText(TripPlanner.this, R.string.CANNOT_LOAD_TRIP, Toast.LENGTH_SHORT).show();
        } else {
            loadUserTrip();

            // loadUserTrip leaves plannerUserTrip null when the index is beyond the trip's day
            // count.
            if (userTrip == null || plannerUserTrip == null) {
                finish();
                Toast.makeText(TripPlanner.this, R.string.CANNOT_LOAD_TRIP, Toast.LENGTH_SHORT).show();
            } else if (plannerUserTrip.planActs == null || plannerUserTrip.planActs.size() == 0) {
                finish();
                Toast.makeText(TripPlanner.this, R.string.ANY_ACTIVITY_ADDED_YET_TO_THIS_DAY,
                        Toast.LENGTH_SHORT).show();
            } else {

                language = UtilsSigTur.getCurrentLanguage(this);
                userProfile = getContextMethods().loadUserProfile();

                createHeaderTitle();
                createList();
                createMap();
                // The map and the list need plannerUserTrip, so these steps run only after every
                // check above has passed.
                getDirections(plannerUserTrip);

                // Obtain the tracks
                obtainTracks(plannerUserTrip.planActs);

                // Sets a flag in shared preferences recording that this trip was opened for
                // editing.
                getSharedPreferences().edit().putBoolean("TRIP_CHANGED", true).commit();
            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilding the map here, directions included, also brings back the user position overlay
        // that onPause switched off.
        updateStartingFromText();

        populateMap();
    }

    @Override
    protected void createHeaderTitle() {
        super.createHeaderTitle();

        TextView txtName = (TextView) findViewById(R.id.txtDay);

        String date = "";
        // The date is appended only when non-empty, giving e.g. "Day 2 (date)" or just "Day 2".
        if (plannerUserTrip.date != null && !plannerUserTrip.date.equals("")) {
            date = " (" + plannerUserTrip.date + ")";
        }
        txtName.setText(getString(R.string.DAY) + " " + plannerUserTrip.dayNumber + date);

        txtName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the day title closes this screen.
                finish();
            }
        });
    }

    public void sortRoute(View view) {
        final PlannerUserTrip put = plannerUserTrip;
        // The optimized flag travels with the day into the directions task and is read and cleared
        // in onGetDirectionsPostExecute.
        put.setOptimized(true);
        dialogWait = ProgressDialog.show(TripPlanner.this, "", getString(R.string.PLEASE_WAIT), true);
        alertWait = new AlertDialog.Builder(this);
        tsk_GetDirections = new GetDirections().execute(put);
    }

    private void createList() {
        final PlannerUserTrip put = plannerUserTrip;

        DragNDropListView planerListView = (DragNDropListView) findViewById(R.id.list);
        planerListView.setEmptyView(findViewById(R.id.empty));
        planerListView.setDividerHeight(2);

        String imageBaseUrl = APIConnection.getDomainURLImages(this);

        plannerActivityAdapter = new PlannerActivityDragNDropAdapter(this, R.layout.planner_activity_row, put,
                imageBaseUrl);
        planerListView.setAdapter(plannerActivityAdapter);
        planerListView.setDropListener(mDropListener);
        planerListView.setRemoveListener(mRemoveListener);
        planerListView.setDragListener(mDragListener);

        planerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
                // The clicked row position is used directly as an index into planActs, so the
                // adapter's rows must follow that list's order.
                final PlannerActivity pa = put.planActs.get(arg2);

                CharSequence[] plannerActOptions = getResources().getTextArray(R.array.planner_act_options);

                AlertDialog.Builder builder = new AlertDialog.Builder(TripPlanner.this);
                builder.setTitle(pa.name);
                builder.setItems(plannerActOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        // Option 0 zooms to the activity and opens its bubble, option 1 opens its
                        // details, option 2 asks to delete it.
                        switch (item) {
                            case 0:
                                GeoPoint point = new GeoPoint(pa.lat, pa.lng);
                                mapView.getController().setZoom(18);
                                mapView.getController().setCenter(point);

                                addBubble(point, String.valueOf(pa.idAct), pa.name, R.layout.item_map_bubble);

                                setMapView(false);
                                break;
                            case 1:
                                showActivitySelected(pa.idAct);
                                break;
                            case 2:
                                deleteActivityFromTrip(put, pa);
                                break;
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

    }

    @Override
    protected void refreshPlannerInfo() {
        PlannerUserTrip p = plannerUserTrip;

        // Duration time of visits
        int seconds = 0;
        // Only the visit time is counted here; driving time goes into the distance text below.
        seconds += p.getVisitTimeSeconds();
        if (seconds > 0) {
            String duration = WebParams.secondsToTime(seconds);

            TextView txt_duration = (TextView) findViewById(R.id.txt_duration);
            txt_duration.setText(duration);
            findViewById(R.id.ly_duration).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ly_duration).setVisibility(View.GONE);
        }

        // Distance and driving time
        String distance = "";
        // Builds "time/distanceKm" when both are known, only one part when the other is missing or
        // zero, and hides the row when neither is present.
        if (p.getDurationSeconds() != null && p.getDurationSeconds() > 0) {
            distance += WebParams.secondsToTime(p.getDurationSeconds());
        }
        if (p.getDistanceMetres() != null && p.getDistanceMetres() > 0) {
            if (!distance.equals("")) {
                distance += "/";
            }
            // Metres are divided by 1000 before "Km" is appended.
            distance += p.getDistanceMetres() / 1000 + "Km";
        }

        if (!distance.equals("")) {
            TextView txt_distance = (TextView) findViewById(R.id.txt_distance);
            txt_distance.setText(distance);
            findViewById(R.id.ly_distance).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ly_distance).setVisibility(View.GONE);
        }

        // Called after new directions arrive, so the rows redraw with the latest values.
        plannerActivityAdapter.notifyDataSetChanged();
    }

    @Override
    protected void loadUserTrip() {
        super.loadUserTrip();

        if (userTrip.plannerUserTrip != null) {
            // A negative index never gets here because onCreate already returned on -1.
            if (indexPlannerUserTrip < userTrip.plannerUserTrip.size()) {
                plannerUserTrip = userTrip.plannerUserTrip.get(indexPlannerUserTrip);
            }
            if (plannerUserTrip != null && plannerUserTrip.planActs != null) {
                // Sorted with PlannerActivity's natural ordering, which list positions and map
                // drawing then follow.
                Collections.sort(plannerUserTrip.planActs);
            }
        }

    }

    public void deleteActivityFromTrip(final PlannerUserTrip put, final PlannerActivity pa) {

        AlertDialog.Builder builder = new AlertDialog.Builder(TripPlanner.this);
        // The dialog can only be closed with YES or NO.
        builder.setMessage(getString(R.string.ARE_YOU_SURE_YOU_WANT_TO_DELETE_THIS_ACTIVITY_FROM_TRAVEL_PLAN))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The activity is stored with order -1 before it leaves the in-memory
                        // list.
                        pa.order = -1;

                        // Save changes to the DB
                        synchronized (AppApplication.databaseBlock) {
                            getDataBaseAdapter().open();
                            getDataBaseAdapter().updatePlannerActivity(idUserTrip, put.dayNumber, pa);
                            getDataBaseAdapter().close();
                        }

                        put.planActs.remove(pa);
                        // The old route totals no longer apply once an activity is gone, so they
                        // are zeroed until new directions are fetched.
                        put.setDurationSeconds(0);
                        put.setDistanceMetres(0);
                        plannerActivityAdapter.notifyDataSetChanged();

                        // Redraws without the old polyline; getDirections then asks for a route
                        // for the remaining activities.
                        populateMap(false);
                        getDirections(put);

                        Toast.makeText(getApplicationContext(), getString(R.string.DELETED_FROM_TRAVEL_PLAN), Toast.LENGTH_SHORT)
                                .show();
                    }
                }).setNegativeButton(getString(R.string.NO), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void requestMapDrivingdirectionsTappedActivity(View view) {
        // currentActivitySelected holds the map item last tapped; nothing happens when none is
        // selected.
        if (currentActivitySelected != null) {
            ActivityBase act = getActivityBase(currentActivitySelected);
            if (act != null) {
                GeoPoint point = new GeoPoint(act.lat, act.lng);
                requestMapDrivingdirections(point);
            }
        }
    }

    public void updateOrderPlannerUserTrip(PlannerUserTrip p) {
        // Renumbers 1-based in the current list order, e.g. three activities after a drag get
        // orders 1, 2 and 3.
        int index = 1;
        for (PlannerActivity pa : p.planActs) {
            pa.order = index++;
        }

        // Recalculate directions
        getDirections(p);
    }

    /* Map methods */

    private void populateMap() {
        populateMap(true);
    }

    private void populateMap(boolean populateDirections) {
        // Every overlay and every per-layer item list is emptied first, so repeated calls do not
        // stack duplicate markers.
        mapView.getOverlays().clear();
        if (activitiesOverlay != null) {
            for (ActivitiesOverlay aco : activitiesOverlay.values()) {
                aco.clearOverlays();
            }
        }

        // The bounds are reset before any point is added, so panMapToItems at the end fits only
        // this pass's points.
        resetMaxMinLongLat();

        // Populate polyline
        if (populateDirections) {
            // Skipped by deleteActivityFromTrip, whose route is out of date until the new
            // directions come back.
            populateDirections();
        }

        populatePlannerTripOnMap();
        populateDestinationMap();
        populateUserPosition();
        panMapToItems();
    }

    private void populateUserPosition() {
        // The overlay of an earlier pass is off the map: its fixes and compass stop
        if (myLocation != null) {
            myLocation.disableCompass();
            myLocation.disableMyLocation();
            myLocation = null;
        }
        // User position
        if (userTrip.positionType == PositionType.GPS) {
            // Add my position
            myLocation = new MyLocationOverlay(this, mapView);
            mapView.getOverlays().add(myLocation);

            myLocation.enableCompass();
            myLocation.enableMyLocation();
        }
    }


    /**
     * Places one marker per activity that has a layer id of 0 or more, grouped into one overlay
     * per layer; activities without a layer get no marker.
     */
    private void populatePlannerTripOnMap() {
        List<Overlay> mapOverlays = mapView.getOverlays();
        PlannerUserTrip put = plannerUserTrip;

        List<ActivitiesOverlay> listAdded = new ArrayList<ActivitiesOverlay>();

        for (PlannerActivity pa : put.planActs) {
            if (pa.idLayer != null && pa.idLayer >= 0) {
                GeoPoint point;
                // For an activity with a track, the marker goes at the track's first point instead
                // of the activity's stored position.
                if (pa.hasTrack != null && pa.hasTrack && pa.getTrackPoints() != null
                        && pa.getTrackPoints().size() > 0) {
                    point = pa.getTrackPoints().get(0);
                } else {
                    point = new GeoPoint(pa.lat, pa.lng);
                }

                updateMaxMinLongLat(point);

                ActivitiesOverlay actOverlay = getActivitiesOverlay(pa.idLayer);
                actOverlay.addOverlay(new OverlayItem(point, String.valueOf(pa.idAct), pa.name));
                // Several activities can share a layer overlay, and this list makes each overlay
                // join the map only once.
                if (!listAdded.contains(actOverlay)) {
                    listAdded.add(actOverlay);
                }
            }
        }

        for (ActivitiesOverlay aco : listAdded) {
            mapOverlays.add(aco);
        }

        // Tracks
        if (put.planActs != null) {
            populateActivityTracks(put.planActs);
        }

    }

    /**
     * Navigates to the first activity in list order that is not marked visited; a null visited
     * flag counts as unvisited.
     */
    public void requestMapDrivingdirections(PlannerUserTrip put) {
        GeoPoint point = null;
        if (put != null && put.planActs != null && put.planActs.size() > 0) {
            for (PlannerActivity pa : put.planActs) {
                if (pa.getVisited() == null || !pa.getVisited()) {
                    point = new GeoPoint(pa.lat, pa.lng);
                    break;
                }
            }
        }

        if (point != null) {
            requestMapDrivingdirections(point);
        } else {
            Toast.makeText(this, getString(R.string.THERE_ARE_NO_ACTIVITIES_IN_THIS_PLAN_TO_VISIT),
                    Toast.LENGTH_LONG).show();
        }
    }

    public void requestMapDrivingdirections(GeoPoint point) {
        // E6 coordinates become decimal degrees, e.g. a latitude of 41385064 becomes 41.385064 in
        // the navigation query.
        String location = (point.getLatitudeE6() / 1E6) + "," + (point.getLongitudeE6() / 1E6);
        // Starts turn-by-turn navigation through the "google.navigation:" URI; the app that
        // handles it is chosen by the system.
        Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + location));
        startActivity(i);
    }


    private void populateDirections() {
        MapMethods.populateDirections(plannerUserTrip, mapView, this);
        // The totals are refreshed right after the polyline is drawn, so duration and distance
        // match what the map shows.
        refreshPlannerInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Save data to the database
        synchronized (AppApplication.databaseBlock) {
            getDataBaseAdapter().open();
            // Saves the whole day, including any order changes made by drag and drop.
            getDataBaseAdapter().updatePlannerUserTrip(userTrip.idUserTrip, plannerUserTrip);
            getDataBaseAdapter().close();
        }

        if (tsk_GetDirections != null) {
            // Cancelled so a late result does not redraw the map or dismiss dialogs for a paused
            // screen.
            tsk_GetDirections.cancel(true);
        }
        // The user's position stops until onResume puts it on the map again
        if (myLocation != null) {
            myLocation.disableCompass();
            myLocation.disableMyLocation();
        }
    }

    @Override
    public void onGetDirectionsPostExecute(PlannerUserTrip res) {
        populateMap();

        if (dialogWait != null) {
            dialogWait.dismiss();
        }
        // Only a request started by sortRoute sets the flag, so only that path shows the
        // sorted-route toast.
        if (res.isOptimized()) {
            Toast.makeText(this, R.string.ROUTE_SORTED_BY_SHORTEST_PATH, Toast.LENGTH_SHORT).show();
        }
        // Cleared so later direction requests for the same day don't show the sorted message
        // again.
        res.setOptimized(false);
    }


    /**
     * Passes the ids of the start point, end point and every planned activity, in that order, to
     * the augmented reality screen.
     */
    public void setAugmentedReality(View view) {

        List<Integer> res = new ArrayList<Integer>();

        if (plannerUserTrip != null) {
            if (plannerUserTrip.getInitPoint() != null && plannerUserTrip.getInitPoint().idAct != null) {
                res.add(plannerUserTrip.getInitPoint().idAct);
            }
            if (plannerUserTrip.getEndPoint() != null && plannerUserTrip.getEndPoint().idAct != null) {
                res.add(plannerUserTrip.getEndPoint().idAct);
            }
            for (ActivityBase act : plannerUserTrip.planActs) {
                res.add(act.idAct);
            }
        }

        // The extra takes a primitive int array, so the boxed ids are unboxed one by one; with no
        // day loaded the array is empty.
        int[] resint = new int[res.size()];
        int cont = 0;
        for (Integer id : res) {
            resint[cont++] = id;
        }

        Intent i = new Intent(this, AugmentedReality.class);
        i.putExtra(AugmentedReality.KEY_ID_LIST, resint);
        startActivity(i);

        // Called with null after the AR screen starts.
        showMenuView(null);
    }

    @Override
    public void removeBubble() {
        super.removeBubble();
        // The bubble view is taken off the map view and its reference dropped as well.
        mapView.removeView(viewBubble);
        viewBubble = null;
    }


    /* Drag'n Drop */
    private DropListener mDropListener = new DropListener() {
        // The adapter applies the move itself; invalidateViews then redraws the rows in their new
        // positions.
        public void onDrop(DragNDropListView listView, int from, int to) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter instanceof PlannerActivityDragNDropAdapter) {
                ((PlannerActivityDragNDropAdapter) adapter).onDrop(listView, from, to);
                listView.invalidateViews();
            }
        }
    };

    private RemoveListener mRemoveListener = new RemoveListener() {
        // The activity is read before the adapter removes it, because after removal the index
        // points at the next row.
        public void onRemove(DragNDropListView listView, int which) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter instanceof PlannerActivityDragNDropAdapter) {
                // Stored with order -1, as the options' delete stores it
                PlannerActivity pa = plannerUserTrip.planActs.get(which);
                ((PlannerActivityDragNDropAdapter) adapter).onRemove(listView, which);
                pa.order = -1;
                synchronized (AppApplication.databaseBlock) {
                    getDataBaseAdapter().open();
                    getDataBaseAdapter().updatePlannerActivity(idUserTrip, plannerUserTrip.dayNumber, pa);
                    getDataBaseAdapter().close();
                }

                listView.invalidateViews();
            }
        }
    };

    private DragListener mDragListener = new DragListener() {

        // Only onStartDrag and onStopDrag change the row; onDrag leaves it untouched.
        int backgroundColor = 0xe0103010;
        int defaultBackgroundColor;

        public void onDrag(int x, int y, ListView listView) {
        }

        public void onStartDrag(View itemView) {
            // The dragged row and its image are hidden while the drag is in progress and shown
            // again in onStopDrag.
            itemView.setVisibility(View.INVISIBLE);
            defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
            ImageView iv = (ImageView) itemView.findViewById(R.id.ImageView01);
            if (iv != null) {
                iv.setVisibility(View.INVISIBLE);
            }

        }

        public void onStopDrag(View itemView) {
            itemView.setVisibility(View.VISIBLE);
            ImageView iv = (ImageView) itemView.findViewById(R.id.ImageView01);
            if (iv != null) {
                iv.setVisibility(View.VISIBLE);
            }
        }

    };

}
