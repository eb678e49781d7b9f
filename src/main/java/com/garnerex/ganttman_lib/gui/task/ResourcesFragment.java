/*
 * Shows the resources tab of the task screen, where the task's assignments are listed, added,
 * edited and removed. The assign menu item opens ResourceAssignDialogFragment on a new assignment
 * or, when the project has no resources, an alert that offers to create one. A long press starts
 * an action mode with edit and remove, and every change ends in redraw, which reloads the task's
 * assignments into the adapter. Task and project come from the host TaskFragmentActivity. The
 * assign dialog is always shown under the resource string as tag, so onResume can find it again.
 */
package com.garnerex.ganttman_lib.gui.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.AlertDialogFragment;
import com.garnerex.ganttman_lib.gui.resource.ResourceDetailFragmentActivity;
import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.resource.Resource;
import com.garnerex.ganttman_lib.project.resource.Responsible;
import com.garnerex.ganttman_lib.project.task.Task;

public class ResourcesFragment extends SherlockFragment {
	/**
	 * Tag of the alert shown when no resource exists.
	 */
	private static final String DIALOG_ADD_RESOURCE = "dialog_resource";

	private Project project;
	private Task task;
	private ListView resList;
	private ResourcesAdapter adapter;
	
	/**
	 * Request code of the resource detail screen started from the no-resource alert; its result
	 * reopens the assign dialog.
	 */
	protected static final int RESULT_ADD_RESOURCE = 111;
	private static final int ADD = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_resources, container, false);
		setHasOptionsMenu(true);
		
		// The fragment shares the host's task and project; with either missing, the whole screen
		// closes and no list is set up.
		task = ((TaskFragmentActivity)getSherlockActivity()).task;
		project = ((TaskFragmentActivity)getSherlockActivity()).project;
		
		if (task == null || project == null){
			getSherlockActivity().finish();
		}else{
			adapter=new ResourcesAdapter(getSherlockActivity(), task.getResponsibles());
			resList =(ListView) v.findViewById(R.id.res_list);
			resList.setAdapter(adapter);
			resList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {
					// The action mode holds the long-pressed assignment itself, not its position.
					getSherlockActivity().startActionMode(
							new ResourceActionMode((Responsible) resList
									.getItemAtPosition(position)));
					return true;

				}
			});
		}
		return v;
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
    	menu.add(0, ADD, 0, getResources().getString(R.string.assign))
        .setIcon(R.drawable.plus)
        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT); 
    	super.onCreateOptionsMenu(menu, inflater);
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case RESULT_ADD_RESOURCE:
				// Whatever the result code, returning from the detail screen reopens the assign
				// dialog when the project has at least one resource; otherwise nothing is shown.
				if (project.getResourceManager().count()>0){
					assignResourceDialog();
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void assignResourceDialog(){
		if (project.getResourceManager().count()>0){
			Resource[] resources=project.getResourceManager().getResources();
			
			ResourceAssignDialogFragment assignFragment= new ResourceAssignDialogFragment();
			// A new assignment starts on the first resource and the project's default role; false
			// selects new mode, so Cancel in the dialog destroys this assignment.
			assignFragment.setResponsible(new Responsible(task, resources[0], project.getRoleManager().getDefaultRole()), false);
			assignFragment.setListener(assignListener);
			// onResume looks the dialog up by this tag, and the edit action shows its dialog under
			// the same tag.
			assignFragment.show(getSherlockActivity().getSupportFragmentManager(), this.getString(R.string.resource));
		}else{
			// no resource exists yet: offer to create one first
			class NoResourceClickListener implements DialogInterface.OnClickListener {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						// The resource exists in the manager before the detail screen opens; that
						// screen gets its ID and the new flag.
						Resource newRes=project.getResourceManager().createResource();
						Intent intent=new Intent(getSherlockActivity(), ResourceDetailFragmentActivity.class);
						intent.putExtra("resID", newRes.getID());
						intent.putExtra("new", true);
						startActivityForResult(intent, RESULT_ADD_RESOURCE);
						break;
					default:
						break;
					}
				}
			}
			AlertDialogFragment newFragment=AlertDialogFragment.newInstance(
					getString(R.string.no_resource_available)+ ". " +
							getString(R.string.create_new));
			
			DialogInterface.OnClickListener dialogClickListener = new NoResourceClickListener();
			newFragment.setListener(dialogClickListener);
			newFragment.show(getSherlockActivity().getSupportFragmentManager(), DIALOG_ADD_RESOURCE);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case ADD:
			assignResourceDialog();
			result=true;
			break;
		}
		return result;
	}
	
	/**
	 * Refreshes the list after OK in the assign dialog. A dialog kept over a recreation of the
	 * screen still holds the old list's listener, so it gets this one again on resume.
	 */
	private final ResourceAssignDialogFragment.ResourceAssignListener assignListener = new ResourceAssignDialogFragment.ResourceAssignListener() {
		
		@Override
		public void onClickOk() {
			redraw();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		ResourceAssignDialogFragment assignFragment = (ResourceAssignDialogFragment) getFragmentManager().findFragmentByTag(getString(R.string.resource));
		if (assignFragment != null)
			assignFragment.setListener(assignListener);
	}

	/**
	 * Rebuilds the list from the task's current assignments, fetched anew on each call.
	 */
	protected void redraw(){
		adapter.actualize(task.getResponsibles());
	}
	
	private final class ResourceActionMode implements ActionMode.Callback {

		private final int MENU_EDIT = 1;
		private final int MENU_DISCARD = 2;
		private final Responsible responsible;

		protected ResourceActionMode(Responsible responsible) {
			this.responsible = responsible;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			menu.add(0, MENU_EDIT, 2, R.string.edit)
					.setIcon(R.drawable.edit)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			menu.add(0, MENU_DISCARD, 3, R.string.remove)
					.setIcon(R.drawable.discard)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Nothing changes after creation, so false reports that the menu needs no update.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case MENU_EDIT:
				ResourceAssignDialogFragment assignFragment= new ResourceAssignDialogFragment();
				// Edit mode: the dialog changes this assignment only on OK and leaves it as it is
				// on Cancel.
				assignFragment.setResponsible(responsible, true);
				assignFragment.setListener(assignListener);
				assignFragment.show(getSherlockActivity().getSupportFragmentManager(), getString(R.string.resource));
				break;
			case MENU_DISCARD:
				// Removal takes effect at once, with no confirmation.
				responsible.destroy();
				redraw();
				break;
			default:
				
				break;
			}
			// Every item closes the action mode, including edit, whose dialog stays open on its
			// own.
			mode.finish();
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}

	}
}
