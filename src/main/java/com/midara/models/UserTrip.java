/*
 * Holds a trip and its list of day plans. updatePlannerDates fills that list with one
 * PlannerUserTrip per date from dateInit to dateEnd, and updateDestination then sets the start and
 * end points of the days already present, so it has to run after the days exist. compareTo sorts
 * trips with the newest lastUpdate first. Dates stay as strings and are parsed through WebParams
 * on each call.
 */
package com.midara.models;

import com.midara.helper.WebParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserTrip implements Comparable
{

	/**
	 * Starts empty rather than null, so size() and the loops work before any day is added.
	 */
	public List<PlannerUserTrip> plannerUserTrip = new ArrayList<PlannerUserTrip>();

	public Integer idUserTrip;
	public List<Double> motivations;

	public String name;
	public String dateInit;
	public String dateEnd;
	public Integer numberAdults;
	public Boolean withChildren;
	public Integer travelGroup;
	public Integer accommodation;

	public Integer destination;
	public String lastUpdate;
	public String lastSync;
	public String dateDeleted;
	public Integer month;
	public Integer origin;
	public WebParams.PositionType positionType;

	public WebParams.PositionType getPositionType()
	{
		// A missing position type is set to GPS and stored, so later reads return the same value.
		if(positionType == null)
		{
			positionType = WebParams.PositionType.GPS;
		}
		return positionType;
	}

	@Override
	public int compareTo(Object o)
	{
		try
		{
			UserTrip other = (UserTrip) o;
			int res = 0;
			if (lastUpdate != null && !lastUpdate.equals("") && other.lastUpdate != null
					&& !other.lastUpdate.equals(""))
			{
				// Negating the comparison puts the most recently updated trip first; a null or
				// empty lastUpdate on either side gives 0, and so does a parse failure, after it
				// is printed.
				res = WebParams.stringToDBDateTime(lastUpdate).compareTo(WebParams.stringToDBDateTime(other.lastUpdate)) * (-1);
			}
			return res;
		}catch(Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	public Date getTravelDateInit()
	{
		return WebParams.stringToDate(dateInit);
	}

	public Date getTravelDateEnd()
	{
		return WebParams.stringToDate(dateEnd);
	}

	public Integer getNumberOfDays()
	{
		return WebParams.dateDiff(dateInit, dateEnd);
	}

	public void updatePlannerDatesOld()
	{
		// Adds days only when both dates parse; new days are numbered from size()+1, and each
		// candidate date is dateInit shifted by WebParams.getNDaysTime(0), (1), (2) and so on.
		if (getTravelDateInit() != null && getTravelDateEnd() != null)
		{
			int initDay = plannerUserTrip.size();
			int cont = 1;
			for (int a = initDay + 1; a <= getNumberOfDays() + initDay; a++)
			{
				PlannerUserTrip pua = new PlannerUserTrip();
				pua.dayNumber = a;
				boolean exist = false;
				pua.date = WebParams.dateToString(new Date(getTravelDateInit().getTime() + WebParams.getNDaysTime(cont++ - 1)));
				for (PlannerUserTrip puaOld : plannerUserTrip)
				{
					// A date already in the list is not added again, and its day number is not
					// reused by the next date.
					if (puaOld.date != null && puaOld.date != null && puaOld.date.compareTo(pua.date) == 0)
					{
						exist = true;
						break;
					}
				}
				if (!exist)
				{
					plannerUserTrip.add(pua);
				}
			}
		}
		else if (plannerUserTrip.size() == 0)
		{
			// The user hasnt write the initDate and endData, we want to show one day only (the first)
			for (int a = 1; a <= 1; a++)
			{
				PlannerUserTrip pua = new PlannerUserTrip();
				pua.dayNumber = a;
				plannerUserTrip.add(pua);
			}
		}
	}

    public void updatePlannerDates()
    {
        // At most MAX_DAYS_TO_PLAN (15) days are generated.
        int numberdays = Math.min(WebParams.MAX_DAYS_TO_PLAN, getNumberOfDays());

        // A zero or negative count, as from unset dates, goes to the else branch.
        if (numberdays > 0)
        {
            int initDay = plannerUserTrip.size();
            int cont = 1;
            // With an empty list and a three-day trip this adds days 1, 2 and 3, dated dateInit
            // shifted by getNDaysTime(0), (1) and (2); dateInit must parse whenever numberdays is
            // positive.
            for (int a = initDay + 1; a <= numberdays + initDay; a++)
            {
                PlannerUserTrip pua = new PlannerUserTrip();
                pua.dayNumber = a;
                boolean exist = false;
                pua.date = WebParams.dateToString(new Date(getTravelDateInit().getTime() + WebParams.getNDaysTime(cont++ - 1)));
                for (PlannerUserTrip puaOld : plannerUserTrip)
                {
                    // Dates already present are skipped, as in updatePlannerDatesOld.
                    if (puaOld.date != null && puaOld.date != null && puaOld.date.compareTo(pua.date) == 0)
                    {
                        exist = true;
                        break;
                    }
                }
                if (!exist)
                {
                    plannerUserTrip.add(pua);
                }
            }
        }
        else if (plannerUserTrip.size() == 0)
        {
            // The user hasnt write the initDate and endData, we want to show two days
            for (int a = 1; a <= 2; a++)
            {
                PlannerUserTrip pua = new PlannerUserTrip();
                pua.dayNumber = a;
                plannerUserTrip.add(pua);
            }
        }
    }

	public void updateDestination(String destinationName)
	{

		if (destination == null || destination == 0)
		{
			// without a destination (null or 0) the days start from the
			// current position and get no end point

			for (PlannerUserTrip put : plannerUserTrip)
			{
				// Each day gets its own ActivityBase carrying only the name; days added later get
				// no points until this runs again.
				put.setInitPoint(new ActivityBase(destinationName));
				put.setEndPoint(null);
				put.setFromCurrentPosition(true);
			}
		}
		else
		{

			for (PlannerUserTrip put : plannerUserTrip)
			{
				// With a destination id the day starts and ends at the destination and is not
				// taken from the current position.
				put.setInitPoint(new ActivityBase(destinationName));
				put.setEndPoint(new ActivityBase(destinationName));
				put.setFromCurrentPosition(false);
			}
		}
	}

	private transient String currentAddress;

	public String getCurrentAddress()
	{
		return currentAddress;
	}

	public void setCurrentAddress(String currentAddress)
	{
		this.currentAddress = currentAddress;
	}

}
