/*
 * Checks that declining the donate dialog stops it on later starts. One start shows the dialog,
 * its negative button is clicked, and a second start uses a count that would otherwise show it
 * again.
 */
package com.garnerex.ganttman_lib.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.garnerex.ganttman.AppDriver;
import com.garnerex.ganttman.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DonateDialogFragmentTest {

	@Test
	public void neverAnswerStopsTheDialogForGood() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// 9 becomes 10 on this start, a count at which the dialog shows.
		prefs.edit().putInt("countExec", 9).commit();
		MainActivity main = AppDriver.start();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.donate)) != null);
		// The negative button stores donate as false.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.getBoolean("donate", true));

		// 19 becomes 20, another count at which the dialog would show; with donate false, no
		// fragment is added.
		prefs.edit().putInt("countExec", 19).commit();
		main = AppDriver.start();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.donate)));
	}
}
