/*
 * Lets the user create or edit a trip. On start it either sets up a new trip, named after the
 * count of stored trips, or loads an existing one by id from the local database and fills the form
 * with it. The two date pickers write six date fields, which updateDateRanges checks and then
 * copies into the trip and onto the buttons. Saving copies the form into the trip, writes it to
 * the local database and uploads it in a background task. That task swaps in the server id, stores
 * the trip id in preferences and opens the trip explorer; every database use is an open, act,
 * close sequence under the shared databaseBlock lock.
 */
package com.midara.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.midara.connection.ServerConnection;
import com.midara.database.DataBaseAdapter;
import com.midara.helper.ContextMethods;
import com.midara.helper.WebParams;
import com.midara.models.UserTrip;
import com.midara.visit_cd_te.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TripPreferences extends Activity {
	
	// Settings to be saved
	protected SharedPreferences mPrefs;
    
	/**
	 * Name of the private preferences file that getSharedPreferences() caches and that receives
	 * the ID_TRIP value after saving.
	 */
	private static final String MAIN_PREFERENCES = "MAIN_PREFERENCES";
	private static final String IS_NEW = "IS_NEW";
	
	/**
	 * Created on first use by getContextMethods(); the save task uses it to load the user profile.
	 */
	private ContextMethods contextMethods;
	/**
	 * Created on first use by getDataBaseAdapter(), and the same instance is reopened and closed
	 * around every access.
	 */
	private DataBaseAdapter dataBaseAdapter;
	/**
	 * The trip being edited: a new object when no id is passed, otherwise the loaded row;
	 * updateDateRanges and saveTripPreferences modify it in place.
	 */
	private UserTrip userTrip;
	/**
	 * Comes from the ID_TRIP intent extra, where -1 means create a new trip.
	 */
	private int idUserTrip;
	
	/**
	 * Start and end dates are held in Calendar's convention, with a zero-based month (January is
	 * 0), so they pass straight into DatePickerDialog and Calendar.set.
	 */
	private int mYearFrom;
    private int mMonthFrom;
    private int mDayFrom;
    private int mYearTo;
    private int mMonthTo;
    private int mDayTo;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_preferences);
        // Keeps the keyboard hidden when the screen opens, even though the trip name field is
        // editable.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // Spinner travel group
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
                this, R.array.travel_group, android.R.layout.simple_spinner_item);
        Spinner cmboTravelGroup = (Spinner) findViewById(R.id.cmboTravelGroup);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmboTravelGroup.setAdapter(adapter1);
        cmboTravelGroup.setSelection(0);
        
        // Position 1 sets the person count to 1 and position 3 sets it to 2; any other position
        // leaves the current count as it is.
        cmboTravelGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String numberPersons = null;
				switch (arg2){
				case 1: numberPersons = "1"; break;			
				case 3: numberPersons = "2"; break;
				}
				
				if(numberPersons!=null) ((TextView) findViewById(R.id.txtNumberPersons)).setText(numberPersons);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
        
        // Default persons number
        ((TextView) findViewById(R.id.txtNumberPersons)).setText("1");

        // Current date
        final Calendar c = Calendar.getInstance();
        // Start and end both begin at today, so a new trip shows a one-day range until a date is
        // picked.
        mYearFrom = c.get(Calendar.YEAR);
        mMonthFrom = c.get(Calendar.MONTH);
        mDayFrom = c.get(Calendar.DAY_OF_MONTH);
        mYearTo = c.get(Calendar.YEAR);
        mMonthTo = c.get(Calendar.MONTH);
        mDayTo = c.get(Calendar.DAY_OF_MONTH);
        
        // Get user trip
        Bundle extras = getIntent().getExtras();
        // Missing extras and a missing key both give -1, which leads to a new trip.
        idUserTrip = extras != null ? extras.getInt("ID_TRIP", -1) : -1;
        if(idUserTrip==-1) {
        	userTrip = new UserTrip();
        	// Open and close happen inside the lock, so any other holder of the shared lock never
        	// finds the adapter in the middle of use.
        	synchronized (AppApplication.databaseBlock) {
        		getDataBaseAdapter().open();
        		
        		// Get number of trip
        		int numberTrips = getDataBaseAdapter().getNumberTrips();
        		
        		getDataBaseAdapter().close();
        		((EditText) findViewById(R.id.txtTravelName)).setText(getString(R.string.MY_TRIP) + " " + (numberTrips + 1));
			}
        	
        } else {
        	ArrayList<UserTrip> listUserTrips = new ArrayList<UserTrip>();
        	synchronized (AppApplication.databaseBlock) {
        		getDataBaseAdapter().open();
        		// Only the first returned entry is used; a null or empty result falls through to
        		// closing the screen.
        		listUserTrips = getDataBaseAdapter().fetchUserTrips(idUserTrip, true);
        		getDataBaseAdapter().close();
			}
        	
        	if(listUserTrips != null && listUserTrips.size()>0){
        		userTrip = listUserTrips.get(0);
        		((EditText) findViewById(R.id.txtTravelName)).setText(userTrip.name);
        		// The stored group index is checked against the adapter size, so an out-of-range
        		// value is never passed to setSelection.
        		if(userTrip.travelGroup!=null && userTrip.travelGroup < cmboTravelGroup.getCount()) cmboTravelGroup.setSelection(userTrip.travelGroup);
        		if(userTrip.numberAdults!=null) ((TextView) findViewById(R.id.txtNumberPersons)).setText(userTrip.numberAdults.toString());
        		// Both date strings must be present before either is applied, and a string that
        		// fails to parse leaves today's date for that end.
        		if(userTrip.dateInit!=null && userTrip.dateEnd!=null && userTrip.dateInit!="" && userTrip.dateEnd!="") {
        			Date dateInit = WebParams.stringToDate(userTrip.dateInit);
        			if(dateInit!=null) {
        				Calendar c1 = Calendar.getInstance();
        				c1.setTime(dateInit);
        				mYearFrom = c1.get(Calendar.YEAR);
                		mMonthFrom = c1.get(Calendar.MONTH);
                		mDayFrom = c1.get(Calendar.DAY_OF_MONTH);
        			}
        			Date dateEnd = WebParams.stringToDate(userTrip.dateEnd);
        			if(dateEnd!=null) {
        				Calendar c1 = Calendar.getInstance();
        				c1.setTime(dateEnd);
        				mYearTo = c1.get(Calendar.YEAR);
                		mMonthTo = c1.get(Calendar.MONTH);
                		mDayTo = c1.get(Calendar.DAY_OF_MONTH);
        			}
        		}
        		if(userTrip.withChildren!=null) ((CheckBox) findViewById(R.id.chkWithCildren)).setChecked(userTrip.withChildren);
        		if(userTrip.motivations != null) {
        			// Motivations are stored as fractions and scaled by 100 into seek bar
        			// progress, so 0.35 becomes 35 and 0.357 truncates to 35. Only as many bars
        			// are set as there are stored values; the rest keep their layout default.
        			if(userTrip.motivations.size()>0) ((SeekBar) findViewById(R.id.motivationValue0)).setProgress((int) (userTrip.motivations.get(0)*100));
        			if(userTrip.motivations.size()>1) ((SeekBar) findViewById(R.id.motivationValue1)).setProgress((int) (userTrip.motivations.get(1)*100));
        			if(userTrip.motivations.size()>2) ((SeekBar) findViewById(R.id.motivationValue2)).setProgress((int) (userTrip.motivations.get(2)*100));
        			if(userTrip.motivations.size()>3) ((SeekBar) findViewById(R.id.motivationValue3)).setProgress((int) (userTrip.motivations.get(3)*100));
        			if(userTrip.motivations.size()>4) ((SeekBar) findViewById(R.id.motivationValue4)).setProgress((int) (userTrip.motivations.get(4)*100));
        		}
        	} else {
        		// The trip is no longer stored
        		finish();
        		// The early return stops onCreate before updateDateRanges, which would otherwise
        		// dereference a null userTrip.
        		Toast.makeText(this, R.string.CANNOT_LOAD_TRIP, Toast.LENGTH_SHORT).show();
        		return;
        	}
        }
        
        // Display the dates on the buttons
        updateDateRanges(false);
    }
    
    /**
     * Created on first use; the save task calls this from its background thread.
     */
    private ContextMethods getContextMethods() {
    	if(contextMethods==null) contextMethods = new ContextMethods(this);
        return contextMethods;
	}
    
	/**
	 * Returns one shared adapter that callers must open before use and close afterwards.
	 */
	public DataBaseAdapter getDataBaseAdapter(){
    	if(dataBaseAdapter == null) {
    		dataBaseAdapter = new DataBaseAdapter(this);
    	}
    	return dataBaseAdapter;
    }
	
	/**
	 * A no-argument private overload that caches Activity's getSharedPreferences(String, int)
	 * result for MAIN_PREFERENCES.
	 */
	private SharedPreferences getSharedPreferences() {
        if (mPrefs == null) {
        	mPrefs = getSharedPreferences(MAIN_PREFERENCES, Context.MODE_PRIVATE);
        }
        return mPrefs;
	}

    /**
     * Decrements the count but never below zero, so "0" stays "0"; text that is not a number is
     * left unchanged.
     */
    public void minusPersons(View view){
    	TextView numberPersons = (TextView) findViewById(R.id.txtNumberPersons);
    	try {
			Integer number = Math.max(0, Integer.valueOf(numberPersons.getText().toString()) - 1);
			numberPersons.setText(number.toString());
		} catch (NumberFormatException e) {}
    }
    
    /**
     * Increments the count with no upper bound; text that is not a number is left unchanged.
     */
    public void plusPersons(View view){
    	TextView numberPersons = (TextView) findViewById(R.id.txtNumberPersons);
    	try {
			Integer number = Integer.valueOf(numberPersons.getText().toString()) + 1;
			numberPersons.setText(number.toString());
		} catch (NumberFormatException e) {}
    }
    
	/**
	 * Sets the start date. If the new start is after the current end, the end is moved to the same
	 * day, so picking the 10th with an end on the 5th makes both the 10th.
	 */
	private DatePickerDialog.OnDateSetListener mFromDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                    mYearFrom = year;
                    mMonthFrom = monthOfYear;
                    mDayFrom = dayOfMonth;
                    
                    // Take care the of initial date is not later that end date
                    Calendar newTo = Calendar.getInstance();
                    // Both calendars keep the current time of day, and cTo is created later, so a
                    // start equal to the end never counts as after it.
                    newTo.set(year, monthOfYear, dayOfMonth);
                	Calendar cTo = Calendar.getInstance();
                	cTo.set(mYearTo, mMonthTo, mDayTo);
                	if(newTo.after(cTo)){
                    	mYearTo = newTo.get(Calendar.YEAR);
                    	mMonthTo = newTo.get(Calendar.MONTH);
                    	mDayTo = newTo.get(Calendar.DAY_OF_MONTH);
                	}
                	
                    updateDateRanges(true);
                }
    };
    
	/**
	 * Sets only the end date; an end before the start is left to the checks in updateDateRanges.
	 */
	private DatePickerDialog.OnDateSetListener mToDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
                    mYearTo = year;
                    mMonthTo = monthOfYear;
                    mDayTo = dayOfMonth;
                    updateDateRanges(true);
                }
    };

    public void selectFromDates(View view){
        // The dialog opens on the current start date, which may be a date that an earlier check
        // rejected.
        DatePickerDialog builderFrom = new DatePickerDialog(this, mFromDateSetListener, mYearFrom, mMonthFrom, mDayFrom);
        builderFrom.setTitle(getString(R.string.FROM));
        builderFrom.show();
    }

    public void selectToDates(View view){
        DatePickerDialog builderFrom = new DatePickerDialog(this, mToDateSetListener, mYearTo, mMonthTo, mDayTo);
        builderFrom.setTitle(getString(R.string.TO));
        builderFrom.show();
    }
    
    /**
     * Writes the date in the buttons and set as TextView as the difference in days between the two
     */
    private void updateDateRanges(boolean checkValidation) {
    	// onCreate calls this with false, so stored past dates show without warnings, and a new
    	// trip gets today for both of its dates. Calendar.set keeps the current time of day, which
    	// the comparisons below rely on.
    	Calendar c1 = Calendar.getInstance();
    	c1.set(mYearFrom, mMonthFrom, mDayFrom);
    	Calendar c2 = Calendar.getInstance();
    	c2.set(mYearTo, mMonthTo, mDayTo);
    	
    	// If daysBetween gives 2 for the 3rd to the 5th, the added 1 counts both ends and the
    	// screen shows 3 days.
    	int days = WebParams.daysBetween(c1, c2) + 1;
    	
    	boolean validate = true;
    	
    	// Check that the end date is not before today
    	Calendar yesterday = Calendar.getInstance();
    	// Yesterday at the current time: an end date of today is after it, while an end date of
    	// yesterday falls slightly before it and is rejected.
    	yesterday.add(Calendar.DATE, -1);
    	
    	// The checks run in order and stop at the first failure, so at most one message appears.
    	if(checkValidation){
	    	if(c2.before(yesterday)) {
	    		Toast.makeText(getApplicationContext(), R.string.END_DATE_MUST_BE_AFTER_TODAY, Toast.LENGTH_LONG).show();
	    		validate = false;
	    	}
	    	
	    	// Initial date must not be after end date
	    	if(validate){
				if(c2.before(c1)) {
		    		Toast.makeText(getApplicationContext(), R.string.INIT_DATE_MUST_BE_BOFORE_END_DATE, Toast.LENGTH_LONG).show();
		    		validate = false;
				}
	    	}
	    	if(validate){
	    		if(days>WebParams.MAX_DAYS_TO_PLAN){
	    			Toast.makeText(getApplicationContext(), getString(R.string.MAXIMUM_DAYS_OF_PLAN_IS) + " " + WebParams.MAX_DAYS_TO_PLAN, Toast.LENGTH_LONG).show();
	    			validate = false;
	    		}
	    	}
    	}
    	
    	// On failure the m fields keep the rejected date, but userTrip and the buttons keep the
    	// last valid range. The next picker and the next recomputation therefore start from the
    	// rejected value.
    	if(validate) {
    		// Show dates and day count
    		userTrip.dateInit = WebParams.dateToString(c1.getTime());
    		// The same formatted strings are stored in the trip and shown on the buttons.
    		userTrip.dateEnd = WebParams.dateToString(c2.getTime());
    		((Button) findViewById(R.id.btnFromDate)).setText(userTrip.dateInit);
    		((Button) findViewById(R.id.btnToDate)).setText(userTrip.dateEnd);
    		((TextView) findViewById(R.id.txtNumberDays)).setText(days + " " + getString(R.string.DAYS));
    	}
    }

    public void saveTripPreferences(View view) {
    	// Show message
    	dialogWait = ProgressDialog.show(this, "", getString(R.string.SAVING_TRIP_TO_SERVER), true);
        alertWait = new AlertDialog.Builder(this);
    	
        // Get values and set in data model
    	EditText txtTravelName = (EditText) findViewById(R.id.txtTravelName);
    	// An empty name keeps the default or loaded name.
    	if(txtTravelName.getText()!=null && !txtTravelName.getText().toString().equals("")) userTrip.name = txtTravelName.getText().toString();
    	// Stores the spinner position, the same index that onCreate restores.
    	userTrip.travelGroup = ((Spinner) findViewById(R.id.cmboTravelGroup)).getSelectedItemPosition();
    	try {
			// A count that is not a number keeps the previous numberAdults value.
			userTrip.numberAdults =  Integer.valueOf(((TextView) findViewById(R.id.txtNumberPersons)).getText().toString());
		} catch (NumberFormatException e) {}
    	userTrip.withChildren = ((CheckBox) findViewById(R.id.chkWithCildren)).isChecked();
    	// A fresh list of five fractions replaces the stored one, each progress divided by 100 (35
    	// becomes 0.35); this is the reverse of the loading step.
    	userTrip.motivations = new ArrayList<Double>();
    	userTrip.motivations.add(Integer.valueOf(((SeekBar) findViewById(R.id.motivationValue0)).getProgress()).doubleValue() / 100);
    	userTrip.motivations.add(Integer.valueOf(((SeekBar) findViewById(R.id.motivationValue1)).getProgress()).doubleValue() / 100);
    	userTrip.motivations.add(Integer.valueOf(((SeekBar) findViewById(R.id.motivationValue2)).getProgress()).doubleValue() / 100);
    	userTrip.motivations.add(Integer.valueOf(((SeekBar) findViewById(R.id.motivationValue3)).getProgress()).doubleValue() / 100);
    	userTrip.motivations.add(Integer.valueOf(((SeekBar) findViewById(R.id.motivationValue4)).getProgress()).doubleValue() / 100);
    	userTrip.updatePlannerDates();
		
		// Save to local database
    	synchronized (AppApplication.databaseBlock) {
    		getDataBaseAdapter().open();
			
    		getDataBaseAdapter().updateUserTrip(userTrip);
    		
    		getDataBaseAdapter().close();
    	}
    	
    	// Save to server
    	tsk_SaveServerUserTrip = new SaveServerUserTrip().execute(userTrip);
    }

	/**
	 * Closes the screen without writing anything, so unsaved form changes are discarded.
	 */
	public void backButton(View view) {
    	finish();
    }    
    
    static final int DATE_DIALOG_ID = 0;
    
    /**
     * Handle of the running upload task.
     */
    private AsyncTask tsk_SaveServerUserTrip;
    private ProgressDialog dialogWait;
    private AlertDialog.Builder alertWait;
    private static ProgressDialog dialog;
    
    
    // AsyncTask - Save task to server
 	private class SaveServerUserTrip extends AsyncTask<UserTrip, Void, Integer> {
 		/**
 		 * Runs off the UI thread. It wraps the passed trips in a list and returns the first id the
 		 * server returns, or null when the result is empty or the connection throws.
 		 */
 		@Override
 		protected Integer doInBackground(UserTrip... uts) {
 			List<UserTrip> trips = new ArrayList<UserTrip>();
 			for(UserTrip ut:uts) {
 				trips.add(ut);
 			}
 			                                        
 			Integer idNew = null;                                 
 			try {                                           
 				List<Integer> ids = ServerConnection.saveUserTrips(TripPreferences.this, getContextMethods().loadUserProfile(), trips);
 				if(ids!=null && ids.size()>0) {                    
 					idNew = ids.get(0);
 				}                                                   
 			} catch (ServerConnection.ExceptionServerConnection e) { /* empty */ } 
 			return idNew;                                        
 		}
 		
 		/**
 		 * Runs on the UI thread. With a new id, it renames the local row first and then records
 		 * the sync time under the new id. Whether or not the upload worked, it then dismisses the
 		 * dialog, finishes, stores the trip id under ID_TRIP and starts TripExplorer; finish only
 		 * schedules closing, so the later calls still run.
 		 */
 		@Override
 		protected void onPostExecute(Integer idNew) {
 			// The old id is read before it is overwritten, because it is needed to find the local
 			// row.
 			Integer idOld = userTrip.idUserTrip;
 			// Assign new id
 			if(idNew!=null) {
 				userTrip.idUserTrip = idNew;
 				// Update local id and sync date
 				synchronized (AppApplication.databaseBlock) {
 					getDataBaseAdapter().open();
 					getDataBaseAdapter().updateUserTripId(idOld, idNew);
 					getDataBaseAdapter().updateUserTripLastSync(idNew, WebParams.dateTimeDBToString(new Date()));
 					getDataBaseAdapter().close();
 					
 				}
 			}
 			
 			// Close waiting dialog
 			dialogWait.dismiss();
 			
 			// Close activity
     		TripPreferences.this.finish();
 			// Remember the selected trip
 			getSharedPreferences().edit().putInt("ID_TRIP", userTrip.idUserTrip).commit();
 			// Start trip explorer activity
 	 		startActivity(new Intent(TripPreferences.this, TripExplorer.class));
 		}
    }
    
}
