/*
 * Shows the resource chart: a list of resources and their responsibilities beside a calendar
 * header and a chart view that is repainted as the list scrolls. The project comes from Globals,
 * and the screen closes when there is none. Tapping a resource row toggles its expansion; a long
 * press opens an action mode for the resource (edit, remove) or the responsibility (remove, add to
 * calendar) and marks that row selected until the mode ends. Each change goes through redraw,
 * which rebuilds the adapter rows from the resource manager and invalidates the calendar and
 * chart; it also runs on resume and when a started activity returns.
 */
package com.garnerex.ganttman_lib.gui.chart.resource;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.AlertDialogFragment;
import com.garnerex.ganttman_lib.gui.Globals;
import com.garnerex.ganttman_lib.gui.chart.GanttCalendarView;
import com.garnerex.ganttman_lib.gui.chart.gantt.GanttChartActivity;
import com.garnerex.ganttman_lib.gui.resource.ResourceDetailFragmentActivity;
import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.calendar.MyCalendarAbstract;
import com.garnerex.ganttman_lib.project.resource.Resource;
import com.garnerex.ganttman_lib.project.resource.Responsible;

import java.util.Calendar;

public class ResourceChartActivity extends SherlockFragmentActivity implements ActionBar.OnNavigationListener{
	
	/**
	 * Identifiers for the main action bar items, matched in onMenuItemSelected.
	 */
	private static final int MENU_ADD = 1;
	private static final int MENU_TODAY = 2;
	private static final int MENU_ROLES = 3;
	
	/**
	 * Request code for the resource detail screen; onActivityResult redraws without checking it.
	 */
	private static final int RESULT_EDIT_RES = 1;
	
	public Project project;
	ResourceAdapter resourceAdapter;
	
	ListView resourceList;
	ResourceChartView resourceChart;
	
	private GanttCalendarView calendarView;
	HorizontalScrollView tableWidth; 
	
	/** layout for administrating header and content of gantt chart */
	LinearLayout taskHeader;
		
