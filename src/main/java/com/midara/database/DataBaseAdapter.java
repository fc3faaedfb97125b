/*
 * Stores and reads the app's trips, their per-day planner and planned activities, plus a catalogue
 * of activities, element types and municipality coordinates, all in one SQLite database. After
 * open() obtains a writable handle, the data methods go through the shared db field, build WHERE
 * clauses by string concatenation and map cursor rows to model objects, mostly by column position.
 * Saving a trip cascades downward: updateUserTrip upserts the trip row, updatePlannerUserTrip
 * upserts each day, and updatePlannerActivity upserts each activity and restamps the trip's
 * last_update. Reads mirror that nesting, so fetchUserTrips loads each trip with its days, and
 * each day with its activities. Sync state lives in the last_update and last_sync columns, which
 * updateUserTripFromServer and fetchNotSyncUserTrip compare.
 */
package com.midara.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.maps.GeoPoint;
import com.midara.helper.WebParams;
import com.midara.models.ActivityBase;
import com.midara.models.ActivityDetails;
import com.midara.models.ElementType;
import com.midara.models.HeaderInfo;
import com.midara.models.PlannerActivity;
import com.midara.models.PlannerUserTrip;
import com.midara.models.UserTrip;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One adapter owns one helper and one connection; callers create it with a Context, call open()
 * before any query, and call close() when done.
 */
public class DataBaseAdapter  {

	/**
	 * Helper created by open(); close() goes through it.
	 */
	private DataBase dataBase;

	private Context context;

	/**
	 * Shared writable handle used by every query; it stays null until open(), which is why most
	 * methods check it before touching the database.
	 */
	private SQLiteDatabase db;

	public DataBaseAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Creates a new helper on each call and replaces both fields, so call it once per adapter
	 * before any other method; returning this allows chaining such as new
	 * DataBaseAdapter(ctx).open().
	 */
	public DataBaseAdapter open() throws SQLException {
		dataBase = new DataBase(context);
		db = dataBase.getWritableDatabase();
		return this;
	}




	/**
	 * Requires open() to have run, since it reads db.isOpen(); a repeated call finds the handle
	 * already closed and does nothing.
	 */
	public void close() {
        if (db.isOpen())
		    dataBase.close();
	}

	/**
	 * Table names shared by every query in the adapter.
	 */
	public static String TABLE_TRIPS = "Trips";
    public static String TABLE_ELEMENT_TYPES = "Element_Types";
	public static String TABLE_PLANNER_TRIP = "Planner_Trips";
	public static String TABLE_PLANNER_ACTIVITIES = "Planner_Activities";
	public static String TABLE_ACTIVITIES = "Activities";
	public static String TABLE_ACTIVITIES_JSON = "Activities_JSON";
	public static String TABLE_MUNICIPIS = "Municipis";
    /**
     * Each column enum lists its columns in the same order as the projections built below, so
     * ordinal() doubles as the cursor column index; inserting or reordering a constant shifts
     * every read that uses ordinal().
     */
    public static enum ELEMENT_TYPES_COLUMNS {
        id,
        name,
        description,
        subtypeOf,
        orderList,
        isCalendar,
        color,
        imageName,
        link;
    }

	/**
	 * The order here is the projection order of fetchUserTrips, whose reads use ordinal(); for
	 * example last_sync, ordinal 19, is the twentieth projected column. motivation0 to motivation4
	 * hold the five entries of UserTrip.motivations.
	 */
	public static enum TRIPS_COLUMS {
		id,
        name,
		motivation0,
		motivation1,
        motivation2,
        motivation3,
        motivation4,
        travel_group,
		with_children,
        number_adults,
		last_update,
		travel_date_init,
		travel_date_end,
		destination,
		date_deleted,
		month,
		originId,
		accommodationId,
		positionType,
		last_sync;
	}

	/**
	 * updatePlannerUserTrip keys rows by trip_id and dayNumber; fetchPlannerUserTrip projects
	 * these three columns in this order.
	 */
	public static enum PLANNER_TRIP_COLUMS {
		trip_id,
		dayNumber,
		date;
	}

	/**
	 * getActivities and getActivitiesDetails project all 24 columns in this order, so ordinal()
	 * matches the cursor; fetchPlannerActivity projects only a prefix plus the two dates, which is
	 * why it looks those two up by name.
	 */
	public static enum ACTIVITIES_COLUMNS {
		id,
		name,
		latitudeE6,
		longitudeE6,
		altitude,
		description,
		img_src,
		tags,
		idLayer,
		hasTrack,
		track,
		visit_time,
		imgs,
		info,
		web,
		email,
		phone,
		initDate,
		endDate,
		atts,
        doneByCompany,
        location,
        address,
        postalCode;
	}

	/**
	 * Rows of the side table written by insertActivity(JSONObject): the activity id next to the
	 * whole object as text.
	 */
	public static enum ACTIVITIES_JSON_COLUMNS {
		id,
		json;
	}

	/**
	 * getGeoPointMunicipi reads only latitudeE6 and longitudeE6, through its own two-column
	 * projection, taking indexes 0 and 1 rather than ordinals.
	 */
	public static enum MUNICIPIS_COLUMNS {
		id,
		name,
		latitudeE6,
		longitudeE6;
	}

	/**
	 * updatePlannerActivity keys these rows by trip_id plus activity_id; an order_list of -1 hides
	 * a row from fetchPlannerActivity.
	 */
	public static enum PLANNER_ACTIVITIES_COLUMNS {
		trip_id,
		number_day,
		order_list,
		activity_id;
	}


	/**
	 * Alias given to the MAX(id) column in getNextIdTrip; the value is read back by index 0, not
	 * by this name.
	 */
	public static String MAX_ID = "MAX_ID";

