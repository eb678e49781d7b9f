/*
 * Shows a date picker dialog opened on a chosen date, today's by default. Both factories write
 * year, zero-based month and day into the argument Bundle. The setArguments override copies them
 * into fields, and onCreateDialog builds the DatePickerDialog from those fields. The picked date
 * goes to the listener given through setCallBack, not to this fragment's own onDateSet.
 */
package com.garnerex.ganttman_lib.gui;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends SherlockDialogFragment implements
		OnDateSetListener {

	public static final String YEAR = "year";
	/**
	 * Bundle key for the month; its text only has to match between the put and get calls.
	 */
	public static final String MONTH = "moth";
	public static final String DAY = "day";
	private int year, month, day;
	private OnDateSetListener ondateSet;

	public static DatePickerFragment newInstance() {
		DatePickerFragment date = new DatePickerFragment();
		Calendar calendar = Calendar.getInstance();
		Bundle args = new Bundle();
		args.putInt(YEAR, calendar.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, the same range DatePickerDialog expects, so March is
		// stored as 2.
		args.putInt(MONTH, calendar.get(Calendar.MONTH));
		args.putInt(DAY, calendar.get(Calendar.DAY_OF_MONTH));
		date.setArguments(args);
		return date;
	}
	
	public static DatePickerFragment newInstance(Calendar date){
		DatePickerFragment ret = new DatePickerFragment();
		Bundle args = new Bundle();
		args.putInt(YEAR, date.get(Calendar.YEAR));
		args.putInt(MONTH, date.get(Calendar.MONTH));
		args.putInt(DAY,date.get(Calendar.DAY_OF_MONTH));
		ret.setArguments(args);
		return ret;

		
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		year = args.getInt(YEAR);
		month = args.getInt(MONTH);
		day = args.getInt(DAY);
		Log.d("zkouska", year + "-" + month + "-" + day);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new DatePickerDialog(getSherlockActivity(), ondateSet, year,
				month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

	}

	/**
	 * Must run before onCreateDialog, which reads this listener when it builds the dialog.
	 */
	public void setCallBack(OnDateSetListener onDate) {
		ondateSet = onDate;
	}
}
