/*
 * Decides the app's language, loads its data and then routes the user to the first real screen. On
 * first launch a modal list lets the user pick a language, which is stored in preferences; later
 * launches apply the stored one. If a network is available, LoadServerData fetches server data
 * and, for logged-in users, refreshes their trips. Otherwise LoadOffline loads from the local
 * database. Both tasks end in finishActivityProcess, which either asks for an app update or opens
 * the login, trips or menu screen with the error code.
 */
package com.midara.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.midara.connection.ServerConnection;
import com.midara.database.DataBaseAdapter;
import com.midara.helper.ContextMethods;
import com.midara.helper.ProgressLoadingListener;
import com.midara.helper.UtilsSigTur;
import com.midara.helper.WebParams;
import com.midara.models.UserProfile;
import com.midara.models.UserTrip;
import com.midara.visit_cd_te.R;

import java.util.List;
import java.util.Locale;

public class Splash extends Activity {

	/**
	 * Used only by waitSplash's loop, which sleeps in 100 ms steps until _splashTime (1000 ms, so
	 * ten steps) or until _active turns false.
	 */
	protected boolean _active = true;
	protected int _splashTime = 1000;

	//Trip data
	private AppApplication appApplication;

	protected SharedPreferences mPrefs;

	private SharedPreferences getSharedPreferences() {
		if (mPrefs == null)
			mPrefs = getSharedPreferences("MAIN_PREFERENCES", MODE_PRIVATE);
		return mPrefs;
	}

	private ContextMethods contextMethods;
	private ContextMethods getContextMethods() {
		if (contextMethods == null)
			contextMethods = new ContextMethods(this);
		return contextMethods;
	}

	DataBaseAdapter dataBaseAdapter;
	public DataBaseAdapter getDataBaseAdapter() {
		if (dataBaseAdapter == null) {
			dataBaseAdapter = new DataBaseAdapter(this);
		}
		return dataBaseAdapter;
	}


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appApplication = (AppApplication) getApplication();
		setContentView(R.layout.splash);

