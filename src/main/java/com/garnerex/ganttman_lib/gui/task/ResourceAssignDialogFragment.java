/*
 * Shows a dialog that edits one task resource assignment (a Responsible). It offers a resource
 * spinner, a spinner of the project's enabled roles, a coordinator checkbox and a seek bar whose
 * progress is the unit in percent. The caller must call setResponsible and setListener before
 * showing it, because onCreateDialog reads the assignment and OK calls the listener.
 * onCreateDialog binds the views, takes the project from the hosting TaskFragmentActivity and
 * fills the controls through initializate. Nothing is written to the assignment until OK, which
 * copies every control back and notifies the listener; a resource created from the dialog makes
 * initializate rebuild both spinners.
 */
package com.garnerex.ganttman_lib.gui.task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.RetainedDialogFragment;
import com.garnerex.ganttman_lib.gui.resource.ResourceDetailFragmentActivity;
import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.resource.Resource;
import com.garnerex.ganttman_lib.project.resource.Responsible;
import com.garnerex.ganttman_lib.project.role.Role;

import java.util.ArrayList;
import java.util.List;

public class ResourceAssignDialogFragment extends RetainedDialogFragment{
	
	private SeekBar unitBar;
	private TextView unitText;
	private CheckBox isCoordinator;
	/**
	 * Assignment being edited; it is set by setResponsible before showing, read to fill the
	 * controls and written only on OK.
	 */
	private Responsible responsible;
	private Spinner roleSpinner;
	private Spinner resourceSpinner;
	private ImageButton butNewResource;
	
	/**
	 * Arrays backing the two spinners; a spinner position indexes straight into them, so they are
	 * replaced together with the spinner adapters, as initializate does.
	 */
	private Resource[] resources;
	private Role[] roles;
	
	private Project project;
	
	/**
	 * True when an existing assignment is edited, false for a fresh one that Cancel throws away.
	 */
	private boolean isEditMode=true;
	
	/**
	 * Request code for the resource detail screen started from the new-resource button;
	 * onActivityResult rebuilds the spinners when that screen returns.
	 */
	protected static final int RESULT_ADD_RESOURCE_2 = 112;
	ResourceAssignListener listener;
	
	public void setResponsible(Responsible res, boolean isEditMode){
		responsible=res;
		this.isEditMode=isEditMode;
	}
	
