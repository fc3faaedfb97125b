/*
 * Settings screen that shows the app version, hides the session block when no logged-in email is
 * stored, and lets the user switch language or log out. Picking a different language applies the
 * locale, stores it, zeroes a per-language stored value, marks the result with REFRESH_VIEW and
 * reloads data. The reload goes through LoadServerData when a network is available and LoadOffline
 * otherwise, and either task then calls initContent again to rebuild the screen. Logging out
 * clears the login flag and credentials in two preference files, empties the database and opens
 * UserLogin.
 */
package com.midara.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.midara.database.DataBaseAdapter;
import com.midara.helper.ContextMethods;
import com.midara.helper.ProgressLoadingListener;
import com.midara.helper.UtilsSigTur;
import com.midara.helper.WebParams;
import com.midara.models.UserProfile;
import com.midara.security.ObscuredSharedPreferences;
import com.midara.visit_cd_te.R;

import java.util.Locale;

public class Configuration extends Activity {

	private ContextMethods contextMethods;
	DataBaseAdapter dataBaseAdapter;
	protected SharedPreferences mPrefs;
	private AlertDialog.Builder alertWait;
	/**
	 * Ordinal of the current language in WebParams.LanguagesEnum, matched to spinner positions;
	 * stays -1 when the current language has no enum constant, and is updated on each real change
	 * so a reload happens only once per pick.
	 */
	private int indexLanguage = -1;
	private AppApplication enoSigTurApp;
	private ProgressDialog dialogWait;

	protected SharedPreferences mConfidentPrefs;
	
	private ContextMethods getContextMethods() {
		if (contextMethods == null) {
			contextMethods = new ContextMethods(this);
		}
		return contextMethods;
	}

	public DataBaseAdapter getDataBaseAdapter() {
		if (dataBaseAdapter == null) {
			dataBaseAdapter = new DataBaseAdapter(this);
		}
		return dataBaseAdapter;
	}

	private SharedPreferences getSharedPreferences() {
		if (mPrefs == null) {
			mPrefs = getSharedPreferences("MAIN_PREFERENCES",
					Context.MODE_PRIVATE);
		}
		return mPrefs;
	}

	/**
	 * Credentials live in a separate CONFIDENT_PREFERENCES file, read and written through an
	 * ObscuredSharedPreferences wrapper created once and reused.
	 */
	private SharedPreferences getConfidentPrefs() {
		if (mConfidentPrefs == null) {
			mConfidentPrefs = new ObscuredSharedPreferences(this,
					getSharedPreferences("CONFIDENT_PREFERENCES",
							Context.MODE_PRIVATE));
		}
		return mConfidentPrefs;
	}
	
