/*
 * Loads, caches and saves the app's tourism data, with small helpers for files, language,
 * connectivity and map drawing. openFile reads a local file from the app's private storage, or
 * else from a raw resource named after it, always decoding ISO-8859-15. parseFileInputToString
 * then joins the lines with no separator. loadServerData fetches element types and elements
 * through APIConnection, keeps them in AppApplication's lists and writes the element JSON to the
 * private file "database", which loadDataBaseElements reads back when the server sends nothing
 * newer. Each database read is an open-query-close sequence locked on
 * AppApplication.databaseBlock, and the getters look in AppApplication's in-memory lists first.
 */
package com.midara.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Projection;
import com.midara.activity.AppApplication;
import com.midara.connection.APIConnection;
import com.midara.database.DataBaseAdapter;
import com.midara.models.ActivityBase;
import com.midara.models.ActivityDetails;
import com.midara.models.ElementType;
import com.midara.visit_cd_te.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UtilsSigTur {

	/**
	 * The slashes at both ends make getSDCardAppDirectory return a directory path that already
	 * ends in '/'.
	 */
	private static String APP_DIRECTORY = "/APP_TOURISM/";
	private static int BUFFER_SIZE = 1024;
	/**
	 * Zoom distance from the maximum zoom within which getResolutionBasedOnZoom keeps full
	 * resolution.
	 */
	private static float OFFSET_RESOLUTION_ZOOM = 8;
	

	/**
	 * Parses the whole file as one JSON object and returns its "last_modified_time"; a parse
	 * failure or a missing key throws JSONException, which is caught, leaving 0.
	 */
	public static long getLocalFileDataBaseLastModifiedTime(Context context, String localFileName) {
			long res = 0;
			InputStreamReader in = openFile(context, localFileName);			
			String jsonTxt = parseFileInputToString(in);
			JSONObject obj = null;
			try {
				obj = new JSONObject(jsonTxt);
				res = obj.getLong("last_modified_time");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return res;
	}	
	
	/**
	 * The file name depends on the current language through getSqlFileName; the SQL text comes
	 * back with its line breaks removed by parseFileInputToString.
	 */
	public static String getLocalFileDataBaseSqlInsertCommands(Context context) {
		String fileName = getSqlFileName(context);
		InputStreamReader in = openFile(context, fileName);			
		return parseFileInputToString(in);
	}		

	/**
	 * Returns the text after the first "#last_modified_time#" marker as a Long, so
	 * "x#last_modified_time#1234" gives 1234. A line without the marker, or a null line, gives
	 * null, and a non-numeric second piece makes Long.valueOf throw NumberFormatException.
	 */
	public static Long getDataBaseSqlLastModifiedTime(String line) {
		Long res = null;

		if(line != null){
			String[] splittedLined = line.split("#last_modified_time#");
			if(splittedLined.length > 1){
				res = Long.valueOf(splittedLined[1]);
			}
		}
		return res;
	}		
	
	public static String getLocalFileDataBase(Context context, String localFileName) {
		String res = null;
		InputStreamReader in = openFile(context, localFileName);			
		String jsonTxt = parseFileInputToString(in);
		JSONObject obj = null;
		try {
			obj = new JSONObject(jsonTxt);
			res = obj.getString("database");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}	
	
	/**
	 * Returns null only when openFile yields no reader, which happens when the ISO-8859-15
	 * encoding is unsupported.
	 */
	public static String getLocalFileData(Context context, String localFileName) {
		String res = null;
		InputStreamReader in = openFile(context, localFileName);
		if(in != null)	res = parseFileInputToString(in);
		return res;
	}
		
	private static InputStreamReader openFile(Context context, String localFileName) {
		InputStreamReader reader;
		try {			
			FileInputStream fin = readFile(context, localFileName);
			if(fin != null) {
				reader = new InputStreamReader(fin, "ISO-8859-15");
			}
			else {
				// Fall back to the raw resource bundled with the app
				String s = localFileName.toLowerCase().replace(".txt", "").replace(".sql", "");
				// The name is lowercased before the extensions are removed, so "Data.TXT" becomes
				// "data.txt" and then looks up the resource raw/data.
				int rID = context.getResources().getIdentifier(context.getPackageName() + ":raw/"+s, null, null);						
				InputStream iS = context.getResources().openRawResource(rID);
				reader = new InputStreamReader(iS, "ISO-8859-15");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			reader = null;
		}
		return reader;
	}
	
	/**
	 * Check if the device is connected to internet returning a true or false
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null, otherwise check
		// if we are connected
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}
	
	public static String getSDCardAppDirectory(){
		return Environment.getExternalStorageDirectory()+APP_DIRECTORY;
	}
	
	public static boolean isSDCardAvailable(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * A missing private file is reported by returning null, which is what sends openFile to the
	 * raw resource.
	 */
	private static FileInputStream readFile(Context context, String fileName){
		FileInputStream fos = null;
        try {
        	 fos = context.openFileInput(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}  
        
        return fos;
	}
	
	/**
	 * Copies the reader line by line and ends every line, the last included, with "\n". The bytes
	 * use the platform default charset, not the ISO-8859-15 of the String overload, and the
	 * caller's reader is left open.
	 */
	public static void writeFile(Context context, String fileName, InputStreamReader in) {	    
		FileOutputStream fos = null;
		try {			
	        // MODE_PRIVATE replaces any earlier file of the same name.
	        fos = context.openFileOutput(fileName, Context.MODE_PRIVATE); 
	        StringBuffer text = new StringBuffer();
	        BufferedReader buff = new BufferedReader(in);
	        String line;
	        while((line = buff.readLine()) != null){
	        	text.append(line+"\n");
	        }
	        
			// Write the string to the file
			fos.write(text.toString().getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed whether the write worked or not
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}		

	/**
	 * Encodes with ISO-8859-15, the charset openFile decodes with, so text written here reads back
	 * unchanged.
	 */
	public static void writeFile(Context context, String fileName, String text) {	    
		Writer out = null;
		try {			
			out = new BufferedWriter(
					new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "ISO-8859-15"));
			out.write(text);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closed whether the write worked or not
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}	
		
	/**
	 * A stored USER_LANGUAGE preference is returned exactly as stored; only the locale fallback is
	 * uppercased, so callers uppercase again before comparing.
	 */
	public static String getCurrentLanguage(Context context){
		String lng = context.getSharedPreferences("MAIN_PREFERENCES", Context.MODE_PRIVATE).getString("USER_LANGUAGE", null);
		if(lng==null)lng = context.getResources().getConfiguration().locale.getLanguage().toUpperCase();
		return lng;
	}
	
	public static Locale getCurrentLocale(Context context){
		Locale res;
		String lng = context.getSharedPreferences("MAIN_PREFERENCES", Context.MODE_PRIVATE).getString("USER_LANGUAGE", null);
		if(lng!=null){
			res = new Locale(lng);
		}else{
			res = context.getResources().getConfiguration().locale;
		}
		return res;
	}
	
	/**
	 * Uppercases the language and keeps it only when it equals the name of a
	 * WebParams.LanguagesEnum constant; otherwise DEFAULT_LANGUAGE is used. A matching language L
	 * gives SQL_FILE_NAME + "_" + lowercase L + ".sql".
	 */
	public static String getSqlFileName(Context context){
		String lng = getCurrentLanguage(context).toUpperCase();
		boolean valid = false;
		for (WebParams.LanguagesEnum langEnum : WebParams.LanguagesEnum.values()) {
			if(lng.equals(langEnum.name())){
				valid = true;
				break;
			}
		}
		if(!valid) lng = WebParams.DEFAULT_LANGUAGE.name();
		
		return WebParams.SQL_FILE_NAME + "_" + lng.toLowerCase() + ".sql";
	}

	/**
	 * Returns the first line, null for an empty stream, or "" if reading throws IOException; the
	 * reader is closed in every case.
	 */
	private static String parseFirstLineFileInputToString(InputStreamReader inputreader) {
		BufferedReader buffreader = new BufferedReader(inputreader);
		String res = "";
		try {
			res = buffreader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("[METHOD:parseFirstLineFileInputToString IOException]", e.getMessage());
		} finally {
			try {
				buffreader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return res;
	}	
	
	/**
	 * Line terminators are dropped, so "a\nb" reads as "ab"; JSON still parses, but text that
	 * needs its line breaks loses them.
	 */
	private static String parseFileInputToString(InputStreamReader inputreader) {
		BufferedReader buffreader = new BufferedReader(inputreader);
		StringBuilder builder = new StringBuilder();
		String line;

		try {
			while ((line = buffreader.readLine()) != null) {
				builder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("[METHOD:getActivities IOException]", e.getMessage());
		} finally {
			// The reader closes the file or resource under it
			try {
				buffreader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return builder.toString();
	}

	/**
	 * Logs time2 - time1 in milliseconds under the tag "TIME"; callers pass the earlier timestamp
	 * first.
	 */
	public static void printTimeSpan(long time1, long time2, String method) {
		long difference = time2 - time1;
		Log.i("TIME", "Method: " + method + " ms: " + difference);
	}
	
	/**
	 * Get a Json object from a local file
	 * @param context
	 * @return
	 */
	public static JSONObject getJSONObjectFromLocalFile(Context context, String fileName){		
		InputStreamReader in = openFile(context, fileName);
		String jsTxtAll = parseFileInputToString(in);
		JSONObject object=null;
		try {			
			object = new JSONObject(jsTxtAll);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	
		
	/**
	 * Within 8 zoom levels of the maximum the resolution is 1. Further out it is (current/max)
	 * cubed: zoom 5 against 19 gives about 0.018, so projectPath then steps about 55 nodes at a
	 * time.
	 */
	public static float getResolutionBasedOnZoom(float currentZoom, float maxZoom){
		return Math.abs(currentZoom - maxZoom) <= OFFSET_RESOLUTION_ZOOM ? 1 : (float) Math.pow(currentZoom / maxZoom, 3);
	}
	

	/**
	 * Project a list of GeoPoints to a Path
	 * @param pro	projection we use
	 * @param nodes Nodes to project
	 * @param resolution
	 * @return
	 */
	public static Path projectPath(Projection pro, List<GeoPoint> nodes, float resolution){
		// An empty or null node list yields an empty Path.
		Path p = new Path();
		
		if(nodes!=null && nodes.size()>0){			
			//Reduce the number of points to process
			Point inici = pro.toPixels(nodes.get(0),new Point());
			p.reset();
			p.moveTo(inici.x, inici.y);
			// offset is the node step, the reciprocal of resolution: 1 draws every node and 0.5
			// every second node.
			float index = 0, offset = 1/resolution;		
			float size = nodes.size()-1;			
			
			index = index + offset;
			// The loop stops before the last node, which then ends the path. With 5 nodes and
			// resolution 1, nodes 1 to 4 are joined after node 0.
			while(index < size ){			
				// The float index is truncated, so with resolution 0.4 (step 2.5) nodes 2, 5, 7,
				// 10 and so on are drawn.
				GeoPoint geop = nodes.get((int)index);				
				Point curr = new Point();				
				pro.toPixels(geop, curr);				

				p.lineTo(curr.x,curr.y);
				index = index + offset;
			}
			// The last node always closes the path. With 5 nodes and step 2 the path runs through
			// nodes 0, 2 and 4; with a single node it is a zero-length segment.
			Point last = pro.toPixels(nodes.get(nodes.size() - 1), new Point());
			p.lineTo(last.x, last.y);
		}
		
		return p;
	}
	

	/**
	 * Element types are loaded before elements.
	 */
	public static void loadDataBaseData(AppApplication enoSigTurApp, DataBaseAdapter dataBaseAdapter) {
		UtilsSigTur.loadDataBaseElementTypes(enoSigTurApp, dataBaseAdapter);
		UtilsSigTur.loadDataBaseElements(enoSigTurApp, dataBaseAdapter);		
	}	
	
	public static void loadDataBaseElementTypes(AppApplication enoSigTurApp, DataBaseAdapter dataBaseAdapter) {
		List<ElementType> list = new ArrayList<ElementType>();

		// Locking databaseBlock keeps this open-query-close sequence from interleaving with the
		// other database reads, which lock the same object.
		synchronized (AppApplication.databaseBlock) {
			dataBaseAdapter.open();
			list = dataBaseAdapter.getElementTypes();
			dataBaseAdapter.close();					
		}	
		
		enoSigTurApp.setElementTypes(list);
	}	
	
	public static void loadDataBaseElementsSQLLITE(AppApplication enoSigTurApp, DataBaseAdapter dataBaseAdapter) {
		List<ActivityDetails> list = new ArrayList<ActivityDetails>();

		synchronized (AppApplication.databaseBlock) {
			dataBaseAdapter.open();
			list = dataBaseAdapter.getActivitiesDetails(null);
			dataBaseAdapter.close();					
		}	
		
		enoSigTurApp.setActivityDetails(list);
	}	
	
	/**
	 * Reads element JSON only from the "database" file and never touches dataBaseAdapter, which is
	 * why loadServerData can pass null.
	 */
	public static void loadDataBaseElements(AppApplication enoSigTurApp, DataBaseAdapter dataBaseAdapter) {
		long time1 = System.currentTimeMillis();
		// Try to use the local database file
		String jsText;

		// openFile gives the private file written by loadServerData if it exists, or else the
		// bundled raw resource "database".
		jsText = getLocalFileData(enoSigTurApp, "database");

		// A missing, empty or unparseable file leaves the in-memory activity list unchanged.
		if(jsText != null && !jsText.isEmpty()) {		
			JSONArray jsArrayElements;
			try {			
				jsArrayElements = new JSONArray (jsText);

				// Saving array database in memory
				
				saveDataBaseToMemory(jsArrayElements, enoSigTurApp);				
							
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		Log.i("UtilsSigtur", "loadDataBaseElements time:"+ (System.currentTimeMillis() - time1) );
	}
	
	/**
	 * Replaces the in-memory type list with one ElementType per array entry. An entry that is not
	 * an object throws JSONException before setElementTypes runs, so the old list stays.
	 */
	private static void saveTypesToMemory(JSONArray jsArrayTypes, AppApplication enoSigTurApp) throws JSONException{

		if (jsArrayTypes != null)
		{
			List<ElementType> list = new ArrayList<ElementType>(); 
			JSONObject jsType;

			for(int i=0;i<jsArrayTypes.length();i++)
			{
				jsType = jsArrayTypes.getJSONObject(i);

				list.add(new ElementType(jsType));
			}
			enoSigTurApp.setElementTypes(list);
		}

		// With a null array this logs the size of the list already in memory.
		Log.d("EnoSigturApplication","List type size:"+enoSigTurApp.getElemementTypes().size());

	}
	
	/**
	 * 
	 * Save downloaded database to memory
	 * 
	 * @param  jsArrayDatabase
	 * @param enoSigTurApp
	 * @throws JSONException
	 */
	private static void saveDataBaseToMemory(JSONArray jsArrayDatabase, AppApplication enoSigTurApp) throws JSONException{

		// Entries without an "id" key are logged with their array index and skipped; the rest
		// replace the whole in-memory activity list.
		if (jsArrayDatabase != null)
		{
			List<ActivityDetails> list = new ArrayList<ActivityDetails>(); 
			JSONObject jsActivity;

			for(int i=0;i<jsArrayDatabase.length();i++)
			{
				jsActivity = jsArrayDatabase.getJSONObject(i);
				if(jsActivity.has("id")){
					list.add(new ActivityDetails(jsActivity));
				}
				else
				{
					Log.e("EnoSigturApplication","Has no idAct index:"+i);
				}
			}
			enoSigTurApp.setActivityDetails(list);
		}

		Log.d("EnoSigturApplication","List size:"+enoSigTurApp.getActivityDetails().size());

	}
		
	
	/**
	 * Load server data returning the error id sent by the server, otherwise ERROR_CODES.NONE
	 * @param context
	 * @return
	 */
	public static Integer loadServerData(Context context, AppApplication enoSigTurApp, ProgressLoadingListener progressListener){
		// The ordinal of NONE is returned unless the server answers the types request with an
		// error object.
		Integer idError = WebParams.ERROR_CODES.NONE.ordinal();

		progressListener.onProgress(context.getString(R.string.LOADING));
		
		Map<String, String> responseTypes = APIConnection.getClientTypes(context);

		if(responseTypes != null && responseTypes.containsKey("response")){
			String jsResponse = responseTypes.get("response"); 

			JSONArray jsArrayTypes;
			JSONObject jsMsg;
			try {
				String packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			try {
				Object json = new JSONTokener(jsResponse).nextValue();
				// nextValue reads only the first JSON value to choose the branch; each branch then
				// parses the full text again.
				if (json instanceof JSONArray) {
					//Response contains an array of types
					jsArrayTypes = new JSONArray(jsResponse);
					saveTypesToMemory(jsArrayTypes, enoSigTurApp);
					enoSigTurApp.saveDataBaseElementTypes();
				} else if (json instanceof JSONObject) {
					//Response contains error msg from the server
					jsMsg = new JSONObject(jsResponse);
					// An object without "error" is ignored, and the element download still runs.
					if(jsMsg.has("error")){						
						idError = jsMsg.getInt("error");
						// Returning here skips the element download, so activities in memory stay
						// as they were.
						return idError;//Server error 
					}											
				}    							
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		
		
		String language = getCurrentLanguage(context).toUpperCase();
		//Using LastModifiedTime cached for the specific language in prefs
		long lastModified = context.getSharedPreferences("MAIN_PREFERENCES", Context.MODE_PRIVATE).getLong(WebParams.DATA_BASE+language, 0);
		Map<String, String> responseElements = APIConnection.getClientElements(context, lastModified);
		// A response map without "response" changes nothing for the elements.
		if(responseElements != null && responseElements.containsKey("response")){
			try {
				String jsText = responseElements.get("response");
				// An empty body means nothing newer: the activities are read from the saved file.
				if(!jsText.isEmpty()){
					
					long time1 = System.currentTimeMillis();
					JSONArray jsArrayElements = new JSONArray(jsText);
					saveDataBaseToMemory(jsArrayElements, enoSigTurApp);
					Log.i("UtilsSigtur", "saveDataBaseToMemory time:" + (System.currentTimeMillis() - time1));
					
					//Reading last_file_time
					long last_file_time = 0;
					// A missing or non-numeric "last_file_time" leaves 0 to be passed on.
					if(responseElements.containsKey("last_file_time")){
						String lft = responseElements.get("last_file_time");
						if(lft  != null && isNumeric(lft)){
							last_file_time = Long.valueOf(lft);
						}
					}
					
					//Saving database file
					time1 = System.currentTimeMillis();
					// The JSON is written to the file before saveDataBaseElements runs, so an
					// empty reply on a later load can rebuild memory from this file.
					writeFile(context, "database", jsText);					
		            Log.i("UtilsSigtur", "saveFile database time:" + (System.currentTimeMillis() - time1));
					// The activities reach the database, and the file time is kept for the next load
					enoSigTurApp.saveDataBaseElements(last_file_time);
				} else {
					// A null adapter is acceptable here because loadDataBaseElements reads only
					// the file.
					loadDataBaseElements(enoSigTurApp, null);
				}
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return idError;
	}
	
	/**
	 * Returns the cached details for the id, or else reads them from the database and appends them
	 * to the in-memory list so the next call finds them; null when neither has the id.
	 */
	public static ActivityDetails getActivityDetails(int idActivity, AppApplication enoSigTurApp, DataBaseAdapter dataBaseAdapter){
		ActivityDetails res;
		ActivityDetails actToFind = new ActivityDetails();
		actToFind.idAct = idActivity;
		// The probe carries only idAct, so this lookup depends on how ActivityDetails.equals
		// compares a probe with that field set.
		int index = enoSigTurApp.getActivityDetails().indexOf(actToFind);
		//Check if exists a previous activity details loaded
		if(index >= 0){
			res = (ActivityDetails) enoSigTurApp.getActivityDetails().get(index);
		}else{		
			//Load activity details from database
			synchronized (AppApplication.databaseBlock) {
				dataBaseAdapter.open();	    		
				res = dataBaseAdapter.getActivityDetails(idActivity);		
				dataBaseAdapter.close();			
			}	
			
			if(res!=null){
				enoSigTurApp.getActivityDetails().add(res);
			}else{
				Log.e("EnoSigturApplication","Activity not found:"+idActivity);
			}
		}
		return  res;
	}

	/**
	 * Returns the in-memory list when it has entries; otherwise it reads the database each call,
	 * because the result is not stored back in AppApplication.
	 */
	public static List<ElementType> getElementTypes(AppApplication appApplication, DataBaseAdapter dataBaseAdapter) {
		List<ElementType> res;
		if(appApplication.getElemementTypes() != null && appApplication.getElemementTypes().size() >0){
			res = appApplication.getElemementTypes();
		}else{
			//Load element types from database
			synchronized (AppApplication.databaseBlock) {
				dataBaseAdapter.open();	    		
				res = dataBaseAdapter.getElementTypes();
				dataBaseAdapter.close();			
			}	
		}
		return res;
	}

	/**	
	 * Returns a list of element types that are children of the given parent
	 */
	public static List<ElementType> getElementTypesChildOf(int parent, AppApplication appApplication, DataBaseAdapter dataBaseAdapter){
		List<ElementType> list =  getElementTypes(appApplication, dataBaseAdapter);
		List<ElementType> res = new ArrayList<ElementType>();
		if(list != null){
			for (ElementType type : list) {
				// subtypeOf is compared with equals against the boxed parent id, and types with a
				// null subtypeOf never match.
				if(type.subtypeOf != null && type.subtypeOf.equals(parent)){
					res.add(type);
				}
			}
		}
		return res;
	}
	
	/**	
	 * Returns a list of element types parents
	 */
	public static List<ElementType> getElementTypesParents(AppApplication appApplication, DataBaseAdapter dataBaseAdapter){
		List<ElementType> list =  getElementTypes(appApplication, dataBaseAdapter);
		List<ElementType> res = new ArrayList<ElementType>();
		if(list != null){
			for (ElementType type : list) {
				// Top-level types are those with subtypeOf null or 0.
				if(type.subtypeOf == null || type.subtypeOf == 0){
					res.add(type);
				}
			}
		}
		return res;
	}

	public static ElementType getElementType(int id, AppApplication appApplication, DataBaseAdapter dataBaseAdapter) {
		List<ElementType> list = getElementTypes(appApplication, dataBaseAdapter);
		ElementType typeToFind = new ElementType();
		typeToFind.id = id;
		// As with activities, indexOf finds the type through ElementType.equals on a probe
		// carrying only the id; an id that is not present gives null.
		int index = list.indexOf(typeToFind);
		
		ElementType res = null;
		if(index > -1){
			res = list.get(index);
		}
		return res;
	}	

	public static List<ActivityBase> getActivitiesByIds(List<Integer> idListOfActivities, AppApplication enoSigTurApp, DataBaseAdapter dataBaseAdapter) {
		List<ActivityBase> res = new ArrayList<ActivityBase>();

		ActivityBase act;
		// Results keep the order of the id list, and ids with no details are left out.
		for (Integer id : idListOfActivities) {
			act = getActivityDetails(id, enoSigTurApp, dataBaseAdapter);
			if(act!=null){
				res.add(act);
			}
		}

		return res;
	}

	public static boolean isNumeric(String str) {
		if (str != null) {
			// Accepts an optional minus sign and digits with an optional decimal part: "-12.5"
			// matches, but ".5" and "1e3" do not.
			return str.matches("-?\\d+(\\.\\d+)?");
		}
		return false;
	}

	public static boolean isInteger(String str) {
		if (str != null) {
			// Accepts whole numbers only: "-42" matches, "4.0" does not.
			return str.matches("-?\\d+");
		}
		return false;
	}	
	
	public static float getRatioFromImage(Bitmap bitmap){
		float res = 1;
		int h = bitmap.getHeight();
		int w = bitmap.getWidth();
		if(w>0 && h>0){
			// Returns height over width, so a bitmap 200 wide and 300 high gives 1.5; a zero
			// dimension gives 1.
			res = (float) h / w;
		}
		return res;		
	}
	
}
