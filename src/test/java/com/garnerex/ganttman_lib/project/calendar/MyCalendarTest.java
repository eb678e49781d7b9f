/*
 * Checks the calendar's working-day arithmetic against January 2027 dates: counting days between
 * two dates, shifting by a number of working days, and finding the nearest working day. Each test
 * builds its calendar step by step with setHoliday, so each assertion sees every entry added
 * before it. A TaskManager switches between its all-days and weekend calendars, and the holidays
 * survive the switch.
 */
package com.garnerex.ganttman_lib.project.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnerex.ganttman_lib.project.calendar.HolidayWorkingDay.DateType;
import com.garnerex.ganttman_lib.project.task.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Job 17's calendar rules: weekends, holidays (one-off and yearly), working-day exceptions. */
@RunWith(RobolectricTestRunner.class)
public class MyCalendarTest {

	/** A day of January 2027 (the 8th is a Friday). */
	private static Calendar jan(int day) {
		return MyCalendarAbstract.getMidnightCalendar(2027, Calendar.JANUARY, day);
	}

	private static String day(Calendar c) {
		// %tF prints yyyy-MM-dd, and the assertions compare that text.
		return String.format("%tF", c);
	}

	private static void add(MyCalendar cal, Calendar date, boolean everyYear, DateType type) {
		cal.setHoliday(new HolidayWorkingDay(date, everyYear, type, ""));
	}

	@Test
	public void weekendCalendarSkipsWeekendsAndHolidaysUnlessMadeWorking() {
		MyCalendar cal = new WeekendCalendar();
		// Both ends count: Friday 8 and Monday 11 are the two working days, and the weekend
		// between them is skipped.
		assertEquals(2, cal.getDuration(jan(8), jan(11)));
		assertEquals("2027-01-11", day(cal.shiftDate(jan(8), 1)));
		assertEquals("2027-01-08", day(cal.shiftDate(jan(11), -1)));

		add(cal, jan(13), false, DateType.HOLIDAY);
		add(cal, jan(12), false, DateType.NEUTRAL);
		// Wednesday 13 is skipped, so one working day after Tuesday 12 is Thursday 14.
		assertEquals("2027-01-14", day(cal.shiftDate(jan(12), 1)));
		// Monday 11 to Friday 15 counts 11, 12, 14 and 15; the NEUTRAL entry leaves Tuesday 12
		// working.
		assertEquals(4, cal.getDuration(jan(11), jan(15)));
		assertFalse(cal.isNonWorkingDay(jan(12)));
		// A one-off holiday does not recur: 13 January 2028 is a Thursday and stays working.
		assertFalse(cal.isNonWorkingDay(MyCalendarAbstract.getMidnightCalendar(2028, Calendar.JANUARY, 13)));

		// Dated in REPEAT_YEAR with everyYear set, the entry makes 6 January non-working in 2028
		// and also in 2027.
		add(cal, MyCalendarAbstract.getMidnightCalendar(MyCalendarAbstract.REPEAT_YEAR, Calendar.JANUARY, 6), true,
				DateType.HOLIDAY);
		assertTrue(cal.isNonWorkingDay(MyCalendarAbstract.getMidnightCalendar(2028, Calendar.JANUARY, 6)));
		// Wednesday 6 is skipped, so one working day after Tuesday 5 is Thursday 7.
		assertEquals("2027-01-07", day(cal.shiftDate(jan(5), 1)));

		add(cal, jan(9), false, DateType.WORKING_DAY);
		assertEquals("2027-01-09", day(cal.shiftDate(jan(8), 1)));
		// With Saturday 9 made working, Friday 8 to Monday 11 counts three days.
		assertEquals(3, cal.getDuration(jan(8), jan(11)));
		// Searching back from Sunday 10 stops at the working Saturday 9.
		assertEquals("2027-01-09", day(cal.findClosest(jan(10), MyCalendar.FindingWay.BACKWARD)));
	}

	@Test
	public void allDaysCalendarCountsEveryDayAndKeepsHolidaysForTheWeekendCalendar() {
		TaskManager tasks = new TaskManager();
		add(tasks.getCalendar(), jan(13), false, DateType.HOLIDAY);
		// The holiday goes into the calendar in use before the switch, and the weekend calendar
		// still has it below.
		tasks.setAllDayCalendar();
		MyCalendar all = tasks.getCalendar();
		// All four days from Friday 8 to Monday 11 count, weekend included.
		assertEquals(4, all.getDuration(jan(8), jan(11)));
		assertEquals("2027-01-09", day(all.shiftDate(jan(8), 1)));
		assertEquals("2027-01-12", day(all.shiftDate(jan(13), -1)));
		assertFalse(all.isNonWorkingDay(jan(13)));

		tasks.setWeekendCalendar();
		assertTrue(tasks.getCalendar().isNonWorkingDay(jan(13)));
		assertTrue(tasks.getCalendar().isNonWorkingDay(jan(9)));
	}

	@Test
	public void holidayDayTypesCountAsNonWorkingSoOneDayStaysWorking() {
		MyCalendar cal = new WeekendCalendar();
		assertTrue(cal.setDayType(Calendar.SATURDAY, MyCalendar.DayType.HOLIDAY));
		// Monday up to Thursday; Friday is tried separately below.
		for (int d = Calendar.MONDAY; d < Calendar.FRIDAY; d++)
			assertTrue(cal.setDayType(d, MyCalendar.DayType.HOLIDAY));
		// Refused because Friday is the last working day left once every other weekday is
		// non-working.
		assertFalse(cal.setDayType(Calendar.FRIDAY, MyCalendar.DayType.HOLIDAY));
		// From Saturday 9 forward, the first working day is Friday 15.
		assertEquals("2027-01-15", day(cal.findClosest(jan(9), MyCalendar.FindingWay.FORWARD)));
	}
}