	public void setListener(ResourceAssignListener listener){
		this.listener=listener;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		LayoutInflater factory = LayoutInflater.from(getSherlockActivity());
		
        View view = factory.inflate(R.layout.fragment_add_resource, null);
        
        String title;
        if (isEditMode){
        	title = this.getString(R.string.edit_resource);
        }else{
        	title = this.getString(R.string.new_resource);
        }
        butNewResource=(ImageButton)view.findViewById(R.id.create_new_resource);
		resourceSpinner=(Spinner)view.findViewById(R.id.resource_spinner);
		roleSpinner = (Spinner)view.findViewById(R.id.res_role_spinner);
		isCoordinator=(CheckBox) view.findViewById(R.id.coordinator);
		unitBar=(SeekBar) view.findViewById(R.id.unit);
		unitText=(TextView) view.findViewById(R.id.unitText);
		
		// The dialog only works inside TaskFragmentActivity, since this cast fails in any other
		// host.
		project=((TaskFragmentActivity)getSherlockActivity()).project;
		initializate();
		
        return new AlertDialog.Builder(getActivity())
        	.setTitle(title)
            .setView(view)
            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// All four values are written only here, so Cancel in edit mode leaves the
                	// assignment untouched. Positions index the arrays built in initializate, e.g.
                	// the third resource in the spinner is resources[2].
                	responsible.setCoordinator(isCoordinator.isChecked());
                	responsible.setResource(resources[resourceSpinner.getSelectedItemPosition()]);
                	responsible.setRole(roles[roleSpinner.getSelectedItemPosition()]);
                	responsible.setUnit(unitBar.getProgress());
                	listener.onClickOk();
                    
                }
            })
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// a newly created assignment is discarded on cancel
                	if (!isEditMode){
                		responsible.destroy();
                	}
                }
            })
            .create();
	}

	
	/**
	 * Fills the controls from the assignment and the project. It runs again when the resource
	 * detail screen returns, so it rebuilds both arrays and adapters from the current managers and
	 * registers the listeners again.
	 */
	private void initializate(){
		isCoordinator.setChecked(responsible.isCoordinator());
		unitBar.setProgress(responsible.getUnit());
		// Shows the starting value, e.g. a unit of 50 gives the unit label followed by " 50%".
		actualizeProgressText();
		unitBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Marks the value released last as the bar's secondary progress.
				unitBar.setSecondaryProgress(seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				actualizeProgressText();				
			}
		});
		// Only enabled roles are offered; if the assignment's role is not among them, no match is
		// found and the spinner stays on its first entry.
		roles=project.getRoleManager().getEnabledRoles();
    	List<String> stringRoles=new ArrayList<String>();
    	// -1 means no match; if several entries match, the last index wins.
    	int defaultValue = -1;
    	for (int i=0; i<roles.length; i++){
    		if(roles[i].equals(responsible.getRole())){
    			defaultValue=i;
    		}
    		stringRoles.add(roles[i].getName());
    	}
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSherlockActivity(), android.R.layout.simple_spinner_item, stringRoles);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		roleSpinner.setAdapter(adapter);
		
		if (defaultValue!=-1){
			roleSpinner.setSelection(defaultValue);
		}
		// Choosing a resource sets the role spinner to that resource's default role, if that role
		// is among the enabled roles. In edit mode the assignment's own resource keeps its role,
		// also when the spinner reports its first selection.
		resourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				if (!isEditMode || !resources[position].equals(responsible.getResource())){
					setRoleofActResource();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				
			}
		});
		// Resources are listed in manager order, and the assignment's resource is preselected by
		// the same search as the role.
		resources=project.getResourceManager().getResources();
    	List<String> stringResource=new ArrayList<String>();
    	defaultValue = -1;
    	for (int i=0; i<resources.length; i++){
    		if(resources[i].equals(responsible.getResource())){
    			defaultValue=i;
    		}
    		stringResource.add(resources[i].getName());
    	}
    	ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getSherlockActivity(), android.R.layout.simple_spinner_item, stringResource);
    	adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		resourceSpinner.setAdapter(adapter1);
		
		if (defaultValue!=-1){
			resourceSpinner.setSelection(defaultValue);
		}
		
		butNewResource.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The resource is created in the manager before the detail screen opens, which
				// gets its ID and the new flag; when that screen returns, whatever its result
				// code, initializate lists the resource in the spinner.
				Resource newRes=project.getResourceManager().createResource();
				Intent intent=new Intent(getSherlockActivity(), ResourceDetailFragmentActivity.class);
				intent.putExtra("resID", newRes.getID());
				intent.putExtra("new", true);
				startActivityForResult(intent, RESULT_ADD_RESOURCE_2);
			}
		});
	}
	
	/**
	 * Moves the role spinner to the selected resource's default role; if that role is not among
	 * the enabled roles, the current role selection is kept.
	 */
	private void setRoleofActResource(){
		int defaultValue=-1;
		Resource selectedResource=resources[resourceSpinner.getSelectedItemPosition()];
    	Role defRole=selectedResource.getDefaultRole();
    	for (int i=0; i<roles.length; i++){
    		if(roles[i].equals(defRole)){
    			defaultValue=i;
    		}
    	}
    	if (defaultValue!=-1){
			roleSpinner.setSelection(defaultValue);
		}
	}
	
	private void actualizeProgressText(){
		unitText.setText(this.getString(R.string.unit)+" "+String.valueOf(unitBar.getProgress())+"%");
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case RESULT_ADD_RESOURCE_2:
				initializate();
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
	
	/**
	 * Called after OK has written the values into the assignment, so the caller can refresh its
	 * views.
	 */
	public interface ResourceAssignListener{
		public void onClickOk();
	}
}
