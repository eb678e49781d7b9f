/*
 * Adapts a list of holiday and working-day entries for a ListView, one row per entry showing its
 * date, its upper-cased type and its summary. The list is sorted on construction and again on each
 * actualize call. getView formats repeating entries with the short date format and one-off entries
 * with the long one.
 */
package com.garnerex.ganttman_lib.gui.properties;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.MainActivity;
import com.garnerex.ganttman_lib.project.calendar.HolidayWorkingDay;
import com.garnerex.ganttman_lib.project.calendar.MyCalendarAbstract;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class HolidayAdapter extends BaseAdapter {

	protected List<HolidayWorkingDay> holidays;
	/**
	 * Static, so all adapters share it, and each new constructor call replaces it.
	 */
	private static LayoutInflater inflater=null;
	Context mContext;
	SimpleDateFormat shortFormat, longFormat;
	
	public HolidayAdapter(Activity activity, List<HolidayWorkingDay> holidays) {
		inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext=activity;
		formatArray(holidays);
		longFormat=new SimpleDateFormat(MainActivity.getLongDateFormat(activity));
		shortFormat=new SimpleDateFormat(MainActivity.getShortDateFormat(activity));
	}
	
	/**
	 * Keeps the caller's list rather than a copy and sorts it in place by HolidayWorkingDay's
	 * natural order, so the caller's list is reordered too.
	 */
	private void formatArray(List<HolidayWorkingDay> holidaysArray) {
		this.holidays=holidaysArray;
		Collections.sort(holidays);
	}

	@Override
	public int getCount() {
		return holidays.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end yields null instead of throwing. With 3 entries, position 3
		// returns null. A negative position still reaches get.
		if(position>(holidays.size()-1)){
			return null;
		}else{
			return (holidays.get(position));
		}
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view=convertView;
		// A recycled row view is reused; a new one is inflated only when none is passed in.
		if(convertView == null)
            view = inflater.inflate(R.layout.row_holiday, null);	
		TextView holidayDate=(TextView) view.findViewById(R.id.holiday_date);
		TextView summary=(TextView) view.findViewById(R.id.summary);
		TextView type=(TextView) view.findViewById(R.id.holiday_type);

		HolidayWorkingDay exception=holidays.get(position);
		Calendar date=exception.getDate();

		// holidays repeating every year are stored with the year 1991
		if(date.get(Calendar.YEAR)==MyCalendarAbstract.REPEAT_YEAR){
			holidayDate.setText(shortFormat.format(date.getTime()));
		}else{			
			holidayDate.setText(longFormat.format(date.getTime()));
		}
		type.setText(holidays.get(position).getType().getVisibleType(mContext).toUpperCase());
		summary.setText(holidays.get(position).getSummary());
		return view;
	}

	/**
	 * Swaps in the new list, re-sorts it and tells the ListView to redraw.
	 */
	public void actualize(List<HolidayWorkingDay> holidays) {
		formatArray(holidays);
		notifyDataSetChanged();
	}
	
}
