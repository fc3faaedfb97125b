/*
 * Robolectric tests of how Splash starts the app: a first run with a language dialog, a later
 * start for a logged-in user, an offline start, an app below the server's minimum version, and a
 * load failure shown on the next screen. nextScreen waits for Splash to start an activity and then
 * takes its intent, so each test checks where the start leads once the background load ends. One
 * test replaces the shared server with one that serves a changed copy of the data file.
 */
package com.midara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.midara.AppTest;
import com.midara.database.DataBaseAdapter;
import com.midara.helper.WebParams;
import com.midara.models.UserTrip;
import com.midara.visit_cd_te.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends AppTest {

	private Intent nextScreen(Splash splash) {
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunAsksLanguageLoadsDataAndOpensLogin() {
		Splash splash = Robolectric.setupActivity(Splash.class);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picks ES by its enum ordinal, which the test uses as the list position of that language
		// in the dialog.
		shadowOf(dialog).clickOnItem(WebParams.LanguagesEnum.ES.ordinal());

		assertEquals(UserLogin.class.getName(), nextScreen(splash).getComponent().getClassName());
		assertEquals("es", prefs().getString("USER_LANGUAGE", null));
		// The sizes of the loaded test data are 9 element types and 20 activities, and after the
		// first load the database file exists in the files dir.
		assertEquals(9, app().getElemementTypes().size());
		assertEquals(20, app().getActivityDetails().size());
		assertTrue(new File(app().getFilesDir(), "database").isFile());
		// The activities reach the database with the file time that the next load sends.
		waitFor(() -> dataSaved("ES"));
	}

	@Test
	public void laterStartKeepsLanguageAndRefreshesTheTripsOfALoggedUser() throws Exception {
		prefs().edit().putString("USER_LANGUAGE", "en").commit();
		logIn("ana@example.com");
		UserTrip trip = new UserTrip();
		trip.name = "Priorat";
		trip.motivations = Collections.nCopies(5, 0.5);
		trip.lastUpdate = WebParams.dateTimeDBToString(new java.util.Date());
		// Puts a trip on the server for this profile before the start, so a trip found in the
		// local database afterwards can only have come from the refresh.
		com.midara.connection.ServerConnection.saveUserTrips(app(), app().getContextMethods().loadUserProfile(), Collections.singletonList(trip));

		Splash splash = Robolectric.setupActivity(Splash.class);
		// A saved language means no language dialog is shown.
		assertNull(ShadowDialog.getLatestDialog());
		Intent next = nextScreen(splash);
		assertEquals(MyTrips.class.getName(), next.getComponent().getClassName());
		waitFor(() -> dataSaved("EN"));
		DataBaseAdapter db = new DataBaseAdapter(app()).open();
		assertEquals("Priorat", db.fetchActiveTrips(false).get(0).name);
		db.close();
	}

	@Test
	public void offlineStartReadsTypesFromTheDatabaseAndActivitiesFromTheLocalFile() {
		loadDataThenGoOffline();

		Splash splash = Robolectric.setupActivity(Splash.class);
		assertEquals(UserLogin.class.getName(), nextScreen(splash).getComponent().getClassName());
		assertEquals(9, app().getElemementTypes().size());
		assertEquals(20, app().getActivityDetails().size());
	}

	@Test
	public void anObsoleteAppShowsTheObsoleteDialog() throws Exception {
		File data = Files.createTempDirectory("data").toFile();
		String json = new String(Files.readAllBytes(new File("stubs/server/data/data.json").toPath()), "UTF-8");
		// Copies the data file with minVersion raised from 1 to 2 so that the server reports the
		// app as obsolete.
		Files.write(new File(data, "data.json").toPath(), json.replace("\"minVersion\": 1", "\"minVersion\": 2").getBytes("UTF-8"));
		server.stop();
		// Port 0 lets the server pick a free port, and the base URL is then pointed at that port.
		server = new StubServer(data, 0);
		WebParams.URL_SERVER_BASE = "http://localhost:" + server.getPort() + "/";
		prefs().edit().putString("USER_LANGUAGE", "en").commit();

		Splash splash = Robolectric.setupActivity(Splash.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(splash.getString(R.string.APP_OBSOLETE), shadowOf(dialog).getMessage());
		// No next screen starts while the obsolete dialog shows.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void aLoadErrorReachesMyTripsAsAToast() throws Exception {
		prefs().edit().putString("USER_LANGUAGE", "en").commit();
		logIn("ana@example.com");
		server.stop();

		Splash splash = Robolectric.setupActivity(Splash.class);
		Intent next = nextScreen(splash);
		assertEquals(MyTrips.class.getName(), next.getComponent().getClassName());
		// The failed load leaves the user logged in; MyTrips, built from the same intent, shows
		// the connection error as a toast.
		assertTrue(prefs().getBoolean("IS_LOGGED", false));
		Robolectric.buildActivity(MyTrips.class, next).setup();
		assertEquals(app().getString(R.string.IMPOSSIBLE_TO_CONNECT_TO_SERVER), ShadowToast.getTextOfLatestToast());
	}
}
