/*
 * Robolectric tests that drive the Gantt chart screen of the local "Example" project and check the
 * shown rows, task fields, started intents and drawn geometry that result. AppDriver opens the
 * project and taps options by id; the tests also use action mode item ids, list clicks, raw touch
 * events and dialog buttons. The static helpers read the task table through its adapter, find
 * tasks by name in the project held by Globals, and read the private action mode field by
 * reflection. Dialog answers idle the main looper before and after the click, so posted work has
 * run. All tests but the first open Example before changing tasks, since the project lives in
 * shared Globals state.
 */
package com.garnerex.ganttman_lib.gui.chart.gantt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.CalendarContract;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.garnerex.ganttman.AppDriver;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.Globals;
import com.garnerex.ganttman_lib.gui.MainActivity;
import com.garnerex.ganttman_lib.gui.chart.GanttCalendarView;
import com.garnerex.ganttman_lib.gui.chart.resource.ResourceChartActivity;
import com.garnerex.ganttman_lib.gui.properties.ProjectPropertiesActivity;
import com.garnerex.ganttman_lib.gui.task.TaskFragmentActivity;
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
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The Gantt chart screen's jobs, run from the app's start on Example. */
@RunWith(RobolectricTestRunner.class)
public class GanttChartActivityTest {

	/** Row texts of one column, as the table shows them. */
	private static List<String> column(GanttChartActivity chart, int id) {
		// A fresh row view is built for each adapter position with no view to reuse, so the texts
		// follow the adapter's current rows, whether or not they are laid out on screen.
		TaskListView list = (TaskListView) chart.findViewById(R.id.task_list);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		return texts;
	}

	private static List<String> names(GanttChartActivity chart) {
		return column(chart, R.id.task_name);
	}

	private static int row(GanttChartActivity chart, String name) {
		// Gives the row index among the shown rows; the assertion fails with the task name as its
		// message when the task is hidden, for example inside a collapsed group.
		int position = names(chart).indexOf(name);
		assertTrue(name, position >= 0);
		return position;
	}

	private static Task task(String name) {
		// Scans task ids 0 to 99 of the Globals project and returns the lowest id whose name
		// matches exactly; no match ends the test with an AssertionError naming the task.
		for (int id = 0; id < 100; id++) {
			Task task = Globals.getInstance().getProject().getTaskManager().getTask(id);
			if (task != null && task.getName().equals(name))
				return task;
		}
		throw new AssertionError(name);
	}

	private static void longPress(GanttChartActivity chart, String name) {
		TaskListView list = (TaskListView) chart.findViewById(R.id.task_list);
		int position = row(chart, name);
		// Calls the listener directly with a null view and the position as both position and id;
		// repeated calls add tasks to one selection, as the multi-task tests rely on.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	private static ActionMode actionMode(GanttChartActivity chart) throws Exception {
		// The activity keeps its action mode in a private field; it is null when no mode is
		// active, which a later test uses to see that the mode has ended.
		Field field = GanttChartActivity.class.getDeclaredField("actionMode");
		field.setAccessible(true);
		return (ActionMode) field.get(chart);
	}

