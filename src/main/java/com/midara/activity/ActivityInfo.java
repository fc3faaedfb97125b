/*
 * Shows the details of one point of interest, whose id arrives as the ID_ACTIVITY intent extra,
 * and lets the user add it to a day of the selected trip, rate it and open its contacts, web
 * pages, map position or linked entries. onCreate loads the details and, when the ID_TRIP
 * preference holds a trip, that trip's days, then builds the info rows and, if the
 * comments_available resource allows it, starts a background task that fetches comments. The trip
 * days loaded there are what addToTravelPlan and setRateDialog read later. Database work is
 * wrapped in open/close calls inside a lock on AppApplication.databaseBlock. Rating is sent on a
 * plain thread, and a Handler posts the result toasts back to the UI thread.
 */
package com.midara.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.midara.connection.APIConnection;
import com.midara.connection.ImageThreadLoader;
import com.midara.connection.ServerConnection;
import com.midara.connection.ServerConnection.ExceptionServerConnection;
import com.midara.database.DataBaseAdapter;
import com.midara.helper.ContextMethods;
import com.midara.helper.ImageAdapter;
import com.midara.helper.UtilsSigTur;
import com.midara.helper.WebParams;
import com.midara.helper.WebParams.ERROR_CODES;
import com.midara.models.ActivityBase;
import com.midara.models.ActivityDetails;
import com.midara.models.ActivityRatingComment;
import com.midara.models.ElementType;
import com.midara.models.HeaderInfo;
import com.midara.models.PlannerActivity;
import com.midara.models.PlannerUserTrip;
import com.midara.models.UserProfile;
import com.midara.visit_cd_te.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class ActivityInfo extends Activity{

	/* this activity shows activity details as info */

	private ListView infoListView;
	private ListView commentsListView;
	/**
	 * Comments task started in onCreate; it stays null when comments are disabled, which is why
	 * onStop checks it before cancelling.
	 */
	private AsyncTask tsk_GetActivityInfo;
	private ActivityDetails activityDetails;
	private UserProfile userProfile;
	private ImageThreadLoader imageLoader = new ImageThreadLoader();
	private ContextMethods contextMethods;
	private DataBaseAdapter dataBaseAdapter;
	/**
	 * Days of the selected trip, sorted; only filled when idUserTrip is above -1, otherwise it
	 * stays null.
	 */
	private List<PlannerUserTrip> plannerUserTrip;
	int idActivity;
	/**
	 * Trip id read from the ID_TRIP preference; -1 means no trip is selected.
	 */
	int idUserTrip;
	private ImageAdapter imageAdapter;
	private List<String> listImages;
	AppApplication enoSigturApp;
	/**
	 * Created by showRateDialog and read back by saveRatingDialog, so saving must follow showing.
	 */
	private Dialog ratingDialog;
	protected SharedPreferences mPrefs;
	
	/**
	 * Loads the profile once through ContextMethods and caches it; the background comment and
	 * rating code reuses the cached value.
	 */
	public UserProfile getUserProfile() {
		if (this.userProfile == null) {
			this.userProfile = getContextMethods().loadUserProfile();
		}
		return this.userProfile;
	}
	
	private ContextMethods getContextMethods() {
		if (this.contextMethods == null) {
			contextMethods = new ContextMethods(this);
		}
		return this.contextMethods;
	}
	
	public DataBaseAdapter getDataBaseAdapter() {
		if (this.dataBaseAdapter == null) {
			dataBaseAdapter = new DataBaseAdapter(this);
		}
		return this.dataBaseAdapter;
	}
	
	/**
	 * Private no-argument overload that caches the MAIN_PREFERENCES store, which holds the ID_TRIP
	 * and TRIP_CHANGED keys used here.
	 */
	private SharedPreferences getSharedPreferences() {
		
		if (mPrefs == null) {
			mPrefs = getSharedPreferences("MAIN_PREFERENCES", Context.MODE_PRIVATE);
		}
		return mPrefs;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Clears TRIP_CHANGED on every open, so the flag only reports an addition made during this
		// screen's lifetime.
		getSharedPreferences().edit().putBoolean("TRIP_CHANGED", false).commit();
		enoSigturApp = (AppApplication) getApplication();
		
		Bundle extras = getIntent().getExtras();
		// -1 marks a missing extra or missing id, and the screen closes without loading anything.
		idActivity = (extras != null) ? extras.getInt("ID_ACTIVITY", -1) : -1;
		if (idActivity == -1) {
			finish();
		} else {
			// finish() does not end onCreate, so the else branch is what keeps the null details
			// from being used.
			activityDetails = UtilsSigTur.getActivityDetails(idActivity, enoSigturApp, getDataBaseAdapter());
			if (activityDetails == null) {
				finish();
				Log.w("ACTIVITY_INO", "Activity not found:" + idActivity);

			} else {
				idUserTrip = getSharedPreferences().getInt("ID_TRIP", -1);
				// The add-to-plan button stays visible only when a trip is selected and no day of
				// it already holds this activity.
				if (idUserTrip > -1) {
					getPlannerUserTrips();
					PlannerActivity pa = getActivityPlanned(activityDetails);
					if (pa != null) {
						findViewById(R.id.btnAddTravelPlan).setVisibility(View.GONE);
					}
				} else {
					findViewById(R.id.btnAddTravelPlan).setVisibility(View.GONE);
				}
				
				((TextView) findViewById(R.id.txtActivityName)).setText( activityDetails.name );
				
				findViewById(R.id.ly_description).setVisibility(View.GONE);
			
				// Info rows are built synchronously from the loaded details; comments arrive later
				// through GetActivityComments.
				updateListContent(activityDetails);
				if (getResources().getBoolean(R.bool.comments_available)) {
					tsk_GetActivityInfo = new GetActivityComments().execute(idActivity);
				} else {
					findViewById(R.id.layoutCommentsDetails).setVisibility(View.GONE);
				}
				
			}
		}
	}

	/**
	 * Returns the first day, in sorted order, whose plan contains the activity, or null when no
	 * day does; expects plannerUserTrip to have been loaded.
	 */
	private PlannerActivity getActivityPlanned(ActivityBase act) {
		PlannerActivity res = null;
		for (PlannerUserTrip put: plannerUserTrip) {
			PlannerActivity pa = put.getActivityPlanned(act); 
			if (pa != null) {
				res = pa;
				break;
			}
		}
		return res;
	}

	/**
	 * Replaces the list with the days fetched for idUserTrip and sorts them by PlannerUserTrip's
	 * natural ordering.
	 */
	private void getPlannerUserTrips() {

		if (idUserTrip > -1) {
			plannerUserTrip = new ArrayList<PlannerUserTrip>();
			synchronized (AppApplication.databaseBlock) {
				getDataBaseAdapter().open();
				plannerUserTrip = getDataBaseAdapter().fetchPlannerUserTrip(idUserTrip, true);
				getDataBaseAdapter().close();
			}
			Collections.sort(plannerUserTrip);
		}
	}

	/**
	 * Label order matches plannerUserTrip, so the index the dialog passes back picks the same day;
	 * a day 2 with a date reads as the DAY string followed by "2 (date)". The button calling this
	 * is hidden when no trip is loaded.
	 */
	public void addToTravelPlan (View view){
		
		CharSequence[] tripdays = new CharSequence[plannerUserTrip.size()];
		int index=0;
		for (PlannerUserTrip put: plannerUserTrip) {
			String date = "";
			if (put.date != null && !put.date.equals("") ) {
				date = " ("+ put.date +")"; 
			}
			tripdays[index] = this.getString(R.string.DAY) + " " +put.dayNumber + date;
			index ++;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.WHAT_DAY));
		builder.setItems(tripdays, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	PlannerUserTrip put = plannerUserTrip.get(item);
		    
		    	if (put != null) {
		    		// A day with no planned activities gives the new entry order 1. Otherwise it
		    		// takes the order after the last entry's.
		    		int order = 1;
		    		PlannerActivity pa = new PlannerActivity(activityDetails);
		    		PlannerActivity lastPa = put.getLastPlannerActivity(); 
		    		if (lastPa != null) {
		    			order = lastPa.order + 1;
		    		}
		    		pa.order = order;
		    		// The entry is added to the in-memory day as well as stored, so later checks
		    		// in setRateDialog see it without reloading.
		    		put.planActs.add(pa);
		    		
	    			synchronized (AppApplication.databaseBlock) {
		    			getDataBaseAdapter().open();
			    		getDataBaseAdapter().updatePlannerActivity(idUserTrip, put.dayNumber, pa);
			    		getDataBaseAdapter().close();
	    			}
			    	// TRIP_CHANGED records for the rest of the app that the trip was modified; the
			    	// button is then disabled to stop a second addition.
			    	getSharedPreferences().edit().putBoolean("TRIP_CHANGED", true).commit();
		    		Toast.makeText(getApplicationContext(), getString(R.string.ADDED_TO_TRAVEL_PLAN), Toast.LENGTH_SHORT).show();
		    		((ImageButton) findViewById(R.id.btnAddTravelPlan)).setEnabled(false);
		    	}
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds a fresh dialog on each call and keeps it in ratingDialog, where saveRatingDialog
	 * reads the rating bar and comment box.
	 */
	private void showRateDialog() {
		ratingDialog = new Dialog(this);

		ratingDialog.setContentView(R.layout.rating_dialiog);
		ratingDialog.setTitle(R.string.RATE_AND_COMMENT_YOUR_EXPERIENCE);

		Button btnSave = (Button) ratingDialog.findViewById(R.id.btnSaveRateComments);

		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveRatingDialog();
			}
		});

		ratingDialog.show();
	}

	@SuppressLint("NewApi")
	public void setRateDialog(View view) {
		// Rating is allowed only if some trip day plans this activity and that day either has no
		// date or has a date that is not in the future.
		boolean valid = false;
		// Without a selected trip no day plans the activity
		for (PlannerUserTrip put: plannerUserTrip != null ? plannerUserTrip : new ArrayList<PlannerUserTrip>()) {
			PlannerActivity pa = put.getActivityPlanned(activityDetails);
			if (pa != null) {
				if (put.date == null || put.date.equals("") ) {
					valid = true;
					break;
				}
				Date planDate = WebParams.stringToDate(put.date);
				// A day dated before now counts as visited; a later date makes this day fail, and
				// the loop moves on to the next day.
				if (planDate.before(new Date()) || planDate.equals(new Date())) {
					valid = true;
					break;
				}
			}
		}
		if (valid) {
			showRateDialog();
		} else {
			Toast.makeText(this, R.string.YOU_HAVE_TO_VISIT_THE_ACTIVITY_TO_COMMENT_IT, Toast.LENGTH_LONG).show();
		}
	}

	public void saveRatingDialog() {
		RatingBar ratingValue = (RatingBar) this.ratingDialog.findViewById(R.id.rating);
		EditText comment = (EditText) ratingDialog.findViewById(R.id.editTxtComments);
		float v = ratingValue.getRating();
		// The rating is truncated, so 3.5 stars are sent as 3.
		final int value = (int) v;
		final String txtComment = comment.getEditableText().toString();
		// The dialog is closed before the network call, which runs off the UI thread in the thread
		// started below.
		ratingDialog.cancel();
		Toast.makeText(this, R.string.SENDING, Toast.LENGTH_SHORT).show();
		// Created on the UI thread, so runnables posted to it from the worker thread can show
		// toasts.
		final Handler handler = new Handler();
		
		Runnable runnable = new Runnable() {
			public void run() {
				String errorMsg = null;
				// Stays -1 when a general exception is thrown, which counts as a failure but gives
				// no parsed message.
				int result = -1;
				try {
					
					result = ServerConnection.saveActRatingComment(ActivityInfo.this, getUserProfile(), activityDetails, txtComment, value);
					
				} catch (ExceptionServerConnection e) {
					result = e.getErrorCode();
				} catch (Exception e) {
					//errors are reported in the finally block
				} finally {
					
					// Codes above NONE are server error codes that map to a message; for example,
					// result -1 skips this and shows only the generic failure toast.
					if (result > ERROR_CODES.NONE.ordinal()) {
						errorMsg = getString(WebParams.parseError(result));
					}
					
					if (result == ERROR_CODES.NONE.ordinal()){
						handler.post(new Runnable() {
	
							@Override
							public void run() {
								Toast.makeText(ActivityInfo.this, R.string.COMMENTS_SENT, Toast.LENGTH_SHORT).show();
							}
						});
					} else {
						final String s = errorMsg;
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (s != null) {
									Toast.makeText(ActivityInfo.this,  s, Toast.LENGTH_SHORT).show();
								}
								Toast.makeText(ActivityInfo.this, R.string.COMMENTS_NOT_SENT_TRY_IT_LATER, Toast.LENGTH_LONG).show();
							}
						});
					}
				}
				
			}
	    };
	    Thread mythread = new Thread(runnable);
	    mythread.start();
	    
	}
	
	/**
	 * Fetches comments for the id passed to execute; a server exception yields null, which
	 * updateComments shows as the empty message.
	 */
	private class GetActivityComments extends AsyncTask<Integer, Void, List<ActivityRatingComment>> {

		@Override
		protected List<ActivityRatingComment> doInBackground(Integer... params) {

			Integer idActivity = params[0];
			List<ActivityRatingComment> comments = null;
			try {
				comments = ServerConnection.getActivityComments(ActivityInfo.this, getUserProfile(), idActivity);
			} catch (ExceptionServerConnection e) {
				e.printStackTrace();
			}
			return comments;
		}

		@Override
		protected void onPostExecute(List<ActivityRatingComment> res) {

			updateComments(res);
		}
	}

	/**
	 * Appends one inflated row per comment to the comments layout; a null or empty list leaves the
	 * layout unchanged and shows the no-comments text.
	 */
	private void updateComments(List<ActivityRatingComment> list) {

		boolean commentsExist = false;
		if (list != null && list.size() > 0) {

			LinearLayout lyComments = (LinearLayout) findViewById(R.id.layoutCommentsDetails);

			ActivityRatingComment c;

			for (int i = 0; i < list.size(); i++) {

				c = list.get(i);
				
				View v = getLayoutInflater().inflate(R.layout.row_activity_rating_comment, null);
				
				((TextView) v.findViewById(R.id.txtEmail)).setText(c.email);
				((TextView) v.findViewById(R.id.txtComment)).setText(c.comment);
				((TextView) v.findViewById(R.id.txtDate)).setText(c.actionDate);
				((RatingBar) v.findViewById(R.id.activityRating)).setRating(c.rating);
				
				
				lyComments.addView(v);
				
			}
			commentsExist = true;
		}
		
		if(commentsExist){
			findViewById(R.id.txtCommentsDetailsEmpty).setVisibility(View.GONE);
		}
		else {
			((TextView) findViewById(R.id.txtCommentsDetailsEmpty)).setText(R.string.THERE_IS_NO_COMMENTS);
		}
	}

	/**
	 * Appends rows to layoutInfoDetails in a fixed order: header/body pairs, dates, location,
	 * email, phones, web pages, attribute icons, companies, warnings. index counts what has been
	 * added so far, and only the first row hides its separator line.
	 */
	private void updateListContent(final ActivityDetails activity) {
		boolean infoExist = false;
		
		LinearLayout lyInfo = (LinearLayout) findViewById(R.id.layoutInfoDetails);

		if (activity != null) {

			int index = 0;
			
			if (activity.info != null && activity.info.size() > 0) {

				for (HeaderInfo h : activity.info) {

					View v = getLayoutInflater().inflate(R.layout.row_info_details, null);

					// Only the very first row of the whole list drops its top separator.
					if(index == 0){
						 v.findViewById(R.id.line_separator).setVisibility(View.GONE);
					}

					TextView txt1 = ((TextView) v.findViewById(R.id.txtHeaderDetails));
					txt1.setText(h.h);

					TextView txt2 = ((TextView) v.findViewById(R.id.txtBodyDetails));
					txt2.setText(h.i.replace("\u00c3\u00a2\u00c2\u201a\u00c2\u00ac", "\u00e2\u201a\u00ac"));

					lyInfo.addView(v);
					index = index+1;

				}
				
			infoExist = true;
			}

			// Date rows have no header, only the formatted range.
			if (activity.initDate != null) {

				View v = getLayoutInflater().inflate(R.layout.row_info_details, null);

				if(index == 0){
					 v.findViewById(R.id.line_separator).setVisibility(View.GONE);
				}
				
				TextView txt1 = ((TextView) v.findViewById(R.id.txtHeaderDetails));
				txt1.setVisibility(View.GONE);

				TextView txt2 = ((TextView) v.findViewById(R.id.txtBodyDetails));

				String dates = WebParams.dateToStringByDateFormat(activity.initDate, getString(R.string.DATE_FORMAT));
				// The end date is appended only when it is a different instant, giving "start -
				// end"; equal dates show a single date.
				if (activity.endDate != null &&
						activity.endDate.getTime() != activity.initDate.getTime()) {
					dates += " - " + WebParams.dateToStringByDateFormat(activity.endDate, getString(R.string.DATE_FORMAT));
				}
				txt2.setText(dates);

				lyInfo.addView(v);
				index++;
				infoExist = true;
			}
			
			if (activity.location != null || activity.address != null) {

				View v = getLayoutInflater().inflate(R.layout.row_info_details, null);

				if(index == 0){
					 v.findViewById(R.id.line_separator).setVisibility(View.GONE);
				}
				
				TextView txt1 = ((TextView) v.findViewById(R.id.txtHeaderDetails));
				txt1.setText(R.string.LOCATION);

				TextView txt2 = ((TextView) v.findViewById(R.id.txtBodyDetails));
				
				// Parts are joined with ", " in address, postal code, location order; for example,
				// only a location gives just that location, and all three give "address, postal
				// code, location". A postal code alone does not create the row.
				String location = "";
				if (activity.address != null) {
					location = activity.address;
				}
				
				if (activity.postalCode != null) {
					location+= (location.equals("")? "": ", ") + activity.postalCode;
				}
				
				if (activity.location != null) {
					location+= (location.equals("")? "": ", ") + activity.location;
				}

				txt2.setText(location);

				lyInfo.addView(v);
				index++;
				infoExist = true;
			}
			
			if (activity.email != null && !activity.email.equals("")) {

				
				View v = getLayoutInflater().inflate(R.layout.row_info_details, null);
				
				if(index == 0){
					 v.findViewById(R.id.line_separator).setVisibility(View.GONE);
				}
				
				TextView txt1 = ((TextView) v.findViewById(R.id.txtHeaderDetails));
				txt1.setText(R.string.EMAIL);

				TextView txt2 = ((TextView) v.findViewById(R.id.txtBodyDetails));
				// Underlined to mark it as tappable; a tap opens a chooser to send mail to this
				// address.
				SpannableString content = new SpannableString(activity.email);
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
				txt2.setText(content);
				txt2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						sendEmail(activity.email);
						
					}
				});

				lyInfo.addView(v);
				infoExist = true;
				index++;
			}
			
			if (activity.phone != null && !activity.phone.equals("")) {
				
				View v = getLayoutInflater().inflate(R.layout.row_info_details, null);
				
				if(index == 0){
					v.findViewById(R.id.line_separator).setVisibility(View.GONE);
				}
				
				TextView txt1 = ((TextView) v.findViewById(R.id.txtHeaderDetails));
				txt1.setText(R.string.PHONE);

				// Each comma-separated number becomes its own underlined TextView that dials that
				// number, replacing the single body text.
				String[] phones = activity.phone.split(",");
				
				v.findViewById(R.id.txtBodyDetails).setVisibility(View.GONE);
				
				for (final String p: phones) {
					TextView pText = new TextView(this);
					pText.setText(p);
					pText.setClickable(true);
					pText.setPadding(0, 0, 5, 0);
					pText.setTextColor(getResources().getColor(R.color.color_client));
					SpannableString content = new SpannableString(p);
					content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
					pText.setText(content);
					pText.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							doCallPhone(p);
						}
					});
					((LinearLayout) v.findViewById(R.id.ly_body_content))
						.addView(pText, new LinearLayout.LayoutParams(
								WindowManager.LayoutParams.WRAP_CONTENT, 
								WindowManager.LayoutParams.WRAP_CONTENT));
				}
				lyInfo.addView(v);
				infoExist = true;
				index++;
			}
			
			if (activity.web != null && !activity.web.equals("")) {


				// One row per web address, each opening its own address in a browser.
				for (final String web: activity.web) {
				
					View v = getLayoutInflater().inflate(R.layout.row_info_details, null);

					if(index == 0){
					 v.findViewById(R.id.line_separator).setVisibility(View.GONE);
					}
					
					TextView txt1 = ((TextView) v.findViewById(R.id.txtHeaderDetails));
					txt1.setText(R.string.WEB);

					TextView txt2 = ((TextView) v.findViewById(R.id.txtBodyDetails));
					SpannableString content = new SpannableString(web);
					content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
					txt2.setText(content);
					txt2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							openWebBrowser(web);
							
						}
					});
					lyInfo.addView(v);
					infoExist = true;
					index++;
				}
			}

			
			if (activity.atts != null && activity.atts.size() > 0) {

				// A 2dp divider separates the icons from the rows above, and is only added when
				// some row exists.
				if (index > 0) {
					View vLine = new View(this);
					LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
							WindowManager.LayoutParams.MATCH_PARENT, 
							(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
					lineParams.setMargins(0, 3, 0, 0);
					vLine.setLayoutParams(lineParams);
					
					vLine.setBackgroundColor(getResources().getColor(R.color.color_bg_detail));

					lyInfo.addView(vLine);
				}
				
				
				ScrollView scrollView = new ScrollView(this);
				scrollView.setLayoutParams(new LinearLayout.LayoutParams(
						WindowManager.LayoutParams.MATCH_PARENT, 
						WindowManager.LayoutParams.WRAP_CONTENT));

				scrollView.setHorizontalScrollBarEnabled(true);

				LinearLayout vAtts = new LinearLayout(this);
				vAtts.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT, 
						WindowManager.LayoutParams.WRAP_CONTENT);
				vAtts.setLayoutParams(vParams);
				scrollView.addView(vAtts);

				LinearLayout v = new LinearLayout(this);
				v.setOrientation(LinearLayout.HORIZONTAL);
				v.setLayoutParams(vParams);
				vAtts.addView(v);

				lyInfo.measure(0, 0);

				int width = this.getWindowManager().getDefaultDisplay().getWidth();
				int w = 0;
				// icons are wrapped into a new row when they exceed the screen width
				for (final HeaderInfo h: activity.atts) {
					// Icons come from drawables named "s_" plus the attribute key; a key with no
					// drawable gives id 0 and is skipped.
					int id = this.getResources().getIdentifier("s_"+ h.h, "drawable", this.getPackageName());
					if (id > 0) {
						Drawable drawable = this.getResources().getDrawable(id);
						ImageView imgView = new ImageView(this);
						imgView.setLayoutParams(new ViewGroup.LayoutParams(
								WindowManager.LayoutParams.WRAP_CONTENT, 
								WindowManager.LayoutParams.WRAP_CONTENT));
						imgView.setImageDrawable(drawable);
						imgView.setPadding(8, 8, 8, 0);
						imgView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Tapping an icon shows the attribute's text as a toast.
								Toast.makeText(ActivityInfo.this, h.i, Toast.LENGTH_SHORT).show();
							}
						});
						// Counting icons keeps later rows from being treated as the first and
						// losing their separators.
						index ++;
						imgView.measure(0, 0);
						w += imgView.getMeasuredWidth();
						// Icons are packed left to right, and a new row starts when the running
						// width passes the screen width minus 20. With a 480-pixel screen and
						// 64-pixel icons, seven fit (448), and the eighth pushes w to 512, so it
						// starts a new row with w reset to 64.
						if (w > width - 20) {
							v = new LinearLayout(this);
							v.setOrientation(LinearLayout.HORIZONTAL);
							v.setLayoutParams(vParams);
							vAtts.addView(v);
							w = imgView.getMeasuredWidth();
						}
						v.addView(imgView);
					}
				}
				lyInfo.addView(scrollView);
				infoExist = true;
			}
			
			if (activity.doneByCompany != null && !activity.doneByCompany.isEmpty()) {

				
				View v = getLayoutInflater().inflate(R.layout.row_info_details, null);

				if(index == 0){
				 v.findViewById(R.id.line_separator).setVisibility(View.GONE);
				}
				
				TextView txt1 = ((TextView) v.findViewById(R.id.txtHeaderDetails));
				txt1.setText(R.string.DONE_BY_COMPANY);

				// Entries are ids of other activities; non-numeric entries and ids that resolve to
				// no details are skipped, and each name found opens that activity's own info
				// screen.
				String[] companies = activity.doneByCompany.split(",");
				
				
				v.findViewById(R.id.txtBodyDetails).setVisibility(View.GONE);
				
				for (final String p: companies) {
					if(UtilsSigTur.isInteger(p)){
					final ActivityDetails act = UtilsSigTur.getActivityDetails(Integer.valueOf(p), enoSigturApp, getDataBaseAdapter());
						if(act != null){
						TextView pText = new TextView(this);
						pText.setClickable(true);
						pText.setPadding(0, 0, 5, 0);
						pText.setTextColor(getResources().getColor(R.color.color_client));
						SpannableString content = new SpannableString(act.name);
						content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
						pText.setText(content);
						pText.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								showActivitySelected(act.idAct);
								
							}
						});
						((LinearLayout)v.findViewById(R.id.ly_body_content))
							.addView(pText, new LinearLayout.LayoutParams(
									WindowManager.LayoutParams.WRAP_CONTENT,
									WindowManager.LayoutParams.WRAP_CONTENT));
						}
						
					}
				}
				lyInfo.addView(v);
				infoExist = true;
				index++;
			}
			
			// Calendar-type layers get a warning row, but only in the build whose id_app resource
			// equals "3".
			if (getString(R.string.id_app).equals("3") ) {
				ElementType elementType = UtilsSigTur.getElementType(this.activityDetails.idLayer, enoSigturApp, getDataBaseAdapter());
				if (elementType != null && elementType.isCalendar) {
					View v = getLayoutInflater().inflate(R.layout.row_info_details, null);
					if(index == 0){
						 v.findViewById(R.id.line_separator).setVisibility(View.GONE);
					}
					TextView txt1 = ((TextView) v.findViewById(R.id.txtHeaderDetails));
					txt1.setText(R.string.WARNING);
					TextView txt2 = ((TextView) v.findViewById(R.id.txtBodyDetails));
					txt2.setText(R.string.entity_not_responsible_for_activity_changes);
					lyInfo.addView(v);
					infoExist = true;
					index++;
				}
			}
			
			// A warning row is added when geoPrecision is set and below 50.
			if (activity.geoPrecision != null && activity.geoPrecision < 50 ) {
				View v = getLayoutInflater().inflate(R.layout.row_info_details, null);
				if(index == 0){
					 v.findViewById(R.id.line_separator).setVisibility(View.GONE);
				}
				TextView txt1 = ((TextView) v.findViewById(R.id.txtHeaderDetails));
				txt1.setText(R.string.WARNING);
				TextView txt2 = ((TextView) v.findViewById(R.id.txtBodyDetails));
				txt2.setText(R.string.position_may_not_be_accurate_check_it_through_contact_info);
				lyInfo.addView(v);
				infoExist = true;
				index++;
			}
		
			
			// Images go to the gallery through ImageAdapter with the server's image base URL; with
			// no images the whole image section is hidden.
			if (activity.imgs != null && activity.imgs.size() >0) {
				listImages = activity.imgs; 

				String imageBaseUrl = APIConnection.getDomainURLImages(this);
				imageAdapter = new ImageAdapter(this, listImages, activity.imgCp, imageBaseUrl);
				Gallery gallery = (Gallery) findViewById(R.id.gallery);
				gallery.setAdapter(imageAdapter);
				
			}
			else {
				findViewById(R.id.ly_images).setVisibility(View.GONE);
			}
			
		}
		
		// With no rows at all, the info layout is hidden and the empty-data text is shown instead.
		if(infoExist){
			findViewById(R.id.txtInfoDetailsEmpty).setVisibility(View.GONE);
		}
		else {
			((TextView) findViewById(R.id.txtInfoDetailsEmpty)).setText(R.string.THERE_IS_NO_MORE_DATA);
			lyInfo.setVisibility(View.GONE);
		}
		
	}
	

	@Override
	protected void onStop() {

		super.onStop();

		// Cancelling stops the comments task from calling updateComments after the screen has
		// stopped.
		if (this.tsk_GetActivityInfo != null) {
			this.tsk_GetActivityInfo.cancel(true);
		}
	}
	
