/*
 * Shows the Gantt chart for the project held by Globals, and finishes at once when there is none.
 * onCreate wires the task list, the calendar header and the chart view together, and each later
 * change (menu choice, selection, dialog result, return to the screen) ends in redraw, which
 * rebuilds the adapter's rows from TaskManager with the current sort and filter and repaints both
 * views. A tap on a row runs the action chosen in the preferences; the action-mode path collects
 * task IDs in selectedTasks, which the adapter also gets, and TaskActionMode acts on that set
 * until the mode ends and clears it. Saving goes through GanExporter, into the local folder or,
 * for an external file, to a place picked in a dialog.
 */
package com.garnerex.ganttman_lib.gui.chart.gantt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.exporter.FileExporter;
import com.garnerex.ganttman_lib.exporter.GanExporter;
import com.garnerex.ganttman_lib.exporter.PlaceToSaveDialogFragment;
import com.garnerex.ganttman_lib.gui.AlertDialogFragment;
import com.garnerex.ganttman_lib.gui.Globals;
import com.garnerex.ganttman_lib.gui.MainActivity;
import com.garnerex.ganttman_lib.gui.PrefsActivity;
import com.garnerex.ganttman_lib.gui.chart.GanttCalendarView;
import com.garnerex.ganttman_lib.gui.chart.resource.ResourceChartActivity;
import com.garnerex.ganttman_lib.gui.properties.ProjectPropertiesActivity;
import com.garnerex.ganttman_lib.gui.task.TaskFragmentActivity;
import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.calendar.MyCalendarAbstract;
import com.garnerex.ganttman_lib.project.resource.Resource;
import com.garnerex.ganttman_lib.project.resource.Responsible;
import com.garnerex.ganttman_lib.project.role.Role;
import com.garnerex.ganttman_lib.project.task.Task;
import com.garnerex.ganttman_lib.project.task.TaskManager;
import com.garnerex.ganttman_lib.project.task.TreeItem;

import java.io.File;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * Gantt chart of the project held by Globals: a task table on the left, the calendar header and
 * the bars on the right. Tasks are edited through the options menu and the task action mode.
 */
public class GanttChartActivity extends SherlockFragmentActivity implements ActionBar.OnNavigationListener {

	/** Where the shown project comes from; the "type" extra holds its name, none means new. */
	public enum Types {
		/**
		 * The "type" extra must match one of these names exactly, because onCreate parses it with
		 * valueOf.
		 */
		LOCAL, EXTERNAL, DBX
	}

	/** Order matches R.array.filterTypes. */
	public enum FilterType {
		/**
		 * Ordinals also give each item's menu id: OVERDUE, ordinal 4, gets id 100 + 4 = 104.
		 */
		NONE, IN_PROGRESS, PENDING, MILESTONES, OVERDUE, DONE
	}

	/**
	 * Top-level ids stay below MENU_FILTER_FIRST, so the range checks in onOptionsItemSelected
	 * never catch them.
	 */
	private static final int MENU_ADD = 1;
	private static final int MENU_TODAY = 2;
	private static final int MENU_SAVE = 3;
	private static final int MENU_PROPERTIES = 4;
	private static final int MENU_COLLAPSE = 5;
	private static final int MENU_APPEARANCE = 6;
	private static final int MENU_OVERDUE = 7;
	private static final int MENU_FILTER = 8;
	/**
	 * Ids of the filter and sort submenus themselves; their entries use the numbered ranges below.
	 */
	private static final int MENU_SORT = 9;
	/** Filter items take ids from MENU_FILTER_FIRST, sort items from MENU_SORT_FIRST, by ordinal. */
	private static final int MENU_FILTER_FIRST = 100;
	/**
	 * With six filter types the filter range is 100 to 105, so it never reaches the sort range
	 * starting at 200.
	 */
	private static final int MENU_SORT_FIRST = 200;

