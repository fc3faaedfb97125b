/*
 * Client side of a form-POST protocol with one servlet. Each server operation sends form fields
 * naming a server method, plus the app's version code, the device's ANDROID_ID, the user profile
 * JSON and its own arguments, all through getStringFromServlet. That call checks connectivity,
 * posts the fields to WebParams.URL_SERVER_BASE plus "MobileServlet" with a fresh HttpClient, and
 * reads the whole reply as text in convertStreamToString. Each operation then turns the text into
 * its result with Gson or UtilsJson, but failures surface differently: some throw
 * ExceptionServerConnection, some rethrow, others return a default such as -1, null or an empty
 * list. Calls share only constants; a separate helper fetches and decodes a bitmap.
 */
package com.midara.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.midara.helper.UtilsJson;
import com.midara.helper.UtilsSigTur;
import com.midara.helper.WebParams;
import com.midara.models.ActivityBase;
import com.midara.models.ActivityDetails;
import com.midara.models.ActivityRatingComment;
import com.midara.models.UserProfile;
import com.midara.models.UserTrip;
import com.midara.visit_cd_te.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

/**
 * All members are static and only constants are shared, so concurrent calls don't interfere; each
 * request builds its own client and field list.
 */
public class ServerConnection {

	/**
	 * Each key constant here is the exact name of a form field in the POST body, and the server
	 * reads fields by these strings, so renaming a value changes the request on the wire.
	 */
	private static final String METHOD_NAME = "METHOD_NAME";
	private static final String ANDROID_VERSION = "ANDROID_VERSION";
	private static final String DEVICE_ID = "DEVICE_ID";
	private static final String JSON_USER_PROFILE = "JSON_USER_PROFILE";

	private static final String LANG = "LANG";
	private static final String ID_APP = "ID_APP";
	private static final String LAST_FILE_TIME = "LAST_FILE_TIME";

	private static final String JSON_ENO_USER_TRIPS = "JSON_ENO_USER_TRIPS";

	private static final String USER_TRIP_ID = "USER_TRIP_ID";
	private static final String RECOMMENDATION_MENU = "RECOMMENDATION_MENU";
	private static final String USER_LATITUDE = "USER_LATITUDE";
	private static final String USER_LONGITUDE = "USER_LONGITUDE";

	private static final String ACTIVITY_ID = "ACTIVITY_ID";

	private static final String RATING = "RATING";
	private static final String COMMENT = "COMMENT";

	/**
	 * Appended directly to WebParams.URL_SERVER_BASE with no separator added, so that base value
	 * must supply any slash the path needs.
	 */
	private static final String SERVLET_URL = "MobileServlet";

	public static final int CONNECTION_TIMEOUT_MILLISEC = 10000; // 10 SECONDS
	/**
	 * Used as the socket read timeout, which bounds the gap between arriving data rather than the
	 * total time to download a long reply.
	 */
	public static final int DATA_WAITING_TIMEOUT_MILLISEC = 30000; // 30 SECONDS

	/**
	 * Carries either a numeric code or a message, not both; the code is what callers can branch
	 * on.
	 */
	public static class ExceptionServerConnection extends Exception {

		/**
		 * Stays 0 when built from a message, so getErrorCode returns 0 for every message-built
		 * instance and those can't be told apart by code.
		 */
		private int intError = 0;

		/**
		 * Codes passed in this file are either an ordinal of WebParams.ERROR_CODES or the positive
		 * error value the server returns in registerUser and getTrips, so reordering that enum
		 * changes the numbers callers receive.
		 */
		public ExceptionServerConnection(int intErrNo) {
			this.intError = intErrNo;
		}

		public ExceptionServerConnection(String strMessage) {
			super(strMessage);
		}

		public int getErrorCode() {
			return this.intError;
		}

		@Override
		public String toString() {
			// Shows only the code; a message given to the other constructor does not appear here,
			// which prints ServerConnectionException[0].
			return "ServerConnectionException[" + this.intError + "]";
		}
	}

