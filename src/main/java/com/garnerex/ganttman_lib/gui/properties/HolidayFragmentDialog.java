/*
 * Lists the calendar's holidays and lets the user delete or add entries. setCalendar and
 * setListener must run before show, since onCreateDialog reads the calendar and both the delete
 * and add paths call the listener. Tapping a row asks for confirmation; on the positive button it
 * deletes the entry by its date in milliseconds, notifies the listener and reloads the list from
 * the calendar. The Add button hands the same calendar and listener to AddHolidayFragmentDialog,
 * which reopens a new list dialog when it closes.
 */
package com.garnerex.ganttman_lib.gui.properties;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.AlertDialogFragment;
import com.garnerex.ganttman_lib.gui.MainActivity;
import com.garnerex.ganttman_lib.project.calendar.HolidayWorkingDay;
import com.garnerex.ganttman_lib.project.calendar.MyCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class HolidayFragmentDialog extends SherlockDialogFragment
{
	// Fired after each holiday is added or deleted, so the owner can react to calendar changes.
	interface ChangeListener{
		public void onChange();
	}
	MyCalendar calendar;
	private ListView holidaysListView;
	SharedPreferences pref;
	SimpleDateFormat dateFormat;
	Calendar selectedDate;
	HolidayAdapter holidayAdapter;
	ChangeListener listener;

	public void setCalendar(MyCalendar calendar)
	{
		this.calendar = calendar;
	}

	public void setListener(ChangeListener listener)
	{
		this.listener = listener;
	}

	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		LayoutInflater factory = LayoutInflater.from(getSherlockActivity());
		View view = factory.inflate(R.layout.fragment_holiday, null);

		holidaysListView = (ListView) view.findViewById(R.id.holiday_list);
		
		pref = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());
		dateFormat = new SimpleDateFormat(pref.getString("dateFormat", "MM/dd/yy"));
		dateFormat=new SimpleDateFormat(MainActivity.getLongDateFormat(getSherlockActivity()));
		
		// The adapter starts on the calendar's current holiday list, which it sorts.
		holidayAdapter = new HolidayAdapter(getSherlockActivity(), calendar.getHolidays());
		holidaysListView.setBackgroundColor(Color.WHITE);
		holidaysListView.setAdapter(holidayAdapter);
		
		holidaysListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				//ask for confirmation before deleting the holiday
			    final AlertDialogFragment newFragment = AlertDialogFragment.newInstance(getString(R.string.delete_task) + "?");

			    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
			    {
			    	// The tapped row position is stored in this field through setPosition and read
			    	// later, when the user confirms.
			    	int position;
			        protected DialogInterface.OnClickListener setPosition(int pos)
			        {
			            position = pos;
			            return this;
			        }
					public void onClick(DialogInterface dialog, int which)
					{
						// Only the positive button deletes; any other button leaves the calendar
						// unchanged.
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								// The entry is looked up through the adapter, so position follows
								// the sorted order on screen, and the deletion is keyed by that
								// entry's date in milliseconds.
								calendar.deleteHoliday(((HolidayWorkingDay) holidayAdapter.getItem(position)).getDateInMillis());
								listener.onChange();
								redraw();
								break;
						}
					}
			    }.setPosition(position);

			    newFragment.setListener(dialogClickListener);
				newFragment.show(getSherlockActivity().getSupportFragmentManager(), getString(R.string.delete_role));
			}
		});

		redraw();
		return new AlertDialog.Builder(getSherlockActivity()).setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					// OK saves nothing, because each add or delete has already reached the
					// calendar.
					@Override
					public void onClick(DialogInterface dialog, int whichoption)
					{
						//leave the dialog
					}
				}).setNeutralButton(R.string.add, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichoption)
					{
						//add
						AddHolidayFragmentDialog dialogAddHoliday = new AddHolidayFragmentDialog();
						// This dialog closes when Add is pressed; the add dialog reopens the list
						// after it finishes.
						dialogAddHoliday.setCalendar(calendar);
						dialogAddHoliday.setListener(listener);
						dialogAddHoliday.show(getFragmentManager(), "add_holiday");
					}
					
				}).create();

	}

	// Reloads the holidays from the calendar, so entries deleted through the calendar disappear
	// from the list.
	private void redraw()
	{
		holidayAdapter.actualize(calendar.getHolidays());
		holidayAdapter.notifyDataSetChanged();
	}

}
