package com.garnerex.ganttman_lib.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.garnerex.ganttman_lib.R;

/**
 * Asks for a donation. The positive and neutral buttons only close the dialog, so it comes back
 * on a later start. The negative button ("never") sets the donate preference to false, which
 * stops the dialog for good.
 */
public class DonateDialogFragment extends SherlockDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getSherlockActivity())
				.setTitle(R.string.donate)
				.setPositiveButton(R.string.donate, null)
				.setNeutralButton(R.string.later, null)
				.setNegativeButton(R.string.never, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PreferenceManager.getDefaultSharedPreferences(getSherlockActivity()).edit()
								.putBoolean(PrefsActivity.IS_DONATE_RATE_ALLOWED, false)
								.commit();
					}
				})
				.create();
	}
}
