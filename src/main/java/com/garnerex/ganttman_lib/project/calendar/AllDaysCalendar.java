package com.garnerex.ganttman_lib.project.calendar;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Calendar where all the days are treated as working days.
 */
public class AllDaysCalendar extends MyCalendarAbstract {

    public AllDaysCalendar() {
    }

    /**
     * Creates a calendar where all days are working.
     * 
     * @param holidays
     *            exceptions regarding the day types
     * @param dayTypes
     *            types of the days of the week
     * @param weekendDays
     *            number of weekend days
     */
    public AllDaysCalendar(HashMap<Long, HolidayWorkingDay> holidays, DayType[] dayTypes, int weekendDays) {
        super(holidays, dayTypes, weekendDays);
    }

    @Override
    protected boolean isHoliday(Calendar date) {
        // getDayType is always WORK and this is always false, so isNonWorkingDay(Calendar) is
        // never true.
        return false;
    }

    @Override
    public DayType getDayType(Calendar date) {
        return DayType.WORK;
    }

    @Override
    public Calendar shiftDate(Calendar origDate, int diff) {
        Calendar date = (Calendar) origDate.clone();
        if (diff != 0) {
            // Plain calendar-day shift that ignores exceptions. For example, Friday plus 1 is
            // Saturday.
            date.add(Calendar.DATE, diff);
        } 
        return date;
    }

    public MyCalendar getWeekendCalendar() {
        // The new calendar shares this calendar's holidays map and day type array.
        return new WeekendCalendar(holidays, dayTypes, nonWorkingDays);
    }


}
