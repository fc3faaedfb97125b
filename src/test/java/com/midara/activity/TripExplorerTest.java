/*
 * Robolectric tests of the trip explorer. They cover recommendations per category with distances
 * and map markers, following the position only while resumed, ordering by distance, an offline
 * fallback, where the start point comes from, marker bubbles and their actions, and the legend and
 * paging. Before each test, data is loaded, a user is logged in, and a two-day trip is stored
 * whose id is saved as ID_TRIP, which the explorer opens. gpsAt sets the last known GPS location,
 * and recommended waits for a row count and a closed dialog because recommendations arrive in the
 * background.
 */
package com.midara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.midara.AppTest;
import com.midara.complements.MapMethods;
import com.midara.complements.PointOverlay;
import com.midara.database.DataBaseAdapter;
import com.midara.helper.WebParams;
import com.midara.models.ActivityBase;
import com.midara.models.PlannerActivity;
import com.midara.models.UserTrip;
import com.midara.visit_cd_te.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripExplorerTest extends AppTest {

	/**
	 * Id of the trip stored before each test; later checks read this trip back to see what the
	 * explorer saved.
	 */
	private int idTrip;

	@Before
	public void tripOfTwoDays() throws Exception {
		loadData();
		logIn("ana@example.com");
		idTrip = storeTrip(null, WebParams.PositionType.GPS);
	}

	/** A trip from today to tomorrow, explored next. */
	static int storeTrip(Integer accommodation, WebParams.PositionType position) {
		UserTrip trip = new UserTrip();
		trip.name = "Priorat";
		trip.motivations = Collections.nCopies(5, 0.5);
		// dateInit is today and dateEnd one day later, so after updatePlannerDates the planner has
		// days 1 and 2, the day numbers used by the planner calls below.
		trip.dateInit = WebParams.dateToString(new Date());
		trip.dateEnd = WebParams.dateToString(new Date(System.currentTimeMillis() + WebParams.getNDaysTime(1)));
		trip.updatePlannerDates();
		trip.accommodation = accommodation;
		trip.positionType = position;
		DataBaseAdapter db = new DataBaseAdapter(org.robolectric.RuntimeEnvironment.getApplication()).open();
		int id = db.updateUserTrip(trip);
		db.close();
		// Saving ID_TRIP in MAIN_PREFERENCES makes this the trip the explorer opens; each later
		// call replaces the current trip.
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MAIN_PREFERENCES", 0).edit().putInt("ID_TRIP", id).commit();
		return id;
	}

	private void gpsAt(double lat, double lng) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Enables GPS and sets its last known location, which the explorer can read at once
		// without waiting for an update.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	private static ListView list(TripExplorer explorer) {
		return (ListView) explorer.findViewById(R.id.list);
	}

	private static TripExplorer recommended(TripExplorer explorer, int count) {
		// Both conditions are needed: the count alone could match while the loading dialog is
		// still showing.
		waitFor(() -> list(explorer).getAdapter().getCount() == count && !ShadowDialog.getLatestDialog().isShowing());
		return explorer;
	}

	private static String row(TripExplorer explorer, int position, int id) {
		View row = list(explorer).getAdapter().getView(position, null, list(explorer));
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<OverlayItem> markers(TripExplorer explorer) {
		List<OverlayItem> res = new ArrayList<OverlayItem>();
		// Only ActivitiesOverlay layers count; other overlays, such as the PointOverlay pin, are
		// skipped.
		for (Overlay o : explorer.mapView.getOverlays())
			if (o instanceof MapMethods.ActivitiesOverlay)
				for (int i = 0; i < ((MapMethods.ActivitiesOverlay) o).size(); i++)
					res.add(((MapMethods.ActivitiesOverlay) o).getItem(i));
		return res;
	}

	@Test
	public void recommendationsByCategoryAreListedWithTheirDistancesAndMapped() {
		gpsAt(41.146, 0.821);
		TripExplorer explorer = recommended(Robolectric.setupActivity(TripExplorer.class), 10);
		assertEquals("Priorat", ((TextView) explorer.findViewById(R.id.txtTravelName)).getText().toString());
		assertEquals("Celler del Priorat shop", row(explorer, 0, R.id.txt_activity_name));
		// A row gives the town in capitals and the distance from the GPS location in metres, 688 m
		// here, or in Km for farther places, as on the second restaurant row.
		assertEquals("FALSET (688 m)", row(explorer, 0, R.id.txt_activity_dist));
		assertEquals(10, markers(explorer).size());

		// setRestaurants switches the list to the restaurant category with two results; marker
		// titles are activity ids, 112 for the first.
		explorer.setRestaurants(null);
		recommended(explorer, 2);
		assertEquals("Restaurant del Port", row(explorer, 0, R.id.txt_activity_name));
		assertTrue(row(explorer, 1, R.id.txt_activity_dist).startsWith("TARRAGONA (35 Km"));
		assertEquals("112", markers(explorer).get(0).getTitle());
	}

	@Test
	public void theUsersPositionIsFollowedOnlyWhileTheExplorerIsShownAndRowsShowTheirOwnVisitTime() {
		gpsAt(41.146, 0.821);
		ActivityController<TripExplorer> controller = Robolectric.buildActivity(TripExplorer.class).setup();
		TripExplorer explorer = recommended(controller.get(), 10);
		explorer.setRestaurants(null);
		recommended(explorer, 2);
		// positionListeners counts the registered location listeners: pause must remove the one
		// listener and resume must add it back.
		assertEquals(1, positionListeners());
		controller.pause();
		assertEquals(0, positionListeners());
		controller.resume();
		assertEquals(1, positionListeners());

		// A row of an activity without a visit time, reused for one with it
		ListView list = list(explorer);
		((ActivityBase) list.getAdapter().getItem(0)).visitTime = 0;
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.ly_duration).getVisibility());
		row = list.getAdapter().getView(1, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ly_duration).getVisibility());
	}

	@Test
	public void activitiesWithoutADistanceComeLastAndTieAmongThemselves() {
		ActivityBase near = new ActivityBase(1), far = new ActivityBase(2), unknown = new ActivityBase(3), other = new ActivityBase(4);
		near.setDistanceToPoint(100);
		far.setDistanceToPoint(2000);
		// Known distances sort ascending, any known distance comes before an unknown one, and two
		// unknown ones compare equal both ways.
		assertTrue(near.compareTo(far) < 0);
		assertTrue(far.compareTo(unknown) < 0);
		assertTrue(unknown.compareTo(far) > 0);
		assertEquals(0, unknown.compareTo(other));
		assertEquals(0, other.compareTo(unknown));
	}

	@Test
	public void withoutTheServerTheTypesOwnActivitiesAreShownWithTheMessage() {
		gpsAt(41.146, 0.821);
		// With the server stopped, the explorer shows type 6's own activities with a toast saying
		// so, and hides the button that changes the type.
		server.stop();
		TripExplorer explorer = recommended(Robolectric.buildActivity(TripExplorer.class,
				new Intent(app(), TripExplorer.class).putExtra("ID_TYPE", 6)).setup().get(), 2);
		assertEquals(explorer.getString(R.string.CANNOT_CONNECT_TO_SERVER_WE_SHOW_YOU_ALL_ACTIVITIES), ShadowToast.getTextOfLatestToast());
		assertEquals("Monastery of Poblet", row(explorer, 0, R.id.txt_activity_name));
		assertEquals("Roman amphitheatre", row(explorer, 1, R.id.txt_activity_name));
		assertEquals(View.GONE, explorer.findViewById(R.id.btnSetActivityType).getVisibility());
	}

	@Test
	public void theStartingPositionComesFromGpsDestinationOrAccommodation() throws Exception {
		gpsAt(40.4168, -3.7038);
		TripExplorer far = Robolectric.setupActivity(TripExplorer.class);
		// A location too far from the area gives this toast and a dialog to choose the start
		// point; item 1 opens the destination search.
		assertEquals(far.getString(R.string.YOU_ARE_TOO_FAR_FROM_THE_AREA), ShadowToast.getTextOfLatestToast());
		AlertDialog selector = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(selector).clickOnItem(1);
		AutoCompleteTextView destination = (AutoCompleteTextView) ShadowDialog.getLatestDialog().findViewById(R.id.autoCompleteDestination);
		destination.setText("Reus");
		// idle lets the autocomplete filter run before its adapter is read.
		idle();
		// The item listener is called by hand, with a ListView over the autocomplete adapter as
		// parent, as if the first suggestion for Reus were tapped.
		ListView dropDown = new ListView(far);
		dropDown.setAdapter(destination.getAdapter());
		destination.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
		recommended(far, 10);
		assertEquals("Vinoteca del Mercadal", row(far, 0, R.id.txt_activity_name));
		DataBaseAdapter db = new DataBaseAdapter(app()).open();
		UserTrip trip = db.fetchUserTrip(idTrip, false);
		db.close();
		// The choice is saved in the trip as destination 125 with position type destination.
		assertEquals(125, (int) trip.destination);
		assertEquals(WebParams.PositionType.destination, trip.positionType);

		// Stores a new current trip with accommodation 115, so the next explorer starts from there
		// and draws a PointOverlay pin.
		storeTrip(115, WebParams.PositionType.accommodation);
		TripExplorer fromHotel = recommended(Robolectric.setupActivity(TripExplorer.class), 10);
		assertEquals("Celler de l'Espluga", row(fromHotel, 0, R.id.txt_activity_name));
		boolean pin = false;
		for (Overlay o : fromHotel.mapView.getOverlays())
			pin |= o.getClass() == PointOverlay.class;
		assertTrue(pin);
	}

	@Test
	public void aGpsFixThatArrivesLaterStartsTheRecommendations() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled with no location, so the explorer shows the waiting toast; after the
		// dialog is dismissed, simulateLocation delivers a location that starts the load.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		TripExplorer explorer = Robolectric.setupActivity(TripExplorer.class);
		assertEquals(explorer.getString(R.string.WAITING_FOR_LOCATION), ShadowToast.getTextOfLatestToast());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.1548);
		fix.setLongitude(1.1087);
		shadowOf(lm).simulateLocation(fix);
		recommended(explorer, 10);
		assertEquals("Vinoteca del Mercadal", row(explorer, 0, R.id.txt_activity_name));
	}

	@Test
	public void aMarkersBubbleLeadsToDetailsPlanAccommodationAndNavigation() {
		gpsAt(41.146, 0.821);
		TripExplorer explorer = recommended(Robolectric.setupActivity(TripExplorer.class), 10);
		explorer.setMapView((View) null);
		OverlayItem marker = markers(explorer).get(0);
		// Converts the marker's point to screen pixels; a down and up 5 px above it taps the
		// marker and opens its bubble.
		Point p = explorer.mapView.getProjection().toPixels(marker.getPoint(), null);
		long t = SystemClock.uptimeMillis();
		explorer.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		explorer.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		assertEquals(View.VISIBLE, explorer.findViewById(R.id.ly_item_map).getVisibility());
		assertEquals("Celler del Priorat shop", ((TextView) explorer.findViewById(R.id.bubbleText)).getText().toString());

		explorer.findViewById(R.id.ly_item_map).performClick();
		Intent info = shadowOf(explorer).getNextStartedActivity();
		assertEquals(ActivityInfo.class.getName(), info.getComponent().getClassName());
		// The bubble opens the details of activity 111, the first marker.
		assertEquals(111, info.getIntExtra("ID_ACTIVITY", -1));

		DataBaseAdapter db = new DataBaseAdapter(app()).open();
		PlannerActivity planned = new PlannerActivity();
		planned.idAct = 101;
		planned.order = 4;
		// Plans 101 on day 2 with order 4 and rereads the trip with loadUserTrip, so adding 111 to
		// day 2 through dialog item 1 gives it order 5, right after the existing entry.
		db.updatePlannerActivity(idTrip, 2, planned);
		db.close();
		explorer.loadUserTrip();
		explorer.findViewById(R.id.btnAddActivityTapped).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		db.open();
		List<PlannerActivity> day2 = db.fetchPlannerActivity(idTrip, 2, false);
		assertEquals(111, (int) day2.get(1).idAct);
		assertEquals(5, (int) day2.get(1).order);
		db.close();
		assertEquals(explorer.getString(R.string.ADDED_TO_TRAVEL_PLAN), ShadowToast.getTextOfLatestToast());

		explorer.findViewById(R.id.btnAddAccommodationTapped).performClick();
		db.open();
		// The accommodation button stores 111 as the trip's accommodation.
		assertEquals(111, (int) db.fetchUserTrip(idTrip, false).accommodation);
		db.close();

		explorer.findViewById(R.id.btnDirectionsTapped).performClick();
		// Directions start a navigation intent with the activity's coordinates given as lat,lng.
		assertEquals("google.navigation:q=41.1402,0.8181", shadowOf(explorer).getNextStartedActivity().getDataString());
	}

	/** Unticks the entries of the map legend and saves it. */
	private static void untickInLegend(TripExplorer explorer, int... entries) {
		// onCreateOptionsMenu fills a RoboMenu so that the legend item can be found and selected
		// like a menu tap.
		RoboMenu menu = new RoboMenu(explorer);
		explorer.onCreateOptionsMenu(menu);
		explorer.onOptionsItemSelected(menu.findItem(R.id.map_legend_menu));
		AlertDialog legend = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, legend.getListView().getCount());
		// populateItems lays out the three legend entries so that clickOnItem can toggle their
		// checks before the positive button saves them.
		shadowOf(legend.getListView()).populateItems();
		for (int entry : entries)
			shadowOf(legend).clickOnItem(entry);
		legend.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void theLegendHidesTheSuggestionsAndADayPagingShowsMoreAndThePlannerOpens() {
		gpsAt(41.146, 0.821);
		TripExplorer explorer = recommended(Robolectric.setupActivity(TripExplorer.class), 10);
		PlannerActivity planned = new PlannerActivity();
		planned.idAct = 111;
		planned.order = 1;
		DataBaseAdapter db = new DataBaseAdapter(app()).open();
		// Plans 111 on day 2 with order 1, then rereads the trip so that the legend covers that
		// day.
		db.updatePlannerActivity(idTrip, 2, planned);
		db.close();
		explorer.loadUserTrip();
		// Unticking entries 0 and 1 hides day 1, keeps day 2 shown and leaves a single marker,
		// activity 111 planned on day 2; unticking entry 2 as well removes that last marker.
		untickInLegend(explorer, 0, 1);
		assertFalse(explorer.userTrip.plannerUserTrip.get(0).isVisible());
		assertTrue(explorer.userTrip.plannerUserTrip.get(1).isVisible());
		assertEquals(1, markers(explorer).size());
		assertEquals("111", markers(explorer).get(0).getTitle());
		untickInLegend(explorer, 2);
		assertEquals(0, markers(explorer).size());

		// More recommendations pages on, growing the list from 10 to 11 rows.
		explorer.findViewById(R.id.btnMoreRecommendations).performClick();
		recommended(explorer, 11);

		explorer.findViewById(R.id.btnGoToPlanner).performClick();
		assertEquals(TripDays.class.getName(), shadowOf(explorer).getNextStartedActivity().getComponent().getClassName());
		// Opening the planner keeps this trip as ID_TRIP in the preferences.
		assertEquals(idTrip, prefs().getInt("ID_TRIP", -1));
	}
}
