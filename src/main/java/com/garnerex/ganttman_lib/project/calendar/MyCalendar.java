package com.garnerex.ganttman_lib.project.calendar;

import java.util.Calendar;
import java.util.List;

/**
 * Working-day calendar used to position tasks. Day-of-week arguments are Calendar constants,
 * SUNDAY (1) through SATURDAY (7).
 */
public interface MyCalendar {

	/**
	 * Which way we should move while finding the closest working day to some non working day.
	 * 
	 */
	public enum FindingWay {
		/**
		 * BACKWARD moves to earlier dates and FORWARD to later ones.
		 */
		BACKWARD, FORWARD
	};

	/**
	 * Enum which represents different types of days.
	 * 
	 */
	public enum DayType {
		/**
		 * Only WORK counts as a working day of the week. HOLIDAY and WEEKEND both make that day
		 * non-working in isNonWorkingDay(int).
		 */
		WORK, HOLIDAY, WEEKEND
	};

	/**
	 * Method that returns all holidays.
	 * 
	 * @return list of holidays
	 */
	public List<HolidayWorkingDay> getHolidays();

	/**
	 * Method for setting holiday exception.
	 * 
	 * @param exception
	 *            exception which is to be set
	 */
	public void setHoliday(HolidayWorkingDay exception);

	/**
	 * Method which removes one exception. Working day exception or holiday exception.
	 * 
	 * @param dateInMillis
	 *            date of the exception which is to be deleted
	 */
	public void deleteHoliday(Long dateInMillis);

	/**
	 * Returns the day type which is associated with the date.
	 * 
	 * @param date
	 *            date for which we want to know the day type
	 * @return {@link DayType} associated with the date
	 */
	public DayType getDayType(Calendar date);

	/**
	 * Sets for given day of week some day type.
	 * 
	 * @param day
	 *            number in {@link Calendar} structure
	 * @param type
	 *            {@link DayType} of the date
	 * @return result of the operation, it fails if all the days of the week would become non
	 *         working
	 */
	boolean setDayType(int day, DayType type);

	/**
	 * Returns the length of interval from <code>start</code> date to <code>end</code> date,
	 * respecting days off.
	 * 
	 * @param start
	 *            starting date of interval
	 * @param end
	 *            ending date of interval
	 * @return length of the interval
	 */
	public int getDuration(Calendar start, Calendar end);

	/**
	 * Returns the date which is shifted from <code>start</code> by the given number of days,
	 * respecting days off and holidays.
	 * 
	 * @param start
	 *            date which is to be shifted
	 * @param taskDuration
	 *            number of days to shift by
	 * @return shifted date
	 */
	public Calendar shiftDate(Calendar start, int taskDuration);

	/**
	 * Method which finds the closest date from some date in the given way by which we move in time
	 * until we reach the closest working day.
	 * 
	 * @param date
	 *            date which is to be shifted
	 * @param way
	 *            which way we go to calculate the closest day
	 * @return already calculated working day
	 */
	public Calendar findClosest(Calendar date, FindingWay way);

	/**
	 * Determines if some day of the week is non working day or not. Note that only the non working
	 * are taken into account, weather that are weekend or holiday days it is not taken into
	 * account.
	 * 
	 * @param day
	 *            number in {@link Calendar} structure
	 * @return true if the date is not working day
	 */
	public boolean isNonWorkingDay(int day);

	/**
	 * Determines if the date has to be skipped during the calculations of task positioning. The
	 * skipped day can either be the day off (e.g. Saturday, Sunday defined by the schema) or
	 * official holiday (e.g. Christmas).
	 * 
	 * @param dateAfterShift
	 * @return true if the date is the day off or holiday
	 */
	public boolean isNonWorkingDay(Calendar dateAfterShift);

}
