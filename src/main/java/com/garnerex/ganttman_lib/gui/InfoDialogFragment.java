package com.garnerex.ganttman_lib.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.garnerex.ganttman_lib.R;

/**
 * The About dialog: the application's name under the About title, closed with OK.
 */
public class InfoDialogFragment extends SherlockDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getSherlockActivity())
				.setTitle(R.string.about)
				.setMessage(R.string.app_name)
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