	/** Column widths in dp; a column switched off in the appearance dialog gets width 0. */
	private static final int NAME_WIDTH = 150;
	private static final int DATE_WIDTH = 80;
	/**
	 * Turned into pixels by columnWidth; on a screen with density 2.0 a date column is 80 * 2 =
	 * 160 px.
	 */
	private static final int NUMBER_WIDTH = 50;

	/**
	 * Taken from Globals once in onCreate; a project set in Globals later is not picked up by this
	 * activity.
	 */
	public Project project;
	/**
	 * Null when the intent has no "type" extra, which save treats like a local project.
	 */
	private Types type;
	/**
	 * Only read when an external project is saved back to where it came from.
	 */
	private String filePath;

	/**
	 * Filter and sort are not kept in any saved state, so a recreated activity starts again with
	 * NONE for both.
	 */
	private FilterType filter = FilterType.NONE;
	private TaskManager.SortTask sort = TaskManager.SortTask.NONE;

	private SharedPreferences pref;
	private TaskAdapter taskAdapter;
	private TaskListView taskList;
	private GanttCalendarView calendarView;
	private GanttChartView chart;

	/** IDs of the tasks the action mode works on; the adapter highlights them. */
	private final HashSet<Integer> selectedTasks = new HashSet<Integer>();
	/**
	 * Non-null exactly while the task action mode is open: set when the first task is selected,
	 * cleared in onDestroyActionMode.
	 */
	private ActionMode actionMode;

	/**
	 * Cached by applyAppearance from the preferences and read by the column width getters.
	 */
	private boolean showStart, showFinish, showDuration, showPriority;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		project = Globals.getInstance().getProject();
		// Returning before setContentView leaves every view field null, which is why onResume
		// checks the project first.
		if (project == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_gantt_chart);

		String typeName = getIntent().getStringExtra("type");
		// valueOf throws IllegalArgumentException if the extra is not one of the Types names.
		type = typeName == null ? null : Types.valueOf(typeName);
		filePath = getIntent().getStringExtra("filePath");
		pref = PreferenceManager.getDefaultSharedPreferences(this);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		Context context = getSupportActionBar().getThemedContext();
		// The entry order is relied on elsewhere: position 0 stands for this chart and position 1
		// opens the resource chart.
		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(context, R.array.viewTypes,
				R.layout.sherlock_spinner_item);
		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(list, this);

