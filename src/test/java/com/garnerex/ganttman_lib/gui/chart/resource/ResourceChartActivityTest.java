/*
 * Robolectric tests of the resource chart, reached through the Example Gantt chart's navigation
 * list: rows, expanding, the Today option, bars, adding resources, roles and both action modes.
 * Rows are read from the list's laid-out children after idling the main looper. Options and action
 * mode items are found by their title strings through AppDriver. Dialogs are answered by button.
 * Drawing goes to 1x1 bitmap canvases whose drawRect records colour and bounds, and hasBar matches
 * a bar's left edge to the header's x for a date. openChart stores the project, so tests can check
 * model changes after UI actions.
 */
package com.garnerex.ganttman_lib.gui.chart.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnerex.ganttman.AppDriver;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.chart.GanttCalendarView;
import com.garnerex.ganttman_lib.gui.chart.gantt.GanttChartActivity;
import com.garnerex.ganttman_lib.gui.resource.ResourceDetailFragmentActivity;
import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.calendar.MyCalendarAbstract;
import com.garnerex.ganttman_lib.project.resource.Resource;
import com.garnerex.ganttman_lib.project.resource.Responsible;
import com.garnerex.ganttman_lib.project.task.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The resource chart, opened from Example's Gantt chart through its navigation list (job 14). */
@RunWith(RobolectricTestRunner.class)
public class ResourceChartActivityTest {

