package com.garnerex.ganttman;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ActionMenuView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.garnerex.ganttman.gui.MainActivity;
import com.garnerex.ganttman_lib.gui.chart.gantt.GanttChartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as a user would: starts it, follows started activities, opens menu items. */
public final class AppDriver {

	private AppDriver() {
	}

	/** Builds the launcher activity from its launcher intent. */
	public static MainActivity start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** Runs the main looper and background tasks until the activity starts another one. */
	public static Intent waitForStarted(Activity activity) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				return next;
			sleep();
		}
		return null;
	}

	/** Waits for background work (AsyncTasks) to post its result to the main looper. */
	public static void settle() {
		for (int i = 0; i < 20; i++) {
			sleep();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Builds the activity an intent names, with that intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Intent intent) {
		assertNotNull("no activity was started", intent);
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** From the start: the projects list, tap the project of that name, the chart opens. */
	public static GanttChartActivity openLocalProject(String name) {
		MainActivity main = start();
		main.findViewById(com.garnerex.ganttman_lib.R.id.button_projects).performClick();
		Activity projects = follow(shadowOf(main).getNextStartedActivity());
		ListView list = (ListView) projects.findViewById(com.garnerex.ganttman_lib.R.id.list_projects);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getChildAt(i), i, i);
				return follow(waitForStarted(projects));
			}
		throw new AssertionError("no project " + name);
	}

	/** The activity's real options menu, as the action bar would build it. */
	public static Menu optionsMenu(Activity activity) {
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Selects the options menu item with that id, searching submenus too. */
	public static void clickOption(Activity activity, int id) {
		MenuItem item = optionsMenu(activity).findItem(id);
		assertNotNull("no menu item " + id, item);
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The menu item of that title, searching submenus too; null when there is none. */
	public static MenuItem itemTitled(Menu menu, String title) {
		for (int i = 0; menu != null && i < menu.size(); i++) {
			MenuItem it = menu.getItem(i);
			MenuItem sub = it.hasSubMenu() ? itemTitled(it.getSubMenu(), title) : null;
			if (title.contentEquals(it.getTitle()) || sub != null)
				return sub != null ? sub : it;
		}
		return null;
	}

	/** The running action mode's menu, as the action bar's context view shows it. */
	public static Menu modeMenu(View v) {
		if (v instanceof ActionMenuView && v.getParent().getClass().getSimpleName().equals("ActionBarContextView"))
			return ((ActionMenuView) v).getMenu();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Menu m = modeMenu(((ViewGroup) v).getChildAt(i));
			if (m != null)
				return m;
		}
		return null;
	}
}
