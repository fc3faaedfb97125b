/*
 * Robolectric tests drive the list of trip days and the planner screen for one day against a
 * stored trip. Before each test, trip() sets English, loads the fixtures, logs in and stores a
 * trip; its id goes into idTrip, which every helper reads. plan() writes ordered activities for
 * that trip, and storedDay() reads them back, so tests can compare the screen with what was saved.
 * A planner is built from the same extras the day list sends. Tests wait for its directions task
 * to finish before they check the map, the row order, the drag gestures, the option dialogs and
 * what pause persists.
 */
package com.midara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.midara.AppTest;
import com.midara.connection.APIConnection;
import com.midara.connection.ImageThreadLoader;
import com.midara.database.DataBaseAdapter;
import com.midara.dragNDrop.DragNDropListView;
import com.midara.helper.WebParams;
import com.midara.models.PlannerActivity;
import com.midara.visit_cd_te.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripPlannerTest extends AppTest {

	/**
	 * Set by trip() and overwritten by the map test before it calls plan(); plan, storedDay and
	 * planner all read it.
	 */
	private int idTrip;

	/** A trip of two days, the first with the given activities in that order. */
	private void plan(int... acts) {
		// Each id is saved under day argument 1 with order i + 1, so plan(101, 102) stores 101 as
		// order 1 and 102 as order 2. storedDay uses the same day argument, while tests open this
		// day with planner(0).
		DataBaseAdapter db = new DataBaseAdapter(app()).open();
		for (int i = 0; i < acts.length; i++) {
			PlannerActivity pa = new PlannerActivity();
			pa.idAct = acts[i];
			pa.order = i + 1;
			db.updatePlannerActivity(idTrip, 1, pa);
		}
		db.close();
	}

	private List<Integer> storedDay() {
		DataBaseAdapter db = new DataBaseAdapter(app()).open();
		List<Integer> res = new ArrayList<Integer>();
		List<PlannerActivity> acts = db.fetchPlannerActivity(idTrip, 1, false);
		// The sort puts the ids in PlannerActivity's natural order, so the result can be compared
		// with an ordered list such as [103, 102, 101].
		java.util.Collections.sort(acts);
		for (PlannerActivity pa : acts)
			res.add(pa.idAct);
		db.close();
		return res;
	}

	@Before
	public void trip() throws Exception {
		prefs().edit().putString("USER_LANGUAGE", "en").commit();
		loadData();
		logIn("ana@example.com");
		idTrip = TripExplorerTest.storeTrip(null, WebParams.PositionType.GPS);
	}

	/** The planner of a day, as TripDays opens it; not yet created. */
	private ActivityController<TripPlanner> planner(int day) {
		// Callers pick setup() or create(). The empty-day test stops at create() to check that the
		// screen finishes at once.
		return Robolectric.buildActivity(TripPlanner.class,
				new Intent(app(), TripPlanner.class).putExtra("ID_TRIP", idTrip).putExtra("INDEX_PUT", day));
	}

	private static String name(ListView list, int position) {
		// Asks the adapter for a new row instead of reading a child view, so the name matches the
		// adapter's data even before the list lays out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.txt_activity_name)).getText().toString();
	}

	/** A drag by the grip of row from, dropped at toX and dy pixels below the top of row to. */
	private static void drag(DragNDropListView list, int from, float toX, int to, int dy) {
		// Laying out the children first makes getChildAt(from) and getChildAt(to) available.
		shadowOf(list).populateItems();
		// x = 5 presses near the left edge, at the grip. For example, drag(list, 2, 5, 0, 5)
		// presses 5 px into row 2 and releases 5 px below the top of row 0. A dy of -1 releases
		// one pixel above row to, on the divider.
		float x = 5, y = list.getChildAt(from).getTop() + 5, toY = list.getChildAt(to).getTop() + dy;
		long t = SystemClock.uptimeMillis();
		// Down, one move and up all share a single timestamp; the assertions after each call show
		// this sequence is taken as a drag.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, toY, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void theDaysShowTheirTimesAndDrivingDistancesAndOpenTheirPlanner() {
		// Only day one gets activities, so the second day hides its duration layout, as checked at
		// the end of the block.
		plan(101, 102);
		TripDays days = Robolectric.setupActivity(TripDays.class);
		ListView list = (ListView) days.findViewById(R.id.listDays);
		// The distance text fills in later, so the test polls a new row until its text ends in
		// "6Km" before reading the other fields.
		waitFor(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_distance)).getText().toString().endsWith("6Km"));
		View first = list.getAdapter().getView(0, null, list);
		assertEquals(days.getString(R.string.DAY) + " 1 (" + WebParams.dateToString(new java.util.Date()) + ")",
				((TextView) first.findViewById(R.id.txtDate)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.txt_distance)).getText().toString().matches("\\d+m/6Km"));
		assertTrue(((TextView) first.findViewById(R.id.txt_duration)).getText().toString().startsWith("2h "));
		assertEquals("2", ((TextView) first.findViewById(R.id.txt_number_planned)).getText().toString());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.ly_duration).getVisibility());

		// The extras checked below are the same ones planner(day) builds for the other tests.
		list.performItemClick(first, 1, 1);
		Intent planner = shadowOf(days).getNextStartedActivity();
		assertEquals(TripPlanner.class.getName(), planner.getComponent().getClassName());
		assertEquals(idTrip, planner.getIntExtra("ID_TRIP", -1));
		assertEquals(1, planner.getIntExtra("INDEX_PUT", -1));
	}

	@Test
	public void theMapOfADayFitsItsPinsAndDrawsTheRouteThroughTheStepsFromTheStart() {
		// From Falset to Gandesa, 32 km west, and Cambrils, 25 km east
		idTrip = TripExplorerTest.storeTrip(114, WebParams.PositionType.accommodation);
		// Two steps plus the accommodation start; with the existing comment's layout, the route
		// runs both west and east of the start.
		plan(103, 112);
		TripPlanner planner = planner(0).setup().get();
		waitFor(() -> planner.tsk_GetDirections.getStatus() == AsyncTask.Status.FINISHED);
		// Passing null and idling lets the map view and its overlays settle before they are drawn
		// by hand.
		planner.setMapView((View) null);
		idle();
		MapView map = planner.mapView;
		Rect view = new Rect(0, 0, map.getWidth(), map.getHeight());
		List<Point> pins = new ArrayList<Point>();
		List<Path> routes = new ArrayList<Path>();
		// Overrides drawPath to record each path instead of painting it, so the route an overlay
		// draws can be examined as geometry.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.width(), view.height(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawPath(Path path, Paint paint) {
				routes.add(path);
			}
		};
		// Each ItemizedOverlay item is projected to pixels as a pin, and every overlay is drawn
		// into the recording canvas.
		for (Overlay o : map.getOverlays()) {
			for (int i = 0; o instanceof ItemizedOverlay && i < ((ItemizedOverlay<?>) o).size(); i++)
				pins.add(map.getProjection().toPixels(((ItemizedOverlay<?>) o).getItem(i).getPoint(), null));
			o.draw(canvas, map, false);
		}
		// Three pins: the start and the two planned activities. Exactly one path is drawn for the
		// route.
		assertEquals(3, pins.size());
		assertEquals(1, routes.size());
		// approximate returns triples of fraction, x and y, so route.length / 3 is the point count
		// and offsets 1 and 2 are the coordinates.
		float[] route = routes.get(0).approximate(0.5f);
		assertTrue(route.length / 3 > 10);
		// The round trip ends where it starts
		assertEquals(route[1], route[route.length - 2], 0);
		assertEquals(route[2], route[route.length - 1], 0);
		// Every route point lies inside the view, which shows the zoom fits the whole route.
		for (int i = 0; i < route.length; i += 3)
			assertTrue(view.contains((int) route[i + 1], (int) route[i + 2]));
		// Each pin must be on screen and within 10 px of some route point, so the route passes
		// through every step.
		for (Point pin : pins) {
			assertTrue(view.contains(pin.x, pin.y));
			double nearest = Double.MAX_VALUE;
			for (int i = 0; i < route.length; i += 3)
				nearest = Math.min(nearest, Math.hypot(route[i + 1] - pin.x, route[i + 2] - pin.y));
			assertTrue(nearest < 10);
		}
	}

	@Test
	public void seeOnTheMapCentresTheActivityAtZoom18() {
		plan(101, 102, 103);
		TripPlanner planner = planner(0).setup().get();
		waitFor(() -> planner.tsk_GetDirections.getStatus() == AsyncTask.Status.FINISHED);
		ListView list = (ListView) planner.findViewById(R.id.list);
		// Tapping row 1 opens its options dialog; the test clicks item 0 and expects the map to
		// centre on that activity.
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		MapView map = planner.mapView;
		assertEquals(18, map.getZoomLevel());
		PlannerActivity pa = (PlannerActivity) list.getAdapter().getItem(1);
		// The activity's projected pixel must be within 1 px of the map's centre on both axes.
		Point at = map.getProjection().toPixels(new GeoPoint(pa.lat, pa.lng), null);
		assertEquals(map.getWidth() / 2f, at.x, 1);
		assertEquals(map.getHeight() / 2f, at.y, 1);
		assertEquals(pa.name, ((TextView) planner.findViewById(R.id.bubbleText)).getText().toString());
		// The views menu closes the bubble
		planner.showMenuView(null);
		assertEquals(View.GONE, planner.findViewById(R.id.ly_item_map).getVisibility());
	}

	@Test
	public void theUsersPositionIsFollowedOnlyWhileTheDayIsShown() {
		plan(101, 102);
		ActivityController<TripPlanner> controller = planner(0).setup();
		waitFor(() -> controller.get().tsk_GetDirections.getStatus() == AsyncTask.Status.FINISHED);
		// One position listener while the screen is resumed, none after pause, and one again after
		// resume.
		assertEquals(1, positionListeners());
		controller.pause();
		assertEquals(0, positionListeners());
		controller.resume();
		assertEquals(1, positionListeners());
		// A layer without an element type gets the generic pin
		assertTrue(controller.get().getActivitiesOverlay(999) != null);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aPictureThatArrivesLateStaysOffARowThatShowsAnotherActivity() throws Exception {
		plan(101, 102);
		TripPlanner planner = planner(0).setup().get();
		ListView list = (ListView) planner.findViewById(R.id.list);
		// Gives the first activity an image so that building its row starts a picture load; that
		// row is then reused for row 1 before the load ends.
		PlannerActivity pictured = (PlannerActivity) list.getAdapter().getItem(0);
		pictured.imgs = java.util.Arrays.asList("celler1.png");
		String picture = APIConnection.getDomainURLImages(planner) + pictured.getImgSrcSmall();
		// The loader's static cache map is read by reflection, keyed by the full image address
		// built above.
		java.lang.reflect.Field cache = ImageThreadLoader.class.getDeclaredField("cache");
		cache.setAccessible(true);
		java.util.Map<String, Bitmap> images = (java.util.Map<String, Bitmap>) cache.get(null);

		View row = list.getAdapter().getView(0, null, list);
		row = list.getAdapter().getView(1, row, list);
		// Once the picture is cached the late load has finished, yet the reused row must still
		// show the no_photo drawable.
		waitFor(() -> images.containsKey(picture));
		assertEquals(R.drawable.no_photo, shadowOf(((android.widget.ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aDayIsReorderedByDragAndSortedByTheShortestRoute() {
		plan(101, 102, 103);
		ActivityController<TripPlanner> controller = planner(0).setup();
		TripPlanner planner = controller.get();
		DragNDropListView list = (DragNDropListView) planner.findViewById(R.id.list);
		assertEquals("Celler Mas Martinet", name(list, 0));

		// Moves the third row to the top. After directions recompute, it is first and renumbered
		// to order 1.
		drag(list, 2, 5, 0, 5);
		waitFor(() -> planner.tsk_GetDirections.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("Celler Cooperatiu de Gandesa", name(list, 0));
		assertEquals("Celler Mas Martinet", name(list, 1));
		assertEquals(1, (int) ((PlannerActivity) list.getAdapter().getItem(0)).order);

		// Auto sort shows its toast and reorders the rows. Pausing saves the order, read back as
		// 103, 102, 101.
		planner.findViewById(R.id.btnAutoSort).performClick();
		waitFor(() -> planner.tsk_GetDirections.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(planner.getString(R.string.ROUTE_SORTED_BY_SHORTEST_PATH), ShadowToast.getTextOfLatestToast());
		assertEquals("Cellers Scala Dei", name(list, 1));
		assertEquals("Celler Mas Martinet", name(list, 2));
		controller.pause();
		assertEquals(java.util.Arrays.asList(103, 102, 101), storedDay());
	}

	@Test
	public void aDropOnADividerLandsBetweenItsRowsAndATapOnTheGripOpensTheOptions() {
		plan(101, 102, 103);
		TripPlanner planner = planner(0).setup().get();
		DragNDropListView list = (DragNDropListView) planner.findViewById(R.id.list);
		// Dropping one pixel above row 1 lands between rows 0 and 1, so the old third row becomes
		// second. The next drag moves row 0 to the same gap.
		drag(list, 2, 5, 1, -1);
		assertEquals("Celler Mas Martinet", name(list, 0));
		assertEquals("Celler Cooperatiu de Gandesa", name(list, 1));
		drag(list, 0, 5, 2, -1);
		assertEquals("Celler Cooperatiu de Gandesa", name(list, 0));
		assertEquals("Celler Mas Martinet", name(list, 1));

		// A drag that starts and ends on the same row acts as a tap on the grip and opens the
		// options dialog.
		drag(list, 1, 5, 1, 5);
		assertEquals(planner.getResources().getTextArray(R.array.planner_act_options)[0],
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
	}

	@Test
	public void removeByDragDeleteWithConfirmationAndAnEmptyDay() {
		plan(101, 102, 103);
		ActivityController<TripPlanner> controller = planner(0).setup();
		TripPlanner planner = controller.get();
		DragNDropListView list = (DragNDropListView) planner.findViewById(R.id.list);
		// Releasing past the right edge removes the row, and the rows left are renumbered from
		// order 1.
		drag(list, 0, list.getWidth() + 10, 0, 5);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Cellers Scala Dei", name(list, 0));
		assertEquals(1, (int) ((PlannerActivity) list.getAdapter().getItem(0)).order);

		list.performItemClick(list.getChildAt(1), 1, 1);
		// Option 2 asks for confirmation; the positive button deletes the activity from the screen
		// and from the database.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(planner.getString(R.string.DELETED_FROM_TRAVEL_PLAN), ShadowToast.getTextOfLatestToast());
		assertTrue(!storedDay().contains(103));
		controller.pause();
		// A new planner for the same day after pause shows only the row that is left.
		ListView reopened = (ListView) planner(0).setup().get().findViewById(R.id.list);
		assertEquals(1, reopened.getAdapter().getCount());
		assertEquals("Cellers Scala Dei", name(reopened, 0));

		// Day 1 has no activities, so create() alone finishes the screen and shows a toast.
		TripPlanner empty = planner(1).create().get();
		assertTrue(empty.isFinishing());
		assertEquals(empty.getString(R.string.ANY_ACTIVITY_ADDED_YET_TO_THIS_DAY), ShadowToast.getTextOfLatestToast());
	}
}
