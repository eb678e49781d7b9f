/*
 * Robolectric tests for the resource detail screen, opened from Example's resource chart: through
 * its Add option for a new resource, or through an intent with resID 0 for the first existing one.
 * A fake contacts provider answers the screen's queries, so picking a contact fills the name,
 * phone and e-mail; a contact with two numbers brings up a chooser that has to survive a recreate.
 * Other tests cover role and phone edits written straight to the Resource, call, SMS and e-mail
 * intents with their empty-field toasts, days-off ranges picked in date dialogs and removed from
 * an action mode, and Back or Cancel on a new resource.
 */
package com.garnerex.ganttman_lib.gui.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.garnerex.ganttman.AppDriver;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.chart.gantt.GanttChartActivity;
import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.resource.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The resource detail screen, opened the way the resource chart opens it (job 15). */
@RunWith(RobolectricTestRunner.class)
public class ResourceDetailFragmentActivityTest {

	/** The host's contacts: contact 7 with two numbers and one e-mail address. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c;
			// Paths under /contacts get the single contact row; every other path is answered as a
			// data query keyed on args[0], and only contact 7 gets rows.
			if (uri.getPath().startsWith("/contacts")) {
				c = new MatrixCursor(new String[] { "_id", "has_phone_number", "display_name" });
				c.addRow(new Object[] { "7", "1", "Bea Contact" });
			} else {
				// data1 holds the number or address and data2 its ContactsContract type code, 2
				// being mobile for phones.
				c = new MatrixCursor(new String[] { "data1", "data2" });
				// args[0] is read without a null check, so a data query must pass a selection
				// argument.
				if (!"7".equals(args[0]))
					return c;
				// Phone and e-mail queries are told apart by "phones" in the path.
				if (uri.getPath().contains("phones")) {
					c.addRow(new Object[] { "555-0101", 2 });
					c.addRow(new Object[] { "555-0102", 3 });
				} else
					c.addRow(new Object[] { "bea@example.com", 2 });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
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
	 * Set by open() to the chart's project, so tests can check what the screen wrote into it.
	 */
	private Project project;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Example open; a new resource through the resource chart's Add, or resource 0 as its Edit opens it. */
	private ResourceDetailFragmentActivity open(boolean isNew) {
		GanttChartActivity gantt = AppDriver.openLocalProject("Example");
		project = gantt.project;
		// Navigation item 1 on the Gantt chart starts the resource chart, whose intent the next
		// line follows.
		gantt.onNavigationItemSelected(1, 1);
		Activity chart = AppDriver.follow(shadowOf(gantt).getNextStartedActivity());
		if (!isNew)
			return AppDriver.follow(new Intent(chart, ResourceDetailFragmentActivity.class).putExtra("resID", 0));
		return AppDriver.follow(option(chart, R.string.add));
	}

