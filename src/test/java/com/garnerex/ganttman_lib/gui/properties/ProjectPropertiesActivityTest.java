/*
 * Robolectric tests for the project properties screen, reached from an open Gantt chart's options
 * or from the main screen's New button. The tests type into the screen's fields, close it with a
 * Back key event, and then inspect the chart's own Project and task manager. What they check is
 * the state left behind when the screen closes: field values, refusal of a blank name, weekday and
 * all-days calendars, and holidays that move the Design task's end. Options are chosen by id
 * through AppDriver.clickOption, and dialog steps idle the main looper so that posted dialogs
 * exist.
 */
package com.garnerex.ganttman_lib.gui.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garnerex.ganttman.AppDriver;
import com.garnerex.ganttman.gui.MainActivity;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.chart.gantt.GanttChartActivity;
import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.calendar.MyCalendar;
import com.garnerex.ganttman_lib.project.calendar.MyCalendarAbstract;
import com.garnerex.ganttman_lib.project.task.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

/** Job 13: project properties from the chart and for a new project; holidays. */
@RunWith(RobolectricTestRunner.class)
public class ProjectPropertiesActivityTest {

	/**
	 * Option ids for AppDriver.clickOption: CHART_SAVE and CHART_PROPERTIES are used on the
	 * chart's menu, HOLIDAYS and NEW_OK on the properties screen's menu.
	 */
	private static final int CHART_SAVE = 3, CHART_PROPERTIES = 4, HOLIDAYS = 1, NEW_OK = 2;

	private static Activity openProperties(GanttChartActivity chart) {
		// The chart handles the option and records the started intent, which follow turns into the
		// running properties screen.
		AppDriver.clickOption(chart, CHART_PROPERTIES);
		return AppDriver.follow(shadowOf(chart).getNextStartedActivity());
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Only ACTION_DOWN is delivered, and it goes straight to onKeyDown rather than through key
	 * dispatch.
	 */
	private static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static AlertDialog latestDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String end(Task t) {
		// %tF gives year-month-day, so the comparisons ignore the time of day.
		return String.format("%tF", t.getEnd());
	}

	@Test
	public void editsFieldsOpensLinkAndRefusesBlankName() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		Activity props = openProperties(chart);
		assertEquals("Example Company", ((TextView) props.findViewById(R.id.prop_organization)).getText().toString());
		type(props, R.id.prop_organization, "Org");
		type(props, R.id.prop_weblink, "example.org/x");
		type(props, R.id.prop_description, "About");
		props.findViewById(R.id.url_browser).performClick();
		Intent browse = shadowOf(props).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://example.org/x", browse.getDataString());

		// A name made only of spaces is refused like an empty one: a toast, and the screen stays
		// open.
		type(props, R.id.prop_name, "  ");
		back(props);
		assertEquals(props.getString(R.string.fill_name), ShadowToast.getTextOfLatestToast());
		// Not finishing shows that this Back was refused.
		assertFalse(props.isFinishing());
		type(props, R.id.prop_name, "Renamed");
		back(props);
		assertTrue(props.isFinishing());
		// The screen writes into the chart's own Project object, so the new values show there
		// without a reload.
		Project p = chart.project;
		assertEquals("Renamed|Org|example.org/x|About",
				p.getName() + "|" + p.getCompany() + "|" + p.getWebsite() + "|" + p.getDescription());
	}

	@Test
	public void seventhDayOffRefusedAndAllDaysCalendarRecountsOnClose() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		Task design = chart.project.getTaskManager().getTask(2);
		Activity props = openProperties(chart);
		// Each click marks a weekday off, in order Monday to Friday; the test name counts Friday
		// as the seventh day off, and that one is refused.
		int[] boxes = { R.id.check_mo, R.id.check_tu, R.id.check_we, R.id.check_th, R.id.check_fr };
		for (int id : boxes)
			props.findViewById(id).performClick();
		MyCalendar cal = chart.project.getTaskManager().getCalendar();
		// Friday's box stays unticked and Friday remains a working day, while Thursday did become
		// a day off.
		assertFalse(((CheckBox) props.findViewById(R.id.check_fr)).isChecked());
		assertTrue(cal.isNonWorkingDay(Calendar.THURSDAY));
		assertFalse(cal.isNonWorkingDay(Calendar.FRIDAY));

