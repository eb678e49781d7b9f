/*
 * Collects one holiday or working-day entry from the user and stores it in the injected calendar.
 * setCalendar and setListener must be called before the dialog is shown, because the OK handler
 * dereferences both. The date button opens a date picker whose callback fills selectedDate and
 * enables OK, so OK cannot run before a date is chosen. OK builds a HolidayWorkingDay from the
 * date, the repeat flag, the spinner type and the summary, saves it, notifies the listener and
 * reopens the holiday list. Cancel only reopens the list.
 */
package com.garnerex.ganttman_lib.gui.properties;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.DatePickerFragment;
import com.garnerex.ganttman_lib.gui.MainActivity;
import com.garnerex.ganttman_lib.project.calendar.HolidayWorkingDay;
import com.garnerex.ganttman_lib.project.calendar.MyCalendar;
import com.garnerex.ganttman_lib.project.calendar.MyCalendarAbstract;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint({"SimpleDateFormat", "DefaultLocale"})
public class AddHolidayFragmentDialog extends SherlockDialogFragment{

	private EditText summaryEditText;
	private Button holidayDate;
	SimpleDateFormat dateFormat;
	private CheckBox everyYear;
	private Spinner typeSpinner;
	MyCalendar calendar;
	// Created on the first date pick and reused for later picks in the same dialog, so only its
	// year, month and day change.
	Calendar selectedDate;
	AlertDialog mDialog;
	HolidayFragmentDialog.ChangeListener listener;

	public void setCalendar(MyCalendar calendar) {
		this.calendar = calendar;
	}
	
	public void setListener(HolidayFragmentDialog.ChangeListener listener) {
		this.listener = listener;
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater factory = LayoutInflater.from(getSherlockActivity());
		View view = factory.inflate(R.layout.fragment_add_holiday, null);
		
		holidayDate=(Button) view.findViewById(R.id.holiday_date);
		
		everyYear=(CheckBox) view.findViewById(R.id.check_every_year);
		typeSpinner = (Spinner) view.findViewById(R.id.spinner_type_holiday);
		summaryEditText=(EditText) view.findViewById(R.id.summary);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());
        dateFormat = new SimpleDateFormat(pref.getString("dateFormat", "MM/dd/yy"));
        // The button label uses the long date format from MainActivity, the same format the
        // holiday list uses for one-off dates.
        dateFormat=new SimpleDateFormat(MainActivity.getLongDateFormat(getSherlockActivity()));
        
        // The spinner entries come from DateType.getTypes, and the OK handler maps the selected
        // position back through DateType.values(), so both must list the types in the same order.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getSherlockActivity(),android.R.layout.simple_spinner_item, HolidayWorkingDay.DateType.getTypes(getSherlockActivity()));
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(dataAdapter);
        // Each new dialog starts as a one-off date, showing the placeholder label and with no date
        // chosen.
        everyYear.setChecked(false);
		holidayDate.setText(R.string.insert_date);
		
		holidayDate.setOnClickListener(new View.OnClickListener(){//listen for the dialog of chosing dates
			@Override
			public void onClick(View v){
				DatePickerFragment date=DatePickerFragment.newInstance();
				
				date.setCallBack(new DatePickerDialog.OnDateSetListener(){//listen for setting the dates

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						if(selectedDate==null){
							// A midnight base means the stored entry carries no time of day. For
							// example, picking 25 December 2014 gives that day at 00:00.
							selectedDate=MyCalendarAbstract.getMidnightCalendar();
						}
						// monthOfYear is zero-based in both DatePicker and Calendar, so it passes
						// through unchanged.
						selectedDate.set(year,monthOfYear, dayOfMonth);//year, month and day chosen from the dialog
						holidayDate.setText(dateFormat.format(selectedDate.getTime()));
						setEnabledPossitiveButton(true);
					}
					
				});
				date.show(getSherlockActivity().getSupportFragmentManager(), getString(R.string.from));										
			}			
		});
		mDialog=new AlertDialog.Builder(getSherlockActivity())
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Nothing is saved; the user goes back to a new list dialog.
				showHolidayListDialog();
			}
		})
		.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichoption) {
						
						// the calendar finds a yearly holiday under the repeat year
						if(everyYear.isChecked()) selectedDate.set(Calendar.YEAR, MyCalendarAbstract.REPEAT_YEAR);
						HolidayWorkingDay holidayWorkingDay=new HolidayWorkingDay(selectedDate, everyYear.isChecked(), 
								HolidayWorkingDay.DateType.values()[typeSpinner.getSelectedItemPosition()], summaryEditText.getText().toString());
						// After saving, the listener is told so that its owner can react, and a
						// fresh list dialog shows the new entry.
						calendar.setHoliday(holidayWorkingDay);
						listener.onChange();
						showHolidayListDialog();
					}
	
					
				}).setView(view).create();
		
		// AlertDialog creates its buttons only when it is first shown, so getButton works only
		// after show. Disabling OK here keeps it off until a date is picked.
		mDialog.show();
		setEnabledPossitiveButton(false); 
		return mDialog; 

}
	// Needs mDialog to be created and shown already, otherwise getButton has no button to return.
	private void setEnabledPossitiveButton(boolean isEnabled) {
		mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isEnabled); 		
	}
	
	// Builds a new list dialog with the same calendar and listener, because the list dialog that
	// opened this one was dismissed when its Add button was pressed.
	private void showHolidayListDialog() {
		HolidayFragmentDialog holidayFragment=new HolidayFragmentDialog();
		holidayFragment.setCalendar(calendar);
		holidayFragment.setListener(listener);
		holidayFragment.show(getFragmentManager(), "holiday");
	}


}
