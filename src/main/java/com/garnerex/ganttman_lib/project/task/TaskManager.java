/*
 * Keeps user tasks in an ID-keyed map and, at the same time, in a TreeItem hierarchy under a root
 * task that the map never holds. The create methods take an ID, link the task into the tree and
 * register it in the map. Deleting a task drops its dependences and its map entry. For display,
 * the tree is flattened into TaskLevel rows by a depth-first walk that can sort each level and
 * filter rows; for choosing dependence targets, it is flattened into a list of the task's
 * non-relatives.
 */
package com.garnerex.ganttman_lib.project.task;

import android.annotation.SuppressLint;

import com.garnerex.ganttman_lib.gui.chart.gantt.GanttChartActivity;
import com.garnerex.ganttman_lib.project.calendar.AllDaysCalendar;
import com.garnerex.ganttman_lib.project.calendar.MyCalendar;
import com.garnerex.ganttman_lib.project.calendar.MyCalendarAbstract;
import com.garnerex.ganttman_lib.project.calendar.WeekendCalendar;
import com.garnerex.ganttman_lib.project.task.dependence.DependenceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Manager for all tasks
 * 
 */
public class TaskManager {

	public static final String ROOTNAME = "";
	/**
	 * IDs from createUserTask start at 0 and only grow, so they never equal ROOTID.
	 */
	public static final int ROOTID = -1;
	public static final int UNDEFINED = -2;

	/**
	 * Raised past any ID passed to the explicit-ID createChildTask.
	 */
	protected int nextID = 0;

	private final DependenceManager dependenceManager;
	/**
	 * Holds user tasks only, so getTask(ROOTID) returns null.
	 */
	private final HashMap<Integer, Task> tasks;

	private MyCalendar calendar;

	private final TreeItem root;

	@SuppressLint("UseSparseArrays")
	public TaskManager() {
		dependenceManager = new DependenceManager(this);
		tasks = new HashMap<Integer, Task>();
		calendar = new WeekendCalendar();
		Task rootTask = new Task(this, ROOTID);
		root = new TreeItem(rootTask, null);
		rootTask.setHiearchy(root);
	}

	/**
	 * Post-increment: the first call yields ID 0 and leaves nextID at 1.
	 */
	private Task createUserTask() {
		return new Task(this, nextID++);
	}

	/**
	 * addChild lists the new task last among parent's children; the returned TreeItem is the one
	 * the task points to.
	 */
	public TreeItem createChildTask(TreeItem parent) {
		Task ret = createUserTask();
		ret.setHiearchy(parent.addChild(ret));
		tasks.put(ret.getID(), ret);
		return ret.getHiearchy();
	}

	/**
	 * The new task lands just above treeItem in getChildren order.
	 */
	public TreeItem createPreviousTask(TreeItem treeItem) {
		Task ret = createUserTask();
		ret.setHiearchy(treeItem.addBefore(ret));
		tasks.put(ret.getID(), ret);
		return ret.getHiearchy();
	}

	/**
	 * The new task lands just below treeItem in getChildren order.
	 */
	public TreeItem createNextTask(TreeItem treeItem) {
		Task ret = createUserTask();
		ret.setHiearchy(treeItem.addAfter(ret));
		tasks.put(ret.getID(), ret);
		return ret.getHiearchy();
	}

	/**
	 * Creates a child task with the given values; nextID is kept above
	 * every ID already in use.
	 */
	public TreeItem createChildTask(TreeItem parent, int ID, String name,
			String color, boolean milestone, Calendar start, int duration,
			int complete, int priority, String webLink, boolean expand,
			String shape) {
		// Example: loading ID 7 while nextID is 3 sets nextID to 8, so generated IDs never reuse
		// 7; a lower ID leaves nextID unchanged.
		if (nextID <= ID)
			nextID = ID + 1;
		Task ret = new Task(this, ID, name, color, milestone, start, duration,
				complete, priority, webLink, expand, shape);
		ret.setHiearchy(parent.addChild(ret));
		ret.actualizeChanges();
		tasks.put(ret.getID(), ret);
		return ret.getHiearchy();
	}

	public void deleteTask(int taskID) {
		Task task = getTask(taskID);
		if (task!=null)
			deleteTask(task);
	}
	
	/**
	 * The task is destroyed first, then every dependence on its ID is dropped, then its map entry
	 * is removed.
	 */
	public void deleteTask(Task task) {
		task.destroy();
		dependenceManager.deleteAll(task.getID());
		tasks.remove(task.getID());
	}