		props.findViewById(R.id.radio_all_days).performClick();
		// All-days mode disables the per-day boxes.
		assertFalse(props.findViewById(R.id.check_mo).isEnabled());
		// Design's end is still unchanged while the screen is open; it moves only once the screen
		// closes.
		assertEquals("2026-12-28", end(design));
		back(props);
		// Closing applies the all-days calendar, and Design then ends seven days earlier because
		// weekends now count as working days.
		assertTrue(chart.project.getTaskManager().isAllDayCalendar());
		assertEquals("2026-12-21", end(design)); // after Requirements ends 12-11, weekends count
	}

	@Test
	public void calendarChangedThenHomeRecountsAsTheScreenCloses() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		Task design = chart.project.getTaskManager().getTask(2);
		AppDriver.clickOption(chart, CHART_PROPERTIES);
		// Built through a controller so the lifecycle can be stepped by hand instead of pressing
		// Back.
		ActivityController<ProjectPropertiesActivity> props = Robolectric.buildActivity(
				ProjectPropertiesActivity.class, shadowOf(chart).getNextStartedActivity()).setup();
		props.get().findViewById(R.id.radio_all_days).performClick();
		// Pause, save state and stop, as when Home leaves the screen; by then the screen must be
		// finishing and the recount must already have happened.
		props.pause().saveInstanceState(new Bundle()).stop();
		assertTrue(props.get().isFinishing());
		assertEquals("2026-12-21", end(design));
	}

	@Test
	public void holidayAddedMovesTaskAndDeletingMovesItBack() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		Task design = chart.project.getTaskManager().getTask(2); // 2026-12-14, 10 days, Christmas off
		assertEquals("2026-12-28", end(design));
		Activity props = openProperties(chart);
		AppDriver.clickOption(props, HOLIDAYS);
		// The holidays dialog's neutral button opens the add-holiday dialog.
		press(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
		AlertDialog add = latestDialog();
		// OK stays disabled until a date is picked.
		assertFalse(add.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		add.findViewById(R.id.holiday_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) latestDialog();
		// Months are zero-based in updateDate, hence Calendar.DECEMBER.
		picker.updateDate(2026, Calendar.DECEMBER, 16);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		assertTrue(add.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		((CheckBox) add.findViewById(R.id.check_every_year)).setChecked(true);
		((TextView) add.findViewById(R.id.summary)).setText("Yearly");
		// OK adds a yearly holiday with the summary typed above.
		press(add, DialogInterface.BUTTON_POSITIVE);
		ListView list = (ListView) latestDialog().findViewById(R.id.holiday_list);
		shadowOf(list).populateItems();
		// The yearly holiday shows month and day only and is listed first; the one-off holiday
		// after it shows its year.
		assertEquals("12/16", ((TextView) list.getChildAt(0).findViewById(R.id.holiday_date)).getText().toString());
		assertEquals("12/25/2026", ((TextView) list.getChildAt(1).findViewById(R.id.holiday_date)).getText().toString());
		back(props);
		// One more non-working day inside Design's span pushes its end one working day later.
		assertEquals("2026-12-29", end(design));
		// A yearly holiday also falls on the same day in later years.
		assertTrue(chart.project.getTaskManager().getCalendar()
				.isNonWorkingDay(MyCalendarAbstract.getMidnightCalendar(2030, Calendar.DECEMBER, 16)));

		props = openProperties(chart);
		AppDriver.clickOption(props, HOLIDAYS);
		list = (ListView) latestDialog().findViewById(R.id.holiday_list);
		shadowOf(list).populateItems();
		// Tapping a row asks whether to delete it, and OK removes it, leaving only the one-off
		// holiday.
		list.performItemClick(list.getChildAt(0), 0, 0);
		press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, list.getAdapter().getCount());
		back(props);
		// Without the added holiday, Design ends where it did at the start.
		assertEquals("2026-12-28", end(design));
	}

	@Test
	public void newProjectNeedsNameThenOpensEmptyChartThatSaves() {
		MainActivity main = AppDriver.start();
		main.findViewById(R.id.button_new).performClick();
		Activity props = AppDriver.follow(shadowOf(main).getNextStartedActivity());
		// OK with no name shows a toast and starts nothing.
		AppDriver.clickOption(props, NEW_OK);
		assertEquals(props.getString(R.string.fill_name), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(props).getNextStartedActivity());
		type(props, R.id.prop_name, "Fresh");
		AppDriver.clickOption(props, NEW_OK);
		// A named new project opens a chart with no tasks.
		GanttChartActivity chart = AppDriver.follow(shadowOf(props).getNextStartedActivity());
		assertEquals(0, ((ListView) chart.findViewById(R.id.task_list)).getAdapter().getCount());
		AppDriver.clickOption(chart, CHART_SAVE);
		// settle lets the save finish before the toast is read.
		AppDriver.settle();
		assertEquals(chart.getString(R.string.file_saved), ShadowToast.getTextOfLatestToast());
		// The file appears under the main activity's project path, named after the project with
		// .gan added.
		assertTrue(new File(MainActivity.getProjectFilePath(main, "Fresh.gan")).isFile());
	}
}
