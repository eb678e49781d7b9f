/*
 * Edits the days off of the resource held by the hosting ResourceDetailFragmentActivity. The From
 * and To buttons open date pickers whose listeners set midnight calendars and keep From no later
 * than To. Add stores the interval on the resource, rebuilds the list and clears both dates.
 * Long-pressing a row opens an action mode whose Remove item deletes that row's interval. The row
 * text comes from getDaysOff(format) while the intervals come from getDaysOff(), and redraw
 * refreshes both together, so the code relies on both calls returning entries in the same order.
 */
package com.garnerex.ganttman_lib.gui.resource;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.DatePickerFragment;
import com.garnerex.ganttman_lib.project.calendar.MyCalendarAbstract;
import com.garnerex.ganttman_lib.project.calendar.TimeInterval;
import com.garnerex.ganttman_lib.project.resource.Resource;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ResourceDaysOffFragment extends SherlockFragment {
	
	Button from, to, add;
	ListView daysOffList;
	private Resource resource;
	// cal.MONTH is 0 based
	Calendar fromDate = null, toDate = null;
	/**
	 * Intervals in list order, looked up by row position on long press and reloaded in redraw.
	 */
	TimeInterval[] daysOff;
	/**
	 * Built from the "dateFormat" preference, defaulting to MM/dd/yy, and used for the button
	 * captions.
	 */
	SimpleDateFormat dateFormat;
	SharedPreferences pref;
	
	/**
	 * When the new From lies after To, or To is unset, To is pulled up to From so the pair never
	 * inverts. For example, with To on day 3, picking From on day 5 moves To to day 5.
	 */
	DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			fromDate = MyCalendarAbstract.getMidnightCalendar(year,
					monthOfYear, dayOfMonth);
			from.setText(dateFormat.format(fromDate.getTime()));
			// Calendar.after returns false for a null argument, so the null test after it still
			// catches an unset To.
			if (fromDate.after(toDate) || toDate == null) {
				// A copy, so From and To never refer to the same Calendar object.
				toDate = (Calendar) fromDate.clone();
				to.setText(dateFormat.format(toDate.getTime()));
			}
		}
	};

	/**
	 * Mirror of fromDateListener: an earlier To, or an unset From, pulls From down to a copy of
	 * To.
	 */
	DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			toDate = MyCalendarAbstract.getMidnightCalendar(year, monthOfYear, dayOfMonth);
			to.setText(dateFormat.format(toDate.getTime()));
			if (toDate.before(fromDate) || fromDate == null) {
				fromDate = (Calendar) toDate.clone();
				from.setText(dateFormat.format(fromDate.getTime()));
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_days_off, container, false);
		// The hosting activity must be a ResourceDetailFragmentActivity; the resource edited here
		// is the activity's own object.
		resource = ((ResourceDetailFragmentActivity)getSherlockActivity()).resource;
		pref = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());
		daysOff = resource.getDaysOff();
		dateFormat = new SimpleDateFormat(pref.getString("dateFormat","MM/dd/yy"));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSherlockActivity(),
				android.R.layout.simple_list_item_1, resource.getDaysOff(
						pref.getString("dateFormat", "MM/dd/yy")));
						
		from = (Button)v.findViewById(R.id.from);
		from.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DatePickerFragment date;
				// An unset date opens the picker with its default; otherwise the picker starts at
				// the current choice.
				if (fromDate == null) {
					date = DatePickerFragment.newInstance();
				} else {
					date = DatePickerFragment.newInstance(fromDate);
				}
				date.setCallBack(fromDateListener);
				date.show(getSherlockActivity().getSupportFragmentManager(),getString(R.string.from));
			}
		});
		
		to = (Button)v.findViewById(R.id.to);
		to.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DatePickerFragment date;
				if (toDate == null) {
					date = DatePickerFragment.newInstance();
				} else {
					date = DatePickerFragment.newInstance(toDate);
				}
				date.setCallBack(toDateListener);
				date.show(getSherlockActivity().getSupportFragmentManager(),getString(R.string.to));
			}
		});
		
		add = (Button)v.findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both dates are required. The listeners normally keep From no later than To, and
				// the after check is a second guard before the interval is stored.
				if (fromDate != null && toDate != null) {
					if (fromDate.after(toDate)) {
						Toast.makeText(getSherlockActivity(), R.string.early_to_date,
								Toast.LENGTH_SHORT).show();
					} else {
						resource.addDaysOff(fromDate, toDate);
						redraw();
						// Clearing the dates after a successful add makes the next interval start
						// from scratch.
						restartFromTo();
					}
				} else {
					Toast.makeText(getSherlockActivity(), R.string.insert_date,
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		daysOffList = (ListView)v.findViewById(R.id.list_days_off);
		daysOffList.setAdapter(adapter);
		
		daysOffList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
						// The action mode captures the interval itself, taken from daysOff at the
						// pressed position.
						getSherlockActivity()
								.startActionMode(new DaysOffActionMode(daysOff[position]));						
						return true;
					}
				});
		setHasOptionsMenu(true);						
		return v;
	}

	/**
	 * Resets both dates to null and puts the prompt text back on both buttons.
	 */
	private void restartFromTo() {
		fromDate = null;
		toDate = null;
		to.setText(R.string.insert_date);
		from.setText(R.string.insert_date);
	}
	
	/**
	 * Builds a fresh adapter from the resource's current strings and reloads daysOff from the same
	 * resource, so row positions and intervals match again after an add or remove.
	 */
	private void redraw() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSherlockActivity(),
				android.R.layout.simple_list_item_1, resource.getDaysOff(
						pref.getString("dateFormat", "MM/dd/yy")));
		daysOff = resource.getDaysOff();	
		daysOffList.setAdapter(adapter);
		daysOffList.invalidate();
	}
	
	
	
	/**
	 * Contextual bar for one long-pressed day-off interval, offering a single Remove action.
	 */
	private class DaysOffActionMode implements ActionMode.Callback {
		private static final int MENU_DISCARD = 1;
		TimeInterval timeInterval;
		public DaysOffActionMode(TimeInterval timeInterval) {
			this.timeInterval = timeInterval;
		}
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Remove is shown with icon and text.
			menu.add(0, MENU_DISCARD, 1, R.string.remove).setIcon(R.drawable.discard).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);		
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the menu was not changed.
			return false;
		}		

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case (MENU_DISCARD) :
				// Removes the interval captured at long press, then reloads the list.
				resource.removeDaysOff(this.timeInterval);
				redraw();
				break;
			}			
			// The mode is finished for any item, so the bar closes after every click.
			mode.finish();
			return true;
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			
		}
		
	}
}