	public Task getTask(int ID) {
		return tasks.get(ID);
	}

	public DependenceManager getDependenceManager() {
		return dependenceManager;
	}

	public boolean isAllDayCalendar() {
		return calendar instanceof AllDaysCalendar;
	}

	/**
	 * Converts only from the weekend calendar, so a repeated call changes nothing;
	 * setWeekendCalendar mirrors this.
	 */
	public void setAllDayCalendar() {
		if (calendar instanceof WeekendCalendar)
			calendar = ((WeekendCalendar) calendar).getAllDaysCalendar();
	}

	public void setWeekendCalendar() {
		if (calendar instanceof AllDaysCalendar)
			calendar = ((AllDaysCalendar) calendar).getWeekendCalendar();
	}

	public MyCalendar getCalendar() {
		return calendar;
	}

	public TreeItem getRoot() {
		return root;
	}
	
	/**
	 * Starts at the root's children as level 0, so the root is never a row; passing all as false
	 * means only expanded branches are entered.
	 */
	public TaskLevel[] getHiearchyOpenTasks(SortTask sort, GanttChartActivity.FilterType filter) {
		ArrayList<TaskLevel> levelList = new ArrayList<TaskLevel>();
		handleBranch(levelList, root, 0, false, sort, filter);
		return levelList.toArray(new TaskLevel[] {});
	}

	public boolean hasAtLeastOneDependence(Task task){
		// Top-level tasks are checked first. The result is true as soon as one of them is not a
		// relative of task; otherwise the deeper tasks that getHiearchyTaskForDependence offers
		// decide.
		for (TreeItem actualItem : root.getChildren())
			if (task.isRelative(actualItem.getTask()) == false)
				return true;
		return getHiearchyTaskForDependence(task).length > 0;
	}
	
	/**
	 * Every non-relative at any depth is listed, whether or not its branch is expanded.
	 */
	public TaskLevel[] getHiearchyTaskForDependence(Task task) {
		ArrayList<TaskLevel> levelList = new ArrayList<TaskLevel>();
		handleBranchForDependence(levelList, task, root, 0);
		return levelList.toArray(new TaskLevel[] {});
	}
	
	private void handleBranchForDependence(ArrayList<TaskLevel> levelList, Task task, TreeItem parent, int actualLevel) {

		List<TreeItem> children = parent.getChildren();
		for (int i=0; i < children.size(); i++) {
			TreeItem actualItem = children.get(i);
			
			// Only tasks that are not relatives of the given task are offered
			if (task.isRelative(actualItem.getTask())==false)
				levelList.add(new TaskLevel(actualItem.getTask(), actualLevel));
			
			if (actualItem.hasChild()) {
				handleBranchForDependence(levelList, task, actualItem, actualLevel + 1);
			}
		}
	}
	
	/**
	 * If no top-level task is expanded, all are expanded; otherwise all collapse. Example: with
	 * one of three expanded, all three collapse.
	 */
	public void collapseFirstLevel() {
		boolean open = false;
		if (isFirstLevelClosed())
			open = true;
		for (TreeItem item : root.getChildren())
			item.getTask().setExpand(open);
	}

	private boolean isFirstLevelClosed() {
		for (TreeItem item : root.getChildren())
			if (item.getTask().isExpand())
				return false;
		return true;
	}
	
	public enum SortTask {
		NONE, START, END, PRIORITY, DURATION
	}
	
