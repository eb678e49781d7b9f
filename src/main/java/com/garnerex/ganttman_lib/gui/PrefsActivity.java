/*
 * Holds the SharedPreferences key names shared by the app's screens and shows the settings screen
 * inflated from R.xml.preferences; MainActivity reads and writes several of these keys directly.
 */
package com.garnerex.ganttman_lib.gui;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.garnerex.ganttman_lib.R;

public class PrefsActivity extends SherlockPreferenceActivity {

	
	public static final String IS_DONATE_RATE_ALLOWED= "donate";
	
	
	/**
	 * MainActivity reads this counter with default 0 and stores it plus one on every onCreate.
	 */
	public final static String COUNT_EXEC = "countExec";
	public final static String TASK_LIST_WIDTH ="taskListWIdth";
	

	public static final String CONTROL_UNCOMPLETE = "control_uncomplete";
	public static final String COLUMN_PRIORITY = "column_priority";
	public static final String COLUMN_FINISH = "column_finish";
	public static final String COLUMN_DURATION = "column_duration";
	public static final String COLUMN_START = "column_start";
	public static final String DRIVE_ACCOUNT ="driveAccount";
	public final static String DATE_FORMAT = "dateFormat";
	public final static String FIRST_DAY_OF_WEEK = "firstDayOfWeek";
	/**
	 * Missing means first launch; MainActivity then stores the default date format and first
	 * weekday, copies the example project and sets this false.
	 */
	public final static String FIRST_USE = "firstUse";
	public static final String SHOW_TRANSLATION = "trans";
	public static final String ACTION_CLICK = "actionCLick";
	public static final String ACTION_LONG_CLICK = "actionLongCLick";
	public static final String APPLY_GROUP_SETTING = "group_settings";
	/**
	 * Stores the folder of the last picked file, ending in a slash, used as the file picker's
	 * start folder.
	 */
	public static final String LAST_FOLDER = "lastFolder";
	public static final String SHOW_RESOURCES = "showResources";
	public static final String GANTT_SHORT_DATE = "shortDate";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);

	}

}
