/*
 * Drives sign-in for the app. The email and password are checked, the password is hashed, and a
 * background task then pulls the user's trips from the server into the local database. On success
 * the task marks the user as logged in in the main preferences, stores the email, hash and origin
 * in obscured preferences, and opens MyTrips. `login` and `register` must set `userProfile`,
 * `dialog` and `alert` before starting a task, because the tasks read those fields and also share
 * `idErrorMsg`. The register link opens a web page in the browser rather than the in-app register
 * form.
 */
package com.midara.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.midara.connection.ServerConnection;
import com.midara.database.DataBaseAdapter;
import com.midara.helper.DataEncryption;
import com.midara.helper.UtilsSigTur;
import com.midara.helper.WebParams;
import com.midara.models.UserProfile;
import com.midara.models.UserTrip;
import com.midara.security.ObscuredSharedPreferences;
import com.midara.visit_cd_te.R;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class UserLogin extends Activity {
	private UserProfile userProfile;
	public static final String ORIGIN = "ORIGIN";
	public static final String PSWD = "PSWD";
	public static final String EMAIL = "EMAIL";
	public static final String IS_LOGGED = "IS_LOGGED";
	public static final String USER_LANGUAGE = "USER_LANGUAGE";
	DataBaseAdapter dataBaseAdapter;
	protected SharedPreferences mPrefs;
	protected SharedPreferences mConfidentPrefs;
	private ProgressDialog dialog;
	private AlertDialog.Builder alert;
	/**
	 * Holds a string resource id from WebParams.parseError, later shown in the alert. Each task
	 * resets it to -1 on start, and onPostExecute treats any value above NONE's ordinal as an
	 * error.
	 */
	private int idErrorMsg = -1;

	/**
	 * This no-argument overload caches the "MAIN_PREFERENCES" store, which holds only the
	 * IS_LOGGED flag; it sits beside Activity's two-argument method of the same name.
	 */
	private SharedPreferences getSharedPreferences() {
		if (mPrefs == null) {
			mPrefs = getSharedPreferences("MAIN_PREFERENCES",
					Context.MODE_PRIVATE);
		}
		return mPrefs;
	}

	/**
	 * Credentials go through this ObscuredSharedPreferences wrapper, built once over the
	 * "CONFIDENT_PREFERENCES" file.
	 */
	private SharedPreferences getConfidentPrefs() {
		if (mConfidentPrefs == null) {
			mConfidentPrefs = new ObscuredSharedPreferences(this,
					getSharedPreferences("CONFIDENT_PREFERENCES",
							Context.MODE_PRIVATE));
		}
		return mConfidentPrefs;
	}

	
	/**
	 * Created lazily; the Login task calls it from its background thread while holding the shared
	 * database lock.
	 */
	public DataBaseAdapter getDataBaseAdapter() {
		if (dataBaseAdapter == null)
			dataBaseAdapter = new DataBaseAdapter(this);
		return dataBaseAdapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLoginMode();

	}

	/**
	 * Trims both fields before validating, so surrounding spaces never reach the hash.
	 */
	public void login(View view) {

		String email, pswd;
		email = ((EditText) findViewById(R.id.email)).getText().toString()
				.trim();
		pswd = ((EditText) findViewById(R.id.password)).getText().toString()
				.trim();
		login(email, pswd);
	}

	public void login(String email, String pswd) {
		// check info
		dialog = ProgressDialog.show(this, "", getString(R.string.PLEASE_WAIT),
				true);
		alert = new AlertDialog.Builder(this);
		boolean validate = true;
		userProfile = new UserProfile();
		if (email.indexOf('@') == -1 || email.indexOf('.') == -1) {
			validate = false;
			setLoginMessage(getString(R.string.INVALID_EMAIL));
		}
		if (validate && (pswd == null || pswd.equals(""))) {
			validate = false;
			setLoginMessage(getString(R.string.INVALID_PSWD));
		}

		if (validate) {

			String s = encryptPswd(pswd);
			userProfile.email = email;
			userProfile.password = s;
			userProfile.Locale = UtilsSigTur.getCurrentLanguage(this)
					.toUpperCase();

			// From SDK 11 on, the task is put on the thread-pool executor explicitly; older
			// versions use plain execute.
			if (Build.VERSION.SDK_INT >= 11)
				new Login().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new Login().execute();

		} else
			dialog.dismiss();

	}

	private void setLoginMessage(String msg) {
		((TextView) findViewById(R.id.result)).setText(msg);

	}

	/**
	 * Unlike login, these fields are not trimmed. The name and email checks both run
	 * unconditionally, so when both fail, the email message overwrites the name message.
	 * `originId` is the spinner position, and position 0 counts as "no country selected".
	 */
	public void register(View view) {
		// check info
		dialog = ProgressDialog.show(this, "", getString(R.string.PLEASE_WAIT),
				true);
		alert = new AlertDialog.Builder(this);

		String email = ((EditText) findViewById(R.id.email)).getText()
				.toString();
		String name = ((EditText) findViewById(R.id.name)).getText().toString();
		String pswd = ((EditText) findViewById(R.id.password)).getText()
				.toString();
		String matchPswd = ((EditText) findViewById(R.id.match_password))
				.getText().toString();
		int originId = ((Spinner) findViewById(R.id.cmboCountries))
				.getSelectedItemPosition();
		boolean validate = true;

		if (name == null || name.equals("")) {
			validate = false;
			setLoginMessage(getString(R.string.INVALID_NAME));
		}

		if (email.indexOf('@') == -1 || email.indexOf('.') == -1) {
			validate = false;
			setLoginMessage(getString(R.string.INVALID_EMAIL));
		}
		if (validate && (pswd == null || pswd.equals(""))) {
			validate = false;
			setLoginMessage(getString(R.string.INVALID_PSWD));
		}
		if (validate && !matchPswd.equals(pswd)) {
			validate = false;
			setLoginMessage(getString(R.string.PASSWORD_NOT_MATCH));
		}
		if (validate && originId == 0) {
			validate = false;
			setLoginMessage(getString(R.string.SELECT_A_COUNTRY));
		}
		if (validate) {

			pswd = encryptPswd(pswd);
			userProfile = new UserProfile();
			userProfile.email = email;
			userProfile.password = pswd;
			userProfile.Locale = UtilsSigTur.getCurrentLanguage(this)
					.toUpperCase();
			userProfile.originId = originId;
			userProfile.name = name;

			if (Build.VERSION.SDK_INT >= 11)
				new Register().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new Register().execute();

		} else
			dialog.dismiss();

	}

	public void setLoginMode(View view) {
		setLoginMode();

	}

	/**
	 * setContentView replaces the whole view tree, so the link listener has to be bound again each
	 * time this runs.
	 */
	private void setLoginMode() {
		
		setContentView(R.layout.login);
		((TextView) findViewById(R.id.registerLink))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setWebRegisterMode();
					}
				});

	}

	public void setRegisterMode(View view) {

		setWebRegisterMode();

	}

	private void setWebRegisterMode() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://" + getString(R.string.domain)
						+ "pages/config.html"));
		startActivity(browserIntent);
	}

	/**
	 * Fills the countries spinner from R.array.countries; its first entry is the position that
	 * register() rejects.
	 */
	private void setRegisterMode() {
		setContentView(R.layout.register);
		((TextView) findViewById(R.id.login))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						setLoginMode();
					}
				});

		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter
				.createFromResource(this, R.array.countries,
						android.R.layout.simple_spinner_item);
		Spinner cmboTravelGroup = (Spinner) findViewById(R.id.cmboCountries);

		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmboTravelGroup.setAdapter(adapter1);

	}

	/**
	 * Each value is written in its own edit and committed synchronously. The password stored is
	 * the hash produced by encryptPswd.
	 */
	public void saveUserProfile(UserProfile userProfile) {
		getConfidentPrefs().edit().putString(EMAIL, userProfile.email).commit();
		getConfidentPrefs().edit().putString(PSWD, userProfile.password)
				.commit();
		getConfidentPrefs().edit().putInt(ORIGIN, userProfile.originId)
				.commit();
	}

	/**
	 * Hashes with DataEncryption.getHash and Base64-encodes the digest, then strips newlines the
	 * encoder may insert. If either exception is thrown, `res` is still the unhashed input.
	 */
	private String encryptPswd(String pswd) {
		String res = pswd;
		try {
			byte[] bDigest;

			bDigest = DataEncryption.getHash(pswd);
			res = DataEncryption.byteToBase64(bDigest);
			res = res.replace("\n", "");

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;

	}

	/**
	 * Sends `userProfile` to the server. A null user id is mapped to the INTERNAL_ERROR message,
	 * and a connection exception is mapped through its error code.
	 */
	private class Register extends AsyncTask<String, Void, Integer> {

		protected Integer doInBackground(String... urls) {
			idErrorMsg = -1;

			try {
				Integer idUser = ServerConnection.registerUser(UserLogin.this,
						userProfile);
				if (idUser == null)
					idErrorMsg = WebParams
							.parseError(WebParams.ERROR_CODES.INTERNAL_ERROR
									.ordinal());

			} catch (ServerConnection.ExceptionServerConnection e1) {
				idErrorMsg = WebParams.parseError(e1.getErrorCode());

			}

			return idErrorMsg;
		}

		protected void onPostExecute(Integer result) {
			// The outcome is decided from the field `idErrorMsg`, not from `result`. The progress
			// dialog is dismissed on both branches.
			if (idErrorMsg > WebParams.ERROR_CODES.NONE.ordinal()) {
				alert.setMessage(getString(idErrorMsg)).show();
			} else {
				/** Saving preferences **/
				getSharedPreferences().edit().putBoolean(IS_LOGGED, true)
						.commit();
				saveUserProfile(userProfile);

				/** Go to the app **/
				UserLogin.this.finish();
				startActivity(new Intent(UserLogin.this, MyTrips.class));

			}

			dialog.dismiss();
		}
	}

	private class Login extends AsyncTask<String, Void, Integer> {

		/**
		 * Unlike Register, a null or empty trip list is not an error: login succeeds without
		 * touching the database.
		 */
		protected Integer doInBackground(String... urls) {
			idErrorMsg = -1;

			try {
				List<UserTrip> userTrips = ServerConnection.getTrips(
						UserLogin.this, userProfile);
				if (userTrips != null && userTrips.size() > 0) {
					// Database writes are serialized through the shared lock
					synchronized (AppApplication.databaseBlock) {
						getDataBaseAdapter().open();
						for (UserTrip ut : userTrips) {

							// Each server trip is passed to updateUserTripFromServer one at a
							// time.
							getDataBaseAdapter().updateUserTripFromServer(ut);

						}

						getDataBaseAdapter().close();
					}
				}
			} catch (ServerConnection.ExceptionServerConnection e1) {
				idErrorMsg = WebParams.parseError(e1.getErrorCode());

			}

			return idErrorMsg;
		}

		protected void onPostExecute(Integer result) {
			// Success follows the same steps as registration: set IS_LOGGED, save the profile,
			// finish this activity, then open MyTrips.
			if (idErrorMsg > WebParams.ERROR_CODES.NONE.ordinal()) {
				alert.setMessage(getString(idErrorMsg)).show();
			} else {
				/** Saving preferences **/
				getSharedPreferences().edit().putBoolean(IS_LOGGED, true)
						.commit();
				saveUserProfile(userProfile);

				/** Go to the app **/
				UserLogin.this.finish();
				startActivity(new Intent(UserLogin.this, MyTrips.class));

			}

			dialog.dismiss();
		}
	}
}
