/*
 * Shows a dialog that loads the gantt chart's click actions, column visibility, date format and
 * task list width from the default shared preferences into widgets, and writes them back only when
 * OK is pressed. Callers set the listener, the activity and the pro flag before the dialog is
 * created, because onCreateDialog reads the activity and isProVersion while it builds the view.
 * onCreateDialog stores the preferences in pref. The OK handler passes that same object to
 * saveBasicItems and then notifies the listener, so the listener sees the saved values. Cancel
 * writes nothing.
 */
package com.garnerex.ganttman_lib.gui.chart.gantt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.MainActivity;

public class ControlAppearanceDialogFragment extends SherlockDialogFragment {
	
	/**
	 * Spinner positions stored under the click preference keys; as defaults they select position 1
	 * for long click and position 2 for click.
	 */
	public static final int CONTROL_EXPAND_CLOSE = 0;
	public static final int CONTROL_ACTION_BAR = 1;
	public static final int CONTROL_EDIT_TASK = 2;
	SharedPreferences pref;
	Activity activity;
	
	private Spinner clickSpinner;
	private Spinner longClickSpinner;
	private CheckBox showResources;
	private CheckBox shortDateFormat;
	private CheckBox showStartDate;
	private CheckBox showFinishDate;
	private CheckBox showPriority;
	private CheckBox showDuration;
	private SeekBar listViewWidth;
	
	/**
	 * Changed only by setProVersion; while false, the resource checkbox is hidden but its stored
	 * value is still loaded and saved.
	 */
	boolean isProVersion = false;
	String[] clickOptions;
	
	
	public void setProVersion(){
		isProVersion = true;
	}
	
    public interface ControlAppearanceListener {
        public void onClickOk();
    }
    ControlAppearanceListener listener;
    
    public void setListener(ControlAppearanceListener listener)
    {
    	this.listener = listener;
    }
    
    /**
     * Needed for the display width. Without it, the width bar keeps the range and progress from
     * the layout, and OK saves that progress.
     */
    public void setActivity(Activity activity)
    {
    	this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
		LayoutInflater factory = LayoutInflater.from(getSherlockActivity());
		View view = factory.inflate(R.layout.fragment_control_appearance,
				null);
		
		clickSpinner = (Spinner) view.findViewById(R.id.click_spinner);
		longClickSpinner = (Spinner) view.findViewById(R.id.long_click_spinner);
		showResources = (CheckBox) view.findViewById(R.id.check_show_resource);
		shortDateFormat = (CheckBox) view.findViewById(R.id.check_short_date);
		showStartDate = (CheckBox) view.findViewById(R.id.check_start_date);
		showFinishDate = (CheckBox) view.findViewById(R.id.check_finish_date);
		showPriority = (CheckBox) view.findViewById(R.id.check_priority);
		showDuration = (CheckBox) view.findViewById(R.id.check_duration);
		listViewWidth = (SeekBar) view.findViewById(R.id.seek_list_width);
		
		// Both spinners use the same option array, so a stored position names the same action for
		// click and long click.
		clickOptions = getResources().getStringArray(R.array.onClickAction);

		ArrayAdapter<String> adapterClick = new ArrayAdapter<String>(
				getSherlockActivity(),
				android.R.layout.simple_spinner_item, clickOptions);
		adapterClick
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		clickSpinner.setAdapter(adapterClick);
		
		
		ArrayAdapter<String> adapterLongClick = new ArrayAdapter<String>(
				getSherlockActivity(),
				android.R.layout.simple_spinner_item, clickOptions);
		adapterLongClick
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		longClickSpinner.setAdapter(adapterLongClick);
		
		// Kept in a field because saveBasicItems writes through it, so saving depends on
		// onCreateDialog having run first.
		pref = PreferenceManager.getDefaultSharedPreferences(getSherlockActivity());
		
		if(activity != null){
			// The bar's maximum is the display width, and the default is two fifths of it; for
			// example, a width of 1080 gives a starting progress of 432 when no value is stored.
			int width = MainActivity.getDisplayWidth(activity);
			listViewWidth.setMax(width);
			listViewWidth.setProgress(pref.getInt("taskListWIdth", 
					width * 2 / 5));
			listViewWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The secondary progress marks where the user last released the thumb.
					seekBar.setSecondaryProgress(seekBar.getProgress());
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}
			});
		}
		
		// These keys, including their odd capitalization, must match the ones written in
		// saveBasicItems exactly, or saved choices would not be read back.
		longClickSpinner.setSelection(pref.getInt("actionLongCLick", 
				CONTROL_ACTION_BAR));
		clickSpinner.setSelection(pref.getInt("actionCLick", 
				CONTROL_EDIT_TASK));
		shortDateFormat.setChecked(pref.getBoolean("shortDate", false));
		showStartDate.setChecked(pref.getBoolean("column_start", true));
		showFinishDate.setChecked(pref.getBoolean("column_finish", true));
		showPriority.setChecked(pref.getBoolean("column_priority", false));
		showDuration.setChecked(pref.getBoolean("column_duration", false));
		
		
		// Setting zero-size layout params as well as making it invisible keeps the checkbox from
		// taking up space in the layout.
		if(!isProVersion){
			showResources.setVisibility(View.INVISIBLE);
			showResources.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		}
		// Loading the stored value even when the checkbox is hidden means saving writes the same
		// value back, so a stored true survives in the non-pro case.
		showResources.setChecked(pref.getBoolean("showResources", false));
		
        return new AlertDialog.Builder(getActivity())
		.setView(view)
        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
        		// Preferences are written before the listener runs, so the listener reads the new
        		// settings.
        		saveBasicItems();
                if (listener!= null) {
                    listener.onClickOk();
                }
            }
        })
        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //Do nothing
            }
        })
       .create();
    }
    
    /**
     * Copies every widget state to preferences in one editor; commit writes synchronously and its
     * boolean result is ignored.
     */
    protected void saveBasicItems(){
    	SharedPreferences.Editor editor = pref.edit();
    	
    	editor.putInt("actionCLick", clickSpinner.getSelectedItemPosition());
    	editor.putInt("actionLongCLick", longClickSpinner.getSelectedItemPosition());

    	editor.putBoolean("showResources", showResources.isChecked());
    	editor.putBoolean("shortDate", shortDateFormat.isChecked());
    	editor.putBoolean("column_start", showStartDate.isChecked());
    	editor.putBoolean("column_finish", showFinishDate.isChecked());
    	editor.putBoolean("column_priority", showPriority.isChecked());
    	editor.putBoolean("column_duration", showDuration.isChecked());
    	
    	// The saved width uses the same scale as the bar's maximum, which is the display width.
    	editor.putInt("taskListWIdth", listViewWidth.getProgress());
    	
        editor.commit();
    }

}
