/*
 * Robolectric tests of the type menu, the calendar of events, and a start that reuses saved
 * activities, all run on data loaded before each test. The menu helper opens MenuTypes with an
 * ID_TYPE extra, where -1 gives the top level. types reads the child rows of group 0, and tap
 * clicks a child and returns the intent it started. The calendar helpers build
 * CalendarViewActivity for type 8, page with the month buttons to a fixed month and read each day
 * cell's event badge. The assertions therefore depend on the event dates in the loaded data.
 */
package com.midara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.midara.AppTest;
import com.midara.helper.WebParams;
import com.midara.models.ActivityDetails;
import com.midara.visit_cd_te.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTypesTest extends AppTest {

	@Before
	public void data() {
		loadData();
	}

	private static MenuTypes menu(int idType) {
		// setup() runs the activity through create, start and resume, so the adapter exists by the
		// time the helpers read it.
		return Robolectric.buildActivity(MenuTypes.class, new Intent().putExtra("ID_TYPE", idType)).setup().get();
	}

	private static List<String> types(MenuTypes menu) {
		ExpandableListAdapter adapter = menu.getExpandableListAdapter();
		List<String> res = new ArrayList<String>();
		// Only group 0 is read; every type of the level shown is expected as a child of that
		// single group.
		for (int i = 0; i < adapter.getChildrenCount(0); i++) {
			View row = adapter.getChildView(0, i, false, null, menu.getExpandableListView());
			res.add(((TextView) row.findViewById(R.id.name)).getText().toString());
		}
		return res;
	}

	private static Intent tap(MenuTypes menu, int child) {
		// The flat position is child + 1 because position 0 of the expanded list is the header row
		// of group 0, so child 0 is clicked at position 1.
		menu.getExpandableListView().performItemClick(null, child + 1, 0);
		// getNextStartedActivity consumes the intent, so each tap checks only the screen that this
		// tap opened.
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void theLevelsOfTypesAndWhereEachKindLeads() {
		MenuTypes top = menu(-1);
		assertEquals(View.VISIBLE, top.findViewById(R.id.ly_icon).getVisibility());
		assertEquals(java.util.Arrays.asList("Wine tourism", "Restaurants", "Where to sleep", "Culture", "Beaches", "Events",
				"Tourist office"), types(top));
		View row = top.getExpandableListAdapter().getChildView(0, 0, false, null, top.getExpandableListView());
		assertEquals(View.VISIBLE, row.findViewById(R.id.icon).getVisibility());

		// The first top entry opens another MenuTypes level, while its second child leads to the
		// explorer with its own type id in the extra.
		Intent next = tap(top, 0);
		assertEquals(MenuTypes.class.getName(), next.getComponent().getClassName());
		MenuTypes wine = Robolectric.buildActivity(MenuTypes.class, next).setup().get();
		assertEquals("Wine tourism", ((TextView) wine.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(java.util.Arrays.asList("Wineries", "Wine shops"), types(wine));
		Intent explorer = tap(wine, 1);
		assertEquals(TripExplorer.class.getName(), explorer.getComponent().getClassName());
		assertEquals(3, explorer.getIntExtra("ID_TYPE", -1));

		// Position 5, Events, opens the calendar; position 6, Tourist office, starts a VIEW intent
		// on a page of the local server instead of a screen of the app.
		assertEquals(CalendarViewActivity.class.getName(), tap(top, 5).getComponent().getClassName());
		Intent link = tap(top, 6);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://localhost:8080/pages/office.html", link.getDataString());
	}

	@Test
	public void backAsksAtTheTopAndSettingsRebuildTheList() {
		MenuTypes top = menu(-1);
		top.onOptionsItemSelected(new RoboMenuItem(R.id.configuration_menu));
		assertEquals(Configuration.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
		ExpandableListAdapter before = top.getExpandableListAdapter();
		// Returning OK from configuration must replace the adapter so the list is rebuilt;
		// assertNotSame compares instances, not contents.
		top.onActivityResult(MenuTypes.RESULT_CONFIGURATION, Activity.RESULT_OK, new Intent());
		assertNotSame(before, top.getExpandableListAdapter());

		// At the top level, back shows a dialog instead of leaving at once.
		top.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	private static Button day(CalendarViewActivity calendar, int dayOfMonth) {
		GridView grid = (GridView) calendar.findViewById(R.id.calendar);
		// Starts at index 7, skipping the grid's first seven cells; the first later cell whose
		// button text equals the day number is returned, and a day not found fails the test.
		for (int i = 7; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			Button button = (Button) cell.findViewById(R.id.calendar_day_gridcell);
			if (button.getText().toString().equals(String.valueOf(dayOfMonth)))
				return button;
		}
		throw new AssertionError("no day " + dayOfMonth);
	}

	private static String events(Button day) {
		View cell = (View) day.getParent();
		// A day without events hides the badge layout, which is reported as an empty string;
		// otherwise the badge's count text is returned.
		return cell.findViewById(R.id.ly_num_events).getVisibility() == View.VISIBLE
				? ((TextView) cell.findViewById(R.id.num_events_per_day)).getText().toString() : "";
	}

	private static CalendarViewActivity eventsOfSeptember2027() {
		CalendarViewActivity calendar = Robolectric.buildActivity(CalendarViewActivity.class,
				new Intent().putExtra("ID_TYPE", 8)).setup().get();
		Calendar now = Calendar.getInstance();
		// Months from now to the target: from May of the year before (month 4), it is 12 + 8 - 4 =
		// 16 clicks of nextMonth; a negative result clicks prevMonth instead.
		int months = (2027 - now.get(Calendar.YEAR)) * 12 + Calendar.SEPTEMBER - now.get(Calendar.MONTH);
		for (int i = 0; i < Math.abs(months); i++)
			calendar.findViewById(months > 0 ? R.id.nextMonth : R.id.prevMonth).performClick();
		assertEquals("September 2027", ((TextView) calendar.findViewById(R.id.currentMonth)).getText().toString());
		return calendar;
	}

	@Test
	public void aLaterStartWithNothingNewerOnTheServerReadsTheSavedActivities() {
		prefs().edit().putString("USER_LANGUAGE", "en").commit();
		// Empties the in-memory activities, so the count of 20 after Splash can only come from
		// data read again at start.
		app().setActivityDetails(Collections.<ActivityDetails>emptyList());
		Splash splash = Robolectric.setupActivity(Splash.class);
		// Splash starts its next screen only after loading ends, so this wait marks the end of the
		// load.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(20, app().getActivityDetails().size());
		// The reloaded activities also drive the calendar, where day 11 of the target month shows
		// two events.
		assertEquals("2", events(day(eventsOfSeptember2027(), 11)));
	}

	@Test
	public void theCalendarCountsEventsByDayAndOpensADaysEvents() throws Exception {
		logIn("ana@example.com");
		// storeTrip also saves the trip id as ID_TRIP in the preferences, so the explorer opened
		// at the end has a current trip.
		TripExplorerTest.storeTrip(null, WebParams.PositionType.NONE);
		CalendarViewActivity calendar = eventsOfSeptember2027();
		assertEquals("1", events(day(calendar, 10)));
		assertEquals("2", events(day(calendar, 11)));
		assertEquals("", events(day(calendar, 13)));
		// Paging back and forth checks that counts belong to their own month: day 11 of the month
		// before shows no badge.
		calendar.findViewById(R.id.prevMonth).performClick();
		assertEquals("August 2027", ((TextView) calendar.findViewById(R.id.currentMonth)).getText().toString());
		assertEquals("", events(day(calendar, 11)));
		calendar.findViewById(R.id.nextMonth).performClick();

		day(calendar, 10).performClick();
		Intent next = shadowOf(calendar).getNextStartedActivity();
		assertEquals(8, next.getIntExtra("ID_TYPE", -1));
		Calendar tenth = Calendar.getInstance();
		// The chosen day travels as a Date extra under CALENDAR_DATE; it is read back through
		// Calendar to compare only the day of month.
		tenth.setTime((Date) next.getSerializableExtra("CALENDAR_DATE"));
		assertEquals(10, tenth.get(Calendar.DAY_OF_MONTH));
		// With the server stopped, the explorer's dialog is answered with its negative button, and
		// the list must then hold the single event of the chosen day.
		server.stop();
		TripExplorer explorer = Robolectric.buildActivity(TripExplorer.class, next).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		ListView list = (ListView) explorer.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Festa de la Verema", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txt_activity_name)).getText().toString());
	}
}