		// The first rows are built with sort and filter still at NONE.
		taskAdapter = new TaskAdapter(this, project.getTaskManager().getHiearchyOpenTasks(sort, filter));
		taskAdapter.setSelectedTask(selectedTasks);
		taskList = (TaskListView) findViewById(R.id.task_list);
		taskList.setAdapter(taskAdapter);
		taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without a saved choice a tap edits the task, while a long press (below) opens
				// the action mode.
				onClickAction(pref.getInt(PrefsActivity.ACTION_CLICK,
						ControlAppearanceDialogFragment.CONTROL_EDIT_TASK), position);
			}
		});
		taskList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				onClickAction(pref.getInt(PrefsActivity.ACTION_LONG_CLICK,
						ControlAppearanceDialogFragment.CONTROL_ACTION_BAR), position);
				// Returning true consumes the long press, so the plain click listener does not
				// fire for it as well.
				return true;
			}
		});

		calendarView = (GanttCalendarView) findViewById(R.id.gantt_calendar);
		calendarView.setActivity(this);

		chart = (GanttChartView) findViewById(R.id.gantt_chart);
		chart.setListView(taskList);
		chart.setCalendarView(calendarView);
		chart.setActivity(this);

		// Bars follow the rows while the list scrolls.
		taskList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				chart.invalidate();
			}
		});

		// Needs setContentView done first, because it looks up the header views by ID.
		applyAppearance();

		List<Task> overdue = project.getTaskManager().getOverdueTask();
		// Only on a fresh start, so turning the device does not show the overdue dialog again, and
		// only when the preference asks for it.
		if (savedInstanceState == null && pref.getBoolean(PrefsActivity.CONTROL_UNCOMPLETE, false)
				&& !overdue.isEmpty()) {
			showOverdue(overdue);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (project == null)
			return;
		// Coming back from the resource chart shows this chart as the navigation entry again.
		getSupportActionBar().setSelectedNavigationItem(0);
		// Rebuilds the rows so changes made in the task editor or the properties screen show when
		// the user comes back.
		redraw();
	}

	/** Reads the column and table width settings and applies them to the header and the rows. */
	private void applyAppearance() {
		showStart = pref.getBoolean(PrefsActivity.COLUMN_START, true);
		showFinish = pref.getBoolean(PrefsActivity.COLUMN_FINISH, true);
		showDuration = pref.getBoolean(PrefsActivity.COLUMN_DURATION, false);
		showPriority = pref.getBoolean(PrefsActivity.COLUMN_PRIORITY, false);

		findViewById(R.id.header_name).setLayoutParams(getColumnNameWidth());
		findViewById(R.id.header_start).setLayoutParams(getColumnStartWidth());
		findViewById(R.id.header_finish).setLayoutParams(getColumnFinishWidth());
		findViewById(R.id.header_duration).setLayoutParams(getColumnDurationWidth());
		findViewById(R.id.header_priority).setLayoutParams(getColumnPriorityWidth());

		// Default is two fifths of the display: a 1080 px wide screen gives 1080 * 2 / 5 = 432 px;
		// weight 0 keeps that width fixed.
		int width = pref.getInt(PrefsActivity.TASK_LIST_WIDTH, MainActivity.getDisplayWidth(this) * 2 / 5);
		findViewById(R.id.task_table_width).setLayoutParams(
				new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, 0f));
	}

	private LinearLayout.LayoutParams columnWidth(int widthDp, boolean shown) {
		// A hidden column keeps its view but gets width 0, so the remaining columns stay in their
		// places in the row.
		int width = shown ? Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp,
				getResources().getDisplayMetrics())) : 0;
		return new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
	}

	public LinearLayout.LayoutParams getColumnNameWidth() {
		return columnWidth(NAME_WIDTH, true);
	}

	public LinearLayout.LayoutParams getColumnStartWidth() {
		return columnWidth(DATE_WIDTH, showStart);
	}

	public LinearLayout.LayoutParams getColumnFinishWidth() {
		return columnWidth(DATE_WIDTH, showFinish);
	}

	public LinearLayout.LayoutParams getColumnDurationWidth() {
		return columnWidth(NUMBER_WIDTH, showDuration);
	}

	public LinearLayout.LayoutParams getColumnPriorityWidth() {
		return columnWidth(NUMBER_WIDTH, showPriority);
	}

	public void redraw() {
		// The row list is rebuilt on every call, which is how sort, filter, expand and collapse
		// changes become visible.
		taskAdapter.actualize(project.getTaskManager().getHiearchyOpenTasks(sort, filter));
		calendarView.invalidate();
		chart.invalidate();
	}

	private Task getTaskAt(int position) {
		TaskManager.TaskLevel level = (TaskManager.TaskLevel) taskAdapter.getItem(position);
		// The adapter may return null for a position, so each caller checks the task before using
		// it.
		return level == null ? null : level.getTask();
	}

	/** Runs the tap action chosen in the appearance dialog (R.array.onClickAction order). */
	private void onClickAction(int action, int position) {
		// A stored value matching none of the cases makes the tap do nothing.
		switch (action) {
		case ControlAppearanceDialogFragment.CONTROL_EXPAND_CLOSE:
			onClickForExpandClose(position);
			break;
		case ControlAppearanceDialogFragment.CONTROL_ACTION_BAR:
			onClickForActionMode(position);
			break;
		case ControlAppearanceDialogFragment.CONTROL_EDIT_TASK:
			Task task = getTaskAt(position);
			if (task != null)
				editTask(task, false);
			break;
		}
	}

	/** Opens or closes the group at the position; other rows are left as they are. */
	public void onClickForExpandClose(int position) {
		Task task = getTaskAt(position);
		if (task != null && task.hasChildren()) {
			// Tapping a task without children leaves it unchanged and skips the redraw.
			task.negateExpand();
			redraw();
		}
	}

	/** Adds the task at the position to the selection, or takes it out again. */
	public void onClickForActionMode(int position) {
		Task task = getTaskAt(position);
		if (task == null)
			return;
		// remove returns false when the ID was absent, so one call both tests and unselects: with
		// {3} selected, tapping task 3 leaves an empty set.
		if (!selectedTasks.remove(task.getID()))
			selectedTasks.add(task.getID());

		if (selectedTasks.isEmpty()) {
			// Finishing the mode calls onDestroyActionMode, which also clears the set and redraws.
			if (actionMode != null)
				actionMode.finish();
		} else if (actionMode == null) {
			actionMode = startActionMode(new TaskActionMode());
		} else {
			// invalidate reruns onPrepareActionMode, so the menu follows the new selection size,
			// for instance dropping Edit once two tasks are selected.
			actionMode.invalidate();
		}
		redraw();
	}

	private void editTask(Task task, boolean isNew) {
		Intent intent = new Intent(this, TaskFragmentActivity.class);
		// Only the task ID travels in the intent, with the flag telling the editor whether the
		// task is new.
		intent.putExtra(TaskFragmentActivity.EXTRA_IN_TASK_ID, task.getID());
		intent.putExtra(TaskFragmentActivity.EXTRA_IN_NEW, isNew);
		startActivity(intent);
	}

	/** Starts the task editor on a task just created beside or under another one. */
	private void editCreatedTask(TreeItem item) {
		item.getTask().setStartAsParent();
		editTask(item.getTask(), true);
	}

	/** Insert-event intent for the device calendar: the task's name, notes and its days. */
	public static Intent getCalendarIntent(Task task) {
		// All-day events end at the midnight after their last day.
		Calendar end = (Calendar) task.getEnd().clone();
		// A task from Monday to Wednesday gives an end on Thursday, so the all-day event covers
		// Monday through Wednesday.
		end.add(Calendar.DAY_OF_MONTH, 1);
		// If even the day after the end lies before the start, the start is used for both ends.
		if (end.before(task.getStart()))
			end = task.getStart();
		return new Intent(Intent.ACTION_INSERT)
				.setData(CalendarContract.Events.CONTENT_URI)
				.putExtra(CalendarContract.Events.TITLE, task.getName())
				.putExtra(CalendarContract.Events.DESCRIPTION, task.getNotes())
				.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, task.getStart().getTimeInMillis())
				.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTimeInMillis());
	}

	private void showOverdue(List<Task> overdue) {
		OverdueDialogFragment overdueFragment = new OverdueDialogFragment();
		overdueFragment.setTasks(overdue);
		// Whatever the dialog changes in the tasks is shown by redrawing the chart.
		overdueFragment.setListener(new OverdueDialogFragment.OverdueCallback() {
			@Override
			public void actualize() {
				redraw();
			}
		});
		overdueFragment.show(getSupportFragmentManager(), getString(R.string.overdue_task));
	}

	/** Saves LOCAL and new projects into the local folder; an EXTERNAL one asks where. */
	private void save() {
		// The local file is named after the project with a ".gan" suffix; the path is final so the
		// dialog listener below can use it.
		final String localPath = MainActivity.getProjectFilePath(this, project.getName() + ".gan");
		// New, LOCAL and DBX projects all go straight to the local folder; only EXTERNAL ones ask.
		if (type != Types.EXTERNAL) {
			saveTo(localPath);
			return;
		}
		PlaceToSaveDialogFragment placeFragment = new PlaceToSaveDialogFragment();
		placeFragment.setType(PlaceToSaveDialogFragment.SaveDialogType.LOCAL_ORIGIN_CANCEL);
		placeFragment.setListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Positive saves into the local folder, neutral overwrites the original file, and
				// negative saves nothing.
				if (which == DialogInterface.BUTTON_POSITIVE)
					saveTo(localPath);
				else if (which == DialogInterface.BUTTON_NEUTRAL)
					saveTo(filePath);
			}
		});
		placeFragment.show(getSupportFragmentManager(), getString(R.string.where_save_project));
	}

	private void saveTo(String path) {
		GanExporter exporter = new GanExporter(this, project);
		exporter.setFileListener(new FileExporter.FileListener() {
			@Override
			public void onFileSaved(File file) {
				// A null file means the export failed.
				Toast.makeText(GanttChartActivity.this, file != null ? R.string.file_saved
						: R.string.file_not_saved, Toast.LENGTH_SHORT).show();
			}
		});
		exporter.execute(path);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The order values fix where each entry appears, independent of the order of these add
		// calls.
		menu.add(0, MENU_ADD, 0, R.string.add).setIcon(R.drawable.plus)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, MENU_TODAY, 1, R.string.today).setIcon(R.drawable.today)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, MENU_SAVE, 2, R.string.save)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// The overflow entry has id 0, so selecting it falls through to the default branch and
		// super.
		SubMenu overflow = menu.addSubMenu(0, 0, 100, R.string.other_settings);
		MenuItem overflowItem = overflow.getItem();
		overflowItem.setIcon(R.drawable.menu_overflow);
		overflowItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		overflow.add(0, MENU_PROPERTIES, 1, R.string.project_properties);
		String[] filters = getResources().getStringArray(R.array.filterTypes);
		SubMenu filterMenu = overflow.addSubMenu(0, MENU_FILTER, 2, R.string.filter);
		// Each filter entry takes its title from filterTypes at its ordinal, so that array needs
		// an entry for every FilterType.
		for (FilterType actFilter : FilterType.values())
			filterMenu.add(0, MENU_FILTER_FIRST + actFilter.ordinal(), actFilter.ordinal(), filters[actFilter.ordinal()]);
		String[] sorts = getResources().getStringArray(R.array.sortTypes);
		SubMenu sortMenu = overflow.addSubMenu(0, MENU_SORT, 3, R.string.sort);
		// The same holds for sortTypes, which needs an entry for every SortTask.
		for (TaskManager.SortTask actSort : TaskManager.SortTask.values())
			sortMenu.add(0, MENU_SORT_FIRST + actSort.ordinal(), actSort.ordinal(), sorts[actSort.ordinal()]);
		overflow.add(0, MENU_COLLAPSE, 4, R.string.collapse_first_level);
		overflow.add(0, MENU_APPEARANCE, 5, R.string.appearance);
		overflow.add(0, MENU_OVERDUE, 6, R.string.overdue_task);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The sort range is checked first; id 203, for example, picks the SortTask with ordinal 3.
		if (id >= MENU_SORT_FIRST && id < MENU_SORT_FIRST + TaskManager.SortTask.values().length) {
			sort = TaskManager.SortTask.values()[id - MENU_SORT_FIRST];
			redraw();
			return true;
		}
		// Id 104, for example, becomes FilterType OVERDUE.
		if (id >= MENU_FILTER_FIRST && id < MENU_FILTER_FIRST + FilterType.values().length) {
			filter = FilterType.values()[id - MENU_FILTER_FIRST];
			redraw();
			return true;
		}
		switch (id) {
		case MENU_ADD:
			// New top-level task created under the root and opened in the editor as new.
			editTask(project.getTaskManager().createChildTask(project.getTaskManager().getRoot()).getTask(), true);
			break;
		case MENU_TODAY:
			// Scrolls the calendar so today's midnight is in view.
			calendarView.setDateVisible(MyCalendarAbstract.getMidnightCalendar());
			redraw();
			break;
		case MENU_SAVE:
			save();
			break;
		case MENU_PROPERTIES:
			startActivity(new Intent(this, ProjectPropertiesActivity.class));
			break;
		case MENU_COLLAPSE:
			project.getTaskManager().collapseFirstLevel();
			redraw();
			break;
		case MENU_APPEARANCE:
			ControlAppearanceDialogFragment appearance = new ControlAppearanceDialogFragment();
			appearance.setActivity(this);
			appearance.setProVersion();
			appearance.setListener(new ControlAppearanceDialogFragment.ControlAppearanceListener() {
				@Override
				public void onClickOk() {
					// Widths are applied before redraw so the rebuilt rows use the new column
					// settings.
					applyAppearance();
					redraw();
				}
			});
			appearance.show(getSupportFragmentManager(), getString(R.string.appearance));
			break;
		case MENU_OVERDUE:
			showOverdue(project.getTaskManager().getOverdueTask());
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Any other position, including 0 for this chart, needs no action.
		if (itemPosition == 1)
			startActivity(new Intent(this, ResourceChartActivity.class));
		return true;
	}

	/** Action mode over the selected tasks; edit, create and move need exactly one of them. */
	private class TaskActionMode implements ActionMode.Callback {
		/**
		 * These ids only live in the action mode's own menu and do not clash with the activity's
		 * menu ids.
		 */
		private static final int MENU_EDIT = 1;
		private static final int MENU_DELETE = 2;
		private static final int MENU_NEW_SUBTASK = 3;
		private static final int MENU_NEW_BEFORE = 4;
		private static final int MENU_NEW_AFTER = 5;
		private static final int MENU_UP = 6;
		private static final int MENU_DOWN = 7;
		private static final int MENU_INDENT = 8;
		private static final int MENU_UNINDENT = 9;
		private static final int MENU_PRIORITY = 10;
		private static final int MENU_RESOURCE = 11;
		private static final int MENU_CALENDAR = 12;

		/** The only selected task, or null when several are selected. */
		private Task single() {
			// The task is looked up afresh from its ID in the task manager.
			return selectedTasks.size() == 1
					? project.getTaskManager().getTask(selectedTasks.iterator().next()) : null;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// The menu is rebuilt on every invalidate, so entries appear and disappear with the
			// selection size and the moves now possible.
			menu.clear();
			Task task = single();
			if (task != null)
				menu.add(0, MENU_EDIT, 1, R.string.edit).setIcon(R.drawable.edit)
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			menu.add(0, MENU_DELETE, 2, R.string.remove).setIcon(R.drawable.discard)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

			SubMenu overflow = menu.addSubMenu(0, 0, 100, R.string.other_settings);
			MenuItem overflowItem = overflow.getItem();
			overflowItem.setIcon(R.drawable.menu_overflow);
			overflowItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			if (task != null) {
				TreeItem item = task.getHiearchy();
				overflow.add(0, MENU_NEW_SUBTASK, 1, R.string.new_subtask);
				overflow.add(0, MENU_NEW_BEFORE, 2, R.string.new_task_before);
				overflow.add(0, MENU_NEW_AFTER, 3, R.string.new_task_after);
				if (item.canMove(TreeItem.RepositionType.UP))
					overflow.add(0, MENU_UP, 4, R.string.move_up);
				if (item.canMove(TreeItem.RepositionType.DOWN))
					overflow.add(0, MENU_DOWN, 5, R.string.move_down);
				if (item.canMove(TreeItem.RepositionType.INDENT))
					overflow.add(0, MENU_INDENT, 6, R.string.indent);
				if (item.canMove(TreeItem.RepositionType.UNINDENT))
					overflow.add(0, MENU_UNINDENT, 7, R.string.unindent);
				overflow.add(0, MENU_CALENDAR, 10, R.string.add_to_calendar);
			}
			// Priority and resource apply to every selected task, so they are offered for any
			// selection size.
			overflow.add(0, MENU_PRIORITY, 8, R.string.priority);
			overflow.add(0, MENU_RESOURCE, 9, R.string.resource);
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			TaskManager manager = project.getTaskManager();
			// Null when several tasks are selected; the cases needing one task only appear in the
			// menu when exactly one is selected.
			Task task = single();
			switch (item.getItemId()) {
			case MENU_EDIT:
				editTask(task, false);
				break;
			case MENU_NEW_SUBTASK:
				editCreatedTask(manager.createChildTask(task.getHiearchy()));
				break;
			case MENU_NEW_BEFORE:
				editCreatedTask(manager.createPreviousTask(task.getHiearchy()));
				break;
			case MENU_NEW_AFTER:
				editCreatedTask(manager.createNextTask(task.getHiearchy()));
				break;
			case MENU_UP:
				move(task, TreeItem.RepositionType.UP);
				// Moves return without finishing the mode, so the same task stays selected for the
				// next move.
				return true;
			case MENU_DOWN:
				move(task, TreeItem.RepositionType.DOWN);
				return true;
			case MENU_INDENT:
				move(task, TreeItem.RepositionType.INDENT);
				return true;
			case MENU_UNINDENT:
				move(task, TreeItem.RepositionType.UNINDENT);
				return true;
			case MENU_DELETE:
				confirmDelete();
				break;
			case MENU_PRIORITY:
				ProPriorityDialogFragment priorityFragment = new ProPriorityDialogFragment();
				// The IDs are copied because mode.finish below clears selectedTasks before the
				// dialog answers.
				final HashSet<Integer> forPriority = new HashSet<Integer>(selectedTasks);
				priorityFragment.setListener(new ProPriorityDialogFragment.PriorityCallback() {
					@Override
					public void onSelectValue(Task.Priority newPriority) {
						for (int id : forPriority)
							project.getTaskManager().getTask(id).setPriority(newPriority);
						redraw();
					}
				});
				priorityFragment.show(getSupportFragmentManager(), getString(R.string.priority));
				break;
			case MENU_RESOURCE:
				ProResourceAssignDialogFragment assignFragment = new ProResourceAssignDialogFragment();
				// Copied for the same reason as the priority set.
				final HashSet<Integer> forResource = new HashSet<Integer>(selectedTasks);
				assignFragment.setProject(project);
				assignFragment.setListener(new ProResourceAssignDialogFragment.ProResourceAssignListener() {
					@Override
					public void onClickOk(Resource resource, Role role, boolean isManager, double unit) {
						for (int id : forResource)
							new Responsible(project.getTaskManager().getTask(id), resource, role, isManager, unit);
						redraw();
					}
				});
				assignFragment.show(getSupportFragmentManager(), getString(R.string.resource));
				break;
			case MENU_CALENDAR:
				startActivity(getCalendarIntent(task));
				break;
			default:
				// The overflow entry only opens its submenu.
				return true;
			}
			// Ending the mode runs onDestroyActionMode, which clears the selection and redraws.
			mode.finish();
			return true;
		}

		/** Moves the task and keeps the mode open, offering the moves that are possible now. */
		private void move(Task task, TreeItem.RepositionType direction) {
			task.getHiearchy().move(direction);
			actionMode.invalidate();
			redraw();
		}

		private void confirmDelete() {
			// Copied because the mode finishes, clearing selectedTasks, while the question is
			// still open.
			final HashSet<Integer> toDelete = new HashSet<Integer>(selectedTasks);
			// The text is the delete_task string, each task name after a space, then a question
			// mark.
			StringBuilder text = new StringBuilder(getString(R.string.delete_task));
			for (int id : toDelete) {
				text.append(" ");
				text.append(project.getTaskManager().getTask(id).getName());
			}
			text.append("?");
			AlertDialogFragment deleteFragment = AlertDialogFragment.newInstance(text.toString());
			deleteFragment.setListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button deletes; cancelling keeps every task.
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// A subtask goes with its parent, so an ID may be gone already.
						for (int id : toDelete)
							project.getTaskManager().deleteTask(id);
						redraw();
					}
				}
			});
			deleteFragment.show(getSupportFragmentManager(), getString(R.string.delete_task));
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the reference lets the next selection start a new mode.
			actionMode = null;
			// Emptying the set removes the highlight from the rows in the following redraw.
			selectedTasks.clear();
			redraw();
		}
	}
}
