/*
 * Checks the four dependence types with a delay against December 2026 dates, and which links are
 * refused with which exception. Each test builds tasks in one TaskManager and links them through
 * its DependenceManager. The depender is the task whose dates are moved, and the dependee is the
 * task it follows. A refused link throws a DependenceException or a subclass of it and is not
 * added.
 */
package com.garnerex.ganttman_lib.project.task.dependence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garnerex.ganttman_lib.project.calendar.MyCalendarAbstract;
import com.garnerex.ganttman_lib.project.task.Task;
import com.garnerex.ganttman_lib.project.task.TaskManager;
import com.garnerex.ganttman_lib.project.task.TreeItem;
import com.garnerex.ganttman_lib.project.task.dependence.Dependence.DependenceNumberType;
import com.garnerex.ganttman_lib.project.task.dependence.Dependence.LineStyle;
import com.garnerex.ganttman_lib.project.task.dependence.exception.DependenceException;
import com.garnerex.ganttman_lib.project.task.dependence.exception.DependenceLoopException;
import com.garnerex.ganttman_lib.project.task.dependence.exception.DependenceRelativeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** What the predecessors tab rests on: the four types with a delay, loop and relative refusal. */
@RunWith(RobolectricTestRunner.class)
public class DependenceRulesTest {

	private final TaskManager manager = new TaskManager();
	private final DependenceManager dependences = manager.getDependenceManager();

	private static Calendar day(int date) {
		// Month 11 is December.
		return MyCalendarAbstract.getMidnightCalendar(2026, 11, date);
	}

	private static String dates(Task task) {
		SimpleDateFormat format = new SimpleDateFormat("dd");
		return format.format(task.getStart().getTime()) + "-" + format.format(task.getEnd().getTime());
	}

	private Task task(TreeItem parent, int id, int start, int duration) {
		return manager.createChildTask(parent, id, "T" + id, "", false, day(start), duration, 0, 1, "", true, null)
				.getTask();
	}

	private void depend(Task depender, Task dependee, DependenceNumberType type, int delay) throws DependenceException {
		dependences.createDependence(true, depender, dependee, type, LineStyle.STRONG, delay);
	}

	@Test
	public void fourTypesWithDelayMoveTheDepender() throws DependenceException {
		// Monday 7 to Friday 11 December; each depender lasts two working days.
		Task dependee = task(manager.getRoot(), 0, 7, 5);
		// All dependers start on the 1st, and the links below move them.
		Task finishStart = task(manager.getRoot(), 1, 1, 2);
		Task startStart = task(manager.getRoot(), 2, 1, 2);
		Task finishFinish = task(manager.getRoot(), 3, 1, 2);
		Task startFinish = task(manager.getRoot(), 4, 1, 2);
		depend(finishStart, dependee, DependenceNumberType.FI_ST, 2);
		depend(startStart, dependee, DependenceNumberType.ST_ST, 2);
		depend(finishFinish, dependee, DependenceNumberType.FI_FI, 2);
		depend(startFinish, dependee, DependenceNumberType.ST_FI, 2);
		// Start-based types count the delay from the dependee's start: ST_ST starts on the 9th
		// after the 7th and 8th, and ST_FI ends on the 8th. Finish-based types count after the
		// dependee's end on Friday 11: FI_FI ends on Tuesday 15, and FI_ST starts on Wednesday 16.
		assertEquals("16-17 09-10 14-15 07-08", dates(finishStart) + " " + dates(startStart) + " "
				+ dates(finishFinish) + " " + dates(startFinish));
		// Moving the dependee a week on moves its successors with it.
		dependee.setStartCountEnd(day(14));
		// The dependee now ends on Friday 18, so FI_ST starts on 23 after 21 and 22, and ST_ST
		// starts on 16 after 14 and 15.
		assertEquals("23-24 16-17", dates(finishStart) + " " + dates(startStart));
	}

	/**
	 * Compares exact classes, so a subclass thrown where the base DependenceException is expected
	 * also fails.
	 */
	private void refused(Class<? extends DependenceException> expected, Task depender, Task dependee) {
		try {
			depend(depender, dependee, DependenceNumberType.FI_ST, 0);
			// Reached only when no exception was thrown; the failure message names the expected
			// class.
			fail(expected.getSimpleName());
		} catch (DependenceException e) {
			assertEquals(expected, e.getClass());
		}
	}

	@Test
	public void loopsAndRelativesRefused() throws DependenceException {
		Task group = task(manager.getRoot(), 0, 7, 1);
		Task first = task(group.getHiearchy(), 1, 7, 1);
		Task second = task(group.getHiearchy(), 2, 7, 1);
		Task other = task(manager.getRoot(), 3, 7, 1);
		// A task depending on itself gets the base exception.
		refused(DependenceException.class, first, first);
		// A parent and its child may not depend on each other in either direction.
		refused(DependenceRelativeException.class, first, group);
		refused(DependenceRelativeException.class, group, first);
		depend(second, first, DependenceNumberType.FI_ST, 0);
		// Making first follow second would close a loop.
		refused(DependenceLoopException.class, first, second);
		depend(other, second, DependenceNumberType.FI_ST, 0);
		// The chain other → second → first makes first following other a loop.
		refused(DependenceLoopException.class, first, other);
		// A task that follows a group's child follows the group too.
		refused(DependenceLoopException.class, group, other);
		// The refused attempts left nothing: first has no links as depender, and other keeps only
		// its link to second.
		assertEquals(0, dependences.getDependenciesAsDepender(first.getID()).length);
		assertEquals(1, dependences.getDependenciesAsDepender(other.getID()).length);
	}

	@Test
	public void siblingInsideTheOnlyTopTaskIsACandidate() {
		Task group = task(manager.getRoot(), 0, 7, 1);
		Task first = task(group.getHiearchy(), 1, 7, 1);
		task(group.getHiearchy(), 2, 7, 1);
		// Of group, first and their sibling, only the sibling is offered to first as a candidate.
		assertEquals(1, manager.getHiearchyTaskForDependence(first).length);
		assertTrue(manager.hasAtLeastOneDependence(first));
	}
}
