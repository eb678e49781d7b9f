package com.garnerex.ganttman_lib.project.calendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the exceptions keyed by date millis and the weekly day types. The day types are indexed by
 * Calendar.DAY_OF_WEEK minus one, so Sunday is 0 and Saturday is 6.
 */
public abstract class MyCalendarAbstract implements MyCalendar {

    /**
     * A key is the getTimeInMillis of the exception date. A lookup matches only that exact
     * instant, so dates should be at midnight.
     */
    protected final HashMap<Long, HolidayWorkingDay> holidays;
    protected DayType[] dayTypes = new DayType[7];
    protected int nonWorkingDays;

    /**
     * Exceptions that repeat every year are stored with this year. Lookups replace a date's year
     * with it.
     */
    public final static int REPEAT_YEAR = 1991;

    /**
     * Creates the calendar from given exceptions {@link HolidayWorkingDay}, the types of the days
     * in the week and the number of non working days.
     * 
     * @param holidays
     *            exceptions
     * @param dayTypes
     *            types of the days in the week
     * @param weekendDays
     *            number of non working days
     */
    public MyCalendarAbstract(HashMap<Long, HolidayWorkingDay> holidays, DayType[] dayTypes,
            int weekendDays) {
        // The map and array are stored as given, not copied. Calendars built from one another
        // therefore see each other's changes.
        this.holidays = holidays;
        this.dayTypes = dayTypes;
        nonWorkingDays = weekendDays;
    }

    /**
     * Creates the default calendar in which Saturday and Sunday are considered non working days and
     * are treated as weekend days and other days are treated as working days.
     */
    public MyCalendarAbstract() {
        // The counter starts at 0 and the array starts all null, so these calls leave
        // nonWorkingDays at 2.
        holidays = new HashMap<>();
        setDayType(Calendar.SATURDAY, DayType.WEEKEND);
        setDayType(Calendar.SUNDAY, DayType.WEEKEND);
        setDayType(Calendar.MONDAY, DayType.WORK);
        setDayType(Calendar.TUESDAY, DayType.WORK);
        setDayType(Calendar.WEDNESDAY, DayType.WORK);
        setDayType(Calendar.THURSDAY, DayType.WORK);
        setDayType(Calendar.FRIDAY, DayType.WORK);
    }

    @Override
    public void setHoliday(HolidayWorkingDay exception) {
        holidays.put(exception.getDateInMillis(), exception);
    }

    /**
     * Removes the exception regardless of its type.
     * 
     * @param dateInMillis
     *            attribute of {@link Calendar} in which the date is represented
     */
    public void deleteHoliday(Long dateInMillis) {
        holidays.remove(dateInMillis);
    }

    @Override
    public boolean setDayType(int day, DayType type) {
        // day is a Calendar day constant from 1 to 7. WEEKEND and HOLIDAY both count as non-working
        // days, and a switch between them leaves the counter. The call is refused once six days
        // are non-working.
        if (dayTypes[day - 1] != type) {
            if (type != DayType.WORK
                    && (dayTypes[day - 1] == null || dayTypes[day - 1] == DayType.WORK)) {
                if (nonWorkingDays > 5) {
                    return false;
                }
                nonWorkingDays++;
            } else if (type == DayType.WORK && dayTypes[day - 1] != null) {
                nonWorkingDays--;
            }
            dayTypes[day - 1] = type;
        }
        return true;
    }

    /**
     * Returns the number of non-working (WEEKEND or HOLIDAY) days in the week.
     */
    public int getWeekendDays() {
        return nonWorkingDays;
    }

    public boolean isNonWorkingDay(Calendar date) {
        // A WORKING_DAY exception at the exact date overrides both a non-work day type and a
        // holiday. Yearly keys are not checked here.
        return (getDayType(date) != DayType.WORK || isHoliday(date))
                && !this.isWorkingException(date);
    }

    /**
     * Returns true if the <code>date</code> is an exception regarding some working day.
     * 
     * @param date
     *            date which is to be checked
     * @return returns true if it is a working day exception, otherwise it will return false
     */
    private boolean isWorkingException(Calendar date) {
        HolidayWorkingDay exception = holidays.get(date.getTimeInMillis());
        return exception != null && exception.getType() == HolidayWorkingDay.DateType.WORKING_DAY;
    }

    /**
     * Returns the length of interval from <code>start</code> date to <code>end</code> date,
     * respecting days off.
     * 
     * @param start
     *            starting date of interval
     * @param end
     *            ending date of interval
     * 
     * @return duration of the interval in number of days
     */
    public int getDuration(Calendar start, Calendar end) {
        int duration;
        // The start counts as one day whatever its type, and each later working day through end
        // adds one. For example, Friday to Monday with a Saturday and Sunday weekend gives 2.
        // start and end must differ by whole days with equal Calendar settings, or equals is never
        // reached.
        if (start.after(end)) {
            duration = 0;
        } else {
            duration = 1;
            Calendar startClone = (Calendar) start.clone();
            if (startClone.equals(end)) {
                duration = 1;
            } else {
                while (!startClone.equals(end)) {
                    startClone.add(Calendar.DATE, 1);
                    if (!isNonWorkingDay(startClone)) {
                        duration++;
                    }
                }
            }
        }
        return duration;
    }

    /**
     * Creates new {@link Calendar} with time 00:00:000 in the default time zone.
     * 
     * @return calendar with time set to midnight
     */
    public static Calendar getMidnightCalendar() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * month is zero-based, as in Calendar.MONTH.
     */
    public static Calendar getMidnightCalendar(int year, int month, int day) {
        Calendar calendar = getMidnightCalendar();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        return calendar;
    }

    /**
     * Returns a copy of the date if it is already working. Otherwise it steps one day at a time in
     * the given direction until it reaches a working day.
     */
    public Calendar findClosest(Calendar date, FindingWay way) {
        Calendar newDate = (Calendar) date.clone();
        int step = (way == FindingWay.BACKWARD) ? -1 : 1;
        while (isNonWorkingDay(newDate)) {
            newDate.add(Calendar.DATE, step);
        }
        return newDate;
    }

    /**
     * Determines if some day of the week is non working day or not. Note that only the non working
     * are taken into account, weather that are weekend or holiday days it is not taken into
     * account.
     * 
     * @param day
     *            number in {@link Calendar} structure
     * @return true if the date is not working day
     */
    public boolean isNonWorkingDay(int day) {
        // Uses only the weekly schema and ignores exceptions.
        return dayTypes[day - 1] != DayType.WORK;
    }

    public List<HolidayWorkingDay> getHolidays() {
        // Returns a copy, so changing the list leaves the map alone. The order follows the
        // HashMap.
        return new ArrayList<>(holidays.values());
    }

    protected abstract boolean isHoliday(Calendar dateAfterShift);

    public abstract DayType getDayType(Calendar date);

    public abstract Calendar shiftDate(Calendar date, int duration);
}