		selectLanguageAndStart();
	}

	private void load() {
		if (UtilsSigTur.isNetworkAvailable(this))	{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new LoadServerData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new LoadServerData().execute();
		}
		else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new LoadOffline().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new LoadOffline().execute();

		}
	}

	private void selectLanguageAndStart() {
		// Null means no language has been chosen yet, so the picker is shown once and its choice
		// is stored.
		final String lng = getSharedPreferences().getString("USER_LANGUAGE", null);
		if (lng == null) {
			String[] languages = getResources().getStringArray(R.array.languages);
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(getString(R.string.LANGUAGE))
			.setCancelable(false)
			.setItems(languages, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The tapped index is mapped to the enum constant at the same position, so the
					// languages array must follow the enum order; the lowercased name becomes the
					// locale code.
					final String l = WebParams.LanguagesEnum.values()[which].name().toLowerCase();
					setLanguage(l);
					getSharedPreferences().edit().putString("USER_LANGUAGE", l).commit();
					load();
				}
			}).show();
		}
		else {
			setLanguage(lng);
			load();
		}
	}
	
	private void setLanguage(String lng) {
		final Locale locale = new Locale(lng);
		// Setting both the default locale and the resource configuration makes later getString
		// calls return the chosen language.
		Locale.setDefault(locale);
		android.content.res.Configuration config = getBaseContext().getResources().getConfiguration();
		config.locale = locale;
		getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	private void finishActivityProcess(Integer idError) {
		
		// An obsolete app gets a dialog the user cannot cancel; accepting closes the splash and
		// opens the store page for this package.
		if (idError.equals(WebParams.ERROR_CODES.APP_OBSOLETE.ordinal())) {
			new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_info)
            .setTitle(getString(R.string.ERROR))
            .setCancelable(false)
            .setMessage(WebParams.parseError(idError))
            .setPositiveButton(R.string.ACCEPT, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                	finish();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageManager().getPackageInfo(getPackageName(), 0).packageName)));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }).show();
		} else {
			finish();
			// Login is needed only when offline debugging is off, the build requires registration
			// and IS_LOGGED is not set.
			if (!WebParams.isDebugOffline&&getResources().getBoolean(R.bool.requires_register)&&!getSharedPreferences().getBoolean("IS_LOGGED",false)) {
				startActivity(new Intent(Splash.this, UserLogin.class));
			}	else {

				Intent intent;
				if (getResources().getBoolean(R.bool.is_recommender))
					intent = new Intent(Splash.this, MyTrips.class);
				else 
					intent = new Intent(Splash.this, MenuTypes.class);
				// MyTrips reads this as ID_ERROR and shows it as a toast when it is above NONE.
				intent.putExtra("ID_ERROR", WebParams.parseError(idError));
				startActivity(intent);
			}
		}
	}

	private void waitSplash() {

		findViewById(R.id.splash_loading).setVisibility(View.GONE);

		Thread splashTread = new Thread() {
			@Override
			public void run() {
				int waited = 0;
				try {
					while(_active && (waited < _splashTime)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}
				} catch(InterruptedException e) {
					return;
				} finally {
					// The finally block runs after a normal end and after an interrupt alike, so
					// the user is always routed on, with ERROR_SERVER_CONNECTION.
					finishActivityProcess(WebParams.ERROR_CODES.ERROR_SERVER_CONNECTION.ordinal());
					stop();
				}
			}
		};
		splashTread.start();
	}

	/**
	 * Its callbacks come from background tasks, so onProgress posts the text change to the UI
	 * thread.
	 */
	protected final ProgressLoadingListener progressListener = new ProgressLoadingListener(){

		@Override
		public void onSuccess() {
		}

		@Override
		public void onProgress(final String message) {
			runOnUiThread(new Runnable() {
				public void run() {
					((TextView) findViewById(R.id.txt_loading_message)).setText(message);
				}
			});
		}
	};

	/**
	 * Called from LoadServerData's background thread; returns the NONE ordinal on success or the
	 * server's error code.
	 */
	public Integer refreshUserTrips() {
		Integer idError = WebParams.ERROR_CODES.NONE.ordinal();

		UserProfile userProfile = getContextMethods().loadUserProfile();
		try {
			progressListener.onProgress(getString(R.string.SYNC_TRIPS));
			List<UserTrip> userTrips = ServerConnection.getTrips(this, userProfile);

			// A null or empty reply leaves the local trips untouched; otherwise each server trip
			// is written inside the database lock.
			if (userTrips!=null&&userTrips.size()>0) {
				synchronized (AppApplication.databaseBlock) {
					getDataBaseAdapter().open();
					for (UserTrip ut : userTrips)
						getDataBaseAdapter().updateUserTripFromServer(ut);
					getDataBaseAdapter().close();
				}
			}
		} catch (ServerConnection.ExceptionServerConnection e) {
			if (e.getErrorCode() == WebParams.ERROR_CODES.USER_AND_PSWD_NOT_EXIST.ordinal())
			{
				// Clearing IS_LOGGED makes the next launch show the login screen when registration
				// is required.
				getSharedPreferences().edit().putBoolean("IS_LOGGED", false).commit();
			}
			idError = e.getErrorCode();
		}
		return idError;
	}

	
	public class LoadOffline extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			Integer idError = WebParams.ERROR_CODES.NONE.ordinal();

			// Offline loading never reports an error, so the user is always routed on with NONE.
			UtilsSigTur.loadDataBaseData(appApplication, getDataBaseAdapter());

			return idError;
		}


		protected void onPostExecute(Integer res) {
			finishActivityProcess(res);
		}
	}

	public class LoadServerData extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			long time = System.currentTimeMillis();
			Integer idError = UtilsSigTur.loadServerData(Splash.this, appApplication, progressListener);

			// Trips are refreshed only when the base data loaded and the user is logged in;
			// otherwise the loadServerData error is returned as is.
			if (idError.equals(WebParams.ERROR_CODES.NONE.ordinal())) {
				SharedPreferences sp = Splash.this.getSharedPreferences("MAIN_PREFERENCES", Activity.MODE_PRIVATE);
				if (sp.getBoolean("IS_LOGGED", false))
					idError = refreshUserTrips();
			}

			// Keep the splash screen visible for at least 2 seconds
			long dif = System.currentTimeMillis() - time;
			// For example, a load taking 500 ms sleeps 1500 ms more; one taking 2500 ms does not
			// sleep.
			if (dif < 2000) SystemClock.sleep(2000-dif);
			return idError;
		}

		@Override
		protected void onPostExecute(Integer res) {
			finishActivityProcess(res);

		}
	}



}
