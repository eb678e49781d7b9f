/*
 * Robolectric tests for the projects list reached from the main screen. They seed files in the
 * app's private "project" directory and then check four things: the list's entries, the intent a
 * tap sends to the chart, the long-press contextual bar for remove and share, and the backup
 * dialogs that copy .gan files to and from a folder on external storage. Each test starts through
 * projects(), which copies Example to Second first, so the list holds two entries. Views that have
 * no id here are found by class simple name from the window's decor view. The main looper is idled
 * after each click so that posted dialogs and actions have run before the asserts.
 */
package com.garnerex.ganttman_lib.gui.projects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garnerex.ganttman.AppDriver;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The projects list from the main screen: open, remove, share, backup to and from the SD card. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsFragmentTest {

	/**
	 * Resolves a file in the app's private "project" directory, whose .gan files the tests expect
	 * to see listed; getDir creates the directory if it does not exist yet.
	 */
	private static File local(String name) {
		return new File(RuntimeEnvironment.getApplication().getDir("project", 0), name);
	}

	/** Starts the app with a second project beside Example and opens the projects list. */
	private static Activity projects() throws IOException {
		Activity main = AppDriver.start();
		// The copy has to come before the click, so the list that the new screen builds already
		// contains Second.
		MainActivity.copy(local("Example.gan"), local("Second.gan"));
		main.findViewById(R.id.button_projects).performClick();
		// The click only records the started intent on the main activity's shadow;
		// AppDriver.follow turns that intent into the running projects activity.
		return AppDriver.follow(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Replaces the file's whole content with text in the platform default charset, which is enough
	 * to fake a backup file or a changed local project.
	 */
	private static void write(File file, String text) throws IOException {
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
	}

	private static ListView list(Activity projects) {
		return (ListView) projects.findViewById(R.id.list_projects);
	}

	/**
	 * Reads the adapter's items rather than the child views, so rows that are not laid out still
	 * count; the items are project names without the .gan ending.
	 */
	private static List<Object> names(ListView list) {
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(list.getAdapter().getItem(i));
		return names;
	}

	/**
	 * Calls the long-click listener directly, passing the row's position as both position and id,
	 * then idles so the action mode that the listener starts is in the window.
	 */
	private static void longPress(Activity projects, String name) {
		ListView list = list(projects);
		// An unknown name gives -1 here, and getChildAt(-1) then hands null to the listener.
		int pos = names(list).indexOf(name);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pos), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view, depth first, whose class or a superclass has that simple name. */
	private static View find(View view, String type) {
		// Walks up the superclass chain, so a subclass of the named type also matches; asking for
		// "ListView" finds any ListView subclass.
		for (Class<?> c = view.getClass(); c != null; c = c.getSuperclass())
			if (c.getSimpleName().equals(type))
				return view;
		// Depth first in child index order: the first child subtree holding a match wins.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		// Null when neither the view nor any descendant matches; callers dereference the result
		// directly, so a missing view fails with a NullPointerException.
		return null;
	}

	/** The bar the long press opened (the action mode's, not the action bar). */
	private static View actionMode(Activity projects) {
		// Searches the whole window from the decor view, because the contextual bar belongs to the
		// window rather than to the fragment's layout.
		return find(projects.getWindow().getDecorView(), "ActionBarContextView");
	}

	private static AlertDialog latestDialog() {
		// Idling first makes sure a dialog posted by the last click exists before ShadowDialog
		// reports the most recently shown one; the cast fails if that dialog is not an
		// AlertDialog.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Ticks the named rows of the backup dialog's list and presses OK. */
	private static void choose(String... names) {
		AlertDialog dialog = latestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.import_export_list);
		for (String name : names)
			list.performItemClick(null, names(list).indexOf(name), 0);
		// OK is pressed only after all the ticks, and the idle that follows lets any follow-up
		// dialog, such as the overwrite question, appear.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsLocalProjectsAndTapOpensChartLocal() throws IOException {
		Activity projects = projects();
		ListView list = list(projects);
		List<Object> names = names(list);
		// Exactly two entries: Example from the app's start, plus the copy made in projects().
		assertEquals(2, names.size());
		assertTrue(names.contains("Example") && names.contains("Second"));

		int pos = names.indexOf("Second");
		// The row's child index is used as position and id, which matches the adapter position
		// while the list is at its top.
		list.performItemClick(list.getChildAt(pos), pos, pos);
		Intent chart = AppDriver.waitForStarted(projects);
		// A tap on a local project opens the chart with type LOCAL and with no filePath extra.
		assertEquals("LOCAL", chart.getStringExtra("type"));
		assertNull(chart.getStringExtra("filePath"));
	}

	@Test
	public void longPressRemoveAsksThenProjectIsGone() throws IOException {
		Activity projects = projects();
		longPress(projects, "Second");
		// The first menu item view in the contextual bar is pressed as Remove; it asks for
		// confirmation instead of deleting at once.
		find(actionMode(projects), "ActionMenuItemView").performClick();
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The names are the failure message, so a wrong count shows which projects are left.
		assertEquals(names(list(projects)).toString(), 1, names(list(projects)).size());
		// Removal deletes the file itself, not just the list row.
		assertFalse(local("Second.gan").exists());
	}

	@Test
	public void longPressShareSendsCopyOfProject() throws Exception {
		// A fake activity that accepts ACTION_SEND with text/plain is registered, so the share
		// button has a target to offer.
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Send");
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addDataType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, send);
		Activity projects = projects();
		longPress(projects, "Second");
		// The share button's "more targets" part opens a popup list of the apps that take it.
		find(actionMode(projects), "ActivityChooserView").findViewById(R.id.abs__expand_activities_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The target popup is its own window added through the window manager, so it is the last
		// view the shadow window manager holds, not a view inside the activity.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(projects.getWindowManager())).getViews();
		ListView targets = (ListView) find(windows.get(windows.size() - 1), "ListView");
		// getView builds the row for position 0, the registered app, to pass as the clicked view.
		targets.performItemClick(targets.getAdapter().getView(0, null, targets), 0, 0);
		Intent sent = shadowOf(projects).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The stream extra is a file Uri; its path must differ from the project file while its
		// bytes are the same, so sharing sends a copy.
		File copy = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertNotEquals(local("Second.gan"), copy);
		assertArrayEquals(Files.readAllBytes(local("Second.gan").toPath()), Files.readAllBytes(copy.toPath()));
	}

	@Test
	public void backupExportsToCardAndImportsWithOverwriteConfirm() throws IOException {
		// Without a mounted card the backup options only show a toast, as the last-but-one test
		// checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity projects = projects();
		// Export opens a dialog of local projects, and only Second is ticked in it.
		AppDriver.clickOption(projects, ProjectsFragment.MENU_EXPORT);
		choose("Second");
		File backup = new File(Environment.getExternalStorageDirectory(), "ganttman/backup");
		// The folder holds just Second.gan, which shows that the unticked Example was not
		// exported.
		assertArrayEquals(new String[] { "Second.gan" }, backup.list());

		// Other exists only on the card, while Second now differs locally: import therefore has
		// one new file and one that would overwrite a local file.
		write(new File(backup, "Other.gan"), "<project name=\"Other\"/>");
		write(local("Second.gan"), "<project name=\"Changed\"/>");
		// A controller-built screen with the same intent, so that it can be recreated while its
		// dialog is open.
		ActivityController<ProjectsFragmentActivity> controller = Robolectric.buildActivity(
				ProjectsFragmentActivity.class, projects.getIntent()).setup();
		AppDriver.clickOption(controller.get(), ProjectsFragment.MENU_IMPORT);
		// the screen turns while the import dialog is open
		projects = controller.recreate().get();
		// The import dialog must be showing again after the recreate.
		assertTrue(latestDialog().isShowing());
		choose("Second", "Other");
		// Other is imported at once, because no local file has that name.
		assertTrue(names(list(projects)).contains("Other"));
		AlertDialog overwrite = latestDialog();
		// Second already exists locally, so its import waits for a confirmation whose message
		// names it.
		assertTrue(shadowOf(overwrite).getMessage().toString().contains("Second"));
		overwrite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After OK, the local Second matches the backup byte for byte, which undoes the changed
		// content.
		assertArrayEquals(Files.readAllBytes(new File(backup, "Second.gan").toPath()),
				Files.readAllBytes(local("Second.gan").toPath()));
	}

	@Test
	public void backupToastsForUnmountedCardAndEmptyList() throws IOException {
		// This test sets no external storage state, so import reports an unmounted card in a
		// toast.
		Activity projects = projects();
		AppDriver.clickOption(projects, ProjectsFragment.MENU_IMPORT);
		assertEquals(projects.getString(R.string.unmounted_SDcard), ShadowToast.getTextOfLatestToast());

		// With both project files deleted, export has nothing to offer and shows a toast instead
		// of a dialog.
		local("Example.gan").delete();
		local("Second.gan").delete();
		AppDriver.clickOption(projects, ProjectsFragment.MENU_EXPORT);
		assertEquals(projects.getString(R.string.no_project_export), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nameWithoutSuffixDropsOnlyTheLastEnding() {
		// Only the last dot-separated ending is dropped: "a.b.gan" keeps "a.b", a name that is
		// nothing but ".gan" comes back whole, and a name with no dot comes back unchanged.
		assertEquals("plan", ProjectsFragment.getNameWithoutSuffix("plan.gan"));
		assertEquals("a.b", ProjectsFragment.getNameWithoutSuffix("a.b.gan"));
		assertEquals(".gan", ProjectsFragment.getNameWithoutSuffix(".gan"));
		assertEquals("plan", ProjectsFragment.getNameWithoutSuffix("plan"));
	}
}
