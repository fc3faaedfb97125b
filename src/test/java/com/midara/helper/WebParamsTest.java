package com.midara.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.midara.models.UserTrip;
import com.midara.security.ObscuredSharedPreferences;
import com.midara.visit_cd_te.R;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebParamsTest {

	@Test
	public void datesRoundTripAndUnreadableTextGivesNull() {
		Date date = new Date(1789000000000L);
		assertEquals(WebParams.dateToString(date), WebParams.dateToString(WebParams.stringToDate(WebParams.dateToString(date))));
		assertEquals(date.getTime() / 1000, WebParams.stringToDBDateTime(WebParams.dateTimeDBToString(date)).getTime() / 1000);
		assertEquals("2027-09-10", WebParams.dateMainDBToString(WebParams.stringToMainDate("2027-09-10")));
		assertNull(WebParams.stringToDBDateTime(WebParams.dateToString(date)));
		assertNull(WebParams.stringToDate(null));
	}

	@Test
	public void tripDaysCountBothEnds() {
		Calendar from = Calendar.getInstance();
		from.set(2027, Calendar.MARCH, 30, 23, 0);
		Calendar to = Calendar.getInstance();
		to.set(2027, Calendar.APRIL, 1, 1, 0);
		assertEquals(2, WebParams.daysBetween(from, to));
		assertEquals(3, WebParams.dateDiff(WebParams.dateToString(from.getTime()), WebParams.dateToString(to.getTime())));
		assertEquals(0, WebParams.dateDiff(null, WebParams.dateToString(to.getTime())));

		UserTrip trip = new UserTrip();
		trip.dateInit = WebParams.dateToString(from.getTime());
		trip.dateEnd = WebParams.dateToString(to.getTime());
		trip.updatePlannerDates();
		assertEquals(3, trip.plannerUserTrip.size());
		assertEquals(WebParams.dateToString(to.getTime()), trip.plannerUserTrip.get(2).date);
	}

	@Test
	public void errorsGiveTheirMessageAndNoneGivesNone() {
		assertTrue(WebParams.parseError(WebParams.ERROR_CODES.NONE.ordinal()) <= WebParams.ERROR_CODES.NONE.ordinal());
		assertEquals(R.string.USER_ALREADY_EXISTS, WebParams.parseError(WebParams.ERROR_CODES.USER_ALREADY_EXISTS.ordinal()));
		assertEquals(R.string.INVALID_USER_OR_PASSWORD, WebParams.parseError(WebParams.ERROR_CODES.USER_AND_PSWD_NOT_EXIST.ordinal()));
		assertEquals("1h 05m", WebParams.secondsToTime(3900));
	}

	@Test
	public void obscuredPreferencesGiveBackWhatTheyStoreEncrypted() {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences plain = context.getSharedPreferences("CONFIDENT_PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences obscured = new ObscuredSharedPreferences(context, plain);
		obscured.edit().putString("EMAIL", "ana@example.com").putInt("ORIGIN", 3).commit();
		assertEquals("ana@example.com", obscured.getString("EMAIL", ""));
		assertEquals(3, obscured.getInt("ORIGIN", 0));
		assertFalse(plain.getString("EMAIL", "").contains("ana"));
		assertFalse(plain.getString("ORIGIN", "").equals("3"));
	}

	@Test
	public void aSwipeMovesTheFlipperWithTheSlideAnimations() {
		Context context = Robolectric.setupActivity(android.app.Activity.class);
		ViewFlipper flipper = new ViewFlipper(context);
		flipper.addView(new TextView(context));
		flipper.addView(new TextView(context));
		ViewOnTouch view = new ViewOnTouch(context, flipper);
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 50, 0));
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(-1.0f, translateFrom(flipper.getInAnimation()), 0);
		view.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 200, 50, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 50, 0));
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(1.0f, translateFrom(flipper.getInAnimation()), 0);
	}

	private static float translateFrom(android.view.animation.Animation animation) {
		try {
			java.lang.reflect.Field f = android.view.animation.TranslateAnimation.class.getDeclaredField("mFromXValue");
			f.setAccessible(true);
			return f.getFloat(animation);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
