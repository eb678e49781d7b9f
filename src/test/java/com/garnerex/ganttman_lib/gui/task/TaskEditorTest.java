/*
 * Robolectric tests for the task editor, started from a tapped chart row, from the chart's add
 * option, or directly by soloEditor on a one-task project. Its four tabs are switched through the
 * support action bar's navigation. Tabs 1 (predecessors) and 2 (resource assignments) add entries
 * through option 1's dialog, and edit or remove them from a long-press action mode. Back saves
 * behind a progress dialog; the tests then resume the chart by hand and read its rows, the parent
 * task, or a saved and reopened file to see the edits. Recreation tests check that an open dialog
 * comes back and its OK still works.
 */
package com.garnerex.ganttman_lib.gui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garnerex.ganttman.AppDriver;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.Globals;
import com.garnerex.ganttman_lib.gui.chart.gantt.GanttChartActivity;
import com.garnerex.ganttman_lib.gui.resource.ResourceDetailFragmentActivity;
import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.resource.Resource;
import com.garnerex.ganttman_lib.project.task.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The task editor as the Gantt chart opens it: its four tabs, saving on Back, Cancel. */
@RunWith(RobolectricTestRunner.class)
public class TaskEditorTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The chart's row of that task (tapping it with the default settings opens the editor). */
	private static View row(GanttChartActivity chart, String name) {
		ListView rows = (ListView) chart.findViewById(R.id.task_list);
		// Only rows that are laid out as children are searched, so the task must be visible; the
		// result is null if no row has that name.
		for (int i = 0; i < rows.getChildCount(); i++)
			if (name.equals(text(rows.getChildAt(i), R.id.task_name)))
				return rows.getChildAt(i);
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity activity, int id) {
		// Reads from the decor view, so ids anywhere in the window are found.
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Start, finish, duration and priority as the chart's row shows them. */
	private static String columns(GanttChartActivity chart, String name) {
		View r = row(chart, name);
		return text(r, R.id.task_start) + " " + text(r, R.id.task_finish) + " " + text(r, R.id.task_duration)
				+ " " + text(r, R.id.task_priority);
	}

	private static TaskFragmentActivity edit(GanttChartActivity chart, String name) {
		ListView rows = (ListView) chart.findViewById(R.id.task_list);
		// The child index is used as the position, which matches adapter positions only while the
		// list is at its top.
		int i = rows.indexOfChild(row(chart, name));
		rows.performItemClick(rows.getChildAt(i), i, i);
		return AppDriver.follow(shadowOf(chart).getNextStartedActivity());
	}

	/** Back in the editor: saves behind the progress dialog; the chart is shown again. */
	private static void back(TaskFragmentActivity editor, GanttChartActivity chart) {
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back must show a progress dialog while the save runs.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// settle lets the save finish, after which the editor is finishing.
		AppDriver.settle();
		assertTrue(editor.isFinishing());
		// The chart is resumed by hand so that its rows show the saved task.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(chart);
		idle();
	}

	/** The editor on the only task of a new project, as the chart's Add gives it. */
	private static TaskFragmentActivity soloEditor() {
		Project project = new Project(RuntimeEnvironment.getApplication());
		// A child of the root: the project's only task.
		Task task = project.getTaskManager().createChildTask(project.getTaskManager().getRoot()).getTask();
		task.setName("Solo");
		// The editor reads its project from Globals, so the project is set before starting it.
		Globals.getInstance().setProject(project);
		return AppDriver.follow(new Intent(RuntimeEnvironment.getApplication(), TaskFragmentActivity.class)
				.putExtra(TaskFragmentActivity.EXTRA_IN_TASK_ID, task.getID())
				.putExtra(TaskFragmentActivity.EXTRA_IN_NEW, true));
	}

	private static AlertDialog tabOption(TaskFragmentActivity editor, int tab) {
		// The tab is switched first, because option 1 acts on the current tab.
		editor.getSupportActionBar().setSelectedNavigationItem(tab);
		idle();
		AppDriver.clickOption(editor, 1);
		// Returns whatever dialog was shown last, which can be an older one if none opened;
		// callers reset ShadowDialog where that matters.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Long-presses the list row and taps the action mode's item (1 edit, 2 remove). */
	private static void actionMode(TaskFragmentActivity editor, ListView list, int row, int item) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		idle();
		// The contextual bar is the platform's action_context_bar, looked up by system resource
		// id; item is the view id of the menu item inside it.
		View bar = editor.getWindow().getDecorView().findViewById(
				Resources.getSystem().getIdentifier("action_context_bar", "id", "android"));
		bar.findViewById(item).performClick();
		idle();
	}

	private static void pick(int id, int year, int month, int day, TaskFragmentActivity editor) {
		editor.findViewById(id).performClick();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based.
		picker.updateDate(year, month, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void generalTabChangesShowInChartAfterBack() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		TaskFragmentActivity editor = edit(chart, "Design");
		((EditText) editor.findViewById(R.id.task_name)).setText("Design review");
		pick(R.id.end_date, 2027, 0, 1, editor);
		// Picking the end recomputes the duration in working days, 14 here.
		assertEquals("14", text(editor, R.id.duration));
		editor.findViewById(R.id.duration_plus).performClick();
		// Plus adds one working day; from a Friday end, that lands on the following Monday.
		assertEquals("01/04/27", text(editor, R.id.end_date));
		((RatingBar) editor.findViewById(R.id.priority)).setRating(5);
		((SeekBar) editor.findViewById(R.id.progress_bar)).setProgress(70);
		((EditText) editor.findViewById(R.id.web_link)).setText("example.org/plan");
		editor.findViewById(R.id.url_browser).performClick();
		assertEquals("http://example.org/plan", shadowOf(editor).getNextStartedActivity().getDataString());

		editor.findViewById(R.id.color_picker).performClick();
		idle();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridViewColors);
		// A non-zero size shows that the color grid was laid out.
		assertTrue(grid.getChildAt(0).getWidth() > 0 && grid.getChildAt(0).getHeight() > 0);
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		Task task = editor.task;
		// The picked color is the background color of the tapped cell.
		assertEquals(((ColorDrawable) grid.getChildAt(3).getBackground()).getColor(), task.getColor());

		back(editor, chart);
		// Start, new end, duration 15 and the rating of 5 all show in the chart row.
		assertEquals("12/14/26 01/04/27 15 5", columns(chart, "Design review"));
		// The parent, Planning, now ends with this child.
		assertEquals("12/07/26 01/04/27 20 3", columns(chart, "Planning"));
		// The parent's completion is recomputed from its children once this one is at 70.
		assertEquals(85, task.getHiearchy().getParent().getTask().getComplete());
	}

	@Test
	public void milestoneSavedAndEmptyNameRefused() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		TaskFragmentActivity editor = edit(chart, "Requirements");
		((CheckBox) editor.findViewById(R.id.milestone)).performClick();
		// Milestone disables the end-date field.
		assertFalse(editor.findViewById(R.id.end_date).isEnabled());
		((EditText) editor.findViewById(R.id.task_name)).setText("");
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(editor.getString(R.string.fill_name), ShadowToast.getTextOfLatestToast());
		// The empty name is refused with a toast, and the editor stays open.
		assertFalse(editor.isFinishing());

		((EditText) editor.findViewById(R.id.task_name)).setText("Kickoff");
		back(editor, chart);
		// A milestone starts and ends on the same day and shows an empty duration.
		assertEquals("12/07/26 12/07/26  4", columns(chart, "Kickoff"));
		// Design depends on this task, so it now starts on the milestone's day.
		assertEquals("12/07/26", text(row(chart, "Design"), R.id.task_start));
	}

	@Test
	public void cancelOnNewTaskDeletesIt() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		// This chart option creates a task and opens the editor on it.
		AppDriver.clickOption(chart, 1);
		TaskFragmentActivity editor = AppDriver.follow(shadowOf(chart).getNextStartedActivity());
		int id = editor.task.getID();
		// The task exists as soon as the editor opens.
		assertNotNull(chart.project.getTaskManager().getTask(id));
		AppDriver.clickOption(editor, 10);
		assertTrue(editor.isFinishing());
		// Option 10 finished the editor and deleted the new task.
		assertNull(chart.project.getTaskManager().getTask(id));
	}

	@Test
	public void predecessorAddedEditedRemovedMovesTask() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		TaskFragmentActivity editor = edit(chart, "Release");
		AlertDialog add = tabOption(editor, 1);
		((Spinner) add.findViewById(R.id.dependence_task_spinner)).setSelection(2);
		// Two presses raise the delay to 2.
		add.findViewById(R.id.delay_plus).performClick();
		add.findViewById(R.id.delay_plus).performClick();
		ok(add);
		ListView preds = (ListView) editor.findViewById(R.id.pred_list);
		// The chosen entry is Design, linked finish-to-start with the delay of 2.
		assertEquals("Design Finish - Start 2", text(preds.getChildAt(0), R.id.predecessor_name) + " "
				+ text(preds.getChildAt(0), R.id.predecessor_type) + " " + text(preds.getChildAt(0), R.id.predecessor_delay));
		// Release's start moves to follow Design's end plus the delay.
		assertEquals("12/31/26", text(editor, R.id.start_date));

		actionMode(editor, preds, 0, 1);
		AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();
		// When a link is edited, the predecessor task cannot be changed.
		assertFalse(change.findViewById(R.id.dependence_task_spinner).isEnabled());
		change.findViewById(R.id.delay_plus).performClick();
		ok(change);
		assertEquals("3", text(preds.getChildAt(0), R.id.predecessor_delay));
		// One more day of delay moves the start one day later.
		assertEquals("01/01/27", text(editor, R.id.start_date));

		actionMode(editor, preds, 0, 2);
		assertEquals(0, preds.getAdapter().getCount());
		back(editor, chart);
		// Removing the link leaves the start where the last edit put it.
		assertEquals("01/01/27", text(row(chart, "Release"), R.id.task_start));
	}

	@Test
	public void loopRefusedAndNoTaskToChoose() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		TaskFragmentActivity editor = edit(chart, "Requirements");
		AlertDialog add = tabOption(editor, 1);
		((Spinner) add.findViewById(R.id.dependence_task_spinner)).setSelection(0);
		// Choosing entry 0 for Requirements would form a loop, which is refused with a toast and
		// adds no link.
		ok(add);
		assertEquals(editor.getString(R.string.dependence_looping), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) editor.findViewById(R.id.pred_list)).getAdapter().getCount());

		editor = soloEditor();
		// The reset keeps a dialog from the earlier editor from being taken for a new one.
		ShadowDialog.reset();
		tabOption(editor, 1);
		// With a single task there is nothing to depend on: no dialog opens, only a toast.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(editor.getString(R.string.no_dependence_available), ShadowToast.getTextOfLatestToast());
	}

	/** Name, role and unit of the resources tab's row. */
	private static String assignment(ListView list, int row) {
		View r = list.getChildAt(row);
		return text(r, R.id.resource_name) + " " + text(r, R.id.resource_role) + " " + text(r, R.id.resource_unit);
	}

	private static void choose(AlertDialog dialog, int spinner, String item) {
		Spinner s = (Spinner) dialog.findViewById(spinner);
		// Every matching item gets selected in turn, so the last match wins; with no match the
		// selection stays as it was.
		for (int i = 0; i < s.getCount(); i++)
			if (item.equals(s.getItemAtPosition(i)))
				s.setSelection(i);
		idle();
	}

	@Test
	public void secondResourceAssignedCancelledEditedLeavesOthersIntact() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		TaskFragmentActivity editor = edit(chart, "Design");
		AlertDialog assign = tabOption(editor, 2);
		// The assign dialog offers creating a new resource, which starts the detail screen.
		assign.findViewById(R.id.create_new_resource).performClick();
		Intent create = shadowOf(editor).getNextStartedActivity();
		ResourceDetailFragmentActivity detail = AppDriver.follow(create);
		((EditText) detail.findViewById(R.id.res_name)).setText("Sam");
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The editor gets RESULT_OK as if that screen had returned, and refreshes the dialog's
		// resources.
		shadowOf(editor).receiveResult(create, android.app.Activity.RESULT_OK, null);
		idle();
		choose(assign, R.id.resource_spinner, "Sam");
		choose(assign, R.id.res_role_spinner, "Tester");
		((SeekBar) assign.findViewById(R.id.unit)).setProgress(40);
		// Assigns the new resource as Tester at 40.
		ok(assign);
		ListView list = (ListView) editor.findViewById(R.id.res_list);

		// Opening a second assign dialog and cancelling it must leave the list as it is.
		tabOption(editor, 2).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// Row 1 is the new assignment; its unit is changed to 80.
		actionMode(editor, list, 1, 1);
		AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) change.findViewById(R.id.unit)).setProgress(80);
		ok(change);
		// The task's earlier assignment is unchanged.
		assertEquals("Alex Example Developer 100", assignment(list, 0));
		assertEquals("Sam Tester 80", assignment(list, 1));

		// Removing row 0 frees the first resource, while the second keeps its one responsibility.
		actionMode(editor, list, 0, 2);
		assertEquals(1, list.getAdapter().getCount());
		Resource[] resources = chart.project.getResourceManager().getResources();
		assertEquals(0, resources[0].getResponsibles().length);
		assertEquals(1, resources[1].getResponsibles().length);
	}

	@Test
	public void dependenceAndAssignDialogsOutliveARecreatedEditor() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		ListView rows = (ListView) chart.findViewById(R.id.task_list);
		int i = rows.indexOfChild(row(chart, "Release"));
		rows.performItemClick(rows.getChildAt(i), i, i);
		// Built through a controller so it can be recreated while a dialog shows.
		ActivityController<TaskFragmentActivity> controller = Robolectric.buildActivity(
				TaskFragmentActivity.class, shadowOf(chart).getNextStartedActivity()).setup();
		tabOption(controller.get(), 1);
		// the screen turns while the dialog shows, then OK adds Requirements as a predecessor
		ok((AlertDialog) recreated(controller));
		// The dialog's OK after the recreate reaches the new activity's list.
		assertEquals(1, ((ListView) controller.get().findViewById(R.id.pred_list)).getAdapter().getCount());
		tabOption(controller.get(), 2);
		// The assign dialog likewise survives and adds its default choice.
		ok((AlertDialog) recreated(controller));
		assertEquals(1, ((ListView) controller.get().findViewById(R.id.res_list)).getAdapter().getCount());
	}

	private static android.app.Dialog recreated(ActivityController<TaskFragmentActivity> controller) {
		// Recreates, checks that the earlier dialog is shown again, and returns it so OK can be
		// pressed.
		controller.recreate();
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void withNoResourceOneIsCreatedThenAssigned() {
		TaskFragmentActivity editor = soloEditor();
		// With no resources, OK in the assign dialog starts the resource detail screen instead.
		ok(tabOption(editor, 2));
		Intent create = shadowOf(editor).getNextStartedActivity();
		assertEquals(ResourceDetailFragmentActivity.class.getName(), create.getComponent().getClassName());
		ResourceDetailFragmentActivity detail = AppDriver.follow(create);
		((EditText) detail.findViewById(R.id.res_name)).setText("Bob");
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());

		// Even with RESULT_CANCELED, the assign dialog returns with the resource just saved
		// selected.
		shadowOf(editor).receiveResult(create, android.app.Activity.RESULT_CANCELED, null);
		idle();
		AlertDialog assign = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Bob", ((Spinner) assign.findViewById(R.id.resource_spinner)).getSelectedItem());
		ok(assign);
		assertEquals("Bob", text(((ListView) editor.findViewById(R.id.res_list)).getChildAt(0), R.id.resource_name));
	}

	private static EditText notesField(View root) {
		// Depth-first search that returns the first EditText under root; on the notes page that is
		// the notes field.
		if (root instanceof EditText)
			return (EditText) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			EditText found = notesField(((ViewGroup) root).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void notesEditedSurviveSaveAndReopen() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		TaskFragmentActivity editor = edit(chart, "Design");
		ViewPager pager = (ViewPager) editor.findViewById(R.id.pager);
		// Navigation item 3 and pager page 3 change together.
		editor.getSupportActionBar().setSelectedNavigationItem(3);
		idle();
		assertEquals(3, pager.getCurrentItem());
		// Pages of a FragmentPagerAdapter are tagged "android:switcher:" plus the pager id and
		// position, which is how the notes page is found.
		EditText notes = notesField(editor.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":3").getView());
		assertEquals("Starts when the requirements are finished.", notes.getText().toString());
		notes.setText("Review on Friday");
		// Paging back also moves the tab selection back to 0.
		pager.setCurrentItem(0);
		idle();
		assertEquals(0, editor.getSupportActionBar().getSelectedNavigationIndex());
		back(editor, chart);

		// Option 3 saves the project, as CHART_SAVE does in the properties tests.
		AppDriver.clickOption(chart, 3);
		AppDriver.settle();
		// A fresh chart on Example must show the edited notes on task 2, Design.
		Project reopened = AppDriver.openLocalProject("Example").project;
		assertEquals("Review on Friday", reopened.getTaskManager().getTask(2).getNotes());
	}
}
