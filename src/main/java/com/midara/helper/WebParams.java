package com.midara.helper;

import com.midara.visit_cd_te.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Server settings, shared enums and the date formats the app stores and shows.
 */
public class WebParams {

	/**
	 * Server settings. They point at this machine, where the stand-in server of stubs/ runs.
	 */
	public static String URL_SERVER_BASE = "http://localhost:8080/";
	public static String URL_DIRECTIONS = "http://localhost:8080/maps/api/directions/json";

	public static boolean isDebugOffline = false;
	public static final String DATA_BASE = "DATA_BASE_";
	public static final String SQL_FILE_NAME = "database";
	public static final String MAP_RELEASE_KEY = "";
	public static final int MAX_DAYS_TO_PLAN = 15;
	public static final int secsPerMin = 60;

	/**
	 * Sent and received as ordinals: NONE must stay first.
	 */
	public enum ERROR_CODES {
		NONE, INTERNAL_ERROR, ERROR_SERVER_CONNECTION, USER_AND_PSWD_NOT_EXIST, USER_ALREADY_EXISTS, APP_OBSOLETE
	}

	/**
	 * In the order of R.array.languages; the lower-cased names are locale codes.
	 */
	public enum LanguagesEnum {
		EN, ES, CA, DE, IT, RU
	}

	public static final LanguagesEnum DEFAULT_LANGUAGE = LanguagesEnum.EN;

	/**
	 * Stored by ordinal.
	 */
	public enum PositionType {
		NONE, GPS, destination, accommodation
	}

	/**
	 * The layers that the element types' names carry.
	 */
	public enum LayerNamesEnum {
		GENERIC, cellars, eno_shops, restaurants, accommodation, culture, beaches, traditional_celebrations
	}

	/**
	 * In the order of TripExplorer's category buttons.
	 */
	public enum EnoRecommendationMenuEnum {
		enotourism, restaurants, enotourism_complement, accommodation
	}

	/**
	 * The string resource of an error code; for NONE a value not above NONE's ordinal.
	 */
	public static int parseError(int code) {
		if (code == ERROR_CODES.NONE.ordinal())
			return -1;
		if (code == ERROR_CODES.ERROR_SERVER_CONNECTION.ordinal())
			return R.string.IMPOSSIBLE_TO_CONNECT_TO_SERVER;
		if (code == ERROR_CODES.USER_AND_PSWD_NOT_EXIST.ordinal())
			return R.string.INVALID_USER_OR_PASSWORD;
		if (code == ERROR_CODES.USER_ALREADY_EXISTS.ordinal())
			return R.string.USER_ALREADY_EXISTS;
		if (code == ERROR_CODES.APP_OBSOLETE.ordinal())
			return R.string.APP_OBSOLETE;
		return R.string.INTERNAL_ERROR;
	}

	private static final String DATE_FORMAT = "dd/MM/yyyy";
	private static final String DB_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String MAIN_DATE_FORMAT = "yyyy-MM-dd";

	private static Date parse(String text, String format) {
		if (text == null)
			return null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
			sdf.setLenient(false);
			return sdf.parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public static String dateToStringByDateFormat(Date date, String format) {
		return new SimpleDateFormat(format, Locale.US).format(date);
	}

	/** Trip dates, as shown and stored. */
	public static String dateToString(Date date) {
		return dateToStringByDateFormat(date, DATE_FORMAT);
	}

	public static Date stringToDate(String text) {
		return parse(text, DATE_FORMAT);
	}

	/** Date and time as SQLite's datetime() reads them. */
	public static String dateTimeDBToString(Date date) {
		return dateToStringByDateFormat(date, DB_DATE_TIME_FORMAT);
	}

	public static Date stringToDBDateTime(String text) {
		return parse(text, DB_DATE_TIME_FORMAT);
	}

	/** Activity dates, from the server and in the database. */
	public static String dateMainDBToString(Date date) {
		return dateToStringByDateFormat(date, MAIN_DATE_FORMAT);
	}

	public static Date stringToMainDate(String text) {
		return parse(text, MAIN_DATE_FORMAT);
	}

	/**
	 * Whole days from the date of one calendar to the date of the other, whatever their times.
	 */
	public static int daysBetween(Calendar from, Calendar to) {
		return (int) ((dayStart(to) - dayStart(from)) / getNDaysTime(1));
	}

	private static long dayStart(Calendar c) {
		Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		day.clear();
		day.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		return day.getTimeInMillis();
	}

	/**
	 * The days of a trip counting both ends, so a trip from one day to the next has 2; 0 without
	 * dates.
	 */
	public static int dateDiff(String init, String end) {
		Date dateInit = stringToDate(init);
		Date dateEnd = stringToDate(end);
		if (dateInit == null || dateEnd == null)
			return 0;
		Calendar c1 = Calendar.getInstance();
		c1.setTime(dateInit);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(dateEnd);
		return daysBetween(c1, c2) + 1;
	}

	public static long getNDaysTime(int n) {
		return n * 24L * 60 * 60 * 1000;
	}

	/** A duration as shown, such as "1h 05m" or "25m". */
	public static String secondsToTime(int seconds) {
		int minutes = seconds / secsPerMin;
		if (minutes >= 60)
			return String.format(Locale.US, "%dh %02dm", minutes / 60, minutes % 60);
		return minutes + "m";
	}
}