private void sendEmail(String email){
		
		// The chooser lets the user pick a mail app, with the address put in the recipient field.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		startActivity(Intent.createChooser(emailIntent, getString(R.string.SEND_EMAIL_IN)));
	}
	
	private void openWebBrowser(String web) {
	    // An address stored without a scheme is a web page
	    Uri uri = Uri.parse(web);
	    Intent intent = new Intent(Intent.ACTION_VIEW, uri.getScheme() == null ? Uri.parse("http://" + web) : uri);
	    startActivity(intent);
	}
	
	private void doCallPhone(String phone) {
	
	    try {
	        Intent callIntent = new Intent(
	            Intent.ACTION_CALL);
	        // ACTION_CALL dials at once instead of opening the dialer; if no app handles it, the
	        // failure is only logged.
	        callIntent.setData(Uri.parse("tel:"+phone));
	        startActivity(callIntent);
	    } catch (ActivityNotFoundException activityException) {
	         Log.e("helloandroid dialing example", "Call failed", activityException);
	    }
	}

	public void backButton(View view) {
		finish();
	}
	
	/**
	 * When this screen was opened from TripExplorer, it returns the id as its result and closes,
	 * so the existing map shows the activity; otherwise it starts a new TripExplorer for the id.
	 */
	public void showActivityOnMap (View view) {
		
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		String fromClass = extras != null ? extras.getString("FROM_ACTIVITY_CLASS") : null;
		if (fromClass != null && fromClass.equals(TripExplorer.class.getSimpleName())) {
			
			intent.putExtra("ID_ACTIVITY", idActivity);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Intent intent1 = new Intent(this, TripExplorer.class);
			intent1.putExtra("ID_ACTIVITY", idActivity);
			startActivity(intent1);
		}
	}
	
	
	/**
	 * Opens another instance of this screen for a linked activity; FROM_ACTIVITY_CLASS is set to
	 * "ActivityInfo", so showActivityOnMap there starts a new map.
	 */
	protected void showActivitySelected(int id) {
		Intent intent = new Intent(this, ActivityInfo.class);
		intent.putExtra("ID_ACTIVITY", id);
		intent.putExtra("FROM_ACTIVITY_CLASS", getClass().getSimpleName());
		startActivity(intent);					
	}
	
}