	/** Selects the options item of that title; the started intent, if any. */
	private static Intent option(Activity a, int title) {
		// Finds the item by its visible title and selects it as the options panel would; idling
		// lets any dialog or activity start be recorded.
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, AppDriver.itemTitled(AppDriver.optionsMenu(a), a.getString(title)));
		idle();
		// Null when the option started nothing, which the empty-field checks rely on.
		return shadowOf(a).getNextStartedActivity();
	}

	private static EditText field(Activity a, int id) {
		return (EditText) a.findViewById(id);
	}

	/**
	 * The month argument is zero-based; the dialog used is the latest one shown after the button
	 * click.
	 */
	private static void pickDate(Activity a, int button, int year, int month, int day) {
		a.findViewById(button).performClick();
		idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void showsAndEditsFieldsAndRoleCallsTextsAndMails() {
		ResourceDetailFragmentActivity detail = open(false);
		Resource alex = project.getResourceManager().getResource(0);
		assertEquals("Alex Example", field(detail, R.id.res_name).getText().toString());
		// There is no choose-contact option when editing an existing resource.
		assertNull(AppDriver.itemTitled(AppDriver.optionsMenu(detail), detail.getString(R.string.choose_contact)));
		Spinner roles = (Spinner) detail.findViewById(R.id.role_spinner);
		assertEquals("Project manager", roles.getSelectedItem());
		for (int i = 0; i < roles.getCount(); i++)
			if ("Tester".equals(roles.getItemAtPosition(i)))
				roles.setSelection(i);
		// The spinner's selection callback runs on the looper, and it writes the role into the
		// Resource.
		idle();
		assertEquals("Tester", alex.getDefaultRole().getName());
		field(detail, R.id.res_phone).setText("555 0199");
		// The phone field writes through to the Resource as it changes, with no save step.
		assertEquals("555 0199", alex.getPhone());

		// Spaces are stripped from the number in the tel: and smsto: intents.
		assertEquals("tel:5550199", option(detail, R.string.call).getDataString());
		assertEquals("smsto:5550199", option(detail, R.string.sms).getDataString());
		Intent mail = option(detail, R.string.email);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("alex@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// A phone of a single space counts as empty, so call starts nothing and shows a toast.
		field(detail, R.id.res_phone).setText(" ");
		field(detail, R.id.res_email).setText("");
		assertNull(option(detail, R.string.call));
		assertEquals(detail.getString(R.string.phone_empty), ShadowToast.getTextOfLatestToast());
		assertNull(option(detail, R.string.email));
		assertEquals(detail.getString(R.string.email_emapty), ShadowToast.getTextOfLatestToast());
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back with a name present closes the screen.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void contactWithTwoNumbersFillsFieldsThroughChooser() {
		// Registers the fake provider under the contacts authority, so the screen's queries reach
		// it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// A controller-built screen with the new resource's intent, so it can be recreated later.
		ActivityController<ResourceDetailFragmentActivity> controller = Robolectric.buildActivity(
				ResourceDetailFragmentActivity.class, open(true).getIntent()).setup();
		ResourceDetailFragmentActivity detail = controller.get();
		Intent pick = option(detail, R.string.choose_contact);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		// Returns the picked contact's Uri as if the contacts app had answered the pick.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		idle();
		// the screen turns while the number chooser shows
		detail = controller.recreate().get();
		idle();
		// Two numbers make the screen ask which one to use, and the chooser shows again after the
		// recreate.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ListView numbers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.number_email_list);
		// Each item joins the number with its type label.
		assertEquals("555-0101 (Mobile)", numbers.getAdapter().getItem(0));
		// Picking the second number fills the phone field; the single e-mail address is filled
		// without a chooser.
		numbers.performItemClick(numbers.getChildAt(1), 1, 1);

		// The recreated activity's resource holds the contact's name.
		assertEquals("Bea Contact", detail.resource.getName());
		assertEquals("555-0102", field(detail, R.id.res_phone).getText().toString());
		assertEquals("555-0102", detail.resource.getPhone());
		assertEquals("bea@example.com", field(detail, R.id.res_email).getText().toString());
	}

	@Test
	public void daysOffAddedFromPickedDatesAndRemovedByLongPress() {
		ResourceDetailFragmentActivity detail = open(true);
		detail.findViewById(R.id.add).performClick();
		// Add with no dates picked shows a toast asking for a date.
		assertEquals(detail.getString(R.string.insert_date), ShadowToast.getTextOfLatestToast());
		pickDate(detail, R.id.from, 2027, 0, 11);
		// A two-day range from the picked start to the picked end.
		pickDate(detail, R.id.to, 2027, 0, 12);
		detail.findViewById(R.id.add).performClick();
		// Only the end is picked for the next entry, which gives a single day with start equal to
		// end.
		pickDate(detail, R.id.to, 2027, 1, 3);
		detail.findViewById(R.id.add).performClick();
		assertEquals("[01/11/27 - 01/12/27, 02/03/27 - 02/03/27]",
				java.util.Arrays.toString(detail.resource.getDaysOff("MM/dd/yy")));
		ListView list = (ListView) detail.findViewById(R.id.list_days_off);
		assertEquals("02/03/27 - 02/03/27", list.getAdapter().getItem(1));

		// A long press starts an action mode, and its Remove item, found by title, deletes the
		// first range from both the list and the resource.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		idle();
		Menu mode = AppDriver.modeMenu(detail.getWindow().getDecorView());
		mode.performIdentifierAction(AppDriver.itemTitled(mode, detail.getString(R.string.remove)).getItemId(), 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("02/03/27 - 02/03/27", detail.resource.getDaysOff("MM/dd/yy")[0]);
	}

	@Test
	public void backRefusesEmptyNameAndCancelDeletesNewResource() {
		ResourceDetailFragmentActivity detail = open(true);
		// The Add in open(true) has already created the new resource, making two.
		assertEquals(2, project.getResourceManager().count());
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(detail.getString(R.string.fill_name), ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
		// Cancel on a new resource finishes the screen and removes the resource from the manager.
		option(detail, R.string.cancel);
		assertTrue(detail.isFinishing());
		assertEquals(1, project.getResourceManager().count());
		// the cancelled resource's ID, and no ID at all, close the screen at once
		assertTrue(AppDriver.follow(detail.getIntent()).isFinishing());
		assertTrue(AppDriver.follow(new Intent(detail, ResourceDetailFragmentActivity.class)).isFinishing());
	}
}
