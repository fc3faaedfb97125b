package com.midara.connection;

import android.content.Context;
import android.util.Log;

import com.midara.helper.UtilsSigTur;
import com.midara.helper.WebParams;
import com.midara.visit_cd_te.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the element types and the activities from the server's data API. All addresses derive
 * from WebParams.URL_SERVER_BASE.
 */
public class APIConnection {

	private static final String API_PATH = "api/";
	private static final String IMAGES_PATH = "img/";
	private static final String THUMB_PATH = "thumbs/";
	private static final String LAST_FILE_TIME_HEADER = "Last-File-Time";

	public static String getDomainURLImages(Context context) {
		return WebParams.URL_SERVER_BASE + IMAGES_PATH;
	}

	public static String getThumbPath() {
		return THUMB_PATH;
	}

	/**
	 * The types array, or an object with the error code, under "response"; null when the server
	 * can't be reached.
	 */
	public static Map<String, String> getClientTypes(Context context) {
		return get(context, "types", "");
	}

	/**
	 * The activities newer than lastModified under "response" (empty when there are none) and the
	 * server's file time under "last_file_time"; null when the server can't be reached.
	 */
	public static Map<String, String> getClientElements(Context context, long lastModified) {
		return get(context, "elements", "&lastModified=" + lastModified);
	}

	private static Map<String, String> get(Context context, String resource, String query) {
		try {
			int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			URL url = new URL(WebParams.URL_SERVER_BASE + API_PATH + resource + "?lang="
					+ UtilsSigTur.getCurrentLanguage(context).toUpperCase() + "&idApp=" + context.getString(R.string.id_app)
					+ "&version=" + version + query);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(ServerConnection.CONNECTION_TIMEOUT_MILLISEC);
			connection.setReadTimeout(ServerConnection.DATA_WAITING_TIMEOUT_MILLISEC);
			Map<String, String> res = new HashMap<String, String>();
			res.put("response", ServerConnection.convertStreamToString(connection.getInputStream()).trim());
			String lastFileTime = connection.getHeaderField(LAST_FILE_TIME_HEADER);
			if (lastFileTime != null)
				res.put("last_file_time", lastFileTime);
			return res;
		} catch (Exception e) {
			Log.e("APIConnection", "Can't read " + resource, e);
		}
		return null;
	}
}