	/**
	 * Each constant's name() is sent as the METHOD_NAME value, so renaming a constant changes
	 * which operation the server is asked to run.
	 */
	private enum methods {
		REGISTER_USER, ENO_GET_TRIPS, ENO_UPDATE_TRIP, ENO_GET_RECOMMENDATIONS, SAVE_RATING_COMMENT, GET_LAST_DB, GET_ACTIVITY_DETAILS, GET_ACTIVITY_TRACKS, GET_ACTIVITY_COMMENTS
	}

	/**
	 * Returns the server's integer reply, or -1 when no reply text arrived or it couldn't be
	 * parsed as an integer.
	 */
	public static int saveActRatingComment(Context context, UserProfile userProfile, ActivityBase act, String comment, int rating)
			throws ExceptionServerConnection {
		int res = -1;
		String jsonText = "";
		try {
			// A failure here, or in the network call below, falls to the generic catch, so no
			// exception reaches the caller and -1 is returned.
			Integer version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(METHOD_NAME, com.midara.connection.ServerConnection.methods.SAVE_RATING_COMMENT.name()));
			nameValuePairs.add(new BasicNameValuePair(ANDROID_VERSION, version.toString()));
			nameValuePairs.add(new BasicNameValuePair(DEVICE_ID, android_id));
			nameValuePairs.add(new BasicNameValuePair(JSON_USER_PROFILE, userProfile.getJSONText()));
			nameValuePairs.add(new BasicNameValuePair(ACTIVITY_ID, String.valueOf(act.idAct)));
			nameValuePairs.add(new BasicNameValuePair(COMMENT, comment));
			nameValuePairs.add(new BasicNameValuePair(RATING, String.valueOf(rating)));

			jsonText = getStringFromServlet(context, nameValuePairs);
		} catch (ExceptionServerConnection se) {
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// A reply of "5\n" parses to 5, since Gson skips the trailing newline; an empty reply
			// keeps -1.
			if (!jsonText.equals(""))
				res = new Gson().fromJson(jsonText, Integer.class);
		} catch (JsonParseException e1) {
			e1.printStackTrace();
			Log.e("[METHOD:registerUser JsonParseException]", e1.getMessage());
		}
		return res;
	}

	/**
	 * Fetches tracks for several activities in one request and stores them on the given objects by
	 * position.
	 */
	public static ActivityBase[] getActivityTrack(Context context, UserProfile userProfile, ActivityBase[] acts) throws ExceptionServerConnection {
		String res = "";
		try {
			String ids = "";
			// With acts holding ids 4, 7 and 9, ids becomes "4,7,9"; an empty array sends an empty
			// ACTIVITY_ID.
			for (ActivityBase a : acts) {
				ids += (ids.equals("") ? "" : ",") + a.idAct;
			}

			Integer version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(METHOD_NAME, com.midara.connection.ServerConnection.methods.GET_ACTIVITY_TRACKS.name()));
			nameValuePairs.add(new BasicNameValuePair(ANDROID_VERSION, version.toString()));
			nameValuePairs.add(new BasicNameValuePair(DEVICE_ID, android_id));
			nameValuePairs.add(new BasicNameValuePair(JSON_USER_PROFILE, userProfile.getJSONText()));
			nameValuePairs.add(new BasicNameValuePair(ACTIVITY_ID, ids));

			res = getStringFromServlet(context, nameValuePairs);
		} catch (ExceptionServerConnection se) {
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (res != null && !res.equals("")) {
				int count = 0;
				// Tracks are split on ';' and matched to acts by order, the first piece going to
				// acts[0]; extra pieces are dropped by the bound check, and if fewer come back the
				// later elements keep their old track. The last piece includes the newline
				// convertStreamToString appends.
				for (String track : res.split(";")) {
					if (count >= acts.length)
						break;
					acts[count++].setTrack(track);
				}
			}
		} catch (JsonParseException e1) {
			e1.printStackTrace();
			Log.e("[METHOD:registerUser JsonParseException]", e1.getMessage());
		}
		// The same array is returned after being changed in place, so callers holding acts see the
		// new tracks even without using the return value.
		return acts;
	}

	/**
	 * Returns the comments for one activity, or an empty list when nothing usable came back.
	 */
	public static List<ActivityRatingComment> getActivityComments(Context context, UserProfile userProfile, int idActivity)
			throws ExceptionServerConnection {
		List<ActivityRatingComment> res = new ArrayList<ActivityRatingComment>();
		String jsonText = "";
		try {
			Integer version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(METHOD_NAME, com.midara.connection.ServerConnection.methods.GET_ACTIVITY_COMMENTS.name()));
			nameValuePairs.add(new BasicNameValuePair(ANDROID_VERSION, version.toString()));
			nameValuePairs.add(new BasicNameValuePair(DEVICE_ID, android_id));
			nameValuePairs.add(new BasicNameValuePair(JSON_USER_PROFILE, userProfile.getJSONText()));
			nameValuePairs.add(new BasicNameValuePair(ACTIVITY_ID, String.valueOf(idActivity)));

			jsonText = getStringFromServlet(context, nameValuePairs);
		} catch (ExceptionServerConnection se) {
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (!jsonText.equals("")) {
				// The anonymous TypeToken subclass keeps the generic element type, which Gson
				// needs to build ActivityRatingComment objects instead of generic maps.
				Type collectionType = new TypeToken<List<ActivityRatingComment>>() {
				}.getType();
				res = new Gson().fromJson(jsonText, collectionType);
			}
		} catch (JsonParseException e1) {
			e1.printStackTrace();
			Log.e("[METHOD:getActivityComments JsonParseException]", e1.getMessage());
		}
		return res;
	}

	/**
	 * Returns the raw reply text without parsing; lastFileTime goes as its decimal string.
	 */
	public static String getStringLastDatabase(Context context, UserProfile userProfile, long lastFileTime) throws ExceptionServerConnection {
		// Stays null when a non-server exception is caught, while an empty string means no stream
		// came back, so callers must handle both null and empty.
		String stringFromServlet = null;
		try {
			Integer version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(METHOD_NAME, com.midara.connection.ServerConnection.methods.GET_LAST_DB.name()));
			nameValuePairs.add(new BasicNameValuePair(ANDROID_VERSION, version.toString()));
			nameValuePairs.add(new BasicNameValuePair(DEVICE_ID, android_id));
			// The language code is upper-cased before sending, so "es" goes as "ES".
			nameValuePairs.add(new BasicNameValuePair(LANG, UtilsSigTur.getCurrentLanguage(context).toUpperCase()));
			nameValuePairs.add(new BasicNameValuePair(ID_APP, context.getString(R.string.id_app)));
			nameValuePairs.add(new BasicNameValuePair(JSON_USER_PROFILE, userProfile.getJSONText()));
			nameValuePairs.add(new BasicNameValuePair(LAST_FILE_TIME, String.valueOf(lastFileTime)));

			stringFromServlet = getStringFromServlet(context, nameValuePairs);
		} catch (ExceptionServerConnection se) {
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stringFromServlet;
	}

	/**
	 * Returns the parsed details, falling back to a blank object.
	 */
	public static ActivityDetails getActivityDetails(Context context, UserProfile userProfile, int idActivity) throws ExceptionServerConnection {
		// Starts as a blank ActivityDetails so callers get an object, not null, when there's no
		// reply or the JSON can't be parsed.
		ActivityDetails res = new ActivityDetails();
		String jsonText = "";
		try {
			Integer version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(METHOD_NAME, com.midara.connection.ServerConnection.methods.GET_ACTIVITY_DETAILS.name()));
			nameValuePairs.add(new BasicNameValuePair(ANDROID_VERSION, version.toString()));
			nameValuePairs.add(new BasicNameValuePair(DEVICE_ID, android_id));
			nameValuePairs.add(new BasicNameValuePair(JSON_USER_PROFILE, userProfile.getJSONText()));
			nameValuePairs.add(new BasicNameValuePair(ACTIVITY_ID, String.valueOf(idActivity)));

			jsonText = getStringFromServlet(context, nameValuePairs);

		} catch (ExceptionServerConnection se) {
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (!jsonText.equals("")) {
				Type collectionType = new TypeToken<ActivityDetails>() {
				}.getType();
				res = new Gson().fromJson(jsonText, collectionType);
			}
		} catch (JsonParseException e1) {
			e1.printStackTrace();
			Log.e("[METHOD:getActivityDetails JsonParseException]", e1.getMessage());
		}
		return res;
	}

	/**
	 * Returns recommended activity ids for a trip, menu and position; unlike most operations here
	 * it reports every failure by throwing instead of returning a default.
	 */
	public static List<Integer> getRecommendations(Context context, UserProfile userProfile, int idUserTrip, String lat, String lng,
			WebParams.EnoRecommendationMenuEnum menu) throws ExceptionServerConnection, Exception {
		List<Integer> res = new ArrayList<Integer>();
		String jsonText = "";
		try {
			Integer version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(METHOD_NAME, com.midara.connection.ServerConnection.methods.ENO_GET_RECOMMENDATIONS.name()));
			nameValuePairs.add(new BasicNameValuePair(JSON_USER_PROFILE, userProfile.getJSONText()));
			nameValuePairs.add(new BasicNameValuePair(ANDROID_VERSION, version.toString()));
			nameValuePairs.add(new BasicNameValuePair(DEVICE_ID, android_id));

			nameValuePairs.add(new BasicNameValuePair(USER_TRIP_ID, String.valueOf(idUserTrip)));
			nameValuePairs.add(new BasicNameValuePair(RECOMMENDATION_MENU, menu.name()));
			nameValuePairs.add(new BasicNameValuePair(USER_LATITUDE, lat));
			nameValuePairs.add(new BasicNameValuePair(USER_LONGITUDE, lng));

			jsonText = getStringFromServlet(context, nameValuePairs);
		} catch (ExceptionServerConnection se) {
			throw se;
		} catch (Exception e) {
			// Other failures are rethrown unchanged, so a timeout reaches the caller as its
			// original exception type, which is why Exception is declared.
			e.printStackTrace();
			throw e;
		}

		try {

			// An empty reply is treated as an error, not an empty list: it becomes
			// ExceptionServerConnection with code 0 and message RETURN EMPTY, which the
			// JsonParseException catch below doesn't intercept.
			if (jsonText.equals(""))
				throw new ExceptionServerConnection("RETURN EMPTY");

			Type collectionType = new TypeToken<List<Integer>>() {
			}.getType();
			if (jsonText != null && !jsonText.equals("")) {
				res = new Gson().fromJson(jsonText, collectionType);
			} else {
				throw new ExceptionServerConnection("RETURN EMPTY");
			}

		} catch (JsonParseException e1) {
			e1.printStackTrace();
			Log.e("[METHOD:getRecommendations JsonParseException]", e1.getMessage());
			// Parse errors become an ExceptionServerConnection carrying Gson's message, again with
			// code 0.
			throw new ExceptionServerConnection(e1.getMessage());
		}
		return res;
	}

	/**
	 * Uploads the trip list and returns the integers the server sends back.
	 */
	public static List<Integer> saveUserTrips(Context context, UserProfile userProfile, List<UserTrip> userTrips) throws ExceptionServerConnection {
		List<Integer> result = new ArrayList<Integer>();
		String jsonText = "";
		try {
			Integer version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			String method = com.midara.connection.ServerConnection.methods.ENO_UPDATE_TRIP.name();
			nameValuePairs.add(new BasicNameValuePair(METHOD_NAME, method));
			nameValuePairs.add(new BasicNameValuePair(ANDROID_VERSION, version.toString()));
			nameValuePairs.add(new BasicNameValuePair(DEVICE_ID, android_id));
			nameValuePairs.add(new BasicNameValuePair(JSON_USER_PROFILE, userProfile.getJSONText()));
			// The whole list goes as one JSON field, so every UserTrip field Gson serializes is
			// included in the request.
			nameValuePairs.add(new BasicNameValuePair(JSON_ENO_USER_TRIPS, new Gson().toJson(userTrips)));

			jsonText = getStringFromServlet(context, nameValuePairs);

		} catch (ExceptionServerConnection se) {
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("[METHOD:saveUserTrip JsonParseException]", e.getMessage());
		}
		try {
			if (!jsonText.equals("")) {
				Type collectionType = new TypeToken<List<Integer>>() {
				}.getType();
				result = new Gson().fromJson(jsonText, collectionType);
			}
		} catch (JsonParseException e1) {
			e1.printStackTrace();
			Log.e("[METHOD:saveUserTrip JsonParseException]", e1.getMessage());
		}
		// Empty list when nothing came back or the reply wasn't a JSON array of integers.
		return result;
	}

	/**
	 * Registers the profile and returns the user id read from the reply, or null when the reply
	 * was empty.
	 */
	public static Integer registerUser(Context context, UserProfile userProfile) throws ExceptionServerConnection {
		Integer result = null;
		String jsonText = "";
		try {
			Integer version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(METHOD_NAME, com.midara.connection.ServerConnection.methods.REGISTER_USER.name()));
			nameValuePairs.add(new BasicNameValuePair(ANDROID_VERSION, version.toString()));
			nameValuePairs.add(new BasicNameValuePair(DEVICE_ID, android_id));
			nameValuePairs.add(new BasicNameValuePair(JSON_USER_PROFILE, userProfile.getJSONText()));

			jsonText = getStringFromServlet(context, nameValuePairs);

		} catch (ExceptionServerConnection se) {
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
			// Any non-server failure, including a timeout, becomes ERROR_SERVER_CONNECTION, so
			// callers only ever see ExceptionServerConnection from this call.
			throw new ExceptionServerConnection(WebParams.ERROR_CODES.ERROR_SERVER_CONNECTION.ordinal());
		}
		try {
			if (!jsonText.equals("")) {
				// The error field is read first; a positive value such as 3 is thrown as
				// ExceptionServerConnection(3) and no user id is read, while null, zero or
				// negative goes on to read idUser.
				Integer error = UtilsJson.getIntegerFromJSON(jsonText, UtilsJson.idError);

				if (error != null && error > 0)
					throw new ExceptionServerConnection(error);

				result = UtilsJson.getIntegerFromJSON(jsonText, UtilsJson.idUser);
			}
		} catch (JsonParseException e1) {
			e1.printStackTrace();
			Log.e("[METHOD:registerUser JsonParseException]", e1.getMessage());
			throw new ExceptionServerConnection(WebParams.ERROR_CODES.INTERNAL_ERROR.ordinal());
		}
		return result;
	}

	/**
	 * Returns the user's trips, or null when the reply was empty; failures follow the same code
	 * scheme as registerUser.
	 */
	public static List<UserTrip> getTrips(Context context, UserProfile userProfile) throws ExceptionServerConnection {
		List<UserTrip> res = null;
		String jsonText = "";

		try {
			Integer version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair(METHOD_NAME, com.midara.connection.ServerConnection.methods.ENO_GET_TRIPS.name()));
			nameValuePairs.add(new BasicNameValuePair(ANDROID_VERSION, version.toString()));
			nameValuePairs.add(new BasicNameValuePair(DEVICE_ID, android_id));
			nameValuePairs.add(new BasicNameValuePair(JSON_USER_PROFILE, userProfile.getJSONText()));

			jsonText = getStringFromServlet(context, nameValuePairs);
		} catch (ExceptionServerConnection se) {
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ExceptionServerConnection(WebParams.ERROR_CODES.ERROR_SERVER_CONNECTION.ordinal());
		}

		try {
			if (!jsonText.equals("")) {
				// Same error-field check as registerUser: a positive server code is thrown before
				// the reply is read as a trip list.
				Integer error = UtilsJson.getIntegerFromJSON(jsonText, UtilsJson.idError);

				if (error != null && error > 0)
					throw new ExceptionServerConnection(error);

				if (jsonText != null && !jsonText.equals("")) {
					Type collectionType = new TypeToken<List<UserTrip>>() {
					}.getType();
					res = new Gson().fromJson(jsonText, collectionType);
				}
			}
		} catch (JsonParseException e1) {
			e1.printStackTrace();
			Log.e("[METHOD:loginUser ex:JsonParseException]", e1.getMessage());
			throw new ExceptionServerConnection(WebParams.ERROR_CODES.INTERNAL_ERROR.ordinal());
		}

		// Null, not an empty list, when the reply was empty, so callers must check for null.
		return res;
	}

	/**
	 * Sends the form fields and hands back the open response stream.
	 */
	private static InputStream getStreamFromServlet(Context context, List<NameValuePair> nameValuePairs) throws ExceptionServerConnection, Exception {
		// With no connected network no request is made and INTERNAL_ERROR's ordinal is thrown;
		// this is the only ExceptionServerConnection raised in the transport path.
		if (!isNetworkAvailable(context))
			throw new ExceptionServerConnection(WebParams.ERROR_CODES.INTERNAL_ERROR.ordinal());
	
		// A new client per call, so no pooled connections or cookies carry over between requests.
		HttpClient client = new DefaultHttpClient();
		// The connect timeout, and the longest wait for the reply's data.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), CONNECTION_TIMEOUT_MILLISEC); // Timeout
																									// Limit
		HttpConnectionParams.setSoTimeout(client.getParams(), DATA_WAITING_TIMEOUT_MILLISEC);
		try {
	
			HttpPost post = new HttpPost(WebParams.URL_SERVER_BASE + SERVLET_URL);
			try {
				// No charset is passed, so HttpClient's default ISO-8859-1 form encoding applies;
				// if encoding fails the error is only logged and the post goes out without this
				// body.
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.e("[METHOD:getResultFromServlet]", e.getMessage());
			}
			// The HTTP status isn't examined; the body of any response is returned and the
			// caller's parsing decides what it means.
			HttpResponse ws = client.execute(post);
	
			// The stream is left open and owned by the caller, who must read and close it, as
			// convertStreamToString does.
			return ws != null ? ws.getEntity().getContent() : null;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("[METHOD:getResultFromServlet]", e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns the reply body as text, or "" when no stream came back.
	 */
	public static String getStringFromServlet(Context context, List<NameValuePair> nameValuePairs) throws ExceptionServerConnection, Exception {
	
		long time = System.currentTimeMillis();
		InputStream in = getStreamFromServlet(context, nameValuePairs);
		// The logged time covers connecting and receiving headers, not reading the body, which
		// happens after this line.
		Log.d("getStreamFromServlet", "getStreamFromServlet time:" + (System.currentTimeMillis() - time));
		if (in != null)
			return convertStreamToString(in);
	
		return "";
	}

	/**
	 * Decodes as ISO-8859-15, so the server reply must use that charset or non-ASCII characters
	 * come out wrong. A read that fails part way throws, so no cut reply is taken as whole.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
	
		long time = System.currentTimeMillis();
	
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "ISO-8859-15"));
	
		StringBuilder sb = new StringBuilder();
	
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine drops each line terminator, so "\r\n" becomes "\n" and a non-empty body
				// always ends with "\n": a reply of "[1,2]" comes back as "[1,2]\n", and an empty
				// body gives "".
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				// Errors while closing are only printed, so text that was read in full is still
				// returned.
				if (reader != null)
					reader.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String res = sb.toString();
		Log.d("convertStreamToString", "convertStreamToString time:" + (System.currentTimeMillis() - time));
		return res;
	}

	/**
	 * Verify that the device is online
	 * 
	 * @return true if the device is online, false otherwise
	 */
	public static boolean isNetworkAvailable(Context mContext) {
	
		// getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission; a true result means a
		// network is connected, not that the server can be reached.
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null, otherwise check
		// if we are connected
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Reads a bitmap from the given URL.
	 * 
	 * @return the decoded bitmap, or null if it could not be read
	 */
	public static Bitmap readBitmapFromNetwork(final URL url) {
		// Uses a plain URLConnection with no timeouts set here and no request fields, unlike the
		// servlet calls.
		Bitmap bmp = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		try {
			URLConnection conn = url.openConnection();
			conn.connect();
			is = conn.getInputStream();
			bis = new BufferedInputStream(is);
			// decodeStream returns null for data it can't decode, so a null result covers both a
			// failed fetch and a reply that isn't an image.
			bmp = BitmapFactory.decodeStream(bis);
		} catch (MalformedURLException e) {
			Log.e("readBitmapFromNetwork", "Bad ad URL", e);
			// The finally block still runs after this return, closing whatever was opened before
			// the failure.
			return bmp;
		} catch (IOException e) {
			Log.e("readBitmapFromNetwork", "Could not get remote ad image", e);
			return bmp;
		} finally {
			try {
				// The raw stream is closed before its buffered wrapper; if that first close
				// throws, the second is skipped and only a warning is logged.
				if (is != null) {
					is.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
				Log.w("readBitmapFromNetwork", "Error closing stream.");
			}
		}
		return bmp;
	}

}
