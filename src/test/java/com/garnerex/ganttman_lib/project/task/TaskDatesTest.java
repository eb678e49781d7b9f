/*
 * Checks how a task's start, end and duration follow each other over weekends and one holiday in
 * December 2026. It also checks how completion percentages pass up and down the task tree. Every
 * task comes from one TaskManager, whose calendar receives the holiday, so all dates are counted
 * against that calendar.
 */
package com.garnerex.ganttman_lib.project.task;

import static org.junit.Assert.assertEquals;

import com.garnerex.ganttman_lib.project.calendar.HolidayWorkingDay;
import com.garnerex.ganttman_lib.project.calendar.MyCalendarAbstract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** What the general tab rests on: duration and end over days off, and completion roll-up. */
@RunWith(RobolectricTestRunner.class)
public class TaskDatesTest {

	private final TaskManager manager = new TaskManager();

	private static Calendar day(int month, int date) {
		// Months are given 1-based here and turned into Calendar's 0-based months.
		return MyCalendarAbstract.getMidnightCalendar(2026, month - 1, date);
	}

	private static String show(Calendar date) {
		return new SimpleDateFormat("MM/dd").format(date.getTime());
	}

	private Task task(TreeItem parent, int id, Calendar start, int duration, int complete) {
		return manager.createChildTask(parent, id, "T" + id, "", false, start, duration, complete, 1, "", true, null)
				.getTask();
	}

	@Test
	public void durationAndEndCountOverWeekendsAndHolidays() {
		// Friday 4 December, three working days: Friday, Monday, Tuesday.
		Task task = task(manager.getRoot(), 0, day(12, 4), 3, 0);
		// The end is the last working day itself, Tuesday 8.
		assertEquals("12/08", show(task.getEnd()));
		manager.getCalendar().setHoliday(new HolidayWorkingDay(day(12, 9), false,
				HolidayWorkingDay.DateType.HOLIDAY, "off"));
		task.setDurationCountEnd(4);
		// With Wednesday 9 skipped, four days end on Thursday 10.
		assertEquals("12/10", show(task.getEnd()));
		task.setDurationCountEnd(0);
		// A zero duration is not applied, and the task keeps its four days.
		assertEquals(4, task.getDuration());
		// An end on a Saturday moves to the Monday; the duration skips the weekend and the holiday.
		task.setEndCountDuration(day(12, 12));
		// Six working days: 4, 7, 8, 10, 11 and 14.
		assertEquals("12/14 6", show(task.getEnd()) + " " + task.getDuration());
		task.setStartCountEnd(day(12, 5));
		// Saturday 5 moves to Monday 7 and the six days are kept: 7, 8, 10, 11, 14 and 15.
		assertEquals("12/07 12/15", show(task.getStart()) + " " + show(task.getEnd()));
		task.setMilestone(true);
		// As a milestone the duration is 0, and the end reads one day before the 12/07 start.
		assertEquals("12/06 0", show(task.getEnd()) + " " + task.getDuration());
	}

	@Test
	public void completionRollsUpToParents() {
		Task top = task(manager.getRoot(), 0, day(12, 7), 1, 0);
		Task group = task(top.getHiearchy(), 1, day(12, 7), 1, 0);
		Task other = task(top.getHiearchy(), 2, day(12, 7), 1, 0);
		Task first = task(group.getHiearchy(), 3, day(12, 7), 1, 0);
		Task second = task(group.getHiearchy(), 4, day(12, 7), 1, 0);
		first.setComplete(100);
		second.setComplete(50);
		// A parent's completion is its children's mean: (100 + 50) / 2.
		assertEquals(75, group.getComplete());
		// (75 + 0) / 2 = 37.5, which is cut to 37.
		assertEquals(37, top.getComplete());
		group.setComplete(100);
		// Setting a parent's completion pushes the value down to its children.
		assertEquals(100, second.getComplete());
		// (100 + 0) / 2 with the group now at 100.
		assertEquals(50, top.getComplete());
		top.setComplete(0);
		assertEquals(0, other.getComplete() + group.getComplete());
	}
}