	/** Taps an action mode item as the action bar would; the item must be offered. */
	private static void clickAction(GanttChartActivity chart, int id) throws Exception {
		ActionMode mode = actionMode(chart);
		assertNotNull("no action mode", mode);
		// performIdentifierAction returns false when the menu has no such item, so a missing item
		// fails here with its id in the message.
		assertTrue("item not offered: " + id, mode.getMenu().performIdentifierAction(id, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean offered(GanttChartActivity chart, int id) throws Exception {
		// findItem returns null for an item the mode does not offer; with no active mode this
		// throws instead of returning false.
		return actionMode(chart).getMenu().findItem(id) != null;
	}

	private static void answer(int button) {
		// Idling first lets a dialog created by posted work appear before it is fetched; the
		// latest dialog must be an AlertDialog, and the second idle lets the button's handler
		// finish.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((AlertDialog) dialog).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withoutProjectTheChartCloses() {
		// With no project in Globals the screen has nothing to show.
		Globals.getInstance().setProject(null);
		GanttChartActivity chart = Robolectric.buildActivity(GanttChartActivity.class).setup().get();
		// The activity is expected to finish itself during setup rather than fail.
		assertTrue(chart.isFinishing());
	}

	@Test
	public void overdueTasksAreOfferedOnOpeningAndCompleted() {
		GanttChartActivity first = AppDriver.openLocalProject("Example");
		// Midnight today minus three days, so Design ends before today while still incomplete.
		Calendar past = MyCalendarAbstract.getMidnightCalendar();
		past.add(Calendar.DAY_OF_MONTH, -3);
		task("Design").setEndCountDuration(past);
		// The default preferences file is the package name plus "_preferences"; commit writes
		// synchronously, so the next activity sees the flag during its setup.
		first.getSharedPreferences(first.getPackageName() + "_preferences", 0).edit()
				.putBoolean("control_uncomplete", true).commit();
		// A second activity with the same intent runs the opening check with the overdue task and
		// the flag in place.
		GanttChartActivity chart = Robolectric.buildActivity(GanttChartActivity.class, first.getIntent()).setup().get();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Accepting the offer sets Design to 100 percent complete.
		assertEquals(100, task("Design").getComplete());
	}

	@Test
	public void groupRowsCollapseAndExpand() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		// The argument is a row index; tapping Planning's row hides its children, and a second tap
		// shows them again.
		chart.onClickForExpandClose(row(chart, "Planning"));
		assertFalse(names(chart).contains("Design"));
		chart.onClickForExpandClose(row(chart, "Planning"));
		assertTrue(names(chart).contains("Design"));
		// A tap below the last row changes nothing.
		chart.onClickForExpandClose(names(chart).size() + 3);
	}

	@Test
	public void tapOnRowEditsTheTask() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		TaskListView list = (TaskListView) chart.findViewById(R.id.task_list);
		int position = row(chart, "Design");
		list.performItemClick(null, position, position);
		Intent editor = shadowOf(chart).getNextStartedActivity();
		assertEquals(TaskFragmentActivity.class.getName(), editor.getComponent().getClassName());
		// The default of -5 lets a missing extra show up as a mismatch instead of matching an id.
		assertEquals(task("Design").getID(), editor.getIntExtra("taskID", -5));
		assertFalse(editor.getBooleanExtra("new", true));
	}

	@Test
	public void addOptionCreatesTopLevelTaskAndOpensEditor() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		// Option id 1 adds a task at the top level, not under any group, and opens the editor for
		// it as new.
		AppDriver.clickOption(chart, 1);
		Intent editor = shadowOf(chart).getNextStartedActivity();
		assertTrue(editor.getBooleanExtra("new", false));
		Task created = chart.project.getTaskManager().getTask(editor.getIntExtra("taskID", -5));
		assertFalse(created.hasNonRootParent());
		// onResume is called by hand, as on returning from the editor; the four Example rows plus
		// the new task give 5.
		chart.onResume();
		assertEquals(5, names(chart).size());
	}