	/**
	 * Set by openChart; the first test opens the chart itself and leaves it null.
	 */
	private Project project;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ResourceChartActivity openChart() {
		GanttChartActivity gantt = AppDriver.openLocalProject("Example");
		project = gantt.project;
		// Navigation position 1 starts the resource chart, and follow builds that activity from
		// the started intent.
		gantt.onNavigationItemSelected(1, 1);
		return AppDriver.follow(shadowOf(gantt).getNextStartedActivity());
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.resource_list);
	}

	/** The shown rows as "name|default role". */
	private static List<String> rows(Activity a) {
		idle();
		List<String> out = new ArrayList<String>();
		// Only laid-out children are read, so just the rows shown on screen count; idling first
		// lets a list refresh reach the views.
		for (int i = 0; i < list(a).getChildCount(); i++)
			out.add(((TextView) list(a).getChildAt(i).findViewById(R.id.resource_task_name)).getText() + "|"
					+ ((TextView) list(a).getChildAt(i).findViewById(R.id.resource_task_role)).getText());
		return out;
	}

	private static void longPress(Activity a, int row) {
		// The listener is called directly with the row's child view and the row index as both
		// position and id.
		list(a).getOnItemLongClickListener().onItemLongClick(list(a), list(a).getChildAt(row), row, row);
		idle();
	}

	private static void option(Activity a, int title) {
		// The options item is found by its title text and dispatched as the options panel would.
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, AppDriver.itemTitled(AppDriver.optionsMenu(a), a.getString(title)));
		idle();
	}

	private static void modeItem(Activity a, int title) {
		// The action mode's menu is looked up from the window's decor view, and its item is found
		// by title.
		Menu menu = AppDriver.modeMenu(a.getWindow().getDecorView());
		menu.performIdentifierAction(AppDriver.itemTitled(menu, a.getString(title)).getItemId(), 0);
		idle();
	}

	private static void answer(int button) {
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	/** Draws the calendar header, then the chart; the chart's rects as {rgb, left, top, right, bottom}. */
	private static List<float[]> draw(Activity a) {
		// The header is drawn first so that date positions read later by the chart and by hasBar
		// are up to date.
		a.findViewById(R.id.resource_calendar).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		final List<float[]> rects = new ArrayList<float[]>();
		a.findViewById(R.id.resource_chart).draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(float l, float t, float r, float b, Paint p) {
				// The colour is masked to its 24 RGB bits, dropping alpha; as a float it stays
				// exact, since 0x8CB6CE is below 2^24.
				rects.add(new float[] { p.getColor() & 0xFFFFFF, l, t, r, b });
			}
		});
		return rects;
	}

	/** A bar of that colour starting at the header's x of the date, inside the list row. */
	private static boolean hasBar(Activity a, List<float[]> rects, int rgb, Calendar date, int row) {
		// The header returns null for a date outside the shown range, and then no bar can match.
		Float x = ((GanttCalendarView) a.findViewById(R.id.resource_calendar)).getDatePositionX(date);
		View r = list(a).getChildAt(row);
		for (float[] b : rects)
			if (b[0] == rgb && x != null && b[1] == x && b[2] >= r.getTop() && b[4] <= r.getBottom())
				return true;
		return false;
	}

	/** Wide enough that today's week shows: a new task starts on the next working day. */
	@Test
	@Config(qualifiers = "w640dp")
	public void rowsExpandCollapseTodayAndBarsOnCalendar() {
		GanttChartActivity gantt = AppDriver.openLocalProject("Example");
		// A new top-level task is given resource 0 with no role, so it shows under that resource.
		Task now = gantt.project.getTaskManager().createChildTask(gantt.project.getTaskManager().getRoot()).getTask();
		now.setName("Now");
		Resource alex = gantt.project.getResourceManager().getResource(0);
		new Responsible(now, alex, null);
		Calendar today = MyCalendarAbstract.getMidnightCalendar();
		// Resource 0 gets today as a day off.
		alex.addDaysOff(today, today);
		gantt.onNavigationItemSelected(1, 1);
		ResourceChartActivity chart = AppDriver.follow(shadowOf(gantt).getNextStartedActivity());
		assertFalse(chart.isFinishing());
		assertEquals("[Alex Example|Project manager]", rows(chart).toString());

		// drag the chart about two months ahead, then Today brings today back
		View view = chart.findViewById(R.id.resource_chart);
		// The pointer moves from 100 to -3500, a drag of 3600 px to the left.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -3500, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -3500, 20, 0));
		draw(chart);
		GanttCalendarView header = (GanttCalendarView) chart.findViewById(R.id.resource_calendar);
		// After the drag, today is off the shown range.
		assertNull(header.getDatePositionX(today));
		option(chart, R.string.today);
		List<float[]> bars = draw(chart);
		assertNotNull(header.getDatePositionX(today));
		// After Today, a 0x00FF00 bar starts at today and a 0x8CB6CE bar at the new task's start,
		// both in the resource row.
		assertTrue(hasBar(chart, bars, 0x00FF00, today, 0));
		assertTrue(hasBar(chart, bars, 0x8CB6CE, now.getStart(), 0));

		// Tapping the resource row expands its assignments: indented task names with an empty role
		// column.
		list(chart).performItemClick(list(chart).getChildAt(0), 0, 0);
		assertEquals("[Alex Example|Project manager,    Design|,    Now|]", rows(chart).toString());
		assertTrue(hasBar(chart, draw(chart), 0x8CB6CE, now.getStart(), 2));

		// Tapping the name header collapses the rows back to the resource alone.
		chart.findViewById(R.id.resource_name_click).performClick();
		assertEquals(1, rows(chart).size());
		// Navigation position 0 goes back to the Gantt chart and finishes this screen.
		chart.onNavigationItemSelected(0, 0);
		assertTrue(chart.isFinishing());
	}

	@Test
	public void addOpensNewResourceInDetailAndShowsItAfter() {
		ResourceChartActivity chart = openChart();
		option(chart, R.string.add);
		Intent intent = shadowOf(chart).getNextStartedActivity();
		// Add starts the detail screen flagged as new.
		assertTrue(intent.getBooleanExtra(ResourceDetailFragmentActivity.EXTRA_IN_NEW, false));
		Activity detail = AppDriver.follow(intent);
		((EditText) detail.findViewById(R.id.res_name)).setText("Bea");
		// Even a cancelled result refreshes the list, which then shows the new resource with the
		// undefined role; it got id 1, after the existing resource 0.
		shadowOf(chart).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals("[Alex Example|Project manager, Bea|Undefined]", rows(chart).toString());
		assertEquals(1, intent.getIntExtra(ResourceDetailFragmentActivity.EXTRA_IN_RES_ID, -1));
	}

	@Test
	public void rolesDialogRefusesEmptyNameAddsAndDeleteFallsBackToDefault() {
		ResourceChartActivity chart = openChart();
		option(chart, R.string.roles);
		Dialog roles = ShadowDialog.getLatestDialog();
		// Adding with an empty name is refused with a toast.
		roles.findViewById(R.id.add_role).performClick();
		assertEquals(chart.getString(R.string.fill_name), ShadowToast.getTextOfLatestToast());
		((EditText) roles.findViewById(R.id.role_name)).setText("QA");
		roles.findViewById(R.id.add_role).performClick();
		ListView list = (ListView) roles.findViewById(R.id.roles_list);
		assertEquals("QA", list.getAdapter().getItem(0));
		Resource alex = project.getResourceManager().getResource(0);
		// The only user-defined role, QA, becomes resource 0's default and the role of its first
		// assignment, so deleting it must reset both.
		alex.setDefaultRole(project.getRoleManager().getUserDefined().getRoles().iterator().next());
		Responsible design = alex.getResponsibles()[0];
		design.setRole(alex.getDefaultRole());

		// Long-pressing the role asks for confirmation; accepting deletes it.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getCount());
		roles.dismiss();
		assertEquals("[Alex Example|Undefined]", rows(chart).toString());
		// The assignment's role falls back to the undefined role.
		assertEquals(chart.getString(R.string.undefined), design.getRole().getName());
	}

	@Test
	public void resourceActionModeEditsAndDeletesAfterConfirm() {
		ResourceChartActivity chart = openChart();
		longPress(chart, 0);
		modeItem(chart, R.string.edit);
		Intent edit = shadowOf(chart).getNextStartedActivity();
		// Edit opens the detail screen for resource 0.
		assertEquals(0, edit.getIntExtra(ResourceDetailFragmentActivity.EXTRA_IN_RES_ID, -1));

		longPress(chart, 0);
		modeItem(chart, R.string.remove);
		// Cancelling keeps the resource; confirming removes it and also its assignment on task 2.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, rows(chart).size());
		longPress(chart, 0);
		modeItem(chart, R.string.remove);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows(chart).size());
		assertEquals(0, project.getTaskManager().getTask(2).getResponsibles().length);
	}

	@Test
	public void assignmentActionModeAddsTaskToCalendarAndRemoves() {
		ResourceChartActivity chart = openChart();
		// Expanding the resource puts its first assignment, Design, at row 1.
		list(chart).performItemClick(list(chart).getChildAt(0), 0, 0);
		longPress(chart, 1);
		modeItem(chart, R.string.add_to_calendar);
		Intent calendar = shadowOf(chart).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, calendar.getAction());
		assertEquals("Design", calendar.getStringExtra(CalendarContract.Events.TITLE));

		longPress(chart, 1);
		// Removing an assignment asks for no confirmation: the row goes at once, and task 2 has no
		// responsibles left.
		modeItem(chart, R.string.remove);
		assertEquals("[Alex Example|Project manager]", rows(chart).toString());
		assertEquals(0, project.getTaskManager().getTask(2).getResponsibles().length);
	}
}
