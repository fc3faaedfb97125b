/*
 * Robolectric tests of the Configuration screen: switching the language through its spinner, with
 * the server up or with only saved data to fall back on, and logging out. A shared helper starts
 * the screen in English and selects Spanish. It then waits until the app holds 20 activity details
 * before checking the saved language and the OK result, so each language test starts from that
 * state. The log-out test seeds a planned trip, confirms through the dialog, then checks the
 * preferences, the profile and the trips table.
 */
package com.midara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import com.midara.AppTest;
import com.midara.database.DataBaseAdapter;
import com.midara.helper.WebParams;
import com.midara.models.UserTrip;
import com.midara.visit_cd_te.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest extends AppTest {

	/**
	 * Starting from "en" makes selecting ES a real change, so the screen has something to reload;
	 * the wait for 20 details keeps the assertions below from racing the background load.
	 */
	private Configuration chooseSpanish() {
		prefs().edit().putString("USER_LANGUAGE", "en").commit();
		Configuration configuration = Robolectric.setupActivity(Configuration.class);
		((Spinner) configuration.findViewById(R.id.cmboLanguages)).setSelection(WebParams.LanguagesEnum.ES.ordinal());
		waitFor(() -> app().getActivityDetails().size() == 20);
		assertEquals("es", prefs().getString("USER_LANGUAGE", null));
		assertEquals(Activity.RESULT_OK, shadowOf(configuration).getResultCode());
		return configuration;
	}

	@Test
	public void aLanguageChangeReloadsTheDataForIt() {
		// Seeds a saved data time for ES before the switch; the test then waits until dataSaved
		// reports the Spanish data as saved and counts 9 element types.
		prefs().edit().putLong(WebParams.DATA_BASE + "ES", 1760000000000L).commit();
		chooseSpanish();
		waitFor(() -> dataSaved("ES"));
		assertEquals(9, app().getElemementTypes().size());
	}

	@Test
	public void offlineALanguageChangeReloadsFromTheDatabase() {
		loadDataThenGoOffline();
		chooseSpanish();
	}

	@Test
	public void logOutClearsTheSessionAndTheTripsAndOpensLogin() throws Exception {
		logIn("ana@example.com");
		UserTrip trip = new UserTrip();
		trip.motivations = Collections.nCopies(5, 0.5);
		trip.updatePlannerDates();
		DataBaseAdapter db = new DataBaseAdapter(app()).open();
		int id = db.updateUserTrip(trip);
		db.close();
		// Plans activity 101 on day 1 of the trip, so the later check can show that logging out
		// also clears the planned days and not only the trip row.
		planOnDay(id, 1, 101);

		Configuration configuration = Robolectric.setupActivity(Configuration.class);
		assertEquals(View.VISIBLE, configuration.findViewById(R.id.ly_session).getVisibility());
		configuration.findViewById(R.id.btnDisconnect).performClick();
		// Log-out goes through a confirmation dialog and only its positive button proceeds; the
		// wait covers the asynchronous start of the login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(configuration).peekNextStartedActivity() != null);

		assertEquals(UserLogin.class.getName(), shadowOf(configuration).getNextStartedActivity().getComponent().getClassName());
		assertFalse(prefs().getBoolean("IS_LOGGED", true));
		assertEquals("", app().getContextMethods().loadUserProfile().email);
		assertFalse(prefs().contains("EMAIL"));
		db.open();
		assertEquals(0, db.getNumberTrips());
		// A new trip, which takes the same id, starts with empty days
		UserTrip next = new UserTrip();
		next.motivations = Collections.nCopies(5, 0.5);
		next.updatePlannerDates();
		assertEquals(id, db.updateUserTrip(next));
		assertTrue(db.fetchUserTrip(id, false).plannerUserTrip.get(0).planActs.isEmpty());
		db.close();
	}
}
