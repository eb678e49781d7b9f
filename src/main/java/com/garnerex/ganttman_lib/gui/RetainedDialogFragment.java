package com.garnerex.ganttman_lib.gui;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * A dialog whose state and listener are handed in through setters before it is shown. The
 * instance is kept when the screen is recreated, so the dialog comes back with them.
 */
public class RetainedDialogFragment extends SherlockDialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onDestroyView() {
		// While the screen is recreated the kept dialog is only hidden, and must not report a
		// dismiss that would remove this fragment.
		if (getDialog() != null)
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}
}