	@Test
	public void filterAndSortChangeTheRows() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		// Filter option ids are 100 plus the FilterType ordinal, and sort ids are 200 plus the
		// sort's index.
		AppDriver.clickOption(chart, 100 + GanttChartActivity.FilterType.MILESTONES.ordinal());
		assertEquals("[Release]", names(chart).toString());
		AppDriver.clickOption(chart, 100 + GanttChartActivity.FilterType.DONE.ordinal());
		assertEquals("[Requirements]", names(chart).toString());
		// Id 100, ordinal 0, brings back all rows, as the four names listed after sorting show.
		AppDriver.clickOption(chart, 100);
		AppDriver.clickOption(chart, 200 + 4); // by duration, shortest first
		assertEquals("[Release, Planning, Requirements, Design]", names(chart).toString());
	}

	@Test
	public void collapseOptionTogglesFirstLevel() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		// Option 5 hides every first-level group's children, leaving only Planning and Release; a
		// second click restores all four rows.
		AppDriver.clickOption(chart, 5);
		assertEquals("[Planning, Release]", names(chart).toString());
		AppDriver.clickOption(chart, 5);
		assertEquals(4, names(chart).size());
	}

	@Test
	public void appearanceDialogHidesAndShowsColumns() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		View priority = chart.findViewById(R.id.header_priority);
		// The priority column starts hidden, shown by a width of 0.
		assertEquals(0, priority.getLayoutParams().width);
		AppDriver.clickOption(chart, 6);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each click toggles its check box: priority turns on and start date turns off.
		dialog.findViewById(R.id.check_priority).performClick();
		dialog.findViewById(R.id.check_start_date).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(chart.findViewById(R.id.header_priority).getLayoutParams().width > 0);
		assertEquals(0, chart.findViewById(R.id.header_start).getLayoutParams().width);
		// Rows built afterwards by the adapter also give the hidden start cell zero width, not
		// just the header.
		View cell = ((TaskListView) chart.findViewById(R.id.task_list)).getAdapter().getView(0, null, null)
				.findViewById(R.id.task_start);
		assertEquals(0, cell.getLayoutParams().width);
	}

	@Test
	public void navigationAndPropertiesOpenTheirScreens() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		// Navigation position 1 opens the resource chart.
		chart.onNavigationItemSelected(1, 1);
		assertEquals(ResourceChartActivity.class.getName(),
				shadowOf(chart).getNextStartedActivity().getComponent().getClassName());
		// Option 4 opens the project properties for the open project, not as a new one.
		AppDriver.clickOption(chart, 4);
		Intent properties = shadowOf(chart).getNextStartedActivity();
		assertEquals(ProjectPropertiesActivity.class.getName(), properties.getComponent().getClassName());
		assertFalse(properties.getBooleanExtra("new", false));
	}

	@Test
	public void saveWritesLocalFileThatReopensWithChanges() throws Exception {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		// The rename happens in memory only; just the save writes it to disk.
		task("Design").setName("Design v2");
		// Option 3 saves, and settle lets the save finish before the toast is read.
		AppDriver.clickOption(chart, 3);
		AppDriver.settle();
		assertEquals(chart.getString(R.string.file_saved), ShadowToast.getTextOfLatestToast());
		// Opening Example again reads the saved file, so the new name can only come from disk.
		assertTrue(names(AppDriver.openLocalProject("Example")).contains("Design v2"));
	}

	@Test
	public void externalFileIsSavedToItsOrigin() throws Exception {
		GanttChartActivity local = AppDriver.openLocalProject("Example");
		// A copy of Example's file in the cache directory serves as a file from outside the app's
		// own project folder.
		File origin = new File(local.getCacheDir(), "outside.gan");
		MainActivity.copy(new File(MainActivity.getProjectFilePath(local, "Example.gan")), origin);
		// The "EXTERNAL" type with "filePath" opens the chart on that outside file.
		Intent intent = new Intent(local, GanttChartActivity.class).putExtra("type", "EXTERNAL")
				.putExtra("filePath", origin.getAbsolutePath());
		ActivityController<GanttChartActivity> controller = Robolectric.buildActivity(GanttChartActivity.class, intent).setup();
		task("Release").setName("Launch");
		AppDriver.clickOption(controller.get(), 3);
		// the screen turns while the save dialog asks where
		controller.recreate();
		// After the recreation, idling lets the new activity show the save dialog again; the
		// neutral button then writes back to the origin path.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		answer(DialogInterface.BUTTON_NEUTRAL);
		AppDriver.settle();
		// The origin file is read as UTF-8 and must hold the task's new name.
		assertTrue(new String(java.nio.file.Files.readAllBytes(origin.toPath()), "UTF-8").contains("Launch"));
	}

	@Test
	public void priorityAndResourceApplyToEverySelectedTask() throws Exception {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		// Two long presses put both tasks in one selection.
		longPress(chart, "Requirements");
		longPress(chart, "Release");
		// Item 1, edit, is offered only for a single task.
		assertFalse("edit needs one task", offered(chart, 1));
		// Item 10 opens the priority dialog; the rating of 5 chosen there is applied to both
		// selected tasks.
		clickAction(chart, 10);
		((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.pro_priority_bar)).setRating(5);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(5, task("Requirements").getPriority().getRating());
		assertEquals(5, task("Release").getPriority().getRating());

		// Ending the mode cleared the selection, so both tasks are selected again.
		longPress(chart, "Requirements");
		longPress(chart, "Release");
		// Item 11 opens the resource dialog; accepting it as shown assigns the same resource to
		// both tasks.
		clickAction(chart, 11);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Alex Example", task("Requirements").getResourcesString());
		assertEquals("Alex Example", task("Release").getResourcesString());
		assertNull("ending the mode clears the selection", actionMode(chart));
	}

	@Test
	public void movesAreOfferedOnlyWhereTheTreeAllowsThem() throws Exception {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		// Requirements is Planning's first child.
		longPress(chart, "Requirements");
		assertFalse(offered(chart, 6)); // up: first child
		assertTrue(offered(chart, 9)); // unindent
		clickAction(chart, 7); // down
		// Moving down swaps it with Design inside Planning.
		assertEquals("[Planning, Design, Requirements, Release]", names(chart).toString());
		clickAction(chart, 9); // unindent: below its former parent
		// The order stays the same: Requirements was already Planning's last child, so it leaves
		// the group without changing rows.
		assertEquals("[Planning, Design, Requirements, Release]", names(chart).toString());
		assertFalse(task("Requirements").hasNonRootParent());
		clickAction(chart, 7);
		// Now at the top level, moving down passes Release.
		assertEquals("[Planning, Design, Release, Requirements]", names(chart).toString());
		// With Release, a milestone, directly above, indent is not offered.
		assertFalse("indent under the milestone above is refused", offered(chart, 8));
		clickAction(chart, 6); // up, then indent under Planning again
		clickAction(chart, 8);
		assertTrue(task("Requirements").hasNonRootParent());
	}

	@Test
	public void newTasksAroundSelectedOneOpenTheEditor() throws Exception {
		// Items 3, 4 and 5 create a child of, a task before, and a task after the selected one;
		// each opens the editor with the new task's id.
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		longPress(chart, "Design");
		clickAction(chart, 3);
		Intent editor = shadowOf(chart).getNextStartedActivity();
		assertTrue(editor.getBooleanExtra("new", false));
		Task child = chart.project.getTaskManager().getTask(editor.getIntExtra("taskID", -5));
		assertEquals(task("Design").getID(), child.getHiearchy().getParent().getTask().getID());
		// Names are set directly on the new tasks, standing in for the editor's input, so each can
		// be found in the row order.
		child.setName("Sub");
		longPress(chart, "Design");
		clickAction(chart, 4);
		// The new task's id is taken from the editor intent that was just started.
		chart.project.getTaskManager().getTask(shadowOf(chart).getNextStartedActivity().getIntExtra("taskID", -5)).setName("Before");
		longPress(chart, "Design");
		clickAction(chart, 5);
		chart.project.getTaskManager().getTask(shadowOf(chart).getNextStartedActivity().getIntExtra("taskID", -5)).setName("After");
		// redraw rebuilds the rows from the changed tree.
		chart.redraw();
		assertEquals("[Planning, Requirements, Before, Design, Sub, After, Release]", names(chart).toString());
	}

	@Test
	public void deleteAsksThenRemovesTaskAndItsDependence() throws Exception {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		// Design's id is read before the delete; afterwards Design must have no dependencies as
		// depender.
		int design = task("Design").getID();
		longPress(chart, "Requirements");
		// Item 2 asks before deleting; the negative button keeps the task.
		clickAction(chart, 2);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(names(chart).contains("Requirements"));
		longPress(chart, "Requirements");
		clickAction(chart, 2);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(names(chart).contains("Requirements"));
		assertEquals(0, chart.project.getTaskManager().getDependenceManager().getDependenciesAsDepender(design).length);
	}

	@Test
	public void editAndCalendarActionsStartTheirIntents() throws Exception {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		longPress(chart, "Design");
		// Item 1 opens the editor for the single selected task.
		clickAction(chart, 1);
		assertEquals(task("Design").getID(), shadowOf(chart).getNextStartedActivity().getIntExtra("taskID", -5));
		longPress(chart, "Design");
		// Item 12 builds a calendar insert intent from the task's name, notes and dates.
		clickAction(chart, 12);
		Intent event = shadowOf(chart).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, event.getAction());
		assertEquals("Design", event.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals(task("Design").getNotes(), event.getStringExtra(CalendarContract.Events.DESCRIPTION));
		assertEquals(task("Design").getStart().getTimeInMillis(),
				event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		// The end extra is one day after the task's end; cloning keeps the task's own calendar
		// unchanged.
		Calendar dayAfter = (Calendar) task("Design").getEnd().clone();
		dayAfter.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(dayAfter.getTimeInMillis(), event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
	}

	private static void touch(View view, int action, float x, float y) {
		// Each event has the same down and event time and no meta state, which is enough for the
		// views' touch handling.
		long now = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void chartDragScrollsAndSelectionIsHighlighted() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		GanttCalendarView calendar = (GanttCalendarView) chart.findViewById(R.id.gantt_calendar);
		GanttChartView bars = (GanttChartView) chart.findViewById(R.id.gantt_chart);
		Calendar before = (Calendar) calendar.getFirstDate().clone();
		// Dragging 200 px to the left scrolls the chart forward, so the header's first date moves
		// later.
		touch(bars, MotionEvent.ACTION_DOWN, 300, 10);
		touch(bars, MotionEvent.ACTION_MOVE, 100, 10);
		touch(bars, MotionEvent.ACTION_UP, 100, 10);
		assertTrue(calendar.getFirstDate().after(before));

		// With tap = expand/close, a tap on a group's bar row closes the group.
		chart.getSharedPreferences(chart.getPackageName() + "_preferences", 0).edit()
				.putInt("actionCLick", 0).commit();
		// A tap at y 5 falls in the first row, Planning's bar, so the group closes and only
		// top-level rows remain.
		touch(bars, MotionEvent.ACTION_DOWN, 50, 5);
		touch(bars, MotionEvent.ACTION_UP, 50, 5);
		assertEquals("[Planning, Release]", names(chart).toString());

		// The long press selects Release, and the adapter then draws its row in the selection
		// colour.
		longPress(chart, "Release");
		TaskListView list = (TaskListView) chart.findViewById(R.id.task_list);
		View row = list.getAdapter().getView(row(chart, "Release"), null, list);
		assertEquals(chart.getResources().getColor(R.color.selected_list_item),
				((ColorDrawable) row.getBackground()).getColor());
	}

	@Test
	public void oneLongScrollMovesHeaderDatesByTheWholeDistance() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		GanttCalendarView calendar = (GanttCalendarView) chart.findViewById(R.id.gantt_calendar);
		GanttChartView bars = (GanttChartView) chart.findViewById(R.id.gantt_chart);
		Calendar day = (Calendar) calendar.getFirstDate().clone();
		day.add(Calendar.DAY_OF_MONTH, 10);
		// The header is laid out 600 px wide and drawn once so that date positions are computed.
		calendar.layout(0, 0, 600, calendar.getHeight());
		calendar.draw(new Canvas());
		// The x of the date ten days after the first shown date is the reference for both drags.
		float x = calendar.getDatePositionX(day);
		// One move of 200 px, more than six day cells, to the left and then back.
		touch(bars, MotionEvent.ACTION_DOWN, 300, 10);
		touch(bars, MotionEvent.ACTION_MOVE, 100, 10);
		touch(bars, MotionEvent.ACTION_UP, 100, 10);
		calendar.draw(new Canvas());
		// A single 200 px move shifts that date by the whole distance, within half a pixel, and
		// moving back restores it.
		assertEquals(x - 200, calendar.getDatePositionX(day), 0.5f);
		touch(bars, MotionEvent.ACTION_DOWN, 100, 10);
		touch(bars, MotionEvent.ACTION_MOVE, 300, 10);
		touch(bars, MotionEvent.ACTION_UP, 300, 10);
		calendar.draw(new Canvas());
		assertEquals(x, calendar.getDatePositionX(day), 0.5f);
	}

	@Test
	public void recycledRowOfLeafTaskDoesNotToggleTheGroupItShowedBefore() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		TaskListView list = (TaskListView) chart.findViewById(R.id.task_list);
		View row = list.getAdapter().getView(row(chart, "Planning"), null, list);
		row = list.getAdapter().getView(row(chart, "Design"), row, list);
		// The row view that first showed Planning is reused for Design; tapping its padding must
		// not toggle Planning.
		row.findViewById(R.id.text_padding).performClick();
		assertTrue(task("Planning").isExpand());
		assertTrue(names(chart).contains("Design"));
	}

	@Test
	public void progressRunsToTheEdgeWhenItsEndIsPastTheChart() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		GanttCalendarView calendar = (GanttCalendarView) chart.findViewById(R.id.gantt_calendar);
		final GanttChartView bars = (GanttChartView) chart.findViewById(R.id.gantt_chart);
		// At 80 percent complete, most of the progress part lies past the 150 px chart edge.
		task("Design").setComplete(80);
		calendar.setStartDate((Calendar) task("Design").getStart().clone());
		// Five day cells wide: Design starts on the first, 80% of it lies past the right edge.
		calendar.layout(0, 0, 150, calendar.getHeight());
		// The bars view gets the same 150 px width as the header, keeping its own top and bottom.
		bars.layout(0, bars.getTop(), 150, bars.getBottom());
		calendar.draw(new Canvas());
		final List<Float> progress = new ArrayList<Float>();
		// Only rects drawn with the view's group paint are recorded, keeping their right edge.
		bars.onDraw(new Canvas() {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				if (paint == bars.pGroup)
					progress.add(right);
			}
		});
		assertEquals(1, progress.size());
		// Exactly one such rect is drawn, and it reaches at least the right edge at 150.
		assertTrue(progress.get(0) >= 150);
	}
}