	/**
	 * Counts every row in Trips, including those soft-deleted by deleteUserTrip, by fetching all
	 * rows and taking the cursor count.
	 */
	public int getNumberTrips() {
		Cursor c = db.query(TABLE_TRIPS, null, null, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Returns the first matching row or null. A null id leaves the WHERE clause null, so the
	 * result is the first row of the whole table rather than null.
	 */
	public ActivityBase getActivity(Integer idActivity) {
		ActivityBase act = null;
		List<ActivityBase> list = getActivities(idActivity == null ? null : ACTIVITIES_COLUMNS.id.name() + " = " + idActivity);
		if (list != null && list.size() > 0)
			act = list.get(0);
		return act;
	}

	/**
	 * ORs one equality per layer id; for {3, 5} the clause is "idLayer = 3 OR idLayer = 5". A null
	 * or empty array leaves the clause null, which returns every activity.
	 */
	public List<ActivityBase> getActivitiesByLayer(int[] idLayer) {
		String whereClause = null;
		if (idLayer != null) {
			for (int id : idLayer) {
				if (whereClause == null)
					whereClause = ACTIVITIES_COLUMNS.idLayer.name() + " = " + id;
				else
					whereClause += " OR " + ACTIVITIES_COLUMNS.idLayer.name() + " = " + id;
			}
		}
		return getActivities(whereClause);
	}
	
	public List<ActivityBase> getActivities() {
		return getActivities(null);
	}


	/**
	 * Same lookup as getActivity but through the detail path, so the contact and JSON fields are
	 * filled too; a null id likewise yields the first row of the table.
	 */
	public ActivityDetails getActivityDetails(Integer idActivity) {
		ActivityDetails act = null;
		List<ActivityDetails> list = getActivitiesDetails(idActivity == null ? null : ACTIVITIES_COLUMNS.id.name() + " = " + idActivity);
		if (list != null && list.size() > 0)
			act = list.get(0);
		return act;
	}

	/**
	 * Projects every column in enum order so both parsers can read by ordinal. Each row is filled
	 * twice on one ActivityDetails: the base parser sets the shared fields and returns that same
	 * object, which makes the cast valid, then the detail parser adds the rest. No match, or a
	 * null handle, gives an empty list.
	 */
	public List<ActivityDetails> getActivitiesDetails(String whereClause) {
		List<ActivityDetails> res = new ArrayList<ActivityDetails>();
		if (db != null) {
			Cursor c = db.query(TABLE_ACTIVITIES, new String[] {
                    ACTIVITIES_COLUMNS.id.name(),
                    ACTIVITIES_COLUMNS.name.name(),
					ACTIVITIES_COLUMNS.latitudeE6.name(),
					ACTIVITIES_COLUMNS.longitudeE6.name(),
					ACTIVITIES_COLUMNS.altitude.name(),
					ACTIVITIES_COLUMNS.description.name(),
					ACTIVITIES_COLUMNS.img_src.name(),
					ACTIVITIES_COLUMNS.tags.name(),
					ACTIVITIES_COLUMNS.idLayer.name(),
					ACTIVITIES_COLUMNS.hasTrack.name(),
					ACTIVITIES_COLUMNS.track.name(),
					ACTIVITIES_COLUMNS.visit_time.name(),
					ACTIVITIES_COLUMNS.imgs.name(),
					ACTIVITIES_COLUMNS.info.name(),
					ACTIVITIES_COLUMNS.web.name(),
					ACTIVITIES_COLUMNS.email.name(),
					ACTIVITIES_COLUMNS.phone.name(),
					ACTIVITIES_COLUMNS.initDate.name(),
					ACTIVITIES_COLUMNS.endDate.name(),
					ACTIVITIES_COLUMNS.atts.name(),
                    ACTIVITIES_COLUMNS.doneByCompany.name(),
                    ACTIVITIES_COLUMNS.location.name(),
                    ACTIVITIES_COLUMNS.address.name(),
                    ACTIVITIES_COLUMNS.postalCode.name()
			}, whereClause, null, null, null, null);
			
			// The getCount guard skips moveToFirst on an empty cursor; the loop then walks the
			// rows until isAfterLast.
			if(c.getCount() > 0){
				c.moveToFirst();
				while (!c.isAfterLast()) {
					ActivityDetails actToFill = new ActivityDetails();
					ActivityDetails act = (ActivityDetails) parseCursorActivityBase(c, actToFill);
					res.add(parseCursorActivityDetails(c, act));
					c.moveToNext();
				}
			}
			c.close();
		}
		return res;
	}

	/**
	 * Builds an IN list; for [4, 9, 12] the clause is "id in (4,9,12)". A null or empty list
	 * returns null instead of an empty list, so callers must handle both.
	 */
	public List<ActivityBase> getActivitiesByIds(List<Integer> listId) {
		List<ActivityBase> res = null;
		if (listId != null && listId.size() > 0) {
			String ids = "";
			for (Integer id : listId) {
				// A comma goes only before the second and later ids, detected by the string no
				// longer being empty.
				if (!ids.equals(""))
					ids += ",";
				ids += id;
			}
			String where = ACTIVITIES_COLUMNS.id.name() + " in (" + ids + ")";
			res = getActivities(where);
		}
		return res;
	}


	/**
	 * Base-field counterpart of getActivitiesDetails: the same projection, so the shared parser
	 * can read by ordinal, but each row becomes a plain ActivityBase. A null clause selects all
	 * rows; the list is empty, never null.
	 */
	public List<ActivityBase> getActivities(String whereClause) {
		List<ActivityBase> res = new ArrayList<ActivityBase>();
		if (db != null) {
			Cursor c = db.query(TABLE_ACTIVITIES, new String[] {
                    ACTIVITIES_COLUMNS.id.name(),
                    ACTIVITIES_COLUMNS.name.name(),
					ACTIVITIES_COLUMNS.latitudeE6.name(),
					ACTIVITIES_COLUMNS.longitudeE6.name(),
					ACTIVITIES_COLUMNS.altitude.name(),
					ACTIVITIES_COLUMNS.description.name(),
					ACTIVITIES_COLUMNS.img_src.name(),
					ACTIVITIES_COLUMNS.tags.name(),
					ACTIVITIES_COLUMNS.idLayer.name(),
					ACTIVITIES_COLUMNS.hasTrack.name(),
					ACTIVITIES_COLUMNS.track.name(),
					ACTIVITIES_COLUMNS.visit_time.name(),
					ACTIVITIES_COLUMNS.imgs.name(),
					ACTIVITIES_COLUMNS.info.name(),
					ACTIVITIES_COLUMNS.web.name(),
					ACTIVITIES_COLUMNS.email.name(),
					ACTIVITIES_COLUMNS.phone.name(),
					ACTIVITIES_COLUMNS.initDate.name(),
					ACTIVITIES_COLUMNS.endDate.name(),
					ACTIVITIES_COLUMNS.atts.name(),
                    ACTIVITIES_COLUMNS.doneByCompany.name(),
                    ACTIVITIES_COLUMNS.location.name(),
                    ACTIVITIES_COLUMNS.address.name(),
                    ACTIVITIES_COLUMNS.postalCode.name()
			}, whereClause, null, null, null, null);
			
			if(c.getCount() > 0){
				c.moveToFirst();
				while (!c.isAfterLast()) {
					 res.add(parseCursorActivityBase(c, new ActivityBase()));
					c.moveToNext();
				}
			}
			c.close();
		}
		return res;
	}

	/**
	 * Fills the fields shared by all activity types into the passed object and returns that same
	 * object, so callers may pass a subclass and cast back. The reads rely on the cursor
	 * projecting columns in ACTIVITIES_COLUMNS order.
	 */
	private  ActivityBase parseCursorActivityBase(Cursor c,   ActivityBase act) {
		act.idAct = c.getInt(ACTIVITIES_COLUMNS.id.ordinal());
		act.name = c.getString(ACTIVITIES_COLUMNS.name.ordinal());
		act.lat = c.getInt(ACTIVITIES_COLUMNS.latitudeE6.ordinal());
		act.lng = c.getInt(ACTIVITIES_COLUMNS.longitudeE6.ordinal());
		act.alt = c.getFloat(ACTIVITIES_COLUMNS.altitude.ordinal());
		act.actDesc = c.getString(ACTIVITIES_COLUMNS.description.ordinal());
		act.location = c.getString(ACTIVITIES_COLUMNS.location.ordinal());
		act.idLayer = c.getInt(ACTIVITIES_COLUMNS.idLayer.ordinal());
		// Tags are stored comma-joined; "a,b" gives {"a", "b"}, and an empty string gives a
		// one-element array holding "".
		act.tags = c.getString(ACTIVITIES_COLUMNS.tags.ordinal()).split(",");
		// hasTrack is stored as an integer, and only 1 reads as true.
		act.hasTrack = c.getInt(ACTIVITIES_COLUMNS.hasTrack.ordinal()) == 1;
		act.visitTime = c.getInt(ACTIVITIES_COLUMNS.visit_time.ordinal());

		// Null or empty date text leaves the field at its default instead of being parsed.
		String initDateTxt = c.getString(ACTIVITIES_COLUMNS.initDate.ordinal());
		if (initDateTxt != null && !initDateTxt.equals(""))
			act.initDate = WebParams.stringToMainDate(initDateTxt);
		String endDateTxt =  c.getString(ACTIVITIES_COLUMNS.endDate.ordinal());
		if (endDateTxt != null && !endDateTxt.equals(""))
			act.endDate = WebParams.stringToMainDate(endDateTxt);
		act.setTrack(c.getString(ACTIVITIES_COLUMNS.track.ordinal()));

		// imgs holds a JSON array of strings; a null column, or text that does not parse (the
		// error is logged), leaves act.imgs unchanged.
		String jsTxtImgs = c.getString(ACTIVITIES_COLUMNS.imgs.ordinal());
		try {
			if (jsTxtImgs != null) {
				JSONArray jsImgs = new JSONArray(jsTxtImgs);
				int size = jsImgs.length();
				act.imgs = new ArrayList<String>();
				for (int i = 0; i < size; i ++) {
					act.imgs.add(jsImgs.getString(i));
				}
			}

		} catch (JSONException jE) {
			jE.printStackTrace();
		}
		return act;
	}

	/**
	 * Adds the detail-only fields to an object already filled by parseCursorActivityBase. imgs is
	 * parsed again here, replacing the list set there. All parsing shares one try block, so a JSON
	 * error in one column stops the method at that point and every later field, including email
	 * and phone, stays unset.
	 */
	private ActivityDetails parseCursorActivityDetails(Cursor c, ActivityDetails act) {

		String jsTxtImgs = c.getString(ACTIVITIES_COLUMNS.imgs.ordinal());
		try {
			if (jsTxtImgs != null) {
				JSONArray jsImgs = new JSONArray(jsTxtImgs);
				int size = jsImgs.length();
				act.imgs = new ArrayList<String>();
				for (int i = 0; i < size; i ++) {
					act.imgs.add(jsImgs.getString(i));
				}
			}

			// info holds an array of objects with string keys "h" and "i", each copied into a
			// HeaderInfo; an object lacking either key throws JSONException and ends the parse.
			String jsTxtInfo = c.getString(ACTIVITIES_COLUMNS.info.ordinal());
			if (jsTxtInfo != null) {
				JSONArray jsHeaders = new JSONArray(jsTxtInfo);
				int size = jsHeaders.length();
				act.info = new ArrayList<HeaderInfo>();
				for (int i = 0; i < size; i ++) {
					JSONObject jsH = jsHeaders.getJSONObject(i);
					HeaderInfo hi = new HeaderInfo();
					hi.h = jsH.getString("h");
					hi.i = jsH.getString("i");
					act.info.add(hi);
				}
			}

			// atts uses the same h/i layout as info and fills its own list.
			String jsTxtAtt = c.getString(ACTIVITIES_COLUMNS.atts.ordinal());
			if (jsTxtAtt != null) {
				JSONArray jsHeaders = new JSONArray(jsTxtAtt);
				int size = jsHeaders.length();
				act.atts = new ArrayList<HeaderInfo>();
				for (int i = 0; i < size; i ++) {
					JSONObject jsH = jsHeaders.getJSONObject(i);
					HeaderInfo hi = new HeaderInfo();
					hi.h = jsH.getString("h");
					hi.i = jsH.getString("i");
					act.atts.add(hi);
				}
			}


			// web is a JSON array of strings, read like imgs.
			String jsTxtWeb = c.getString(ACTIVITIES_COLUMNS.web.ordinal());
			if (jsTxtWeb != null) {
				JSONArray jsWebs = new JSONArray(jsTxtWeb);
				int size = jsWebs.length();
				act.web = new ArrayList<String>();
				for (int i = 0; i < size; i ++) {
					act.web.add(jsWebs.getString(i));
				}
			}

			act.email = c.getString(ACTIVITIES_COLUMNS.email.ordinal());
			act.phone = c.getString(ACTIVITIES_COLUMNS.phone.ordinal());
            act.address =  c.getString(ACTIVITIES_COLUMNS.address.ordinal());
            act.postalCode =  c.getString(ACTIVITIES_COLUMNS.postalCode.ordinal());
            act.location =  c.getString(ACTIVITIES_COLUMNS.location.ordinal());
            act.doneByCompany =  c.getString(ACTIVITIES_COLUMNS.doneByCompany.ordinal());

		} catch (JSONException jE) {
			jE.printStackTrace();
		}


		return act;
	}

	/**
	 * Soft delete: stamps date_deleted with the current date instead of removing the row, so
	 * fetchActiveTrips drops the trip while fetchUserTrips and getNumberTrips still see it.
	 * Planner rows are left in place. Does nothing when the handle is null or closed.
	 */
	public void deleteUserTrip(int id) {

		if (db !=  null && db.isOpen()) {
			String whereClause = TRIPS_COLUMS.id.name() + " = " + id;
			ContentValues values = new ContentValues();
			values.put(TRIPS_COLUMS.date_deleted.name(), WebParams.dateToString(new Date()));

			db.update(TABLE_TRIPS, values, whereClause, null);
		}
	}

	/**
	 * Renumbers a trip in all three tables that carry its id, so its planner days and planned
	 * activities stay attached under the new id. If a table has no matching row, that update
	 * simply changes nothing.
	 */
	public void updateUserTripId(int idOld, int idNew) {

		if (db !=  null && db.isOpen()) {
			String whereClause = TRIPS_COLUMS.id.name() + " = " + idOld;
			ContentValues values = new ContentValues();
			values.put(TRIPS_COLUMS.id.name(), idNew);
			db.update(TABLE_TRIPS, values, whereClause, null);

			whereClause = PLANNER_TRIP_COLUMS.trip_id.name() + " = " + idOld;
			values = new ContentValues();
			values.put(PLANNER_TRIP_COLUMS.trip_id.name(), idNew);
			db.update(TABLE_PLANNER_TRIP, values, whereClause, null);

			whereClause = PLANNER_ACTIVITIES_COLUMNS.trip_id.name() + " = " + idOld;
			values = new ContentValues();
			values.put(PLANNER_ACTIVITIES_COLUMNS.trip_id.name(), idNew);
			db.update(TABLE_PLANNER_ACTIVITIES, values, whereClause, null);
		}
	}

	/**
	 * Records when the trip was last synced; fetchNotSyncUserTrip compares this value with
	 * last_update.
	 */
	public void updateUserTripLastSync(int id, String lastSync) {

		if (db !=  null && db.isOpen()) {
			String whereClause = TRIPS_COLUMS.id.name() + " = " + id;
			ContentValues values = new ContentValues();
			values.put(TRIPS_COLUMS.last_sync.name(), lastSync);
			db.update(TABLE_TRIPS, values, whereClause, null);
		}
	}

	/**
	 * Sets last_update verbatim; updatePlannerActivity calls it with the current time, and
	 * updateUserTripFromServer calls it to put the server's stamp back.
	 */
	public void updateUserTripLastUpdate(int id, String lastUpdate) {

		if (db !=  null && db.isOpen()) {
			String whereClause = TRIPS_COLUMS.id.name() + " = " + id;
			ContentValues values = new ContentValues();
			values.put(TRIPS_COLUMS.last_update.name(), lastUpdate);
			db.update(TABLE_TRIPS, values, whereClause, null);
		}
	}


	/**
	 * Picks an id above every existing trip. The projection pairs MAX(id) with last_sync; SQLite
	 * takes a bare column beside MAX from the row that holds the maximum, so the jump depends on
	 * whether the highest-numbered trip has been synced. For a maximum id of 7 the result is 8
	 * when that trip has no last_sync and 1008 when it has one.
	 */
	private int getNextIdTrip() {
		int idMax = 0;
		Cursor c = db.query(TABLE_TRIPS,  new String[] {"MAX(" + TRIPS_COLUMS.id.name() + ") AS " + MAX_ID, TRIPS_COLUMS.last_sync.name()}, null, null, null, null, null);
		// An aggregate query returns one row, so this guard passes even on an empty table; that
		// row then holds NULLs and the no-sync branch applies.
		if(c.getCount() > 0){
			c.moveToFirst();
			idMax = c.getInt(0);
			String lastSync = c.getString(1);
			if (lastSync != null && !lastSync.equals(""))
				idMax += 1000;
		}
		c.close();
		return idMax + 1;
	}
	
	/**
	 * Local edit: stamps last_update with the current time before saving.
	 */
	public int updateUserTrip(UserTrip ut) {
		return updateUserTrip(ut, true);
	}
	
	/**
	 * Upserts a trip and its planner. A null or zero id is replaced with getNextIdTrip() and
	 * written back into ut, so the caller sees the new id. ut.motivations must hold at least five
	 * values, one per motivation column. Returns the trip id, or 0 when the handle is null or
	 * closed.
	 */
	public int updateUserTrip(UserTrip ut, boolean isUpdatedLocal) {
		int idTrip = 0;
		
		if (db !=  null && db.isOpen()) {
			ContentValues values = new ContentValues();
			
			if (ut.idUserTrip == null || ut.idUserTrip == 0)
				ut.idUserTrip = getNextIdTrip();

		values.put(TRIPS_COLUMS.id.name(), ut.idUserTrip);
        values.put(TRIPS_COLUMS.name.name(), ut.name);
		values.put(TRIPS_COLUMS.motivation0.name(), ut.motivations.get(0));
        values.put(TRIPS_COLUMS.motivation1.name(), ut.motivations.get(1));
        values.put(TRIPS_COLUMS.motivation2.name(), ut.motivations.get(2));
        values.put(TRIPS_COLUMS.motivation3.name(), ut.motivations.get(3));
        values.put(TRIPS_COLUMS.motivation4.name(), ut.motivations.get(4));
        values.put(TRIPS_COLUMS.travel_group.name(), ut.travelGroup);
		values.put(TRIPS_COLUMS.with_children.name(), ut.withChildren);
        values.put(TRIPS_COLUMS.number_adults.name(), ut.numberAdults);
		values.put(TRIPS_COLUMS.travel_date_init.name(), ut.dateInit);
        values.put(TRIPS_COLUMS.travel_date_end.name(), ut.dateEnd);
        values.put(TRIPS_COLUMS.destination.name(), ut.destination);
        values.put(TRIPS_COLUMS.date_deleted.name(), ut.dateDeleted);
        values.put(TRIPS_COLUMS.month.name(), ut.month);
		values.put(TRIPS_COLUMS.originId.name(), ut.origin);
		values.put(TRIPS_COLUMS.accommodationId.name(), ut.accommodation);
        // positionType is stored as its enum ordinal and read back by index in fetchUserTrips, so
        // reordering that enum changes the meaning of saved rows.
        values.put(TRIPS_COLUMS.positionType.name(), ut.getPositionType().ordinal());

        // A local save stamps the current time; a server save keeps the stamp it arrived with. An
        // empty stamp is left out of the values, so on update the existing last_update keeps its
        // value.
        if (isUpdatedLocal)
			ut.lastUpdate = WebParams.dateTimeDBToString(new Date());
		if (ut.lastUpdate != null && !ut.lastUpdate.equals(""))
			values.put(TRIPS_COLUMS.last_update.name(), ut.lastUpdate);


			// Update first and insert only when no row matched the id, which makes the call an
			// upsert keyed by id.
			String whereClause = TRIPS_COLUMS.id.name() + " = " + ut.idUserTrip;
			int numberRows;
				numberRows = db.update(TABLE_TRIPS, values, whereClause, null);
			
			if (numberRows == 0)
				db.insert(TABLE_TRIPS, null, values);
			
			
			idTrip = ut.idUserTrip;
			
			//PLANNER
			if (ut.plannerUserTrip == null)
				ut.plannerUserTrip = new ArrayList<PlannerUserTrip>();

			// For a server save the stored planner is wiped first, so days and activities missing
			// from the incoming trip disappear; a local save only upserts, keeping rows that ut no
			// longer lists.
			if (!isUpdatedLocal)
				deletePlannerUserTrip(ut.idUserTrip);
			for (PlannerUserTrip put : ut.plannerUserTrip) {
				updatePlannerUserTrip(  ut.idUserTrip, put);
			}
			
		}
		return idTrip;
	}

	/**
	 * Removes every planner day and planned activity of one trip, leaving the trip row itself.
	 */
	private void deletePlannerUserTrip(int idUserTrip) {
		if (db !=  null && db.isOpen()) {
			String sqlDeletePlanner = "DELETE FROM " + TABLE_PLANNER_TRIP +
					" WHERE " + DataBaseAdapter.PLANNER_TRIP_COLUMS.trip_id.name() + "=" + idUserTrip;
			db.execSQL(sqlDeletePlanner);
			String sqlDeletePlannerActs = "DELETE FROM " + TABLE_PLANNER_ACTIVITIES +
					" WHERE " + PLANNER_ACTIVITIES_COLUMNS.trip_id.name() + "=" + idUserTrip;
			db.execSQL(sqlDeletePlannerActs);
		}
	}
	
	/**
	 * Upserts one planner day keyed by trip and day number: a probe query decides between update
	 * and insert. Then each of the day's activities is upserted, after a null planActs is replaced
	 * by an empty list on the day object.
	 */
	public void updatePlannerUserTrip(int idUserTrip, PlannerUserTrip put) {
		boolean commited = false;
		ContentValues values = new ContentValues();

		values.put(PLANNER_TRIP_COLUMS.trip_id.name(), idUserTrip);
		values.put(PLANNER_TRIP_COLUMS.dayNumber.name(), put.dayNumber);
		values.put(PLANNER_TRIP_COLUMS.date.name(), put.date);

		// For trip 12, day 3 this reads "trip_id = 12 AND dayNumber = 3".
		String whereClause = PLANNER_TRIP_COLUMS.trip_id.name() + " = " + idUserTrip + " AND " + PLANNER_TRIP_COLUMS.dayNumber.name() + " = " + put.dayNumber;
		Cursor c = db.query(TABLE_PLANNER_TRIP,  new String[] {
				DataBaseAdapter.PLANNER_TRIP_COLUMS.trip_id.name()}, whereClause, null, null, null, null);
		if (c != null) {
			if(c.getCount() > 0){
				db.update(TABLE_PLANNER_TRIP, values, whereClause, null);
				commited = true;
			}
		}
		
		c.close();
		
		if (!commited)
			db.insert(TABLE_PLANNER_TRIP, null, values);

		if (put.planActs == null)
			put.planActs = new ArrayList<PlannerActivity>();

		for (PlannerActivity pa : put.planActs) {
			updatePlannerActivity(idUserTrip, put.dayNumber, pa);
		}
		
	}
	
	/**
	 * Upserts one planned activity keyed by trip and activity id, not by day, so the same activity
	 * saved for day 1 and then for day 2 ends up as a single row with number_day 2. Every call
	 * restamps the trip's last_update with the current time.
	 */
	public void updatePlannerActivity(int idUserTrip, int dayNumber, PlannerActivity pa) {
		if (db !=  null && db.isOpen()) {

            boolean commited = false;
            ContentValues values = new ContentValues();

            values.put(PLANNER_ACTIVITIES_COLUMNS.activity_id.name(), pa.idAct);
            values.put(PLANNER_ACTIVITIES_COLUMNS.order_list.name(), pa.order);
            values.put(PLANNER_ACTIVITIES_COLUMNS.number_day.name(), dayNumber);
            values.put(PLANNER_ACTIVITIES_COLUMNS.trip_id.name(), idUserTrip);

            String whereClause = PLANNER_ACTIVITIES_COLUMNS.trip_id.name() + " = " + idUserTrip + " AND " + PLANNER_ACTIVITIES_COLUMNS.activity_id.name() + " = " + pa.idAct;
            Cursor c = db.query(TABLE_PLANNER_ACTIVITIES, new String[]{PLANNER_ACTIVITIES_COLUMNS.activity_id.name()}, whereClause, null, null, null, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    db.update(TABLE_PLANNER_ACTIVITIES, values, whereClause, null);
                    commited = true;
                }
            }

            c.close();

            if (!commited)
                db.insert(TABLE_PLANNER_ACTIVITIES, null, values);

            // Marks the trip as edited, so fetchNotSyncUserTrip picks it up until its next sync.
            updateUserTripLastUpdate(idUserTrip, WebParams.dateTimeDBToString(new Date()));
        }
	}


	/**
	 * COUNT(*) yields one row whenever the query runs; the result stays 0 when the handle is
	 * unavailable.
	 */
	public int getActivitiesCount() {
		int res = 0;
		if (db !=  null && db.isOpen()) {
			Cursor c = db.query(TABLE_ACTIVITIES, new String[] {"COUNT(*)"},  null, null, null, null, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				res = c.getInt(0);
			}
			c.close();
		}
		return res;
	}


	public void clearActivities() {
		if (db !=  null && db.isOpen()) {
			db.execSQL(DataBase.sqlDeleteActivities);
            db.execSQL(DataBase.sqlDeleteActivitiesJson);
		}
	}

    public void clearElementTypes() {
        if (db !=  null && db.isOpen()) {
            db.execSQL(DataBase.sqlDeleteElementTypes);
        }
    }

	/**
	 * Writes only the base fields; images, info, contact and address columns are left out of the
	 * insert. Dates go through WebParams.dateMainDBToString, the counterpart of the
	 * stringToMainDate reads; null dates and a null track are omitted.
	 */
	public void insertActivity(ActivityBase act) {
		if (db !=  null && db.isOpen()) {
			ContentValues values = new ContentValues();

			values.put(ACTIVITIES_COLUMNS.id.name(), act.idAct);
			values.put(ACTIVITIES_COLUMNS.description.name(), act.actDesc);
			values.put(ACTIVITIES_COLUMNS.idLayer.name(), act.idLayer);
			values.put(ACTIVITIES_COLUMNS.latitudeE6.name(), act.lat);
			values.put(ACTIVITIES_COLUMNS.longitudeE6.name(), act.lng);
			values.put(ACTIVITIES_COLUMNS.altitude.name(), act.alt);
			values.put(ACTIVITIES_COLUMNS.name.name(), act.name);
			values.put(ACTIVITIES_COLUMNS.tags.name(), act.getTagsString());
			values.put(ACTIVITIES_COLUMNS.hasTrack.name(), act.hasTrack ? 1 : 0);
			values.put(ACTIVITIES_COLUMNS.visit_time.name(), act.visitTime);
			if (act.initDate != null)
				values.put(ACTIVITIES_COLUMNS.initDate.name(), WebParams.dateMainDBToString(act.initDate));
			if (act.endDate != null)
				values.put(ACTIVITIES_COLUMNS.endDate.name(), WebParams.dateMainDBToString(act.endDate));
			if (act.getTrack() != null)
				values.put(ACTIVITIES_COLUMNS.track.name(), act.getTrack());

		
			
			db.insert(TABLE_ACTIVITIES, null, values);

		}
	}


    /**
     * Inserts one element type; getElementTypes reads isCalendar back as true only when the stored
     * integer is 1.
     */
    public void insertElementTypes(ElementType type) {
        if (db !=  null && db.isOpen()) {
            ContentValues values = new ContentValues();

            values.put(ELEMENT_TYPES_COLUMNS.id.name(), type.id);
            values.put(ELEMENT_TYPES_COLUMNS.name.name(), type.name);
            values.put(ELEMENT_TYPES_COLUMNS.description.name(), type.description);
            values.put(ELEMENT_TYPES_COLUMNS.subtypeOf.name(), type.subtypeOf);
            values.put(ELEMENT_TYPES_COLUMNS.orderList.name(), type.orderList);
            values.put(ELEMENT_TYPES_COLUMNS.isCalendar.name(), type.isCalendar);
            values.put(ELEMENT_TYPES_COLUMNS.color.name(), type.color);
            values.put(ELEMENT_TYPES_COLUMNS.imageName.name(), type.imageName);
            values.put(ELEMENT_TYPES_COLUMNS.link.name(), type.link);

            db.insert(TABLE_ELEMENT_TYPES, null, values);

        }
    }
	
	/**
	 * Stores the raw object text keyed by its idAct; an object without an integer idAct throws
	 * JSONException, which is logged, and nothing is inserted.
	 */
	public void insertActivity(JSONObject act) {
		try {
			ContentValues values = new ContentValues();
			values.put(ACTIVITIES_JSON_COLUMNS.id.name(), act.getInt("idAct"));
			values.put(ACTIVITIES_JSON_COLUMNS.json.name(), act.toString());
			
			db.insert(TABLE_ACTIVITIES_JSON, null, values);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Full insert for detail objects. hasTrack is a nullable Boolean here, and null counts as
	 * false. Each optional field goes in only when present and non-empty, so an absent list leaves
	 * its column out rather than storing an empty JSON array.
	 */
	public void insertActivity(ActivityDetails act) {
		ContentValues values = new ContentValues();

		values.put(ACTIVITIES_COLUMNS.id.name(), act.idAct);
		values.put(ACTIVITIES_COLUMNS.description.name(), act.actDesc);
		values.put(ACTIVITIES_COLUMNS.idLayer.name(), act.idLayer);
		values.put(ACTIVITIES_COLUMNS.latitudeE6.name(), act.lat);
		values.put(ACTIVITIES_COLUMNS.longitudeE6.name(), act.lng);
		values.put(ACTIVITIES_COLUMNS.altitude.name(), act.alt);
		values.put(ACTIVITIES_COLUMNS.name.name(), act.name);
		values.put(ACTIVITIES_COLUMNS.tags.name(), act.getTagsString());
		values.put(ACTIVITIES_COLUMNS.hasTrack.name(), act.hasTrack != null && act.hasTrack ? 1 : 0);
		values.put(ACTIVITIES_COLUMNS.visit_time.name(), act.visitTime);
		if (act.initDate != null)
			values.put(ACTIVITIES_COLUMNS.initDate.name(), WebParams.dateMainDBToString(act.initDate));
		if (act.endDate != null)
			values.put(ACTIVITIES_COLUMNS.endDate.name(), WebParams.dateMainDBToString(act.endDate));
		if (act.getTrack() != null)
			values.put(ACTIVITIES_COLUMNS.track.name(), act.getTrack());
		// img_src gets the first image alone, while imgs keeps the whole list as JSON text.
		if (act.imgs != null && act.imgs.size() > 0)
			values.put(ACTIVITIES_COLUMNS.img_src.name(), act.imgs.get(0));
		if (act.imgs != null && act.imgs.size() > 0)
			values.put(ACTIVITIES_COLUMNS.imgs.name(), act.getImgJSONText());
		if (act.info != null && act.info.size() > 0)
			values.put(ACTIVITIES_COLUMNS.info.name(), act.getInfoJSONText());
		if (act.atts != null && act.atts.size() > 0)
			values.put(ACTIVITIES_COLUMNS.atts.name(), act.getAttsJSONText());
		if (act.web != null && act.web.size() > 0)
			values.put(ACTIVITIES_COLUMNS.web.name(), act.getWebJSONText());

		if (act.doneByCompany != null)
			values.put(ACTIVITIES_COLUMNS.doneByCompany.name(), act.doneByCompany);

		if (act.email != null)
			values.put(ACTIVITIES_COLUMNS.email.name(), act.email);
		if (act.phone != null)
			values.put(ACTIVITIES_COLUMNS.phone.name(), act.phone);

		if (act.address != null)
			values.put(ACTIVITIES_COLUMNS.address.name(), act.address);

		if (act.location != null)
			values.put(ACTIVITIES_COLUMNS.location.name(), act.location);

		if (act.postalCode != null)
			values.put(ACTIVITIES_COLUMNS.postalCode.name(), act.postalCode);


		db.insert(TABLE_ACTIVITIES, null, values);
	}

	/**
	 * Applies the single-activity update to each element in list order.
	 */
	public void updateActivityTrack(List<ActivityBase> act) {
		for (ActivityBase a : act)
			updateActivityTrack(a);
	}

	/**
	 * Changes only the track of an activity that already exists: ids of 0 or below are ignored,
	 * and a probe query skips ids with no row, so this never inserts.
	 */
	public void updateActivityTrack(ActivityBase act) {
		if (db !=  null && db.isOpen()) {
			ContentValues values = new ContentValues();
			if (act.getTrack() != null)
				values.put(ACTIVITIES_COLUMNS.track.name(), act.getTrack());

			if (act.idAct > 0) {
				String whereClause = ACTIVITIES_COLUMNS.id.name() + " = " + act.idAct ;
				Cursor c = db.query(TABLE_ACTIVITIES, new String[] {
						ACTIVITIES_COLUMNS.id.name() }, whereClause, null, null, null, null);
				if (c != null) {
					if(c.getCount() > 0){
						db.update(TABLE_ACTIVITIES, values, whereClause, null);
					}
				}
				c.close();
			}
		}
	}

    /**
     * Loads the activities planned for one day of a trip, skipping rows whose order_list is -1. No
     * ORDER BY is given, so rows arrive in SQLite's order and pa.order carries the intended
     * position. With fillActContent false each entry keeps only idAct and order, though the
     * per-activity query still runs.
     */
    public ArrayList<PlannerActivity> fetchPlannerActivity(int idUserTrip, int dayNumber, boolean fillActContent) {
        ArrayList<PlannerActivity> res = new ArrayList<PlannerActivity>();
        String whereClausePlannerActivities = PLANNER_ACTIVITIES_COLUMNS.trip_id.name() + " = " + idUserTrip + " AND " + PLANNER_ACTIVITIES_COLUMNS .number_day.name() + " = " + dayNumber + " AND " +
                PLANNER_ACTIVITIES_COLUMNS.order_list.name() + " <> -1";
        Cursor cursor_planner_activities = db.query(TABLE_PLANNER_ACTIVITIES, new String[] {
                PLANNER_ACTIVITIES_COLUMNS.trip_id.name(),
                PLANNER_ACTIVITIES_COLUMNS.number_day.name(),
                PLANNER_ACTIVITIES_COLUMNS.order_list.name(),
                PLANNER_ACTIVITIES_COLUMNS.activity_id.name()
        }, whereClausePlannerActivities, null, null, null, null);


        if (cursor_planner_activities.getCount() > 0) {
            cursor_planner_activities.moveToFirst();
            while (!cursor_planner_activities.isAfterLast()) {
                PlannerActivity pa = new PlannerActivity();
                pa.idAct = cursor_planner_activities.getInt(PLANNER_ACTIVITIES_COLUMNS.activity_id.ordinal());
                pa.order = cursor_planner_activities.getInt(PLANNER_ACTIVITIES_COLUMNS.order_list.ordinal());
                //FETCH ACTIVITIES
                String whereClauseActivities = ACTIVITIES_COLUMNS.id.name() + " = " + pa.idAct;

                // This projection stops at visit_time and then adds the two dates, so columns
                // through visit_time still match their ordinals, but initDate lands at index 12
                // rather than its ordinal 17; the dates are therefore looked up with
                // getColumnIndex.
                Cursor cursor_activities = db.query(TABLE_ACTIVITIES, new String[] {
                        ACTIVITIES_COLUMNS.id.name(),
                        ACTIVITIES_COLUMNS.name.name(),
                        ACTIVITIES_COLUMNS.latitudeE6.name(),
                        ACTIVITIES_COLUMNS.longitudeE6.name(),
                        ACTIVITIES_COLUMNS.altitude.name(),
                        ACTIVITIES_COLUMNS.description.name(),
                        ACTIVITIES_COLUMNS.img_src.name(),
                        ACTIVITIES_COLUMNS.tags.name(),
                        ACTIVITIES_COLUMNS.idLayer.name(),
                        ACTIVITIES_COLUMNS.hasTrack.name(),
                        ACTIVITIES_COLUMNS.track.name(),
                        ACTIVITIES_COLUMNS.visit_time.name(),
                        ACTIVITIES_COLUMNS.initDate.name(),
                        ACTIVITIES_COLUMNS.endDate.name()
                }, whereClauseActivities, null, null, null, null);


                // An activity missing from the catalogue still yields an entry holding just its id
                // and order.
                if (fillActContent &&  cursor_activities.getCount() > 0) {
                    cursor_activities.moveToFirst();

                    pa.name = cursor_activities.getString(ACTIVITIES_COLUMNS.name.ordinal());
                    pa.lat = cursor_activities.getInt(ACTIVITIES_COLUMNS.latitudeE6.ordinal());
                    pa.lng = cursor_activities.getInt(ACTIVITIES_COLUMNS.longitudeE6.ordinal());
                    pa.alt = cursor_activities.getFloat(ACTIVITIES_COLUMNS.altitude.ordinal());
                    pa.actDesc = cursor_activities.getString(ACTIVITIES_COLUMNS.description.ordinal());
                    pa.idLayer = cursor_activities.getInt(ACTIVITIES_COLUMNS.idLayer.ordinal());
                    pa.tags = cursor_activities.getString(ACTIVITIES_COLUMNS.tags.ordinal()).split(",");
                    pa.hasTrack = cursor_activities.getInt(ACTIVITIES_COLUMNS.hasTrack.ordinal()) == 1;
                    pa.setTrack(cursor_activities.getString(ACTIVITIES_COLUMNS.track.ordinal()));
                    pa.visitTime = cursor_activities.getInt(ACTIVITIES_COLUMNS.visit_time.ordinal());

                    String initDateTxt =  cursor_activities.getString(cursor_activities.getColumnIndex(ACTIVITIES_COLUMNS.initDate.name()));
                    if (initDateTxt != null && !initDateTxt.equals(""))
                        pa.initDate = WebParams.stringToMainDate(initDateTxt);
                    String endDateTxt =  cursor_activities.getString(cursor_activities.getColumnIndex(ACTIVITIES_COLUMNS.endDate.name()));
                    if (endDateTxt != null && !endDateTxt.equals(""))
                        pa.endDate = WebParams.stringToMainDate(endDateTxt);

                }

                cursor_activities.close();


                res.add(pa);


                cursor_planner_activities.moveToNext();
            }
        }
        cursor_planner_activities.close();


        return res;
    }

	/**
	 * Builds one PlannerUserTrip per stored day, each with its activities from
	 * fetchPlannerActivity; a trip with three days and two activities per day costs one day query,
	 * three planner-activity queries and six activity lookups.
	 */
	public ArrayList<PlannerUserTrip> fetchPlannerUserTrip(int idUserTrip, boolean fillActContent) {
		ArrayList<PlannerUserTrip> res = new ArrayList<PlannerUserTrip>();
		String whereClausePlanner = PLANNER_TRIP_COLUMS.trip_id.name() + " = " + idUserTrip;
		Cursor cursor_planner = db.query(TABLE_PLANNER_TRIP, new String[] {
                PLANNER_TRIP_COLUMS.trip_id.name(),
                PLANNER_TRIP_COLUMS.dayNumber.name(),
                PLANNER_TRIP_COLUMS.date.name()
        }, whereClausePlanner, null, null, null, null);

		if (cursor_planner.getCount() > 0) {
		    cursor_planner.moveToFirst();
		    while (!cursor_planner.isAfterLast()) {
				PlannerUserTrip put = new PlannerUserTrip();
				put.dayNumber = cursor_planner.getInt(PLANNER_TRIP_COLUMS.dayNumber.ordinal());
				put.date = cursor_planner.getString(PLANNER_TRIP_COLUMS.date.ordinal());

				put.planActs =  new ArrayList<PlannerActivity>();
				put.planActs.addAll(fetchPlannerActivity(idUserTrip,   put.dayNumber, fillActContent));

				res.add(put);

				cursor_planner.moveToNext();
			}
			
		}
		cursor_planner.close();


		return res;
	}

	/**
	 * Applies a trip from the server only when it is new locally, when the local last_update
	 * parses to null, or when the server's stamp is strictly later; a server stamp that is null,
	 * equal or older leaves the local trip untouched. For example, a server stamp one hour after
	 * the local one triggers the write.
	 */
	public void updateUserTripFromServer(UserTrip ut) {
		 boolean update = false;
		 UserTrip checkTrip = fetchUserTrip(ut.idUserTrip, false);

		if (checkTrip == null)
			update = true;
		else {
			Date insertDate = WebParams.stringToDBDateTime(ut.lastUpdate);
			Date checkDate = WebParams.stringToDBDateTime(checkTrip.lastUpdate);
			if (checkDate == null)
				update = true;
			else if (insertDate == null) {
				//nothing  to do
				update = false;
			}
			else if (insertDate.after(checkDate))
					update = true;
		}

		if (update) {
			updateUserTrip(ut, false);
			// Its planned activities stamp the trip with the local time; the server's time stays
			updateUserTripLastUpdate(ut.idUserTrip, ut.lastUpdate);
			// last_sync takes the local time of this write, so fetchNotSyncUserTrip compares later
			// edits against this moment.
			updateUserTripLastSync(ut.idUserTrip, WebParams.dateTimeDBToString(new Date()));
		}
	}
	
	/**
	 * Returns one column of one trip as text, or "" when no row matches or the handle is
	 * unavailable.
	 */
	public String getUserTripColumn(int idUserTrip, DataBaseAdapter.TRIPS_COLUMS column) {
		String whereClause = TRIPS_COLUMS.id.name() + " = " + idUserTrip;
		String res = "";
		if (db !=  null && db.isOpen()) {
			Cursor cursor = db.query(TABLE_TRIPS, new String[] { column.name() }, whereClause,
					null, null, null, null);
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				res = cursor.getString(0);
			}
			cursor.close();
		}
		return res;
	}

	/**
	 * First trip from fetchUserTrips, or null if there is none; an id of 0 or less matches all
	 * trips, so the first stored trip is returned.
	 */
	public UserTrip fetchUserTrip(int idUserTrip, boolean fillActContent) {
		UserTrip res = null;
		ArrayList<UserTrip> list = fetchUserTrips(idUserTrip, fillActContent);
		if (list != null && list.size() > 0)
			res = list.get(0);

		return res;
	}


	public ArrayList<UserTrip> fetchNotSyncUserTrip(boolean fillActContent) {
		// Selects trips never synced (last_sync NULL) or edited after their last sync, comparing
		// through SQLite's datetime(); a stamp it cannot parse gives NULL, the comparison is then
		// not true, and such a trip is picked only if last_sync is NULL. Concatenating the enum
		// uses toString, which equals name() here.
		String whereClause = "( " + TRIPS_COLUMS.last_sync + " IS NULL OR datetime( " + TRIPS_COLUMS.last_update + " ) > datetime ( " + TRIPS_COLUMS.last_sync  +") )";
        return fetchUserTrips(whereClause, fillActContent);
	}

	/**
	 * An id above 0 filters to that trip; otherwise the clause is null and every trip,
	 * soft-deleted ones included, is returned.
	 */
	public ArrayList<UserTrip> fetchUserTrips(int idUserTrip, boolean fillActContent) {
        return fetchUserTrips(idUserTrip > 0 ? TRIPS_COLUMS.id.name() + " = " + idUserTrip :  null, fillActContent);
	}

    /**
     * Trips whose date_deleted is NULL or empty, that is, not soft-deleted by deleteUserTrip.
     */
    public ArrayList<UserTrip> fetchActiveTrips(boolean fillActContent) {
        String whereClause = "(" + TRIPS_COLUMS.date_deleted + " IS NULL OR " + TRIPS_COLUMS.date_deleted + " = '')";
        return fetchUserTrips(whereClause, fillActContent);
    }

	/**
	 * Maps each Trips row to a UserTrip, reading by ordinal against a projection in TRIPS_COLUMS
	 * order, then loads its planner days, so cost grows with the number of days and planned
	 * activities per trip. Returns an empty list when nothing matches or the handle is
	 * unavailable.
	 */
	public ArrayList<UserTrip> fetchUserTrips(String whereClause, boolean fillActContent) {
		ArrayList<UserTrip> res = new ArrayList<UserTrip>();
		if (db != null && db.isOpen()) {
			Cursor cursor = db.query(TABLE_TRIPS, new String[] {
                    TRIPS_COLUMS.id.name(),
                    TRIPS_COLUMS.name.name(),
                    TRIPS_COLUMS.motivation0.name(),
                    TRIPS_COLUMS.motivation1.name(),
                    TRIPS_COLUMS.motivation2.name(),
                    TRIPS_COLUMS.motivation3.name(),
                    TRIPS_COLUMS.motivation4.name(),
                    TRIPS_COLUMS.travel_group.name(),
                    TRIPS_COLUMS.with_children.name(),
                    TRIPS_COLUMS.number_adults.name(),
                    TRIPS_COLUMS.last_update.name(),
                    TRIPS_COLUMS.travel_date_init.name(),
                    TRIPS_COLUMS.travel_date_end.name(),
                    TRIPS_COLUMS.destination.name(),
                    TRIPS_COLUMS.date_deleted.name(),
                    TRIPS_COLUMS.month.name(),
                    TRIPS_COLUMS.originId.name(),
                    TRIPS_COLUMS.accommodationId.name(),
                    TRIPS_COLUMS.positionType.name(),
                    TRIPS_COLUMS.last_sync.name()
			}, whereClause, null, null, null, null);
			
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					
					UserTrip ut = new UserTrip();

                    ut.idUserTrip = cursor.getInt(TRIPS_COLUMS.id.ordinal());
                    ut.name = cursor.getString(TRIPS_COLUMS.name.ordinal());

                    // The five motivation columns are rebuilt into a list of exactly five values,
                    // the shape updateUserTrip expects.
                    ut.motivations = new ArrayList<Double>();
                    ut.motivations.add(cursor.getDouble(TRIPS_COLUMS.motivation0.ordinal()));
                    ut.motivations.add(cursor.getDouble(TRIPS_COLUMS.motivation1.ordinal()));
                    ut.motivations.add(cursor.getDouble(TRIPS_COLUMS.motivation2.ordinal()));
                    ut.motivations.add(cursor.getDouble(TRIPS_COLUMS.motivation3.ordinal()));
                    ut.motivations.add(cursor.getDouble(TRIPS_COLUMS.motivation4.ordinal()));

                    ut.travelGroup = cursor.getInt(TRIPS_COLUMS.travel_group.ordinal());
                    ut.withChildren = cursor.getInt(TRIPS_COLUMS.with_children.ordinal()) == 1;
                    ut.numberAdults = cursor.getInt(TRIPS_COLUMS.number_adults.ordinal());

                    ut.lastUpdate = cursor.getString(TRIPS_COLUMS.last_update.ordinal());
                    ut.dateInit =  cursor.getString(TRIPS_COLUMS.travel_date_init.ordinal());
                    ut.dateEnd =  cursor.getString(TRIPS_COLUMS.travel_date_end.ordinal());
                    ut.destination =  cursor.getInt(TRIPS_COLUMS.destination.ordinal());
                    ut.dateDeleted = cursor.getString(TRIPS_COLUMS.date_deleted.ordinal());

                    ut.month = cursor.getInt(TRIPS_COLUMS.month.ordinal());
                    ut.origin = cursor.getInt(TRIPS_COLUMS.originId.ordinal());
                    ut.accommodation = cursor.getInt(TRIPS_COLUMS.accommodationId.ordinal());
                    // A stored ordinal outside PositionType's range throws
                    // ArrayIndexOutOfBoundsException.
                    ut.positionType = WebParams.PositionType.values()[cursor.getInt(TRIPS_COLUMS.positionType.ordinal())];

					ut.lastSync = cursor.getString(TRIPS_COLUMS.last_sync.ordinal());

					ut.plannerUserTrip = new ArrayList<PlannerUserTrip>();
					ut.plannerUserTrip.addAll(fetchPlannerUserTrip(ut.idUserTrip, fillActContent));

                    res.add(ut);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return res;
	}
	

	/**
	 * Empties trips and both planner tables but keeps activities, element types and
	 * municipalities. The non-short-circuit | makes every delete run even after an earlier one
	 * returned true; the result is true if any table had rows.
	 */
	public boolean deleteAll() {
		boolean res = false;
		res = res | db.delete(TABLE_TRIPS, null, null) > 0;
		res = res | db.delete(TABLE_PLANNER_TRIP, null, null) > 0;
		res = res | db.delete(TABLE_PLANNER_ACTIVITIES, null, null) > 0;
		return res;
	}
	
	/**
	 * Passes the stored integers straight to GeoPoint, whose constructor takes microdegrees, so a
	 * latitude of 41.5 degrees must be stored as 41500000. Returns null when the id has no row or
	 * the handle is unavailable.
	 */
	public GeoPoint getGeoPointMunicipi(int id) {
		String whereClause = MUNICIPIS_COLUMNS.id.name() + " = " + id;
		GeoPoint res = null;
		if (db !=  null && db.isOpen()) {
			Cursor cursor = db.query(TABLE_MUNICIPIS, new String[] { MUNICIPIS_COLUMNS.latitudeE6.name(), MUNICIPIS_COLUMNS.longitudeE6.name() }, whereClause,
					null, null, null, null);
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				int lat = cursor.getInt(0);
				int lng = cursor.getInt(1);
				res = new GeoPoint(lat,lng);
			}
			cursor.close();
		}
		return res;
	}
	
	
	private void uuid() {
		String uuid = UUID.randomUUID().toString();
	}

	// Statements in the script are separated by ";;;"
	public void insertActivitiesSQL(String script) {
		if (db !=  null && db.isOpen()) {
            // Each piece goes to execSQL, which runs a single statement, so every piece must hold
            // exactly one; a trailing separator adds no empty piece, because String.split drops
            // trailing empty strings.
            String[] queries = script.split(";;;");
            for (String query  : queries) {
                db.execSQL(query);
            }
		}
	}

    /**
     * Reads every element type by ordinal against a projection in ELEMENT_TYPES_COLUMNS order;
     * isCalendar is true only for a stored 1. An empty table or an unavailable handle gives an
     * empty list.
     */
    public List<ElementType> getElementTypes() {
        List<ElementType> res = new ArrayList<ElementType>();
        if (db !=  null && db.isOpen()) {
            Cursor cursor = db.query(TABLE_ELEMENT_TYPES, new String[] {
                    ELEMENT_TYPES_COLUMNS.id.name(),
                    ELEMENT_TYPES_COLUMNS.name.name(),
                    ELEMENT_TYPES_COLUMNS.description.name(),
                    ELEMENT_TYPES_COLUMNS.subtypeOf.name(),
                    ELEMENT_TYPES_COLUMNS.orderList.name(),
                    ELEMENT_TYPES_COLUMNS.isCalendar.name(),
                    ELEMENT_TYPES_COLUMNS.color.name(),
                    ELEMENT_TYPES_COLUMNS.imageName.name(),
                    ELEMENT_TYPES_COLUMNS.link.name()
            }, null,
                    null, null, null, null);
            if(cursor.getCount() > 0){
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ElementType type = new ElementType();

                    type.id = cursor.getInt(ELEMENT_TYPES_COLUMNS.id.ordinal());
                    type.name = cursor.getString(ELEMENT_TYPES_COLUMNS.name.ordinal());
                    type.description = cursor.getString(ELEMENT_TYPES_COLUMNS.description.ordinal());
                    type.subtypeOf = cursor.getInt(ELEMENT_TYPES_COLUMNS.subtypeOf.ordinal());
                    type.orderList = cursor.getInt(ELEMENT_TYPES_COLUMNS.orderList.ordinal());
                    type.isCalendar = cursor.getInt(ELEMENT_TYPES_COLUMNS.isCalendar.ordinal()) == 1;
                    type.color = cursor.getString(ELEMENT_TYPES_COLUMNS.color.ordinal());
                    type.imageName = cursor.getString(ELEMENT_TYPES_COLUMNS.imageName.ordinal());
                    type.link = cursor.getString(ELEMENT_TYPES_COLUMNS.link.ordinal());

                    res.add(type);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return res;
    }

}
