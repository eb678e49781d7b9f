package com.garnerex.ganttman_lib.project.calendar;

import java.util.Calendar;

public class TimeInterval {
    private final Calendar startDate;
    private final Calendar endDate;

    /**
     * Creates closed interval from startDate to endDate.
     * 
     * @param startDate
     * @param endDate
     */
    public TimeInterval(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Checks if the <code>dateToTest</code> is in the interval of this.
     * 
     * @param dateToTest
     * @return true is the date is in the interval, false otherwise
     */
    public boolean isInInterval(Calendar dateToTest) {
        // Endpoints are matched with equals, which also compares Calendar settings. The strict
        // test below compares instants only. If start is after end, only the endpoints match.
        if (this.startDate.equals(dateToTest) || this.endDate.equals(dateToTest)) {
            return true;
        }
        return (this.startDate.compareTo(dateToTest) < 0 && this.endDate.compareTo(dateToTest) > 0);
    }

    public Calendar getEndDate() {
        return endDate;
    }

    public Calendar getStartDate() {
        return startDate;
    }

}
