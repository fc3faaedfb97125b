package com.midara.helper;

import com.google.gson.JsonParser;

/**
 * Shared JSON key names, plus lenient readers that return null instead of throwing.
 */
public class	UtilsJson {

	public static String idError = "idError";
	public static String idUser = "idUser";
	public static String userTrips = "userTrips";

	/*Database*/
	public static String activities = "activities";
	public static String enotourism_complement = "enotourism_complement";
	public static String restaurants = "restaurants";
	public static String accommodations = "accommodations";

	/**
	 * 
	 * Get the string value from the json structure
	 * 
	 * @param jsonText
	 * @param key
	 * @return the value, or null if it can not be read
	 */
	public static String getStringFromJSON(String jsonText, String key){
		String res=null;
		// Malformed text, a non-object root and a missing key (get returns null, so getAsString
		// throws) all leave res null.
		try {
			res = new JsonParser().parse(jsonText).getAsJsonObject().get(key).getAsString();
		}catch (Exception e) {
		}catch (Throwable e) {
		}
		return res;
	}
	
	/**
	 * Returns null when the key can't be read or is not a whole number. For example, "12" gives 12
	 * and "12.5" gives null.
	 */
	public static Integer getIntegerFromJSON(String jsonText, String key){
		Integer res=null;
		String value = getStringFromJSON(jsonText, key);
		if (value != null) {
			try {
				  res = Integer.valueOf(value);
			  } catch (NumberFormatException nfe) {
			  }
		}
		return res;
	}
	

}