	/** Button for collapsing all resources*/
	TextView collapseAll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_chart);
		
		project = Globals.getInstance().getProject();

        // Returning here leaves the adapter, list and chart unset, so no code below runs without a
        // project.
        if (project == null){
            finish();
            return;
        }
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// The themed context makes the navigation spinner match the action bar.
		Context context = getSupportActionBar().getThemedContext();
		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(
				context, R.array.viewTypes,
				R.layout.sherlock_spinner_item);
		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(list, this);

		
		// Clicking the name header collapses every resource, then rebuilds the rows.
		collapseAll = (TextView) findViewById(R.id.resource_name_click);
		collapseAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				project.getResourceManager().collapseAll();
				redraw();
			}
		});
				
		resourceAdapter = new ResourceAdapter(this, this.project.getResourceManager().getResources());
		
		resourceList = (ListView) findViewById(R.id.resource_list);
		resourceList.setAdapter(resourceAdapter);
		resourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ResourceAdapter.ResourceTask resourceTask = (ResourceAdapter.ResourceTask) resourceList.getItemAtPosition(position);
					
				// Only resource rows toggle; taps on responsibility rows are ignored.
				if (resourceTask.isResource()){
					resourceTask.resource.negateExpand();
					redraw();
				}
			}});
		resourceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					ResourceAdapter.ResourceTask resourceTask = (ResourceAdapter.ResourceTask) resourceList.getItemAtPosition(position);
					
					if (resourceTask.isResource()){
						startActionMode(new ResourceActionMode(resourceTask.resource, project));
					} else {
						startActionMode(new TaskResourceActionMode(resourceTask.responsible));
					}
					// The row stays highlighted while the action mode is open; each callback's
					// onDestroyActionMode clears it through unselectItem.
					setSelectedItem(resourceTask);
					return true;
				}
			});

		calendarView = (GanttCalendarView) findViewById(R.id.resource_calendar);
		calendarView.setActivity(this);
		
		resourceChart = (ResourceChartView)findViewById(R.id.resource_chart);
		// The chart is handed the list and calendar views; the scroll listener below keeps it
		// repainted as rows move.
		resourceChart.setListView(resourceList);
		resourceChart.setCalendarView(calendarView);
		
		//activates reaction on scrolling of list
		resourceList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Repaints on every scroll event so chart bars keep pace with the list rows.
				resourceChart.invalidate();
			}
		});
		
		// Item 1 is preselected after the navigation callbacks are set; since only item 0 finishes
		// the screen, this selection keeps it open.
		getSupportActionBar().setSelectedNavigationItem(1);
		
		tableWidth = (HorizontalScrollView) findViewById(R.id.resorce_table_width);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int displayWidth = displaymetrics.widthPixels;
		
		// Example: a 200 px name column and a 100 px role column give 300; on a 1080 px display
		// 2*1080/5 = 432 exceeds it, so the table is fixed at 300 px with no weight, while on a
		// 600 px display 240 does not and the inflated layout stays.
		int maxTaskListWidth = 
				getResources().getDimensionPixelSize(R.dimen.resource_name_width) + 
				getResources().getDimensionPixelSize(R.dimen.resource_def_role_width);
		
		if (2*displayWidth/5 > maxTaskListWidth){
			LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(maxTaskListWidth, LinearLayout.LayoutParams.MATCH_PARENT, 0f);
			tableWidth.setLayoutParams(newParams);
		}
	}
	
	/** Creates the action bar menu, specifical for displaying resource*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
				
		// Order 100 puts the overflow after Add (0) and Today (2).
		SubMenu overflow = menu.addSubMenu(0, 0, 100, R.string.other_settings).setIcon(R.drawable.ic_action_search);
		MenuItem overflowItem = overflow.getItem();
		overflowItem.setIcon(R.drawable.menu_overflow);
		overflowItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// sets other settings to overflow menu
		overflow.add(0, MENU_ROLES, 1, R.string.roles);
		
		menu.add(0, MENU_ADD, 0, R.string.add).setIcon(R.drawable.add_resource).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add(0, MENU_TODAY, 2, R.string.today).setIcon(R.drawable.today).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	/** Reaction on menu item click*/
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		// Every branch, including unmatched ids, reports the item as handled.
		switch (item.getItemId()) {
        case MENU_ADD:
            // The resource is created in the manager before the detail screen opens, which gets
            // its ID and the "new" flag; the return then triggers a redraw.
            Resource newRes = project.getResourceManager().createResource();
			Intent intent = new Intent(this, ResourceDetailFragmentActivity.class);
			intent.putExtra("resID", newRes.getID());
			intent.putExtra("new", true);
			startActivityForResult(intent, RESULT_EDIT_RES);
			
           break;
        case MENU_TODAY:
            Calendar today = MyCalendarAbstract.getMidnightCalendar();
                
            // A null position is taken to mean today is outside the shown range; only then is the
            // calendar moved and redrawn.
            if (calendarView.getDatePositionX(today)==null){
                calendarView.setDateVisible(today);
                redraw();
            }
            
            break;
        case MENU_ROLES:
            RolesFragmentDialog addRoleFragment = new RolesFragmentDialog();
            addRoleFragment.setRoleManager(project.getRoleManager());
            // Redraws after the roles dialog finishes so changed role names reach the default role
            // column.
            addRoleFragment.setListener(new RolesFragmentDialog.FinishListener() {
                
                @Override
                public void onFinish() {
                    redraw();
                }
            });
            addRoleFragment.show(getSupportFragmentManager(),
                    getString(R.string.role));
            break;
        case android.R.id.home:
            finish();
            break;
        
    }
    return true;
	}
	
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Item 0 leaves this screen; any other choice keeps it.
		if (itemPosition == 0){
			finish();
		}
		
		return true;
	}
	
	/**
	 * Redraws after any started activity returns, whatever the request or result code, including a
	 * cancelled edit.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		redraw();
	};
	
	/**
	 * The adapter is refreshed first so the list rows exist before the calendar and chart repaint.
	 */
	public void redraw(){
		resourceAdapter.actualize(project.getResourceManager().getResources());
		calendarView.invalidate();
		resourceChart.invalidate();
	}
	
	@Override
	protected void onResume() {
		// Refreshing on resume picks up resources changed while this screen was hidden.
		redraw();
		super.onResume();
	}
	
	public void setSelectedItem(ResourceAdapter.ResourceTask resourceTask){
		resourceAdapter.setSelectedTask(resourceTask);
		redraw();
	}
	
	public void unselectItem(){
		resourceAdapter.setSelectedTask(null);
		redraw();
	}
	
	private class ResourceActionMode implements ActionMode.Callback{
		private static final int MENU_EDIT = 1;
		private static final int MENU_DISCARD = 2;
			
		Resource resource;
		
		public ResourceActionMode(Resource resource, Project project){
		 this.resource = resource;
		}
		
		@Override
		public boolean onCreateActionMode(com.actionbarsherlock.view.ActionMode mode, Menu menu) {
			menu.add(0, MENU_EDIT, 1, R.string.edit).setIcon(R.drawable.edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			menu.add(0, MENU_DISCARD, 2, R.string.remove).setIcon(R.drawable.discard).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			
			return true;
		}

		@Override
		public boolean onPrepareActionMode(com.actionbarsherlock.view.ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(com.actionbarsherlock.view.ActionMode mode, MenuItem item) {
			switch(item.getItemId()){
				case MENU_DISCARD:
					// Builds the confirmation as the prompt text, a space, the resource name and a
					// question mark.
					StringBuilder text = new StringBuilder(getString(R.string.delete_resource));
					text.append(" ");
					text.append(resource.getName());
					text.append("?");
					
					AlertDialogFragment newFragment = AlertDialogFragment.newInstance(text.toString());
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					        switch (which){
					        case DialogInterface.BUTTON_POSITIVE:
					        	// Only the positive button deletes; any other button just closes
					        	// the dialog.
					        	project.getResourceManager().deleteResource(resource.getID());
					        	redraw();
					            break;
					        }
					    }
					};
					newFragment.setListener(dialogClickListener);
				    newFragment.show(getSupportFragmentManager(), getString(R.string.delete_resource));
					break;
				case MENU_EDIT:
					Intent intent = new Intent(ResourceChartActivity.this, ResourceDetailFragmentActivity.class);
					intent.putExtra("resID", resource.getID());
					startActivityForResult(intent, RESULT_EDIT_RES);
					break;
			}
			
			// Ending the mode for any item clears the selection via onDestroyActionMode; the
			// delete dialog stays open on its own.
			mode.finish();
			return true;
		}

		@Override
		public void onDestroyActionMode(com.actionbarsherlock.view.ActionMode mode) {
			unselectItem();
		}
	}
	
	private class TaskResourceActionMode implements ActionMode.Callback{
		private static final int MENU_EDIT = 1;
		private static final int MENU_DISCARD = 2;
		private static final int MENU_ADD_CALENDAR = 3;
		
		Responsible responsible;
		
		public TaskResourceActionMode(Responsible responsible){
			this.responsible = responsible;
		}
		
		@Override
		public boolean onCreateActionMode(com.actionbarsherlock.view.ActionMode mode, Menu menu) {
			menu.add(0, MENU_DISCARD, 1, R.string.remove).setIcon(R.drawable.discard).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			SubMenu overflow = menu.addSubMenu(0, 0, 100, R.string.other_settings);
			MenuItem overflowItem = overflow.getItem();
			overflowItem.setIcon(R.drawable.menu_overflow);
			overflowItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			// sets other settings to overflow menu
			overflow.add(0, MENU_ADD_CALENDAR, 0, R.string.add_to_calendar);
			
			return true;
		}

		@Override
		public boolean onPrepareActionMode(com.actionbarsherlock.view.ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(com.actionbarsherlock.view.ActionMode mode, MenuItem item) {
			switch(item.getItemId()){
				case MENU_DISCARD:
					// Unlike the resource mode, the mode ends only for the two handled items;
					// other ids, such as the overflow entry itself, leave it open.
					responsible.destroy();
					redraw();
					mode.finish();
					break;
				case MENU_ADD_CALENDAR:
                    // Opens an external calendar entry for the responsibility's task, built by the
                    // Gantt chart screen.
                    Intent intent = GanttChartActivity.getCalendarIntent(responsible.getTask());
                    startActivity(intent);
                    mode.finish();
					break;
			}
			
			return true;
		}

		@Override
		public void onDestroyActionMode(com.actionbarsherlock.view.ActionMode mode) {
			unselectItem();
		}
	}
}
