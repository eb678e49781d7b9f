/*
 * Round-trips a project file that uses every element the reader knows. The file is copied from the
 * test resources into the project folder and opened through the projects list. describe() turns it
 * into text, which is compared with FULL; the project is then saved from the chart's menu,
 * reopened and compared with the first reading. A second test writes small broken files and checks
 * that opening each one shows the loader's message as a toast and starts no screen, then does the
 * same for a view intent whose file does not exist.
 */
package com.garnerex.ganttman_lib.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.garnerex.ganttman.AppDriver;
import com.garnerex.ganttman.gui.MainActivity;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.chart.gantt.GanttChartActivity;
import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.UnusedTags;
import com.garnerex.ganttman_lib.project.calendar.HolidayWorkingDay;
import com.garnerex.ganttman_lib.project.calendar.MyCalendar;
import com.garnerex.ganttman_lib.project.calendar.TimeInterval;
import com.garnerex.ganttman_lib.project.resource.Resource;
import com.garnerex.ganttman_lib.project.resource.Responsible;
import com.garnerex.ganttman_lib.project.role.Role;
import com.garnerex.ganttman_lib.project.role.RoleCategory;
import com.garnerex.ganttman_lib.project.task.Task;
import com.garnerex.ganttman_lib.project.task.TreeItem;
import com.garnerex.ganttman_lib.project.task.dependence.Dependence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Job 16: a .gan with every element is read, saved from the chart, and read back the same. */
@RunWith(RobolectricTestRunner.class)
public class LocalDocumentTest {

	/** What full.gan holds, as describe() lists it. */
	private static final String FULL = String.join("\n",
			"Full|Acme & Co|https://example.org/a b|Every element <here> & there|allDays=false|off=1000010",
			"H 1991-01-06 true HOLIDAY Yearly", "H 2027-01-13 false HOLIDAY Feast",
			"H 2027-01-15 false WORKING_DAY Extra Friday", "H 2027-02-02 false NEUTRAL Note day",
			"R 11 Reviewer", "C _userDefined true", "C Default true", "C SoftwareDevelopment true",
			"P 0 Ann ann@example.org 555-1 11 42.5 off 2027-02-01..2027-02-03 task 1 SoftwareDevelopment:4 true 50",
			"P 1 Bob   SoftwareDevelopment:2 null task 3 11 false 100",
			"T0 Phase #112233 false 2027-01-04..2027-01-15 8 50 HIGH true https://example.org/phase null -1@- true null Group notes",
			"T 1 Build #FF0000 false 2027-01-04..2027-01-11 5 100 HIGHEST true null shape1 1@2027-01-05 false 12.5 Build notes"
					+ " dep 2 FI_ST 1 RUBBER",
			"T 2 Test #00FF00 false 2027-01-14..2027-01-15 2 0 LOW false null null -1@- true null ",
			"T  3 Subtest #0000FF false 2027-01-14..2027-01-15 2 0 LOWEST true null null -1@- true null ",
			"T4 Done #000000 true 2027-01-25..2027-01-24 0 0 NORMAL true null null -1@- true null  dep 5 ST_ST 0 STRONG",
			"T5 After #8CB6CE false 2027-01-25..2027-01-26 2 0 NORMAL true null null -1@- true null ",
			"U 2027-01-01 1 310 320 2.8 cs false base1 7 mine [0, 1]",
			"[<view id=\"resource-table\"><field id=\"0\" name=\"Name\" order=\"0\" width=\"70\"/></view>, "
					+ "<view id=\"gantt-chart\"><field id=\"tpd3\" name=\"Name\" order=\"0\" width=\"60\"/></view>]",
			"<taskproperties><taskproperty id=\"tpd0\" name=\"type\" type=\"default\" valuetype=\"icon\"/></taskproperties>",
			"<taskdisplaycolumns><displaycolumn order=\"0\" property-id=\"tpd3\" visible=\"true\" width=\"150\"/>"
					+ "</taskdisplaycolumns>");

