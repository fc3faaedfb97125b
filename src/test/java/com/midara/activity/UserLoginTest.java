/*
 * Robolectric tests drive the login and registration screen against the server connection that
 * AppTest provides. They cover a good login that stores the user and trips, input refused on the
 * device, a password the server rejects, the registration link, and registering twice. typeIn
 * builds the screen and fills in the email and password, and result reads the status text where
 * input errors appear.
 */
package com.midara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.midara.AppTest;
import com.midara.connection.ServerConnection;
import com.midara.database.DataBaseAdapter;
import com.midara.helper.DataEncryption;
import com.midara.models.UserProfile;
import com.midara.models.UserTrip;
import com.midara.visit_cd_te.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UserLoginTest extends AppTest {

	private UserLogin typeIn(String email, String password) {
		UserLogin login = Robolectric.setupActivity(UserLogin.class);
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		return login;
	}

	private String result(UserLogin login) {
		return ((TextView) login.findViewById(R.id.result)).getText().toString();
	}

	@Test
	public void goodCredentialsStoreTheUserAndTheTripsAndOpenMyTrips() throws Exception {
		UserProfile ana = new UserProfile();
		ana.email = "ana@example.com";
		// The server account is registered with the password hashed and Base64-encoded with line
		// breaks removed, while the form below receives the plain password.
		ana.password = DataEncryption.byteToBase64(DataEncryption.getHash("secret")).replace("\n", "");
		ServerConnection.registerUser(app(), ana);
		UserTrip trip = new UserTrip();
		trip.name = "Priorat";
		trip.motivations = Collections.nCopies(5, 0.5);
		ServerConnection.saveUserTrips(app(), ana, Collections.singletonList(trip));

		// The typed email has surrounding spaces; the stored profile's email is expected without
		// them.
		UserLogin login = typeIn(" ana@example.com ", "secret");
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

		assertEquals(MyTrips.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(prefs().getBoolean("IS_LOGGED", false));
		assertEquals("ana@example.com", app().getContextMethods().loadUserProfile().email);
		// The confidential preferences must not hold the email in readable form.
		assertFalse(app().getSharedPreferences("CONFIDENT_PREFERENCES", Context.MODE_PRIVATE).getAll().toString().contains("ana@"));
		DataBaseAdapter db = new DataBaseAdapter(app()).open();
		// The trip saved on the server is downloaded and stored as an active trip.
		assertEquals("Priorat", db.fetchActiveTrips(false).get(0).name);
		db.close();
	}

	@Test
	public void badInputIsRefusedAndAWrongPasswordShowsTheServersError() throws Exception {
		logIn("ana@example.com");
		// An email without @ and then an empty password are both refused on the device with
		// messages in the result text.
		UserLogin login = typeIn("ana.example.com", "secret");
		login.login((android.view.View) null);
		assertEquals(login.getString(R.string.INVALID_EMAIL), result(login));
		((EditText) login.findViewById(R.id.email)).setText("ana@example.com");
		((EditText) login.findViewById(R.id.password)).setText("");
		login.login((android.view.View) null);
		assertEquals(login.getString(R.string.INVALID_PSWD), result(login));

		((EditText) login.findViewById(R.id.password)).setText("wrong");
		// A wrong password goes to the server. The test waits until the progress dialog is
		// replaced by the error alert, and no screen is opened.
		login.login((android.view.View) null);
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(login.getString(R.string.INVALID_USER_OR_PASSWORD), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void theRegistrationLinkOpensTheWebPage() {
		UserLogin login = Robolectric.setupActivity(UserLogin.class);
		login.findViewById(R.id.registerLink).performClick();
		// The link starts a view intent for the configuration page on the server's host.
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost:8080/pages/config.html", intent.getDataString());
	}

	@Test
	public void inAppRegistrationCreatesTheUserOnce() throws Exception {
		UserLogin login = Robolectric.setupActivity(UserLogin.class);
		// Register mode is entered through a private method called by reflection.
		java.lang.reflect.Method registerMode = UserLogin.class.getDeclaredMethod("setRegisterMode");
		registerMode.setAccessible(true);
		registerMode.invoke(login);
		((EditText) login.findViewById(R.id.name)).setText("Ana");
		((EditText) login.findViewById(R.id.email)).setText("ana@example.com");
		((EditText) login.findViewById(R.id.password)).setText("secret");
		((EditText) login.findViewById(R.id.match_password)).setText("secret");
		((Spinner) login.findViewById(R.id.cmboCountries)).setSelection(1);
		login.findViewById(R.id.register).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MyTrips.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		// Registering the same details again brings back the already-exists message from the
		// server.
		login.findViewById(R.id.register).performClick();
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.USER_ALREADY_EXISTS), shadowOf(alert).getMessage());
	}
}
