package com.garnerex.ganttman_lib.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.garnerex.ganttman_lib.R;

/**
 * Yes/no question. Both buttons go to the listener, which tells them apart by which
 * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
 */
public class AlertDialogFragment extends SherlockDialogFragment {

	private static final String MESSAGE = "message";

	/**
	 * The listener is not saved with the fragment, so after the dialog is recreated the buttons
	 * only close it.
	 */
	private DialogInterface.OnClickListener listener;

	public static AlertDialogFragment newInstance(String message) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString(MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}

	public void setListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getSherlockActivity())
				.setMessage(getArguments().getString(MESSAGE))
				.setPositiveButton(R.string.ok, listener)
				.setNegativeButton(R.string.cancel, listener)
				.create();
	}
}
