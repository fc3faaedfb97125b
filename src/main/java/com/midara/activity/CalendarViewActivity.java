package com.midara.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.midara.database.DataBaseAdapter;
import com.midara.helper.UtilsSigTur;
import com.midara.models.ActivityBase;
import com.midara.models.ElementType;
import com.midara.visit_cd_te.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A month grid with the number of events of a type (and of its child types) on each day. A day
 * with events opens the explorer for that day.
 */
public class CalendarViewActivity extends Activity implements View.OnClickListener {

	private static final int[] WEEK_DAYS = { R.string.MON, R.string.TUE, R.string.WED, R.string.THU, R.string.FRI,
			R.string.SAT, R.string.SUN };
	private int idType;
	private final Calendar month = Calendar.getInstance();
	private List<ActivityBase> events;
	private GridView calendarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_calendar_view);
		AppApplication appApplication = (AppApplication) getApplication();
		Bundle bundle = getIntent().getExtras();
		idType = bundle != null ? bundle.getInt("ID_TYPE", -1) : -1;

		List<Integer> types = new ArrayList<Integer>();
		types.add(idType);
		for (ElementType child : UtilsSigTur.getElementTypesChildOf(idType, appApplication, new DataBaseAdapter(this)))
			types.add(child.id);
		events = appApplication.getActivitiesByLayer(types.toArray(new Integer[types.size()]));

		month.set(Calendar.DAY_OF_MONTH, 1);
		findViewById(R.id.prevMonth).setOnClickListener(this);
		findViewById(R.id.nextMonth).setOnClickListener(this);
		calendarView = (GridView) findViewById(R.id.calendar);
		showMonth();
	}

	@Override
	public void onClick(View view) {
		month.add(Calendar.MONTH, view.getId() == R.id.prevMonth ? -1 : 1);
		showMonth();
	}

	private void showMonth() {
		String[] months = getResources().getStringArray(R.array.months);
		((TextView) findViewById(R.id.currentMonth)).setText(months[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR));
		calendarView.setAdapter(new GridCellAdapter());
	}

	/**
	 * The events whose dates cover the day, a single-day event on its date.
	 */
	private int countEvents(Date day) {
		Calendar next = Calendar.getInstance();
		next.setTime(day);
		next.add(Calendar.DATE, 1);
		int res = 0;
		for (ActivityBase act : events) {
			Date end = act.endDate != null ? act.endDate : act.initDate;
			if (act.initDate != null && act.initDate.before(next.getTime()) && !end.before(day))
				res++;
		}
		return res;
	}

	private class GridCellAdapter extends BaseAdapter {
		/** Monday first. */
		private final int leadingBlanks = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7;

		public int getCount() {
			return WEEK_DAYS.length + leadingBlanks + month.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = getLayoutInflater().inflate(R.layout.calendar_day_gridcell, parent, false);
			Button cell = (Button) v.findViewById(R.id.calendar_day_gridcell);
			int count = 0;
			int dayNumber = position - WEEK_DAYS.length - leadingBlanks + 1;
			if (position < WEEK_DAYS.length) {
				cell.setText(WEEK_DAYS[position]);
			} else if (dayNumber > 0) {
				Calendar c = (Calendar) month.clone();
				c.set(Calendar.DAY_OF_MONTH, dayNumber);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				final Date day = c.getTime();
				cell.setText(String.valueOf(dayNumber));
				count = countEvents(day);
				if (count > 0) {
					cell.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							Intent intent = new Intent(CalendarViewActivity.this, TripExplorer.class);
							intent.putExtra("ID_TYPE", idType);
							intent.putExtra("CALENDAR_DATE", day);
							startActivity(intent);
						}
					});
				}
			}
			v.findViewById(R.id.ly_num_events).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			((TextView) v.findViewById(R.id.num_events_per_day)).setText(String.valueOf(count));
			return v;
		}
	}
}
