/*
 * Lists the user's active trips from the local database and keeps them in step with the server. On
 * each resume it rebuilds the screen: a gallery that a timer advances every 8 seconds, the sorted
 * trip list, and a background task that uploads trips not yet synced and then rewrites their local
 * ids to the ids the server returns. Tapping a trip opens its context menu. From there the user
 * can edit it, open its route or explorer screens (the trip id is passed through shared
 * preferences), or delete it after a confirmation. Every database access opens and closes the
 * adapter inside the AppApplication.databaseBlock lock.
 */
package com.midara.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.midara.connection.ServerConnection;
import com.midara.database.DataBaseAdapter;
import com.midara.helper.ContextMethods;
import com.midara.helper.UserTripAdapter;
import com.midara.helper.WebParams;
import com.midara.models.UserProfile;
import com.midara.models.UserTrip;
import com.midara.visit_cd_te.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyTrips extends ListActivity {

	private static final String IS_NEW = "IS_NEW";
	
	/**
	 * List index of the trip whose context menu item was picked; kept in a field so the delete
	 * confirmation's YES handler, which runs later, reads the same index.
	 */
	private int idTripSelected;

	/**
	 * Trips in the order the list shows them, so a list position is also an index here; replaced
	 * on every populateTrips call.
	 */
	private ArrayList<UserTrip> listTrips;
	private UserTripAdapter userTripAdapter;

	
	private UserProfile userProfile;

	AlertDialog.Builder alert;

	/**
	 * Lazily opened "MAIN_PREFERENCES" store; the same file Splash and TripDays read, where
	 * ID_TRIP is handed to TripDays.
	 */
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

	/**
	 * A cancelled Timer cannot be rescheduled, so initGallery creates a new one on each resume and
	 * onPause cancels it.
	 */
	private Timer timer;

	public static final int app_version = 1;
	protected DataBaseAdapter dataBaseAdapter;
	public DataBaseAdapter getDataBaseAdapter() {
		if (dataBaseAdapter == null) {
			dataBaseAdapter = new DataBaseAdapter(this);
			
		}
		return dataBaseAdapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Stays -1 when no ID_ERROR extra arrives; an ordinal is never negative, so the toast
		// check below then fails.
		int idError = -1;
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			idError = bundle.getInt("ID_ERROR",-1);
		}
		userProfile = getContextMethods().loadUserProfile();
		
		// The extra is used as a string resource id and shown only when it is above the NONE
		// ordinal.
		if (idError > WebParams.ERROR_CODES.NONE.ordinal())
			Toast.makeText(this, getString(idError), Toast.LENGTH_LONG).show();

	}

	protected void onResume() {
		super.onResume();
		// The layout, gallery and list are rebuilt on every resume, so edits and deletions made on
		// other screens appear on return.
		setContentView(R.layout.main);
		initGallery();
		populateTrips();
		syncServerTrips();
		
	}

	protected void initGallery() {
		final List<ImageView> images = new ArrayList<ImageView>();
		ImageView imgView1 = new ImageView(this);
		imgView1.setImageResource(R.drawable.celler);
		images.add(imgView1);
		final Gallery gallery = (Gallery)findViewById(R.id.gallery);
		gallery.setAdapter(new BaseAdapter() {
			public int getCount() {
				return images.size();
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				return images.get(position);
			}
		});

		// Advance the gallery every 8 seconds, wrapping to the first image, until the next pause
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {			
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						// At the last image it jumps back to 0; otherwise a simulated right key
						// moves one step. With the single image added above, the first branch is
						// always taken.
						if (gallery.getSelectedItemPosition() == images.size() - 1) {
							gallery.setSelection(0);
						}	else {
							gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(0,0));
						}
					}
				});
			}
		}, 8000, 8000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the timer thread so nothing is posted to the UI while paused; onResume starts a
		// fresh timer.
		timer.cancel();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.configuration_menu: {
			startActivity(new Intent(this, Configuration.class));
			break;
		}

		default:
			break;
		}
		// Returns true for every item, including ids not handled by the switch.
		return true;
	}



	private void populateTrips() {

		// The adapter starts empty, then receives the fetched trips one by one with add in
		// listTrips order, so a list position names the same trip in both.
		listTrips = new ArrayList<UserTrip>();
		userTripAdapter = new UserTripAdapter(this, R.layout.main, listTrips);
		setListAdapter(userTripAdapter);

		synchronized (AppApplication.databaseBlock) {
			getDataBaseAdapter().open();
			listTrips = getDataBaseAdapter().fetchActiveTrips(true);
			getDataBaseAdapter().close();
		}

		if (listTrips.size() > 0) {

			findViewById(R.id.ly_empty_list).setVisibility(View.GONE);
			findViewById(R.id.ly_trip_list).setVisibility(View.VISIBLE);

			// Sorting before adding fixes the shared order that the context menu relies on when it
			// indexes listTrips.
			Collections.sort(listTrips);
			for (int i=0; i<listTrips.size(); i++) {
				userTripAdapter.add(listTrips.get(i));
			}

			// A plain tap forwards to a long click, so one tap opens the same trip menu as a long
			// press.
			registerForContextMenu(getListView());
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					view.performLongClick();
				}
			});
		}
		else {
			//Show empty list message
			findViewById(R.id.ly_empty_list).setVisibility(View.VISIBLE);
			findViewById(R.id.ly_trip_list).setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The menu info id is used directly as an index into listTrips, so it assumes the
		// adapter's item ids equal positions.
		int idSelected = (int) adapterContextMenuInfo.id;
		menu.setHeaderTitle(listTrips.get(idSelected).name);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.trip_menu, menu);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		idTripSelected = (int)((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;

		switch (item.getItemId()) {

		case R.id.edit_trip_pref_menu: {
			// Edit passes the trip id as an intent extra; the route and explore entries below
			// store it in preferences instead, where TripDays reads ID_TRIP.
			startActivity(new Intent(this, TripPreferences.class).putExtra("ID_TRIP", listTrips.get(idTripSelected).idUserTrip));
			return true;
		}

		case R.id.my_route_trip_menu: {
			getSharedPreferences().edit().putInt("ID_TRIP", listTrips.get(idTripSelected).idUserTrip).commit();
			startActivity(new Intent(this, TripDays.class));
			return true;
		}

		case R.id.explore_trip_menu: {
			getSharedPreferences().edit().putInt("ID_TRIP", listTrips.get(idTripSelected).idUserTrip).commit();
			startActivity(new Intent(this, TripExplorer.class));
			return true;
		}

		case R.id.delete_trip_menu: {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.ARE_YOU_SURE_YOU_WANT_TO_DELETE_THIS_TRIP))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.YES), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					// After deleting, the list is rebuilt so listTrips and the adapter indexes
					// match the database again.
					synchronized (AppApplication.databaseBlock) {
						getDataBaseAdapter().open();
						getDataBaseAdapter().deleteUserTrip(listTrips.get(idTripSelected).idUserTrip);
						getDataBaseAdapter().close();
					}
					populateTrips();
				}
			}).setNegativeButton(getString(R.string.NO), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			});
			final AlertDialog alert = builder.create();
			alert.show();

			return true;
		}

		default:
			return super.onContextItemSelected(item);
		}
	}


	/**
	 * Public with a View parameter so a layout click can call it; no ID_TRIP extra is sent, so
	 * TripPreferences starts a new trip.
	 */
	public void newTrip(View view) {
		startActivity(new Intent(this, TripPreferences.class));

	}


	/**
	 * SERVER COMMUNICATION
	 */

	ProgressDialog dialog;

	/**
	 * Trips sent by the running sync; onPostExecute matches the server's results to them by
	 * position. The guard below keeps this list from being replaced while a sync runs.
	 */
	List<UserTrip> userTripsNotSync;
	private AsyncTask<Void, Void, List<Integer>> syncTask;

	private void syncServerTrips() {

		// One sync at a time: a resume while one runs leaves it its trips, and sends none twice
		if (syncTask != null && syncTask.getStatus() != AsyncTask.Status.FINISHED)
			return;

		synchronized (AppApplication.databaseBlock) {
			getDataBaseAdapter().open();
			userTripsNotSync = getDataBaseAdapter().fetchNotSyncUserTrip(false);
			getDataBaseAdapter().close();	
		}

		if (userTripsNotSync!=null && userTripsNotSync.size() > 0) {
			// From Honeycomb on, execute() runs tasks one after another; the thread pool executor
			// lets this sync run beside other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				syncTask = new SyncServerTrips().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				syncTask = new SyncServerTrips().execute();

		}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//Exit from application
			new AlertDialog.Builder(MyTrips.this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.EXIT)
			.setMessage(R.string.ARE_YOU_SURE_YOU_WANT_TO_EXIT)
			.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					finish();
				}
			})
			.setNegativeButton(R.string.NO, null)
			.show();
			// Consuming the back key keeps the activity open unless the user answers YES.
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}


	private class SyncServerTrips extends AsyncTask<Void, Void, List<Integer>> {
		
		@Override
		protected List<Integer> doInBackground(Void... params) {
			List<Integer> newIds = new ArrayList<Integer>();
			try {
				// Server failures are swallowed and an empty list is returned, so onPostExecute
				// changes nothing and the trips stay unsynced until the next resume.
				newIds = ServerConnection.saveUserTrips(MyTrips.this, getContextMethods().loadUserProfile(), userTripsNotSync);
			} catch (ServerConnection.ExceptionServerConnection e) {}

			return newIds;
		}

		@Override
		protected void onPostExecute(List<Integer> result) {

			// Replace local trip ids with the ids assigned by the server
			int index = 0;
			// Result i belongs to trip i. For example, [null, 42] leaves trip 0 alone and gives
			// trip 1 the id 42; the index advances even for null entries.
			for(Integer idNew : result) {
				if (idNew != null) {
					// If the server returns more ids than trips were sent, the extra ids are
					// ignored.
					if (userTripsNotSync == null || userTripsNotSync.size() <= index)
						return;
					UserTrip userTrip = userTripsNotSync.get(index);
					Integer idOld = userTrip.idUserTrip;
					userTrip.idUserTrip = idNew;
					synchronized (AppApplication.databaseBlock) {
						getDataBaseAdapter().open();
						getDataBaseAdapter().updateUserTripId(idOld, idNew);
						// Keyed by the new id, since the row was just renamed; it stamps the
						// current time as the last sync.
						getDataBaseAdapter().updateUserTripLastSync(idNew, WebParams.dateTimeDBToString(new Date()));
						getDataBaseAdapter().close();
					}
				}
				index ++;
			}

		}

	}

}
