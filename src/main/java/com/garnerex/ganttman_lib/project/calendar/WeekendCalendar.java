/*
 * Calendar whose non-working days come from the per-weekday types plus holiday exceptions, checked
 * on the exact date and as a yearly repeat. shiftDate counts only working days.
 */
package com.garnerex.ganttman_lib.project.calendar;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Calendar which respects the non working days of the week and the holidays.
 */
public class WeekendCalendar extends MyCalendarAbstract {

	public WeekendCalendar() {
		super();
	}

	public WeekendCalendar(HashMap<Long, HolidayWorkingDay> holidays, DayType[] dayTypes, int weekendDays) {
		super(holidays, dayTypes, weekendDays);
	}

	protected boolean isHoliday(Calendar dateTest) {
		boolean isInHolidays = false;
		/** calendar used for testing the exceptions which repeat every year */
		Calendar calRepeteable = (Calendar) dateTest.clone();
		// Yearly exceptions are keyed by the same month, day and time in REPEAT_YEAR, so a match
		// needs the time of day to equal the stored key exactly.
		calRepeteable.set(Calendar.YEAR, REPEAT_YEAR);

		HolidayWorkingDay exception = holidays.get(dateTest.getTimeInMillis());
		if (exception != null && exception.getType() == HolidayWorkingDay.DateType.HOLIDAY) {
			isInHolidays = true;
		} else {
			exception = holidays.get(calRepeteable.getTimeInMillis());
			if (exception != null && exception.getType() == HolidayWorkingDay.DateType.HOLIDAY) {
				isInHolidays = true;
			}
		}
		return isInHolidays;
	}

	public DayType getDayType(Calendar date) {
        // DAY_OF_WEEK starts at SUNDAY=1, so Sunday reads index 0 and Saturday index 6.
        return dayTypes[date.get(Calendar.DAY_OF_WEEK)-1];
	}

	@Override
	public int getWeekendDays() {
		return nonWorkingDays;
	}

	public Calendar shiftDate(Calendar origDate, int diff) {
		Calendar date = (Calendar) origDate.clone();
		int absDiff = Math.abs(diff);
		if (diff != 0) {
			int step = (diff > 0) ? 1 : -1;
			for (int index = 0; index < absDiff; index++) {
				// Each counted day lands on a working day: with a Saturday–Sunday weekend, Friday
				// shifted by 1 gives Monday. A shift of 0 returns the copy unchanged, even on a
				// non-working day.
				do {
					date.add(Calendar.DATE, step);
				} while (isNonWorkingDay(date));
			}
		}
		return date;
	}

	public MyCalendar getAllDaysCalendar() {
		// The new calendar shares this one's holiday map and day-type array, so changes made
		// through either are seen by both.
		return new AllDaysCalendar(holidays, dayTypes, nonWorkingDays);
	}

}