	/**
	 * Sorting acts on the fresh list from getChildren, so it changes only the visit order, never
	 * the tree. The filter decides only whether a task becomes a row, and an expanded task's
	 * children are still visited, so a matching child can appear under a parent that was filtered
	 * out.
	 */
	private void handleBranch(ArrayList<TaskLevel> levelList, TreeItem parent, int actualLevel, boolean all,
			SortTask sort, GanttChartActivity.FilterType filter) {

		List<TreeItem> children = parent.getChildren();

		if (sort != SortTask.NONE)
			if (sort == SortTask.START) {
				Collections.sort(children, new Comparator<TreeItem>() {

					@Override
					public int compare(TreeItem lhs, TreeItem rhs) {
						int ret = lhs.getTask().getStart()
								.compareTo(rhs.getTask().getStart());
						if (ret == 0)
							ret = lhs.getTask().getEnd()
									.compareTo(rhs.getTask().getEnd());
						return ret;
					}
				});
			} else if (sort == SortTask.END) {
				Collections.sort(children, new Comparator<TreeItem>() {

					@Override
					public int compare(TreeItem lhs, TreeItem rhs) {
						int ret = lhs.getTask().getEnd()
								.compareTo(rhs.getTask().getEnd());
						if (ret == 0)
							ret = lhs.getTask().getStart()
									.compareTo(rhs.getTask().getStart());
						return ret;
					}
				});
			} else if (sort == SortTask.PRIORITY) {
				Collections.sort(children, new Comparator<TreeItem>() {

					@Override
					public int compare(TreeItem lhs, TreeItem rhs) {
						// Ascending by rating; DURATION below likewise sorts shortest first.
						return lhs.getTask().getPriority().getRating()-rhs.getTask().getPriority().getRating();
					}
				});
			} else if (sort == SortTask.DURATION) {
				Collections.sort(children, new Comparator<TreeItem>() {

					@Override
					public int compare(TreeItem lhs, TreeItem rhs) {
						return lhs.getTask().getDuration()-rhs.getTask().getDuration();
					}
				});
			}
		
		// A task is overdue once its end lies before today's midnight.
		Calendar actDay = MyCalendarAbstract.getMidnightCalendar();
		
		for (int i=0; i<children.size(); i++) {
			TreeItem actualItem = children.get(i);
			if (filter != GanttChartActivity.FilterType.NONE) {
				// IN_PROGRESS means strictly between 0 and 100, e.g. 40; 0 counts as PENDING and
				// 100 as DONE. Milestones match only MILESTONES.
				if (filter == GanttChartActivity.FilterType.IN_PROGRESS
						&& actualItem.getTask().getComplete() < 100
						&& actualItem.getTask().getComplete() > 0
						&& !actualItem.getTask().isMilestone()) {
					levelList.add(new TaskLevel(actualItem.getTask(), actualLevel));
				} else if (filter == GanttChartActivity.FilterType.PENDING
						&& actualItem.getTask().getComplete() <= 0
						&& !actualItem.getTask().isMilestone()) {
					levelList.add(new TaskLevel(actualItem.getTask(), actualLevel));
				} else if (filter == GanttChartActivity.FilterType.MILESTONES
						&& actualItem.getTask().isMilestone()) {
					levelList.add(new TaskLevel(actualItem.getTask(), actualLevel));
				} else if (filter == GanttChartActivity.FilterType.OVERDUE
						&& !actualItem.getTask().isMilestone()
						&& actualItem.getTask().getComplete() < 100
						&& actualItem.getTask().getEnd().before(actDay)) {
					levelList.add(new TaskLevel(actualItem.getTask(), actualLevel));
				} else if (filter == GanttChartActivity.FilterType.DONE
						&& actualItem.getTask().getComplete() == 100
						&& !actualItem.getTask().isMilestone()) {
					levelList.add(new TaskLevel(actualItem.getTask(), actualLevel));
				}
			} else
				levelList.add(new TaskLevel(actualItem.getTask(), actualLevel));
			if (actualItem.hasChild() && (all || actualItem.getTask().isExpand()))
				handleBranch(levelList, actualItem, actualLevel + 1, all, sort, filter);
		}
	}

	/**
	 * Every task is recounted before any task checks its dependences. The root task is not in the
	 * map and is skipped.
	 */
	public void recountTasks() {
		for (Task actTask : tasks.values())
			actTask.recount();
		for (Task actTask : tasks.values())
			actTask.checkDependences();
	}

	/**
	 * Unlike the OVERDUE filter, only leaf tasks count here.
	 */
	public List<Task> getOverdueTask() {
		List<Task> uncomplete = new ArrayList<Task>();
		Calendar actDay = MyCalendarAbstract.getMidnightCalendar();
		for (Task task : tasks.values())
			if (!task.isMilestone() && !task.hasChildren()
					&& task.getComplete() < 100
					&& task.getEnd().before(actDay))
				uncomplete.add(task);
		return uncomplete;
	}
	
	/**
	 * One display row: a task and its depth, where the root's children are level 0.
	 */
	public class TaskLevel implements Comparable<TaskLevel> {

		private final int level;
		private Task task;

		public TaskLevel(Task task, int level) {
			this.task = task;
			this.level = level;
		}
		
		protected void setTask(Task task){
			this.task = task;
		}
		
		public int getLevel() {
			return level;
		}

		public Task getTask() {
			return task;
		}

		/**
		 * Ordering and equality use the task ID only, so rows for the same task are equal whatever
		 * their levels.
		 */
		@Override
		public int compareTo(TaskLevel another) {
			return task.getID() - another.getTask().getID();
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof TaskLevel)
				return this.compareTo((TaskLevel) o) == 0;
			return false;
		}
	}

}
