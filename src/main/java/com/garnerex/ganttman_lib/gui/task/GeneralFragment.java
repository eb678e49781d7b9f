/*
 * Edits the general fields of the task held by the hosting TaskFragmentActivity: name, milestone
 * flag, start and end dates, duration, web link, colour, priority and completion. onCreateView
 * reads the task from the activity, fills each widget from it and attaches listeners that write
 * user changes straight back into the task, so there is no separate save step here. After a change
 * that can move dates (duration, milestone, date pickers), the shown dates are reread from the
 * task rather than taken from the input. A DependenceChange listener built in the constructor is
 * handed to the activity in onAttach. When called, it rereads the dates through actualizeDates,
 * which relies on the views and dateFormat that onCreateView sets up.
 */
package com.garnerex.ganttman_lib.gui.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.DatePickerFragment;
import com.garnerex.ganttman_lib.gui.colorPicker.ColorPickerDialog;
import com.garnerex.ganttman_lib.project.calendar.MyCalendarAbstract;
import com.garnerex.ganttman_lib.project.task.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GeneralFragment extends SherlockFragment{
	protected EditText name;
	private CheckBox isMilestone;
	protected EditText duration;
	protected EditText weblink;
	private Button startDate;
	private Button endDate;
	private Button durationMinus;
	private Button durationPlus;
	private RatingBar priority;
	private SeekBar completeBar;
	private TextView completeText;
	private TextView colorPicker;
	private ImageView url;
	
	
	
	/**
	 * The same Task object as the activity's task field, which PredecessorsFragment also reads, so
	 * edits made here are visible there without copying.
	 */
	private Task task;
	
    SimpleDateFormat dateFormat;
	
	protected static final String DIALOG_COLOR = "colorPicker";
	
	//listener on change
	private PredecessorsFragment.DependenceChange listener;
	
	/**
	 * The listener is built here rather than in onCreateView because onAttach runs first and
	 * already passes it to the activity.
	 */
	public GeneralFragment(){
		listener = new PredecessorsFragment.DependenceChange() {
			@Override
			public void onDependenceChange() {
				actualizeDates();
			}
		};
	}
	
	@SuppressLint("SimpleDateFormat")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_general, container, false);
		
		task = ((TaskFragmentActivity)getSherlockActivity()).task;
		// Without a task the activity is closed, and the inflated view is returned with none of
		// its widgets filled or wired.
		if(task==null){
			this.getSherlockActivity().finish();
		}else{		
			// The pattern is read once each time the view is built, so a changed preference shows
			// the next time this view is created. With no stored value the buttons show
			// month/day/two-digit year.
			dateFormat = new SimpleDateFormat(PreferenceManager.getDefaultSharedPreferences(getSherlockActivity()).getString("dateFormat", "MM/dd/yy"));
			
			isMilestone = (CheckBox) v.findViewById(R.id.milestone);
			name = (EditText) v.findViewById(R.id.task_name);
			duration = (EditText) v.findViewById(R.id.duration);
			weblink = (EditText) v.findViewById(R.id.web_link);
			startDate = (Button) v.findViewById(R.id.start_date);
			endDate = (Button) v.findViewById(R.id.end_date);
			durationMinus = (Button) v.findViewById(R.id.duration_minus);
			durationPlus = (Button) v.findViewById(R.id.duration_plus);
			completeBar = (SeekBar) v.findViewById(R.id.progress_bar);
			colorPicker = (TextView) v.findViewById(R.id.color_picker);
			completeText = (TextView) v.findViewById(R.id.progress_text);
			url = (ImageView) v.findViewById(R.id.url_browser);
			priority = (RatingBar) v.findViewById(R.id.priority);
			
			name.setText(task.getName());
			
			
			// Each keystroke renames the task at once; the before and after hooks are unused.
			name.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					task.setName(s.toString());
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			
			
			// This runs before the duration watcher below is attached, so filling the duration
			// field here does not yet feed back into setDurationCountEnd.
			actualizeDates();
			startDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DatePickerFragment date = DatePickerFragment.newInstance(task.getStart());
					date.setCallBack(startDateListener);
					date.show(getSherlockActivity().getSupportFragmentManager(), getString(R.string.start_date));
				}
			});
			endDate.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					DatePickerFragment date = DatePickerFragment.newInstance(task.getEnd());
					date.setCallBack(endDateListener);
					date.show(getSherlockActivity().getSupportFragmentManager(), getString(R.string.end_date));
				}
			});
			
			
			// Empty or non-numeric text, as while the field is being cleared, makes parseInt
			// throw, and the watcher returns with the task unchanged. Only the date buttons are
			// refreshed, because setting this field's own text inside its watcher would call the
			// watcher again. Code that sets the field elsewhere (actualizeDates, the plus and
			// minus buttons, the milestone box) does trigger this watcher, which then calls
			// setDurationCountEnd again with the value just shown.
			duration.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					int i;
					try{
						i = Integer.parseInt(s.toString());
						task.setDurationCountEnd(i);
					}catch(Exception e){
						return;
					}
					startDate.setText(dateFormat.format(task.getStart().getTime()));
					endDate.setText(dateFormat.format(task.getEnd().getTime()));
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			
			isMilestone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// After the flag changes, end, duration and progress are locked while checked
					// and unlocked otherwise, and start, end and duration are all reread from the
					// task.
					task.setMilestoneWithoutApply(isChecked);
					setEndDurationProgressEnable(!(isChecked));
					
					startDate.setText(dateFormat.format(task.getStart().getTime()));
					endDate.setText(dateFormat.format(task.getEnd().getTime()));
					duration.setText(String.valueOf(task.getDuration()));
					
				}
			});
			// This is set after the listener is attached. For a milestone the box changes to
			// checked and the listener applies the lock; for a non-milestone the box stays
			// unchecked and no callback fires.
			isMilestone.setChecked(task.isMilestone());
			
			
			weblink.setText(task.getWebsite());
			weblink.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					task.setWebsite(s.toString());
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});
			
			url.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String web = weblink.getText().toString();
					if(web.equals("")) return;
					if (!web.startsWith("https://") && !web.startsWith("http://")){
						web = "http://" + web;
					}
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(web));
					startActivity(i);
				}
			});
			
			durationMinus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The step starts from the task's own duration, not from the text field.
					// Setting the field afterwards also runs the duration watcher with that same
					// number.
					task.setDurationCountEnd(task.getDuration()-1);
					startDate.setText(dateFormat.format(task.getStart().getTime()));
					endDate.setText(dateFormat.format(task.getEnd().getTime()));
					duration.setText(String.valueOf(task.getDuration()));
				}
			});

			durationPlus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					// Same sequence as the minus button, with a step of one upward.
					task.setDurationCountEnd(task.getDuration()+1);
					startDate.setText(dateFormat.format(task.getStart().getTime()));
					endDate.setText(dateFormat.format(task.getEnd().getTime()));
					duration.setText(String.valueOf(task.getDuration()));
				}
			});
			
			colorPicker.setBackgroundColor(task.getColor());
			colorPicker.setText(R.string.choose);
			colorPicker.setTextColor(getResources().getColor(R.color.my_grey));
			colorPicker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ColorPickerDialog dialog = new ColorPickerDialog();
					
					dialog.setListener(new ColorPickerDialog.OnColorPickedListener() {
						@Override
						public void colorPicked(int color) {
							// The preview background and the task colour are updated together from
							// the picked value.
							colorPicker.setBackgroundColor(color);
							task.setColor(color);
							}
						});
					dialog.show(getSherlockActivity().getSupportFragmentManager(), DIALOG_COLOR);
				}
			});
			
			priority.setRating(task.getPriority().getRating());
			priority.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
					// The bar's float is rounded to a whole star count, so 2.5 becomes 3. A count
					// with no matching Priority falls back to NORMAL.
					Task.Priority p = Task.Priority.findByRating(Math.round(rating));
					if (p==null){
						p=Task.Priority.NORMAL;
					}
					task.setPriority(p);
				}
			});
						
			// Progress is set before the listener is attached, so the initial value is not written
			// back to the task, and the label is filled by hand instead.
			completeBar.setProgress(task.getComplete());
			actualizeProgressText();
			completeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Releasing the thumb copies the current value into the secondary progress.
					seekBar.setSecondaryProgress(seekBar.getProgress());
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					return;
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Each step of the bar is stored in the task, not just the final value on
					// release.
					task.setComplete(progress);
					actualizeProgressText();
				}
			});
			
			((TaskFragmentActivity)getSherlockActivity()).setNameText(name);
			
			//check if is group
			if(task.hasChildren()){
				// Groups get start, milestone, end, duration and progress locked. This runs after
				// setChecked, so the locks hold as the final state.
				setForGroup();
			}
		}	
		return v;
	}
	
	/**
	 * Called from onCreateView and from the dependence listener. Once the duration watcher is
	 * attached, writing the duration text here also runs it.
	 */
	public void actualizeDates() {
		startDate.setText(dateFormat.format(task.getStart().getTime()));
		endDate.setText(dateFormat.format(task.getEnd().getTime()));
		duration.setText(String.valueOf(task.getDuration()));
	}
	
	/**
	 * For example, a completion of 40 shows the localized progress label followed by " 40%".
	 */
	private void actualizeProgressText(){
		completeText.setText(getString(R.string.progress) + " "
				+ String.valueOf(task.getComplete()) + "%");
	}
	private void setForGroup(){
		setEndDurationProgressEnable(false);
		startDate.setEnabled(false);
		isMilestone.setEnabled(false);
	}
	/**
	 * Shared by milestone and group handling; the start button is locked only by setForGroup.
	 */
	private void setEndDurationProgressEnable(boolean isEnabled){
		endDate.setEnabled(isEnabled);
		durationMinus.setEnabled(isEnabled);
		durationPlus.setEnabled(isEnabled);
		duration.setEnabled(isEnabled);
		completeBar.setEnabled(isEnabled);
	}
	
	/**
	 * Applies a picked start date at midnight. When the current end lies before it, the end is
	 * moved to the new start first, so start never ends up after end: an end on the 10th and a new
	 * start on the 12th give an end of the 12th, then a start of the 12th. A non-working day only
	 * raises a toast, and the date is still applied.
	 */
	private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			Calendar newStart = MyCalendarAbstract.getMidnightCalendar(year, monthOfYear, dayOfMonth);
			if (task.getEnd().before(newStart)){
				task.setEndCountDuration(newStart);
			}
			if(task.getManager().getCalendar().isNonWorkingDay(newStart)){
				Toast.makeText(getSherlockActivity(), R.string.chose_non_working, Toast.LENGTH_SHORT).show();
			}
			task.setStartCountDuration(newStart);
			startDate.setText(dateFormat.format(task.getStart().getTime()));
			endDate.setText(dateFormat.format(task.getEnd().getTime()));
			duration.setText(String.valueOf(task.getDuration()));
		}
	};
	
	
	/**
	 * Mirrors the start listener: a start lying after the picked end is pulled back to it first,
	 * and a non-working end day only raises a toast.
	 */
	private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			Calendar newEnd = MyCalendarAbstract.getMidnightCalendar(year, monthOfYear, dayOfMonth);
			if (task.getStart().after(newEnd)){
				task.setStartCountDuration(newEnd);
			}
			if(task.getManager().getCalendar().isNonWorkingDay(newEnd)){
				Toast.makeText(getSherlockActivity(), R.string.chose_non_working, Toast.LENGTH_SHORT).show();
			}
			task.setEndCountDuration(newEnd);
			startDate.setText(dateFormat.format(task.getStart().getTime()));
			endDate.setText(dateFormat.format(task.getEnd().getTime()));
			duration.setText(String.valueOf(task.getDuration()));
		}
	};

	@Override
	public void onAttach(Activity activity) {
		// The activity must be a TaskFragmentActivity. It receives the dependence listener before
		// onCreateView runs.
		super.onAttach(activity);
		((TaskFragmentActivity)activity).setGeneralListener(listener);
	}
}
