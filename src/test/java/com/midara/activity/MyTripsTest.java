/*
 * Robolectric tests of the trip list: its order, context menu actions, deletion, syncing changed
 * trips with the server on resume, the gallery timer and the empty state. Trips go straight into
 * the database in three ways. storeTrip writes one as the server sent it, newTrip writes one made
 * on the device, and the TripExplorer helper writes a dated trip. pick taps a row and chooses a
 * context menu item by index, so the tests rely on the menu order: edit, days, explorer, delete.
 */
package com.midara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.midara.AppTest;
import com.midara.connection.ServerConnection;
import com.midara.database.DataBaseAdapter;
import com.midara.helper.WebParams;
import com.midara.models.UserTrip;
import com.midara.visit_cd_te.R;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyTripsTest extends AppTest {

	/** Stores a trip as the server sent it: last updated and synced at the given time. */
	static int storeTrip(String name, Date updated) {
		UserTrip trip = new UserTrip();
		trip.name = name;
		trip.motivations = Collections.nCopies(5, 0.5);
		trip.lastUpdate = WebParams.dateTimeDBToString(updated);
		DataBaseAdapter db = new DataBaseAdapter(org.robolectric.RuntimeEnvironment.getApplication()).open();
		// Unlike newTrip, this saves with the false flag and then stamps the last sync with the
		// same time as the last update, so the trip starts out as already synced.
		int id = db.updateUserTrip(trip, false);
		db.updateUserTripLastSync(id, trip.lastUpdate);
		db.close();
		return id;
	}

	/** Stores a trip made on the device, which the server never had. */
	private int newTrip(String name) {
		UserTrip trip = new UserTrip();
		trip.name = name;
		trip.motivations = Collections.nCopies(5, 0.5);
		DataBaseAdapter db = new DataBaseAdapter(app()).open();
		int id = db.updateUserTrip(trip);
		db.close();
		return id;
	}

	private MyTrips twoTrips() throws Exception {
		logIn("ana@example.com");
		// Coast is a day old and Priorat an hour old (86400000 and 3600000 ms), so newest first
		// puts Priorat in row 0.
		storeTrip("Coast", new Date(System.currentTimeMillis() - 86400000L));
		storeTrip("Priorat", new Date(System.currentTimeMillis() - 3600000L));
		return Robolectric.setupActivity(MyTrips.class);
	}

	/** Taps a trip and picks an item of its context menu. */
	private void pick(MyTrips myTrips, int position, int item) {
		ListView list = myTrips.getListView();
		// populateItems lays out the rows so that getChildAt returns views; without it the list
		// has no children to click or read.
		shadowOf(list).populateItems();
		// The position also serves as the id argument; the menu that follows is an AlertDialog
		// whose item is clicked by index.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	/** The timer threads that run. */
	private static long timers() {
		// Counts live threads whose names start with Timer-, the default naming of java.util.Timer
		// threads; comparing counts before and after shows whether a timer thread ended.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	private String rowName(MyTrips myTrips, int position) {
		return ((TextView) myTrips.getListView().getChildAt(position).findViewById(R.id.trip_name)).getText().toString();
	}

	@Test
	public void theTripsAreListedNewestFirstAndTheirMenuOpensTheirScreens() throws Exception {
		MyTrips myTrips = twoTrips();
		shadowOf(myTrips.getListView()).populateItems();
		assertEquals("Priorat", rowName(myTrips, 0));
		assertEquals("Coast", rowName(myTrips, 1));

		pick(myTrips, 1, 0);
		Intent edit = shadowOf(myTrips).getNextStartedActivity();
		assertEquals(TripPreferences.class.getName(), edit.getComponent().getClassName());
		DataBaseAdapter db = new DataBaseAdapter(app()).open();
		// The intent carries the trip id as ID_TRIP; reading that trip from the database proves
		// row 1 opened Coast.
		assertEquals("Coast", db.fetchUserTrip(edit.getIntExtra("ID_TRIP", -1), false).name);
		db.close();
		pick(myTrips, 0, 1);
		assertEquals(TripDays.class.getName(), shadowOf(myTrips).getNextStartedActivity().getComponent().getClassName());
		pick(myTrips, 1, 2);
		assertEquals(TripExplorer.class.getName(), shadowOf(myTrips).getNextStartedActivity().getComponent().getClassName());
		// Opening the explorer for row 1 also stores that trip's id, Coast's, as ID_TRIP in the
		// preferences.
		assertEquals(edit.getIntExtra("ID_TRIP", -1), prefs().getInt("ID_TRIP", -1));
	}

	@Test
	public void aDeletedTripLeavesTheList() throws Exception {
		MyTrips myTrips = twoTrips();
		pick(myTrips, 0, 3);
		// Deleting asks first; the positive button confirms, and idle() lets the posted list
		// refresh run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		shadowOf(myTrips.getListView()).populateItems();
		assertEquals(1, myTrips.getListView().getAdapter().getCount());
		assertEquals("Coast", rowName(myTrips, 0));
		DataBaseAdapter db = new DataBaseAdapter(app()).open();
		// getNumberTrips still counts two although the list shows one, so the deleted trip stays a
		// row of the table.
		assertEquals(2, db.getNumberTrips());
		db.close();
	}

	@Test
	public void aChangedTripIsSentToTheServerOnResumeAndTakesItsId() throws Exception {
		logIn("ana@example.com");
		int id = storeTrip("Priorat", new Date(System.currentTimeMillis() - 3600000L));
		DataBaseAdapter db = new DataBaseAdapter(app()).open();
		UserTrip trip = db.fetchUserTrip(id, false);
		trip.name = "Priorat and Montsant";
		// Saving without the flag marks this server trip as changed on the device, and newTrip
		// adds a second trip the server never had, so both are due to be sent.
		db.updateUserTrip(trip);
		db.close();
		newTrip("Coast");

		Robolectric.setupActivity(MyTrips.class);
		waitFor(() -> {
			db.open();
			List<UserTrip> stored = db.fetchActiveTrips(false);
			db.close();
			// Ids of 5001 or more are taken as given by the server, so the wait ends only after
			// both trips were sent and renumbered in the database.
			return stored.get(0).idUserTrip >= 5001 && stored.get(1).idUserTrip >= 5001;
		});
		db.open();
		assertTrue(db.fetchNotSyncUserTrip(false).isEmpty());
		db.close();
		// Reading the trips back from the server for the same profile gives two, the renamed one
		// first, so both local trips arrived with the edited name.
		List<UserTrip> sent = ServerConnection.getTrips(app(), app().getContextMethods().loadUserProfile());
		assertEquals(2, sent.size());
		assertEquals("Priorat and Montsant", sent.get(0).name);
	}

	@Test
	public void aResumeWhileTheTripsAreSentSendsThemOnce() throws Exception {
		logIn("ana@example.com");
		newTrip("Coast");
		DataBaseAdapter db = new DataBaseAdapter(app());
		// The stand-in holds its reply while the test holds it
		synchronized (server) {
			Robolectric.buildActivity(MyTrips.class).setup().pause().resume();
		}
		waitFor(() -> {
			db.open();
			boolean synced = db.fetchNotSyncUserTrip(false).isEmpty();
			db.close();
			return synced;
		});
		// A single trip on the server shows that the overlapping resume did not send the trip
		// again.
		assertEquals(1, ServerConnection.getTrips(app(), app().getContextMethods().loadUserProfile()).size());
	}

	@Test
	public void aPauseStopsTheGalleryTimer() {
		long timers = timers();
		// The wait passes once no more Timer- threads run than before the activity was built,
		// after two resumes and a final pause.
		Robolectric.buildActivity(MyTrips.class).setup().pause().resume().pause();
		waitFor(() -> timers() <= timers);
	}

	@Test
	public void aReusedRowShowsTheDateDaysAndActivitiesOfItsTrip() {
		storeTrip("Coast", new Date());
		int dated = TripExplorerTest.storeTrip(null, WebParams.PositionType.GPS);
		planOnDay(dated, 1, 101);
		ListView list = Robolectric.setupActivity(MyTrips.class).getListView();
		// The order of the two rows is not fixed here, so the undated trip's position is found by
		// checking which item is the dated one.
		int empty = ((UserTrip) list.getAdapter().getItem(0)).idUserTrip == dated ? 1 : 0;
		View row = list.getAdapter().getView(empty, null, list);
		assertEquals(View.GONE, row.findViewById(R.id.trip_date).getVisibility());
		// Passes the first row back as convertView, so the assertions check that the adapter shows
		// again the date, days and activity count views it hid for the undated trip.
		row = list.getAdapter().getView(1 - empty, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.trip_date).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.trip_number_days).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.trip_number_items).getVisibility());
	}

	@Test
	public void withoutTripsTheEmptyMessageShowsAndBackAndTheMenuAsk() {
		MyTrips myTrips = Robolectric.setupActivity(MyTrips.class);
		// With no trips, the empty layout is shown and the list layout is gone.
		assertEquals(View.VISIBLE, myTrips.findViewById(R.id.ly_empty_list).getVisibility());
		assertEquals(View.GONE, myTrips.findViewById(R.id.ly_trip_list).getVisibility());

		myTrips.onOptionsItemSelected(new RoboMenuItem(R.id.configuration_menu));
		assertEquals(Configuration.class.getName(), shadowOf(myTrips).getNextStartedActivity().getComponent().getClassName());
		myTrips.findViewById(R.id.btnNewTrip).performClick();
		assertEquals(TripPreferences.class.getName(), shadowOf(myTrips).getNextStartedActivity().getComponent().getClassName());

		myTrips.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(exit);
		assertFalse(myTrips.isFinishing());
		// Back only shows a dialog; the activity finishes after its positive button, and the wait
		// covers that.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(myTrips::isFinishing);
	}
}
