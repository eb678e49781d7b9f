/*
 * Drives the launcher's ways of opening a project, and its menus, through Robolectric. It covers a
 * file chosen in the file picker, a view intent with a file: or content: URI, a new project from
 * the properties screen, the date-format setting and the overflow items. A content provider
 * defined here supplies a display name for content: URIs. Opened charts are checked through the
 * start date of the first task row, which follows the date-format preference.
 */
package com.garnerex.ganttman_lib.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnerex.ganttman.AppDriver;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.chart.gantt.GanttChartActivity;
import com.garnerex.ganttman_lib.gui.properties.ProjectPropertiesActivity;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.view.FilePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.io.IOException;
import java.lang.reflect.Field;

/** The launcher's jobs: open a file, a file handed over, a new project, the overflow menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** A file of that name in a folder of the app's data: Example.gan's bytes, or the text given. */
	private static File ganFile(String name, String text) throws IOException {
		// Files go under "docs" in the app's own files folder, which is created if needed; an
		// existing file is replaced, so a test can write it again.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "docs/" + name);
		file.getParentFile().mkdirs();
		// A null text copies the bundled Example.gan from assets, whose first task start shows as
		// "12/07/26" under the default MM/dd/yy.
		InputStream in = text == null ? RuntimeEnvironment.getApplication().getAssets().open("Example.gan")
				: new ByteArrayInputStream(text.getBytes("UTF-8"));
		Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	private static String firstRowStart(GanttChartActivity chart) {
		// Reads the start cell of the first row view the list has built; its text follows the
		// date-format preference.
		ListView rows = (ListView) chart.findViewById(R.id.task_list);
		return ((TextView) rows.getChildAt(0).findViewById(R.id.task_start)).getText().toString();
	}

	/** Clicks "Open file" and picks the file as the picker's select button would. */
	private static Activity pick(File file) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// lastFolder is stored without a trailing slash; the asserts below check that the picker
		// opens at that folder, under the /mnt root, offering only the gan ending.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("lastFolder", file.getParent()).commit();
		com.garnerex.ganttman.gui.MainActivity main = AppDriver.start();
		main.findViewById(R.id.button_fileman).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(new File("/mnt"), picker.getProperties().root);
		assertArrayEquals(new String[] { "gan" }, picker.getProperties().extensions);
		assertEquals(file.getParentFile(), picker.getProperties().offset);
		// The picker's select button hands the chosen paths to its private callbacks listener, so
		// that field is read by reflection and called with the one path.
		Field callbacks = FilePickerDialog.class.getDeclaredField("callbacks");
		callbacks.setAccessible(true);
		((DialogSelectionListener) callbacks.get(picker)).onSelectedFilePaths(new String[] { file.getPath() });
		return main;
	}

	@Test
	public void openFilePickedStoresFolderAndOpensChartExternal() throws Exception {
		File file = ganFile("Picked.gan", null);
		Activity main = pick(file);
		Intent started = AppDriver.waitForStarted(main);
		// The chart is started with type "EXTERNAL" and the picked path unchanged.
		assertEquals("EXTERNAL", started.getStringExtra("type"));
		assertEquals(file.getPath(), started.getStringExtra("filePath"));
		// The app stores the folder again with a trailing "/", which tells its own write apart
		// from the value pick() set.
		assertEquals(file.getParent() + "/", PreferenceManager.getDefaultSharedPreferences(main)
				.getString("lastFolder", null));
		assertEquals("12/07/26", firstRowStart(AppDriver.<GanttChartActivity>follow(started)));
	}

	@Test
	public void openFileThatDoesNotParseShowsErrorAndNoChart() throws Exception {
		// A .gan name with text that does not parse gives unsupported_format, the same message as
		// a broken .gan opened from the projects list.
		Activity main = pick(ganFile("Bad.gan", "this is no project"));
		AppDriver.settle();
		assertEquals(main.getString(R.string.unsupported_format), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Names its documents "Shared.gan"; the bytes of one are registered below, the others are gone. */
	public static class GanProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			cursor.addRow(new Object[] { "Shared.gan" });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			throw new FileNotFoundException(uri + " is gone");
		}

		@Override
		public String getType(Uri uri) {
			return "application/octet-stream";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The explicit class makes the view intent start the launcher itself, and setup takes that
	 * activity through create, start and resume.
	 */
	private static Activity view(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClass(RuntimeEnvironment.getApplication(),
				com.garnerex.ganttman.gui.MainActivity.class);
		return Robolectric.buildActivity(com.garnerex.ganttman.gui.MainActivity.class, intent).setup().get();
	}

	@Test
	public void viewIntentWithFileOrContentUriOpensChart() throws Exception {
		File file = ganFile("Handed.gan", null);
		Intent started = AppDriver.waitForStarted(view(Uri.fromFile(file)));
		assertEquals("EXTERNAL", started.getStringExtra("type"));
		assertEquals(file.getPath(), started.getStringExtra("filePath"));

		// Registers the provider under the authority "test.files", so URIs with that authority are
		// answered by GanProvider.
		Robolectric.setupContentProvider(GanProvider.class, "test.files");
		Uri shared = Uri.parse("content://test.files/doc/7");
		// Only doc/7 gets the Example.gan bytes; doc/8 below has none and falls through to
		// openFile.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(shared,
				RuntimeEnvironment.getApplication().getAssets().open("Example.gan"));
		started = AppDriver.waitForStarted(view(shared));
		// The copy is named after the provider's display name, so the path ends in "/Shared.gan",
		// and the first row's date shows that the copied bytes were Example.gan.
		assertTrue(started.getStringExtra("filePath").endsWith("/Shared.gan"));
		assertEquals("12/07/26", firstRowStart(AppDriver.<GanttChartActivity>follow(started)));

		// A document that cannot be read: the main screen stays and still works.
		Activity main = view(Uri.parse("content://test.files/doc/8"));
		AppDriver.settle();
		// The copy fails, so no chart starts, and the projects button still starts its screen.
		assertNull(shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.button_projects).performClick();
		assertNotNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void newProjectOkWithNameOpensEmptyChartEmptyNameIsRefused() {
		Activity main = AppDriver.start();
		main.findViewById(R.id.button_new).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("new", false));
		ProjectPropertiesActivity props = AppDriver.follow(intent);

		// Selecting item 2 with the name empty shows fill_name and starts nothing; once a name is
		// filled in, the same item opens the chart.
		AppDriver.clickOption(props, 2);
		assertEquals(props.getString(R.string.fill_name), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(props).getNextStartedActivity());

		((EditText) props.findViewById(R.id.prop_name)).setText("Garden");
		AppDriver.clickOption(props, 2);
		GanttChartActivity chart = AppDriver.follow(shadowOf(props).getNextStartedActivity());
		assertEquals("Garden", chart.project.getName());
		assertEquals(0, ((ListView) chart.findViewById(R.id.task_list)).getAdapter().getCount());
	}

	@Test
	public void settingsDateFormatShowsInChartRowsAndTaskEditor() {
		Activity main = AppDriver.start();
		// Item 1 opens the settings, the first preference opens a list dialog of formats, and its
		// third entry is chosen.
		AppDriver.clickOption(main, 1);
		PreferenceActivity prefs = AppDriver.follow(shadowOf(main).getNextStartedActivity());
		ListView items = prefs.getListView();
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ListView formats = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		formats.performItemClick(formats.getAdapter().getView(2, null, formats), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();

		GanttChartActivity chart = AppDriver.openLocalProject("Example");
		// The default shows this date as "12/07/26" (MM/dd/yy); "26/12/07" is the same date in
		// yy/MM/dd, the pattern the third entry gives.
		assertEquals("26/12/07", firstRowStart(chart));
		ListView rows = (ListView) chart.findViewById(R.id.task_list);
		// The task editor opened from the first row must show the start date in the same pattern.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity editor = AppDriver.follow(shadowOf(chart).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("26/12/07", ((TextView) editor.findViewById(R.id.start_date)).getText().toString());
	}

	@Test
	public void overflowPrivacyPolicyAboutAndExit() {
		MainActivity main = AppDriver.start();
		// Item 5 starts a view intent on the privacy policy address; item 3 shows
		// InfoDialogFragment under the about tag.
		AppDriver.clickOption(main, 5);
		Intent browse = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(main.getString(R.string.privacy_policy_url), browse.getDataString());

		AppDriver.clickOption(main, 3);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.about))
				instanceof InfoDialogFragment);

		// Item 4 is checked by its title before it is chosen; ShadowProcess records the kill
		// instead of ending the test's process.
		assertEquals(main.getString(R.string.exit), AppDriver.optionsMenu(main).findItem(4).getTitle());
		AppDriver.clickOption(main, 4);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void dateFormatSettingMapsToLongAndShortPatterns() {
		Activity main = AppDriver.start();
		// Each case holds the stored preference, its long form with a four-digit year, and its
		// short form with the year dropped; the short form for yy/MM/dd is MM/dd, month before
		// day.
		String[][] cases = { { "MM/dd/yy", "MM/dd/yyyy", "MM/dd" }, { "yy/MM/dd", "yyyy/MM/dd", "MM/dd" },
				{ "dd/MM/yy", "dd/MM/yyyy", "dd/MM" } };
		for (String[] c : cases) {
			PreferenceManager.getDefaultSharedPreferences(main).edit().putString("dateFormat", c[0]).commit();
			assertEquals(c[1], MainActivity.getLongDateFormat(main));
			assertEquals(c[2], MainActivity.getShortDateFormat(main));
		}
	}
}
