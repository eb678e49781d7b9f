/*
 * Shows the predecessors of the activity's task (the dependencies where it is the depender) and
 * lets the user add, edit or remove them. Adding goes through the options menu, and editing or
 * removing through an action mode started by a long press. Both add and edit open
 * DependenceAddFragmentDialog with dependenceListener. After each change the list is requeried
 * through redraw, and the activity, cast to DependenceChange in onAttach, is notified so that
 * dates shown elsewhere can be refreshed.
 */
package com.garnerex.ganttman_lib.gui.task;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.task.Task;
import com.garnerex.ganttman_lib.project.task.TaskManager;
import com.garnerex.ganttman_lib.project.task.dependence.Dependence;

public class PredecessorsFragment extends SherlockFragment {
	
	private static final int ADD = 1;
	
	private Task task;
	private Project project;
	
	private ListView predList;
	private PredecessorsAdapter adapter;
	
	/**
	 * Set in onAttach to the hosting activity itself.
	 */
	DependenceChange generalListener; 
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_predecessors, container, false);
		
		task = ((TaskFragmentActivity)getSherlockActivity()).task;
		project = ((TaskFragmentActivity)getSherlockActivity()).project;
		// Both the task and the project are required. If either is missing, the activity is closed
		// and the unwired view is returned.
		if(task==null||project==null){
			this.getSherlockActivity().finish();
		}else{
			setHasOptionsMenu(true);

			adapter = new PredecessorsAdapter(this.getSherlockActivity(), project.getTaskManager().getDependenceManager().getDependenciesAsDepender(task.getID()));
			predList = (ListView) v.findViewById(R.id.pred_list);
			predList.setAdapter(adapter);
			predList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> arg0, View v,
						int position, long id) {
					// Returning true consumes the long press, and the action mode is bound to the
					// dependency under that row.
					getSherlockActivity().startActionMode(new PredecessorActionMode((Dependence)predList.getItemAtPosition(position)));
					return true;
				}
			});
		}
		return v;
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(Menu.NONE, ADD, 0, getResources().getString(R.string.add)).setIcon(R.drawable.plus)
		.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ADD:
				// Candidate tasks come from the task's manager. With none, the user gets a toast
				// instead of an empty dialog, and the add item counts as handled either way.
				TaskManager.TaskLevel[] tasks = task.getManager().getHiearchyTaskForDependence(task);
				if(tasks.length>0){
					DependenceAddFragmentDialog dependenceDialog = new DependenceAddFragmentDialog();
					dependenceDialog.setTasks(tasks);
					dependenceDialog.setListener(dependenceListener);
					dependenceDialog.show(getSherlockActivity().getSupportFragmentManager(), getString(R.string.dependence));
				}else{
					Toast.makeText(getSherlockActivity(), R.string.no_dependence_available, Toast.LENGTH_SHORT).show();
				}
			return true;
		default:
		break;
		}
		// Items other than ADD are reported as not handled here.
		return false;
	}
	
	/**
	 * Refreshes the list after OK in the dependence dialog. A dialog kept over a recreation of the
	 * screen still holds the old list's listener, so it gets this one again on resume.
	 */
	private final DependenceAddFragmentDialog.DependenceAddListener dependenceListener = new DependenceAddFragmentDialog.DependenceAddListener() {
		@Override
		public void onClickOk() {
			redraw();
			// A new or changed dependency can move the task's dates, so the general tab is
			// told to refresh them.
			generalListener.onDependenceChange();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		DependenceAddFragmentDialog dependenceDialog = (DependenceAddFragmentDialog) getFragmentManager().findFragmentByTag(getString(R.string.dependence));
		if (dependenceDialog != null)
			dependenceDialog.setListener(dependenceListener);
	}

	/**
	 * Requeries the manager instead of patching the array, so additions, edits and deletions all
	 * show.
	 */
	protected void redraw(){
		adapter.actualize(project.getTaskManager().getDependenceManager().getDependenciesAsDepender(task.getID()));
	}
	
	private final class PredecessorActionMode implements ActionMode.Callback {

		/**
		 * These ids belong to the action mode's own menu, so reusing 1 alongside ADD does not
		 * clash.
		 */
		private static final int MENU_EDIT = 1;
		private static final int MENU_DISCARD = 2;

		private final Dependence dependence;
		
		protected PredecessorActionMode(final Dependence dependence) {
			this.dependence = dependence;			
		}

		@Override
		public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
			menu.add(Menu.NONE, MENU_EDIT, 2, R.string.edit).setIcon(R.drawable.edit)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			
			menu.add(Menu.NONE, MENU_DISCARD, 3, R.string.remove).setIcon(R.drawable.discard)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			
			return true;
		}

		@Override
		public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
			// The menu built in onCreateActionMode never changes, so there is nothing to update.
			return false;
		}
		@Override
		public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
			switch (item.getItemId()) {
			case MENU_EDIT:
				DependenceAddFragmentDialog dependenceDialog = new DependenceAddFragmentDialog();
				// Uses the same dialog and tag as the add path, preloaded with the chosen
				// dependency; the shared tag lets onResume reattach the listener.
				dependenceDialog.setDependence(dependence);
				dependenceDialog.setTasks(task.getManager().getHiearchyTaskForDependence(task));
				dependenceDialog.setListener(dependenceListener);
				dependenceDialog.show(getSherlockActivity().getSupportFragmentManager(), getString(R.string.dependence));
				break;
			case MENU_DISCARD:
				// Deleted through the dependency's own manager with no dialog, then the list and
				// the activity are updated at once.
				dependence.getManager().delete(dependence);
				redraw();
				generalListener.onDependenceChange();
				break;
			default:
				break;
			}
			// Every item, unknown ones included, closes the action mode.
			mode.finish();
			return true;
		}
		
		@Override
		public void onDestroyActionMode(final ActionMode mode) {
		}
		
	}
		
	/**
	 * Callback for dependency changes that can move dates. GeneralFragment builds one, and the
	 * hosting activity must implement it.
	 */
	public interface DependenceChange {
		public void onDependenceChange();
	}	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException unless the activity implements DependenceChange.
		generalListener = (DependenceChange)activity;
	}
}
