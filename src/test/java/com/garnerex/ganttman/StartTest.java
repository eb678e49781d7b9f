/*
 * Starts the launcher under Robolectric and checks three things: what a first start leaves behind,
 * when the donate dialog appears, and that the bundled Example project opens from the projects
 * list with its tasks as chart rows. Each test goes through AppDriver, and the helpers here read
 * the default shared preferences and gather the texts shown on screen.
 */
package com.garnerex.ganttman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnerex.ganttman.gui.MainActivity;
import com.garnerex.ganttman_lib.gui.DonateDialogFragment;
import com.garnerex.ganttman_lib.gui.chart.gantt.GanttChartActivity;
import com.garnerex.ganttman_lib.gui.chart.gantt.TaskListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The app's start, and Example opened from the projects list (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Walks the view tree depth first and records the text of each visible TextView, subclasses
	 * such as buttons included; visibility is checked on the view alone, so a visible child of a
	 * hidden parent still counts.
	 */
	private static void collectTexts(View view, List<String> out) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), out);
	}

	@Test
	public void firstStartCopiesExampleAndWritesDefaults() {
		MainActivity main = AppDriver.start();
		List<String> shown = new ArrayList<String>();
		collectTexts(main.findViewById(android.R.id.content), shown);
		System.out.println("Main screen shows: " + shown);

		assertTrue(new File(MainActivity.getProjectFilePath(main, "Example.gan")).isFile());
		assertEquals("MM/dd/yy", prefs().getString("dateFormat", null));
		assertEquals("su", prefs().getString("firstDayOfWeek", null));
		assertFalse(prefs().getBoolean("firstUse", true));
		// One start takes countExec from its default 0 to 1, so the count goes up by one per
		// start.
		assertEquals(1, prefs().getInt("countExec", 0));
		assertEquals(3, shown.size());
	}

	/**
	 * Stores the count before the start and whether the dialog is allowed, then starts and runs
	 * the main looper so a dialog added by a fragment transaction is attached before it is looked
	 * up by its tag.
	 */
	private static boolean donateShownAfterStart(int countBefore, boolean donate) {
		prefs().edit().putInt("countExec", countBefore).putBoolean("donate", donate).commit();
		MainActivity main = AppDriver.start();
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.donate))
				instanceof DonateDialogFragment;
	}

	@Test
	public void donateDialogOnEveryTenthStartWhileAllowed() {
		// A count of 9 becomes 10 on this start and the dialog shows; 10 becomes 11 and it does
		// not; 19 becomes 20, but donate is false, so it stays hidden.
		assertTrue(donateShownAfterStart(9, true));
		assertFalse(donateShownAfterStart(10, true));
		assertFalse(donateShownAfterStart(19, false));
	}

	@Test
	public void exampleOpensFromProjectsListIntoChart() {
		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		TaskListView rows = (TaskListView) chart.findViewById(com.garnerex.ganttman_lib.R.id.task_list);
		List<String> names = new ArrayList<String>();
		// Only the row views the list has built count as children, so the names looked for must be
		// among the first rows drawn.
		for (int i = 0; i < rows.getChildCount(); i++)
			names.add(((TextView) rows.getChildAt(i).findViewById(com.garnerex.ganttman_lib.R.id.task_name))
					.getText().toString());
		System.out.println("Gantt chart rows: " + names);
		assertTrue(names.toString(), names.contains("Planning") && names.contains("Design")
				&& names.contains("Release"));
	}
}
