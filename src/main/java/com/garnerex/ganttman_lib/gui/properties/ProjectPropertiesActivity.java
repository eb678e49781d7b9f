/*
 * Edits the project held in Globals on a form. The four text fields write name, company, website
 * and description straight into the Project on every change. The weekday boxes, the calendar-type
 * radio group and the holiday dialog change the task manager's calendar and raise the recountTask
 * flag, so tasks are recounted later rather than on each change. The recount happens when the
 * screen is left through myFinish or when its state is about to be saved. Back, home and the menu
 * take one path for a new project and another for an existing one, and every method after onCreate
 * relies on the views and project it wires up.
 */
package com.garnerex.ganttman_lib.gui.properties;

import java.util.Calendar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.Globals;
import com.garnerex.ganttman_lib.gui.chart.gantt.GanttChartActivity;
import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.calendar.MyCalendar;

public class ProjectPropertiesActivity extends SherlockFragmentActivity {
	/**
	 * Read from the EXTRA_IN_NEW extra in onCreate. When true, the menu gains OK and Cancel, and
	 * Back and home close the screen without the recount or the name check.
	 */
	protected boolean isNewProject = false;
	public static final String EXTRA_IN_NEW = "new";

	private Project project;
	private EditText name, organization, weblink, description;
	private CheckBox mo, tu, we, th, fr, su, sa;
	private RadioButton allDaysType, weekendsType;
	private RadioGroup calendarType;
	private ImageView url;
	/**
	 * Raised by any weekday, calendar-type or holiday change and read by myFinish and
	 * onSaveInstanceState, which recount tasks only while it is true. Nothing here resets it, so
	 * once raised every later exit recounts.
	 */
	boolean recountTask = false;
	/**
	 * Item ids matched in onOptionsItemSelected; MENU_OK is declared apart as protected, with the
	 * value 2 between the other two.
	 */
	private static final int MENU_HOLIDAYS = 1, MENU_CANCEL = 3;
	protected static final int MENU_OK = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_project_properties);

		// A missing extra yields false, so the screen then treats the project as an existing one.
		isNewProject = getIntent().getBooleanExtra(EXTRA_IN_NEW, false);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		getSherlock().setProgressBarIndeterminateVisibility(false);
		getSupportActionBar().setTitle(R.string.project_properties);
		// The project is shared through Globals, not passed in the intent. With none loaded, the
		// activity closes at once and no view or listener is set up.
		project = Globals.getInstance().getProject();
		if (project == null) {
			finish();
		} else {

			name = (EditText) findViewById(R.id.prop_name);
			// The text is set before the watcher is attached, so filling the field from the
			// project does not write back into it.
			name.setText(project.getName());
			// Each edit writes the whole text into the project at once. There is no separate save
			// step, so edits stay in the project even after Cancel.
			name.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) { }

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

				@Override
				public void afterTextChanged(Editable s) {
					project.setName(s.toString());
				}
			});

			organization = (EditText) findViewById(R.id.prop_organization);
			organization.setText(project.getCompany());
			organization.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) { }

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

				@Override
				public void afterTextChanged(Editable s) {
					project.setCompany(s.toString());
				}
			});

			weblink = (EditText) findViewById(R.id.prop_weblink);
			weblink.setText(project.getWebsite());
			weblink.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) { }

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

				@Override
				public void afterTextChanged(Editable s) {
					project.setWebsite(s.toString());
				}
			});

			description = (EditText) findViewById(R.id.prop_description);
			description.setText(project.getDescription());
			description.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) { }

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

				@Override
				public void afterTextChanged(Editable s) {
					project.setDescription(s.toString());
				}
			});

			// A checked box means a non-working day. The state is set before the listener is
			// attached, so loading it does not raise recountTask.
			mo = (CheckBox) findViewById(R.id.check_mo);
			mo.setChecked(project.getTaskManager().getCalendar().isNonWorkingDay(Calendar.MONDAY));
			mo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checked maps to WEEKEND and unchecked to WORK. When setDayType returns
					// false, the box is unchecked again, and that setChecked call fires this
					// listener once more with isChecked false, which requests WORK. recountTask is
					// raised even when the change was refused.
					if (!project.getTaskManager().getCalendar().setDayType(Calendar.MONDAY, isChecked ? MyCalendar.DayType.WEEKEND : MyCalendar.DayType.WORK)) {
						mo.setChecked(false);
					}
					recountTask = true;
				}

			});

			// Same pattern as Monday; Wednesday through Sunday below repeat it with their own
			// Calendar constant.
			tu = (CheckBox) findViewById(R.id.check_tu);
			tu.setChecked(project.getTaskManager().getCalendar().isNonWorkingDay(Calendar.TUESDAY));
			tu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (!project.getTaskManager().getCalendar().setDayType(Calendar.TUESDAY, isChecked ? MyCalendar.DayType.WEEKEND : MyCalendar.DayType.WORK)) {
						tu.setChecked(false);
					}
					recountTask = true;
				}

			});

			we = (CheckBox) findViewById(R.id.check_we);
			we.setChecked(project.getTaskManager().getCalendar().isNonWorkingDay(Calendar.WEDNESDAY));
			we.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (!project.getTaskManager().getCalendar().setDayType(Calendar.WEDNESDAY, isChecked ? MyCalendar.DayType.WEEKEND : MyCalendar.DayType.WORK)) {
						we.setChecked(false);
					}
					recountTask = true;
				}

			});

			th = (CheckBox) findViewById(R.id.check_th);
			th.setChecked(project.getTaskManager().getCalendar().isNonWorkingDay(Calendar.THURSDAY));
			th.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (!project.getTaskManager().getCalendar().setDayType(Calendar.THURSDAY, isChecked ? MyCalendar.DayType.WEEKEND : MyCalendar.DayType.WORK)) {
						th.setChecked(false);
					}
					recountTask = true;
				}

			});

			fr = (CheckBox) findViewById(R.id.check_fr);
			fr.setChecked(project.getTaskManager().getCalendar().isNonWorkingDay(Calendar.FRIDAY));
			fr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (!project.getTaskManager().getCalendar().setDayType(Calendar.FRIDAY, isChecked ? MyCalendar.DayType.WEEKEND : MyCalendar.DayType.WORK)) {
						fr.setChecked(false);
					}
					recountTask = true;
				}

			});

			sa = (CheckBox) findViewById(R.id.check_sa);
			sa.setChecked(project.getTaskManager().getCalendar().isNonWorkingDay(Calendar.SATURDAY));
			sa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (!project.getTaskManager().getCalendar().setDayType(Calendar.SATURDAY, isChecked ? MyCalendar.DayType.WEEKEND : MyCalendar.DayType.WORK)) {
						sa.setChecked(false);
					}
					recountTask = true;
				}

			});

			su = (CheckBox) findViewById(R.id.check_su);
			su.setChecked(project.getTaskManager().getCalendar().isNonWorkingDay(Calendar.SUNDAY));
			su.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (!project.getTaskManager().getCalendar().setDayType(Calendar.SUNDAY, isChecked ? MyCalendar.DayType.WEEKEND : MyCalendar.DayType.WORK)) {
						su.setChecked(false);
					}
					recountTask = true;
				}

			});

			allDaysType = (RadioButton) findViewById(R.id.radio_all_days);
			weekendsType = (RadioButton) findViewById(R.id.radio_weekends);

			calendarType = (RadioGroup) findViewById(R.id.radiogroup_calendar_type);
			// Both radio buttons are set before the group listener is attached, so the initial
			// state triggers neither a calendar change nor a recount. The weekday boxes are
			// editable only under the weekend calendar.
			if (project.getTaskManager().isAllDayCalendar()) {
				weekendsType.setChecked(false);
				allDaysType.setChecked(true);
				setWeekendButton(false);
			} else {
				weekendsType.setChecked(true);
				allDaysType.setChecked(false);
				setWeekendButton(true);
			}

			calendarType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Matching is by button id. A checkedId of -1, as sent when the group is
					// cleared, matches neither branch but still raises recountTask.
					if (checkedId == weekendsType.getId()) {
						project.getTaskManager().setWeekendCalendar();
						setWeekendButton(true);
					} else if (checkedId == allDaysType.getId()) {

						project.getTaskManager().setAllDayCalendar();
						setWeekendButton(false);
					}
					recountTask = true;
				}
			});
			url = (ImageView) findViewById(R.id.url_browser);
			url.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String web = weblink.getText().toString();
					if (!web.equals("")) {
						if (!web.startsWith("https://") && !web.startsWith("http://")) {
							web = "http://" + web;
						}

						Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
						intent.setData(Uri.parse(web));
						startActivity(intent);
					}
				}
			});

		}

	}

	/**
	 * Enables or greys out all seven weekday boxes together, following the calendar type chosen in
	 * the radio group.
	 */
	private void setWeekendButton(boolean isEnabled) {
		mo.setEnabled(isEnabled);
		tu.setEnabled(isEnabled);
		we.setEnabled(isEnabled);
		th.setEnabled(isEnabled);
		fr.setEnabled(isEnabled);
		su.setEnabled(isEnabled);
		sa.setEnabled(isEnabled);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Holidays is always added. OK and Cancel are added only for a new project, and the order
		// values 1 to 3 keep them in that sequence on the action bar.
		menu.add(Menu.NONE, MENU_HOLIDAYS, 1, R.string.holidays).setIcon(R.drawable.today).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		if (isNewProject) {
			menu.add(Menu.NONE, MENU_OK, 2, R.string.ok).setIcon(R.drawable.check).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			menu.add(Menu.NONE, MENU_CANCEL, 3, R.string.cancel).setIcon(R.drawable.cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True marks an item as handled here; any other id returns false so the framework can
		// process it.
		boolean myResult = true;
		
		switch (item.getItemId()) {
		// The Up button behaves like Back in onKeyDown: a plain finish for a new project, myFinish
		// otherwise.
		case android.R.id.home:
			if (isNewProject) {
				finish();
			} else {
				myFinish();
			}
			break;
		case MENU_HOLIDAYS:
			// The dialog works on the live project calendar, and its change listener raises
			// recountTask so holiday edits are counted on exit.
			HolidayFragmentDialog holidayFragment = new HolidayFragmentDialog();
			holidayFragment.setCalendar(project.getTaskManager().getCalendar());
			holidayFragment.setListener(new HolidayFragmentDialog.ChangeListener() {
				
				@Override
				public void onChange() {
					recountTask = true;
				}
			});
			holidayFragment.show(getSupportFragmentManager(), "holiday");

			break;
		case MENU_OK:
			if (isNewProject) {
				// For a new project, OK checks the name and opens the Gantt chart on top. This
				// activity stays in place, and no recount runs on this path.
				if (isNameFilled()) {
					Intent intent = new Intent(this, GanttChartActivity.class);
					startActivity(intent);
				}
			} else {
				myFinish();
			}
			break;
		case MENU_CANCEL:
			finish();
			break;
		default:
			myResult = false;
		}

		return myResult;
	}

	/**
	 * Shows the indeterminate progress indicator and recounts only if a calendar setting changed.
	 * It then finishes only when the name is filled. With a blank name the screen stays open with
	 * a toast, even though the recount has already run. The indicator is hidden again in both
	 * cases.
	 */
	protected void myFinish() {

		getSherlock().setProgressBarIndeterminateVisibility(true);
		if (recountTask) {
			project.getTaskManager().recountTasks();
		}

		if (isNameFilled()) {
			finish();
		}
		getSherlock().setProgressBarIndeterminateVisibility(false);

	}

	protected boolean isNameFilled() {
		boolean filled = false;
		// Only plain spaces are stripped. A name of "   " becomes "" and shows the fill_name
		// toast, while a tab or newline alone counts as filled.
		if (name.getText().toString().replace(" ", "").equals("")) {
			Toast.makeText(this, getResources().getString(R.string.fill_name), Toast.LENGTH_SHORT).show();
		} else {
			filled = true;
		}
		return filled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back is handled like the home button, and returning true marks the key as consumed so
		// the default handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isNewProject) {
				finish();
			} else {
				myFinish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// The screen is closed instead of having its state saved, and a changed calendar recomputes
	// tasks first, as on closing.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (recountTask) {
			project.getTaskManager().recountTasks();
		}
		finish();
	}

	@Override
	protected void onPause() {
		// Each pause records RESULT_OK with an empty intent, whichever exit or interruption caused
		// it. The caller gets the code but no data.
		Intent result = new Intent();
		setResult(RESULT_OK, result);
		super.onPause();
	}

}
