package com.midara;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.maps.MyLocationOverlay;
import com.midara.activity.AppApplication;
import com.midara.connection.ServerConnection;
import com.midara.database.DataBaseAdapter;
import com.midara.helper.ProgressLoadingListener;
import com.midara.helper.UtilsSigTur;
import com.midara.helper.WebParams;
import com.midara.models.ActivityDetails;
import com.midara.models.ElementType;
import com.midara.models.PlannerActivity;
import com.midara.models.UserProfile;
import com.midara.security.ObscuredSharedPreferences;

import java.io.File;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the stand-in server of stubs/ on a free port for each test and points the app at it.
 */
public abstract class AppTest {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(new File("stubs/server/data"), 0);
		WebParams.URL_SERVER_BASE = "http://localhost:" + server.getPort() + "/";
		WebParams.URL_DIRECTIONS = WebParams.URL_SERVER_BASE + "maps/api/directions/json";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected AppApplication app() {
		return (AppApplication) RuntimeEnvironment.getApplication();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** An activity planned first on a day of a trip. */
	protected void planOnDay(int idTrip, int day, int act) {
		PlannerActivity pa = new PlannerActivity();
		pa.idAct = act;
		pa.order = 1;
		DataBaseAdapter db = new DataBaseAdapter(app()).open();
		db.updatePlannerActivity(idTrip, day, pa);
		db.close();
	}

	/** The maps' marks of the user's position that listen for GPS fixes. */
	protected long positionListeners() {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		return shadowOf(lm).getLocationUpdateListeners().stream().filter(l -> l instanceof MyLocationOverlay).count();
	}

	protected SharedPreferences prefs() {
		return app().getSharedPreferences("MAIN_PREFERENCES", Context.MODE_PRIVATE);
	}

	/** The user's email and password, as the app keeps them. */
	protected SharedPreferences confidentPrefs() {
		return new ObscuredSharedPreferences(app(), app().getSharedPreferences("CONFIDENT_PREFERENCES", Context.MODE_PRIVATE));
	}

	/** A user known to the stand-in and logged in on the device, as UserLogin leaves it. */
	protected UserProfile logIn(String email) throws Exception {
		UserProfile user = new UserProfile();
		user.email = email;
		user.password = "hash-of-" + email;
		user.Locale = "EN";
		ServerConnection.registerUser(app(), user);
		prefs().edit().putBoolean("IS_LOGGED", true).commit();
		confidentPrefs().edit().putString("EMAIL", user.email).putString("PSWD", user.password).commit();
		return user;
	}

	/** The data as an earlier start leaves it, in the database and the local file, then offline. */
	protected void loadDataThenGoOffline() {
		prefs().edit().putString("USER_LANGUAGE", "en").commit();
		loadData();
		app().setElementTypes(Collections.<ElementType>emptyList());
		app().setActivityDetails(Collections.<ActivityDetails>emptyList());
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * The app's own data load from the stand-in, once its background saves have put the types and
	 * the activities in the database and the file time in the preferences.
	 */
	protected void loadData() {
		UtilsSigTur.loadServerData(app(), app(), new ProgressLoadingListener() {
			public void onSuccess() {
			}

			public void onProgress(String message) {
			}
		});
		waitFor(() -> dataSaved(UtilsSigTur.getCurrentLanguage(app()).toUpperCase()));
	}

	/** Whether the data of a language is in the database, read as the app does, under its lock. */
	protected boolean dataSaved(String language) {
		synchronized (AppApplication.databaseBlock) {
			DataBaseAdapter db = new DataBaseAdapter(app()).open();
			boolean saved = db.getActivitiesCount() == 20 && db.getElementTypes().size() == 9;
			db.close();
			return saved && prefs().getLong(WebParams.DATA_BASE + language, 0) == 1760000000000L;
		}
	}
}