	/**
	 * Formats dates as year-month-day in the JVM's default time zone; day() prints "-" for a
	 * missing date, which is what the "-1@-" parts of FULL hold.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	private static String day(Calendar c) {
		return c == null ? "-" : DAY.format(c.getTime());
	}

	/** Every field the reader fills, one line per element. */
	private static String describe(Project p) {
		// The header joins name, company, website and description with "|", then adds the all-day
		// flag and one digit per weekday.
		StringBuilder b = new StringBuilder(p.getName() + "|" + p.getCompany() + "|" + p.getWebsite() + "|"
				+ p.getDescription() + "|allDays=" + p.getTaskManager().isAllDayCalendar() + "|off=");
		MyCalendar cal = p.getTaskManager().getCalendar();
		// Calendar.SUNDAY is 1 and SATURDAY is 7, so the digits run from Sunday to Saturday, and
		// "off=1000010" in FULL means Sunday and Friday are non-working.
		for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++)
			b.append(cal.isNonWorkingDay(d) ? 1 : 0);
		List<HolidayWorkingDay> holidays = cal.getHolidays();
		// Sorting makes the order of the H lines come from compareTo rather than from the order
		// the holidays were stored in.
		Collections.sort(holidays);
		for (HolidayWorkingDay h : holidays)
			b.append("\nH " + day(h.getDate()) + " " + h.isEveryYear() + " " + h.getType() + " " + h.getSummary());
		for (Role r : p.getRoleManager().getUserDefined().getRoles())
			b.append("\nR " + r.getUniqueID() + " " + r.getName());
		for (RoleCategory c : p.getRoleManager().getCategories())
			b.append("\nC " + c.getName() + " " + c.isEnabled());
		for (Resource r : p.getResourceManager().getResources()) {
			// An empty email and phone leave a run of spaces, as in the second P line of FULL,
			// where the rate prints as null.
			b.append("\nP " + r.getID() + " " + r.getName() + " " + r.getEmail() + " " + r.getPhone() + " "
					+ r.getDefaultRole().getUniqueID() + " " + r.getStandardRate());
			for (TimeInterval t : r.getDaysOff())
				b.append(" off " + day(t.getStartDate()) + ".." + day(t.getEndDate()));
			for (Responsible a : r.getResponsibles())
				b.append(" task " + a.getTask().getID() + " " + a.getRole().getUniqueID() + " " + a.isCoordinator()
						+ " " + a.getUnit());
		}
		describeTasks(p, p.getTaskManager().getRoot(), "", b);
		UnusedTags u = p.getUnusedTags();
		// The UnusedTags fields print as they are, the last three raw and on lines of their own,
		// so a save that drops or changes any of them changes the text.
		b.append("\nU " + u.viewDate + " " + u.viewIndex + " " + u.ganttDivider + " " + u.resourceDivider + " "
				+ u.version + " " + u.locale + " " + u.emptyMilestones + " " + u.baseId + " " + u.weekId + " "
				+ u.weekName + " " + u.dayTypeIds + "\n" + u.sectorViews + "\n" + u.taskproperties + "\n"
				+ u.taskdisplaycolumns);
		return b.toString();
	}

	/**
	 * Walks the task tree depth first, parent before children, with one space of indent after "T"
	 * per level: "T0" is a top task, "T 1" its child and "T  3" a grandchild.
	 */
	private static void describeTasks(Project p, TreeItem parent, String indent, StringBuilder b) {
		for (TreeItem item : parent.getChildren()) {
			Task t = item.getTask();
			b.append("\nT" + indent + t.getID() + " " + t.getName() + " " + t.getStringColor() + " " + t.isMilestone()
					+ " " + day(t.getStart()) + ".." + day(t.getEnd()) + " " + t.getDuration() + " " + t.getComplete()
					+ " " + t.getPriority() + " " + t.isExpand() + " " + t.getWebsite() + " " + t.getShape() + " "
					+ t.getThirdDateConstraint() + "@" + day(t.getThirdDate()) + " " + t.isCostCalculated() + " "
					+ t.getCostManualValue() + " " + t.getNotes());
			// Each dependency is printed on the line of the task being depended on, as depender
			// id, type, difference and line; " dep 2 FI_ST 1 RUBBER" on task 1 means task 2
			// depends on task 1.
			for (Dependence d : p.getTaskManager().getDependenceManager().getDependenciesAsDependee(t.getID()))
				b.append(" dep " + d.getDepender().getID() + " " + d.getType() + " " + d.getDifference() + " "
						+ d.getLine());
			describeTasks(p, item, indent + " ", b);
		}
	}

	@Test
	public void fileWithEveryElementSurvivesSaveFromChart() throws Exception {
		MainActivity main = AppDriver.start();
		// The list names projects by file name without the ending, so this file shows up as
		// "Full".
		File file = new File(MainActivity.getProjectFilePath(main, "Full.gan"));
		Files.copy(getClass().getResourceAsStream("/full.gan"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		GanttChartActivity chart = AppDriver.openLocalProject("Full");
		String read = describe(chart.project);
		// Comparing with the literal catches reading errors; comparing the reopened project with
		// this same text later catches anything the save loses.
		assertEquals(FULL, read);
		AppDriver.clickOption(chart, 3); // Save
		AppDriver.settle();
		assertEquals(main.getString(R.string.file_saved), ShadowToast.getTextOfLatestToast());
		// openLocalProject starts a fresh launcher and reads the saved file again, so nothing held
		// in memory by the first chart is reused.
		assertEquals(read, describe(AppDriver.openLocalProject("Full").project));
	}

	/**
	 * Builds one task element with a fixed name, an empty color and zero complete; start and
	 * duration carry the values under test, and inner is placed inside the element.
	 */
	private static String task(int id, String start, String duration, String inner) {
		return "<task id=\"" + id + "\" name=\"t\" color=\"\" meeting=\"false\" start=\"" + start + "\" duration=\""
				+ duration + "\" complete=\"0\">" + inner + "</task>";
	}

	/** Taps the list row of that name; returns the toast shown, after checking no screen opened. */
	private static String openFromList(Activity projects, String name) {
		// Reset so that a toast left by the previous file cannot pass for this one's.
		ShadowToast.reset();
		ListView list = (ListView) projects.findViewById(R.id.list_projects);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(list.getAdapter().getItem(i)))
				list.performItemClick(list.getChildAt(i), i, i);
		AppDriver.settle();
		// A failed load must leave the projects screen in front, with no chart started.
		assertNull(shadowOf(projects).getNextStartedActivity());
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void badFilesShowTheLoadersMessageAndStayOnScreen() throws Exception {
		MainActivity main = AppDriver.start();
		// %d is the id of the other task, so the two tasks built with it depend on each other and
		// form a loop.
		String depend = "<depend id=\"%d\" type=\"2\" difference=\"0\" hardness=\"Strong\"/>";
		// Each row holds a file name, what goes inside <tasks>, and the expected toast. "odd.txt"
		// has a valid body, so its message can only come from the ending. The others fail on an
		// unclosed tag, a start that is not a date, a duration that is not a number, and the loop.
		String[][] files = {
				{ "odd.txt", "", main.getString(R.string.unsupported_format) },
				{ "broken.gan", "<task", main.getString(R.string.unsupported_format) },
				{ "date.gan", task(0, "soon", "1", ""), main.getString(R.string.cannot_load_file) },
				{ "number.gan", task(0, "2027-01-04", "five", ""), main.getString(R.string.number_parsing_error) },
				{ "loop.gan", task(0, "2027-01-04", "1", String.format(depend, 1))
						+ task(1, "2027-01-04", "1", String.format(depend, 0)), main.getString(R.string.dependence_error) } };
		for (String[] f : files)
			Files.write(new File(MainActivity.getProjectFilePath(main, f[0])).toPath(),
					("<project name=\"x\"><tasks>" + f[1] + "</tasks></project>").getBytes("UTF-8"));
		main.findViewById(R.id.button_projects).performClick();
		Activity projects = AppDriver.follow(shadowOf(main).getNextStartedActivity());
		// The list item is the name up to the first dot, for example "broken" for "broken.gan";
		// the file name is the assert message, so a failure shows which case broke.
		for (String[] f : files)
			assertEquals(f[0], f[2], openFromList(projects, f[0].substring(0, f[0].indexOf('.'))));

		// The file: URI points at a file that was never written, so the load fails, and the toast
		// must be file_not_found with no chart started.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(main.getFilesDir(), "gone.gan")));
		MainActivity viewed = Robolectric.buildActivity(MainActivity.class, view).setup().get();
		AppDriver.settle();
		assertNull(shadowOf(viewed).getNextStartedActivity());
		assertEquals(main.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
	}
}
