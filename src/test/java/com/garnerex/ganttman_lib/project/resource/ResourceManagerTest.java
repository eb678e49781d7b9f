/*
 * Checks resource bookkeeping in a fresh Project for each test. It covers how IDs are handed out,
 * the name order of getResources, and how deleting a resource drops its task assignments. It also
 * covers days-off intervals parsed from date strings. Resources come from the project's
 * ResourceManager, so they share that project's role and task managers.
 */
package com.garnerex.ganttman_lib.project.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.calendar.MyCalendarAbstract;
import com.garnerex.ganttman_lib.project.calendar.TimeInterval;
import com.garnerex.ganttman_lib.project.task.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.ParseException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {

	private final Project project = new Project(RuntimeEnvironment.getApplication());
	private final ResourceManager manager = project.getResourceManager();

	@Test
	public void idsStayUniqueSortedByNameAndDeleteDetachesTasks() {
		manager.createResource(5, "bob", "", "", null);
		// A null role gives the resource the role manager's default role.
		assertSame(project.getRoleManager().getDefaultRole(), manager.getResource(5).getDefaultRole());
		Resource alice = manager.createResource();
		alice.setName("Alice");
		// A create without an ID takes one past the highest so far: 5 → 6.
		assertEquals(6, alice.getID());
		manager.createResource(2, "Carl", "", "", null);
		// The lower explicit ID 2 does not pull the counter back, so the next one is 7.
		assertEquals(7, manager.createResource().getID());
		// Names are ordered ignoring case (Alice, bob, Carl), and the unnamed resource comes first
		// with its empty name.
		assertEquals("[, Alice, bob, Carl]", Arrays.toString(names()));

		Task task = project.getTaskManager().createChildTask(project.getTaskManager().getRoot()).getTask();
		new Responsible(task, alice, null);
		manager.deleteResource(6);
		assertNull(manager.getResource(6));
		// Deleting Alice also removes her assignment from the task.
		assertEquals(0, task.getResponsibles().length);
		// The freed ID 6 is not reused; counting goes on after 7.
		assertEquals(8, manager.createResource().getID());
	}

	private String[] names() {
		Resource[] all = manager.getResources();
		String[] names = new String[all.length];
		for (int i = 0; i < all.length; i++)
			names[i] = all[i].getName();
		return names;
	}

	@Test
	public void daysOffIntervalsIncludeTheirEndsAndRemoveOne() throws ParseException {
		manager.createResource(0, "a", "", "", null);
		manager.addDaysOff(0, "2027-01-04", "2027-01-06");
		manager.addDaysOff(0, "2027-02-01", "2027-02-01");
		Resource res = manager.getResource(0);
		assertEquals("[2027-01-04 - 2027-01-06, 2027-02-01 - 2027-02-01]", Arrays.toString(res.getDaysOff("yyyy-MM-dd")));
		TimeInterval first = res.getDaysOff()[0];
		// Days 3 to 7 of January (month 0): only 4, 5 and 6 are inside, so the interval includes
		// both of its ends.
		for (int day = 3; day <= 7; day++)
			assertEquals("day " + day, day >= 4 && day <= 6,
					first.isInInterval(MyCalendarAbstract.getMidnightCalendar(2027, 0, day)));
		assertTrue(res.getDaysOff()[1].isInInterval(MyCalendarAbstract.getMidnightCalendar(2027, 1, 1)));

		// Removes by the interval object that getDaysOff returned.
		res.removeDaysOff(first);
		assertEquals("[2027-02-01 - 2027-02-01]", Arrays.toString(res.getDaysOff("yyyy-MM-dd")));
		try {
			manager.addDaysOff(0, "someday", "2027-01-01");
			fail();
		} catch (ParseException expected) {
			// An unparsable date throws ParseException and adds nothing.
			assertEquals(1, res.getDaysOff().length);
		}
	}
}
