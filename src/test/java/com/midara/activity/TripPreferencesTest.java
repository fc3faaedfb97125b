/*
 * Robolectric tests cover the trip preferences screen: saving a new trip, editing a stored one,
 * opening one that no longer exists, and checking dates and person counts. pickDate opens a date
 * button's dialog, sets a date a given number of days from today and confirms it. inDays formats
 * the same offset with WebParams, so expected strings match the screen's text.
 */
package com.midara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.midara.AppTest;
import com.midara.connection.ServerConnection;
import com.midara.database.DataBaseAdapter;
import com.midara.helper.WebParams;
import com.midara.models.UserTrip;
import com.midara.visit_cd_te.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripPreferencesTest extends AppTest {

	private static void pickDate(TripPreferences prefs, int button, int daysFromToday) {
		prefs.findViewById(button).performClick();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysFromToday);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Confirming through the positive button runs the dialog's date listener, and idle() lets
		// the screen update before the assertions.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String text(TripPreferences prefs, int id) {
		return ((TextView) prefs.findViewById(id)).getText().toString();
	}

	private static String inDays(int days) {
		// Adds WebParams' length of n days to the current time, so inDays(0) is today and
		// inDays(3) is three days ahead.
		return WebParams.dateToString(new Date(System.currentTimeMillis() + WebParams.getNDaysTime(days)));
	}

	@Test
	public void aNewTripIsSavedLocallyAndToTheServerThenExplored() throws Exception {
		logIn("ana@example.com");
		MyTripsTest.storeTrip("Coast", new Date());
		TripPreferences prefs = Robolectric.setupActivity(TripPreferences.class);
		// One trip is already stored, so the default name is numbered 2.
		assertEquals("My trip 2", text(prefs, R.id.txtTravelName));
		pickDate(prefs, R.id.btnFromDate, 1);
		pickDate(prefs, R.id.btnToDate, 3);
		// From one day ahead to three days ahead counts both ends: 3 days.
		assertEquals("3 " + prefs.getString(R.string.DAYS), text(prefs, R.id.txtNumberDays));

		prefs.findViewById(R.id.btnSave).performClick();
		waitFor(() -> shadowOf(prefs).peekNextStartedActivity() != null);
		assertEquals(TripExplorer.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
		// The new trip's id is read back from preferences and used to load the stored trip.
		int id = prefs().getInt("ID_TRIP", -1);
		assertTrue(id >= 5001);
		DataBaseAdapter db = new DataBaseAdapter(app()).open();
		UserTrip trip = db.fetchUserTrip(id, false);
		db.close();
		assertEquals(inDays(1), trip.dateInit);
		// One planner day per date; the third is dated inDays(3). lastSync being set shows the
		// save reached the server.
		assertEquals(3, trip.plannerUserTrip.size());
		assertEquals(inDays(3), trip.plannerUserTrip.get(2).date);
		assertTrue(trip.lastSync != null);
		assertEquals(id, (int) ServerConnection.getTrips(app(), app().getContextMethods().loadUserProfile()).get(0).idUserTrip);
	}

	@Test
	public void editingShowsTheStoredValues() {
		UserTrip trip = new UserTrip();
		trip.name = "Priorat";
		trip.travelGroup = 4;
		trip.numberAdults = 5;
		trip.withChildren = true;
		trip.dateInit = inDays(2);
		trip.dateEnd = inDays(4);
		// With these values, motivationValue2 must show 60, which is the third value 0.6 times
		// 100.
		trip.motivations = Arrays.asList(0.2, 0.4, 0.6, 0.8, 1.0);
		DataBaseAdapter db = new DataBaseAdapter(app()).open();
		int id = db.updateUserTrip(trip);
		db.close();

		TripPreferences prefs = Robolectric.buildActivity(TripPreferences.class,
				new Intent(app(), TripPreferences.class).putExtra("ID_TRIP", id)).setup().get();
		assertEquals("Priorat", text(prefs, R.id.txtTravelName));
		assertEquals(4, ((Spinner) prefs.findViewById(R.id.cmboTravelGroup)).getSelectedItemPosition());
		assertEquals("5", text(prefs, R.id.txtNumberPersons));
		assertTrue(((CheckBox) prefs.findViewById(R.id.chkWithCildren)).isChecked());
		assertEquals(60, ((SeekBar) prefs.findViewById(R.id.motivationValue2)).getProgress());
		assertEquals(inDays(2), ((Button) prefs.findViewById(R.id.btnFromDate)).getText().toString());
		// From two days ahead to four days ahead is 3 days, counting both ends.
		assertEquals("3 " + prefs.getString(R.string.DAYS), text(prefs, R.id.txtNumberDays));
	}

	@Test
	public void aTripNoLongerStoredClosesTheScreen() {
		TripPreferences prefs = Robolectric.buildActivity(TripPreferences.class,
				new Intent(app(), TripPreferences.class).putExtra("ID_TRIP", 4242)).setup().get();
		assertTrue(prefs.isFinishing());
		assertEquals(prefs.getString(R.string.CANNOT_LOAD_TRIP), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void datesAreCheckedAndPersonsCounted() {
		TripPreferences prefs = Robolectric.setupActivity(TripPreferences.class);
		// An end date two days in the past is refused and the end date stays at today.
		pickDate(prefs, R.id.btnToDate, -2);
		assertEquals(prefs.getString(R.string.END_DATE_MUST_BE_AFTER_TODAY), ShadowToast.getTextOfLatestToast());
		assertEquals(inDays(0), text(prefs, R.id.btnToDate));
		pickDate(prefs, R.id.btnFromDate, 5);
		// An end date before the start date is refused with its own toast.
		pickDate(prefs, R.id.btnToDate, 2);
		assertEquals(prefs.getString(R.string.INIT_DATE_MUST_BE_BOFORE_END_DATE), ShadowToast.getTextOfLatestToast());
		// A 20-day span is over the 15-day limit, so the end date falls back to the start date,
		// five days ahead.
		pickDate(prefs, R.id.btnToDate, 20);
		assertEquals(prefs.getString(R.string.MAXIMUM_DAYS_OF_PLAN_IS) + " 15", ShadowToast.getTextOfLatestToast());
		assertEquals(inDays(5), text(prefs, R.id.btnToDate));

		// Two decrements leave the count at 0 and one increment brings it to 1; choosing travel
		// group 3 then sets it to 2.
		prefs.minusPersons(null);
		prefs.minusPersons(null);
		assertEquals("0", text(prefs, R.id.txtNumberPersons));
		prefs.plusPersons(null);
		assertEquals("1", text(prefs, R.id.txtNumberPersons));
		((Spinner) prefs.findViewById(R.id.cmboTravelGroup)).setSelection(3);
		idle();
		assertEquals("2", text(prefs, R.id.txtNumberPersons));
	}
}
