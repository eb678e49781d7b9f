/*
 * Shows an AlertDialog asking where a project should be saved. The caller sets the listener and
 * the type before the fragment creates its dialog; the type picks the button labels, and all three
 * buttons report to the same listener.
 */
package com.garnerex.ganttman_lib.exporter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.RetainedDialogFragment;

/**
 * Implementation of dialog for user to select place where file are saved
 * 
 *
 */
public class PlaceToSaveDialogFragment extends RetainedDialogFragment {

	/**
	 * Receives clicks from every button; the which argument of onClick tells positive, neutral and
	 * negative apart.
	 */
	DialogInterface.OnClickListener listener;
	/**
	 * Must be set before onCreateDialog runs, since switching on a null enum throws
	 * NullPointerException.
	 */
	SaveDialogType type;
	
	public void setListener(DialogInterface.OnClickListener listener){
		this.listener=listener;
	}
	
	public void setType(SaveDialogType type) {
		this.type=type;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog alertDialog;
		switch(type){
		// Positive is always the local option; neutral and negative change with the type.
		case LOCAL_DROPBOX_CANCEL:
			alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.where_save_project)
				.setPositiveButton(R.string.local_project, listener)
				.setNeutralButton(R.string.dropbox, listener)
				.setNegativeButton(R.string.cancel, listener)
				.create();
			break;
		// This layout has no cancel button: the negative slot carries Dropbox, so the listener
		// must read a negative click as Dropbox for this type.
		case LOCAL_ORIGIN_DBX:
			alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.where_save_project)
				.setPositiveButton(R.string.local_project, listener)
				.setNeutralButton(R.string.origin_file, listener)
				.setNegativeButton(R.string.dropbox, listener)
				.create();
			break;
		// LOCAL_ORIGIN_CANCEL
		default:
			alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.where_save_project)
				.setPositiveButton(R.string.local_project, listener)
				.setNeutralButton(R.string.origin_file, listener)
				.setNegativeButton(R.string.cancel, listener)
				.create();
		}
		
			
		return alertDialog;
	}
	
	/**
	 * Predefined types of dialog options
	 * 
	 *
	 */
	public enum SaveDialogType{
		/**
		 * Each name lists its buttons in positive, neutral, negative order.
		 */
		LOCAL_ORIGIN_CANCEL,
		LOCAL_ORIGIN_DBX,
		LOCAL_DROPBOX_CANCEL,
	}

}
