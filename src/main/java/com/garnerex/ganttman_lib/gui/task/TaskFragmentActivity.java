/*
 * Hosts the editing of one task as four tabs in a ViewPager: general, predecessors, resources and
 * notes. The task ID and a new flag come from the intent and the project from the Globals
 * singleton; the tab fragments read the task and project fields directly. Back and the home button
 * both save through ApplyChangeAsyncTask behind a non-cancelable progress dialog, and the screen
 * finishes when the listener reports completion. For a new task, Cancel deletes the task instead.
 * Dependence changes from the predecessors tab are forwarded to the listener set with
 * setGeneralListener.
 */
package com.garnerex.ganttman_lib.gui.task;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.Globals;
import com.garnerex.ganttman_lib.gui.TabsAdapter;
import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.task.Task;

public class TaskFragmentActivity extends SherlockFragmentActivity implements PredecessorsFragment.DependenceChange{

	// Intent extras
	// task ID
	public static final String EXTRA_IN_TASK_ID = "taskID";
	public static final String EXTRA_IN_NEW = "new";
	/**
	 * Default for a missing task ID; with it the activity finishes at once.
	 */
	public static final int WRONG_ID = -2; 
	
	protected Task task;
	protected Project project;
	/**
	 * Read from EXTRA_IN_NEW; only a new task gets the Cancel menu item.
	 */
	protected boolean isNew;
	
	/**
	 * Name field registered through setNameText; when it is set and empty, saving is refused.
	 */
	private EditText name;

	private ProgressDialog dialog;
	
	ApplyChangeAsyncTask.ChangeListener listener = new ApplyChangeAsyncTask.ChangeListener() {
		
		@Override
		public void onChangeDone() {
			// Dismisses the saving dialog and then finishes, once the background save reports
			// completion.
			if (dialog.isShowing()){
				dialog.dismiss();
			}
			finish();
		}
	};
	
	private static final int MENU_CANCEL = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which runs later in this
		// method.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		Intent intent = getIntent();

		int taskID = intent.getIntExtra(EXTRA_IN_TASK_ID, WRONG_ID);
		
		if (taskID == WRONG_ID) {
			finish();
		} else {
			getSherlock().setProgressBarIndeterminateVisibility(false);
			
			isNew = intent.getBooleanExtra(EXTRA_IN_NEW, false);

			project = Globals.getInstance().getProject();
			
			if (project == null) {
				finish();
			} else {
				// The tab fragments read this field; a null task makes ResourcesFragment close the
				// screen.
				task=project.getTaskManager().getTask(taskID);
			
				ViewPager mViewPager;
				mViewPager = new ViewPager(this);
				TabsAdapter mTabsAdapter;
				mTabsAdapter = new TabsAdapter(this, mViewPager);
				
				// The pager gets a fixed view ID, which the fragment pages it hosts need.
				mViewPager.setId(R.id.pager);
				setContentView(mViewPager);

				final ActionBar bar = getSupportActionBar();
				bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				bar.setDisplayShowTitleEnabled(false);
				bar.setDisplayHomeAsUpEnabled(true);

				mTabsAdapter.addTab(
						bar.newTab().setText(getResources().getString(R.string.general)), GeneralFragment.class,
						null);
				mTabsAdapter
						.addTab(bar.newTab()
								.setText(getResources().getString(R.string.predecessors)),
								PredecessorsFragment.class, null);
				mTabsAdapter
						.addTab(bar.newTab().setText(getResources().getString(R.string.resources)),
								ResourcesFragment.class, null);
				mTabsAdapter.addTab(bar.newTab().setText(getResources().getString(R.string.notes)),
						NotesFragment.class, null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getSherlock().setProgressBarIndeterminateVisibility(false);

		if(isNew){
			menu.add(0, MENU_CANCEL, 100, getString(R.string.cancel))
	          .setIcon(R.drawable.cancel)
	          .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
    	return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean result=true;
		switch (itemId) {
		case MENU_CANCEL:
			// Cancel is offered only for new tasks, so this removes the task this screen was
			// opened for and leaves without saving.
			project.getTaskManager().deleteTask(task);
			this.finish();
			result=false;
			break;
		case android.R.id.home:
			myFinish();
			break;
		default:
			result=false;
			break;
		}
		return result;
	}
	
	protected void setNameText(EditText editText){
		name=editText;
	}
	
	protected void myFinish(){
		// Only an empty name blocks saving: a short toast asks for it and the screen stays open.
		if(name != null && name.getText().toString().equals("")){
			Toast.makeText(this, R.string.fill_name, Toast.LENGTH_SHORT).show();
		}else{
			dialog=new ProgressDialog(this);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(getString(R.string.saving));
			dialog.show();
			
			// The save runs in the background; finishing happens in listener.onChangeDone, not
			// here.
			ApplyChangeAsyncTask apply = new ApplyChangeAsyncTask();
			apply.setListener(listener);
			apply.execute(task);
		}
	}
	
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
	    // Back goes through the same save path as the home button instead of closing the screen
	    // directly.
	    if(keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	myFinish();
	        return true;
	    }
	    else
	    {
	        return super.onKeyDown(keyCode, event);
	    }
	}
	
	@Override
	protected void onResume(){
		// Finishes when there is no project, e.g. when onCreate returned early.
		if(project == null){
			finish();
		}else{
			super.onResume();
		}
	}


	private PredecessorsFragment.DependenceChange generalListener;
	@Override
	public void onDependenceChange() {
		generalListener.onDependenceChange();
	}
	
	public void setGeneralListener(PredecessorsFragment.DependenceChange listener){
		generalListener=listener;
	}

}
