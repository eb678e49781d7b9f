/*
 * Checks how getHiearchyOpenTasks picks and orders rows under a filter and a sort, and how indent
 * and unindent moves reshape the tree. Tasks are dated relative to today's midnight, so filters
 * that compare with today see one past, one current, one future and one finished task. Each test
 * works on a fresh Project's TaskManager, and rows reports task names in the order the rows come
 * back. The move tests also check that a refused move leaves parent and order unchanged.
 */
package com.garnerex.ganttman_lib.project.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.garnerex.ganttman_lib.gui.chart.gantt.GanttChartActivity.FilterType;
import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.calendar.MyCalendarAbstract;
import com.garnerex.ganttman_lib.project.task.dependence.Dependence.DependenceNumberType;
import com.garnerex.ganttman_lib.project.task.dependence.Dependence.LineStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The filter, sort and move rules the Gantt chart's rows rest on. */
@RunWith(RobolectricTestRunner.class)
public class TaskTreeRulesTest {

	private final TaskManager manager = new Project(RuntimeEnvironment.getApplication()).getTaskManager();

	/**
	 * The start is set before the duration, and each setter recounts the end, so the end is
	 * counted from the final start.
	 */
	private Task add(String name, int daysFromToday, int duration, int complete, Task.Priority priority) {
		Task task = manager.createChildTask(manager.getRoot()).getTask();
		task.setName(name);
		Calendar start = MyCalendarAbstract.getMidnightCalendar();
		start.add(Calendar.DAY_OF_MONTH, daysFromToday);
		task.setStartCountEnd(start);
		task.setDurationCountEnd(duration);
		task.setComplete(complete);
		task.setPriority(priority);
		return task;
	}

	private String rows(TaskManager.SortTask sort, FilterType filter) {
		List<String> names = new ArrayList<String>();
		for (TaskManager.TaskLevel level : manager.getHiearchyOpenTasks(sort, filter))
			names.add(level.getTask().getName());
		return names.toString();
	}

	@Test
	public void filtersAndSortsPickAndOrderTasks() {
		add("late", -30, 3, 50, Task.Priority.HIGHEST);
		add("running", -1, 10, 20, Task.Priority.LOWEST);
		add("todo", 7, 2, 0, Task.Priority.NORMAL);
		add("done", -20, 1, 100, Task.Priority.HIGH);
		// Both started tasks below 100% are in progress, the overdue one included.
		assertEquals("[late, running]", rows(TaskManager.SortTask.NONE, FilterType.IN_PROGRESS));
		// Only the future task at 0% is pending.
		assertEquals("[todo]", rows(TaskManager.SortTask.NONE, FilterType.PENDING));
		// Only 'late' is past its end below 100%; 'done' is complete and 'running' has not reached
		// its end.
		assertEquals("[late]", rows(TaskManager.SortTask.NONE, FilterType.OVERDUE));
		assertEquals("[done]", rows(TaskManager.SortTask.NONE, FilterType.DONE));
		// Ascending start: -30, -20, -1 and +7 days.
		assertEquals("[late, done, running, todo]", rows(TaskManager.SortTask.START, FilterType.NONE));
		// Lowest priority first, highest last.
		assertEquals("[running, todo, done, late]", rows(TaskManager.SortTask.PRIORITY, FilterType.NONE));
		// Agrees with the OVERDUE filter above.
		assertEquals(1, manager.getOverdueTask().size());
	}

	@Test
	public void moveThatWouldJoinDependentRelativesIsRefused() throws Exception {
		Task first = add("first", 1, 2, 0, Task.Priority.NORMAL);
		Task second = add("second", 5, 2, 0, Task.Priority.NORMAL);
		manager.getDependenceManager().createDependence(true, second, first, DependenceNumberType.FI_ST,
				LineStyle.STRONG, 0);
		TreeItem item = second.getHiearchy();
		// Indenting would put 'second' under its preceding sibling 'first', which it depends on;
		// move returns the item itself and the tree is unchanged.
		assertSame(item, item.move(TreeItem.RepositionType.INDENT));
		assertEquals("[first, second]", rows(TaskManager.SortTask.NONE, FilterType.NONE));
		assertSame(manager.getRoot(), second.getHiearchy().getParent());
	}

	@Test
	public void childrenFollowTheirIndentedParent() {
		Task above = add("above", 1, 1, 0, Task.Priority.NORMAL);
		Task group = add("group", 1, 1, 0, Task.Priority.NORMAL);
		Task child = manager.createChildTask(group.getHiearchy()).getTask();
		child.setName("child");
		// 'group' goes under 'above' and takes its child along.
		group.getHiearchy().move(TreeItem.RepositionType.INDENT);
		assertSame(group.getHiearchy(), child.getHiearchy().getParent());
		// Unindenting lifts 'child' to the level of its former parent, under 'above'.
		child.getHiearchy().move(TreeItem.RepositionType.UNINDENT);
		assertSame(above.getHiearchy(), child.getHiearchy().getParent());
		// Rows come in tree order, each parent before its children.
		assertEquals("[above, group, child]", rows(TaskManager.SortTask.NONE, FilterType.NONE));
	}
}