	private void initContent() {
		setContentView(R.layout.configuration);

		enoSigTurApp = (AppApplication) getApplication();

		// The session area is shown only when a stored profile has a non-empty email.
		UserProfile user = getContextMethods().loadUserProfile();
		if (user == null || user.email == null || user.email.isEmpty()) {
			findViewById(R.id.ly_session).setVisibility(View.GONE);
		} else {
			findViewById(R.id.ly_session).setVisibility(View.VISIBLE);
		}

		try {
			TextView textview = (TextView) findViewById(R.id.txt_version);

			textview.setText("V."
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
				this, R.array.languages, android.R.layout.simple_spinner_item);

		Spinner cmboLanguage = (Spinner) findViewById(R.id.cmboLanguages);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		cmboLanguage.setAdapter(adapter1);

		String lng = UtilsSigTur.getCurrentLanguage(this)
				.toUpperCase();

		// valueOf throws for a name with no matching constant; the exception is swallowed, so
		// indexLanguage keeps its previous value and no item is preselected on a first run.
		try {
			this.indexLanguage = WebParams.LanguagesEnum.valueOf(lng
					.toUpperCase()).ordinal();
		} catch (Exception e) {
		}

		// The bound check keeps setSelection in range if the enum has more constants than the
		// languages array.
		if (indexLanguage != -1 && indexLanguage < cmboLanguage.getCount()) {
			cmboLanguage.setSelection(indexLanguage);
		}

		cmboLanguage
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Spinner positions are read as enum ordinals, so R.array.languages must
						// list languages in LanguagesEnum order; the lower-cased constant name
						// becomes the locale code and is saved as USER_LANGUAGE.
						String l = WebParams.LanguagesEnum.values()[position]
								.name().toLowerCase();
						Locale locale = new Locale(l);
						Locale.setDefault(locale);
						android.content.res.Configuration config = getBaseContext().getResources()
								.getConfiguration();
						config.locale = locale;
						getSharedPreferences().edit()
								.putString("USER_LANGUAGE", l).commit();
						getResources().updateConfiguration(config,
								getBaseContext().getResources().getDisplayMetrics());

						// The spinner also reports its preselected item; then position equals
						// indexLanguage and only the locale is reapplied. If nothing was matched
						// (indexLanguage -1), that first report at position 0 counts as a change
						// and triggers a reload.
						if (position != indexLanguage) {
							indexLanguage = position;
							Intent intent = getIntent();
							intent.putExtra("REFRESH_VIEW", true);
							setResult(RESULT_OK, intent);
							// Zeroes the long stored under WebParams.DATA_BASE plus the
							// upper-cased language name in MAIN_PREFERENCES, the same file
							// getSharedPreferences uses.
							enoSigTurApp
									.getSharedPreferences("MAIN_PREFERENCES", Context.MODE_PRIVATE)
									.edit()
									.putLong(
											WebParams.DATA_BASE + l.toUpperCase(),
											0)
									.commit();

							if (UtilsSigTur.isNetworkAvailable(Configuration.this)) {
								dialogWait = ProgressDialog.show(Configuration.this, "",
										getString(R.string.PLEASE_WAIT), true);
								alertWait = new AlertDialog.Builder(Configuration.this);

								// From Honeycomb on, plain execute runs tasks one at a time on a
								// serial executor; the thread pool lets this load run alongside
								// other tasks.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new LoadServerData().executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new LoadServerData().execute();
								}
							} else {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new LoadOffline().executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new LoadOffline().execute();
								}
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initContent();
	}

	public void disconnect(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
				.setMessage(getString(R.string.ARE_YOU_SURE))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.YES),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// Credentials are cleared first, then open, deleteAll and close
								// run as one block under the AppApplication.databaseBlock lock,
								// and this screen finishes before UserLogin starts.
								resetUserPswd();

								synchronized (AppApplication.databaseBlock) {
									getDataBaseAdapter().open();
									getDataBaseAdapter().deleteAll();
									getDataBaseAdapter().close();
								}
								
								finish();
								startActivity(new Intent(Configuration.this, UserLogin.class));
							}
						})
				.setNegativeButton(getString(R.string.NO),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Marks the user logged out in MAIN_PREFERENCES and blanks EMAIL, PSWD and ORIGIN in the
	 * obscured file; each put is committed synchronously with its own editor.
	 */
	private void resetUserPswd() {
		getSharedPreferences().edit().putBoolean("IS_LOGGED", false)
				.commit();

		getConfidentPrefs().edit().putString("EMAIL", "").commit();
		getConfidentPrefs().edit().putString("PSWD", "").commit();

		getConfidentPrefs().edit().putInt("ORIGIN", 0).commit();
	}

	/*** PROGRESS LISTENER **/
	protected final ProgressLoadingListener progressListener = new ProgressLoadingListener() {

		// Both callbacks are empty, so progress reported by UtilsSigTur.loadServerData is not
		// shown; the ProgressDialog alone signals the work.
		@Override
		public void onSuccess() {

		}

		public void onProgress(String message) {

		}
	};

	/**
	 * Runs UtilsSigTur.loadServerData off the UI thread, then on the UI thread dismisses the wait
	 * dialog and rebuilds the screen with initContent so texts follow the new locale.
	 */
	public class LoadServerData extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... sUrl) {
			Integer idError = UtilsSigTur.loadServerData(
					Configuration.this, enoSigTurApp,
					progressListener);

			return idError;
		}

		@Override
		protected void onPostExecute(Integer res) {
			// Offline loads never show a dialog, so dialogWait may be null or one from an earlier
			// online load.
			if (dialogWait != null) {
				dialogWait.dismiss();
			}

			initContent();
		}
	}

	/**
	 * Without a network, reloads data from the local database through UtilsSigTur.loadDataBaseData
	 * and returns the NONE error ordinal; the UI steps afterwards match LoadServerData.
	 */
	public class LoadOffline extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... sUrl) {
			Integer idError = WebParams.ERROR_CODES.NONE.ordinal();

			UtilsSigTur.loadDataBaseData(enoSigTurApp,
					getDataBaseAdapter());

			return idError;
		}

		@Override
		protected void onPostExecute(Integer res) {
			if (dialogWait != null) {
				dialogWait.dismiss();
			}

			initContent();
		}
	}
}
