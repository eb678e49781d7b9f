/*
 * Lets the user choose a resource, a role, a coordinator flag and a unit percentage from the
 * project passed to setProject, and hands them to the listener on OK. setProject must come before
 * the dialog is created, because initializate reads the project's managers. When the project has
 * no resources, the dialog immediately creates one and opens its detail screen. On return it
 * closes if there are still none, and otherwise rebuilds the spinners so the new resource appears.
 */
package com.garnerex.ganttman_lib.gui.chart.gantt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.resource.ResourceDetailFragmentActivity;
import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.resource.Resource;
import com.garnerex.ganttman_lib.project.role.Role;

import java.util.ArrayList;
import java.util.List;

public class ProResourceAssignDialogFragment extends SherlockDialogFragment {

	private Spinner resourceSpinner;
	private Spinner roleSpinner;
	private CheckBox isCoordinator;
	private SeekBar unitBar;
	private TextView unitText;
	private ImageButton butNewResource;
	/**
	 * These two arrays are parallel to the spinner adapters, so spinner positions index straight
	 * into them.
	 */
	private Resource[] resources;
	private Role[] roles;

	public interface ProResourceAssignListener {
		public void onClickOk(Resource resource, Role role, boolean isManager,
				double unit);

	}

	ProResourceAssignListener listener;

	public void setListener(ProResourceAssignListener listener) {
		this.listener = listener;
	}

	private Project project;

	public void setProject(Project project) {
		this.project = project;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		LayoutInflater factory = LayoutInflater.from(getSherlockActivity());
		View view = factory.inflate(R.layout.fragment_add_resource, null);

		butNewResource = (ImageButton) view
				.findViewById(R.id.create_new_resource);
		resourceSpinner = (Spinner) view.findViewById(R.id.resource_spinner);
		roleSpinner = (Spinner) view.findViewById(R.id.res_role_spinner);
		isCoordinator = (CheckBox) view.findViewById(R.id.coordinator);
		unitBar = (SeekBar) view.findViewById(R.id.unit);
		unitText = (TextView) view.findViewById(R.id.unitText);

		// Must run after the views are looked up, since it configures every one of them.
		initializate();
		
		//Prvni nastaveni pro usera - zkusi vytvorit resource
		if(project.getResourceManager().count() < 1){
			createAddResourceActivity();
		}

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.resource)
				.setView(view)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Spinner positions pick entries from the parallel arrays, and the
								// integer progress widens to the double unit; for example, 75
								// becomes 75.0.
								listener.onClickOk(resources[resourceSpinner
										.getSelectedItemPosition()], roles[roleSpinner
										.getSelectedItemPosition()],
										isCoordinator.isChecked(),
										unitBar.getProgress());
							}
						})
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Do nothing
							}
						}).create();
	}

	private void initializate() {

		// The unit starts at 100, and the label is set by hand here because the change listener is
		// attached only afterwards.
		unitBar.setProgress(100);
		actualizeProgressText();
		unitBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				unitBar.setSecondaryProgress(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				actualizeProgressText();
			}
		});

		// Only enabled roles are offered, in the order the manager returns them.
		roles = project.getRoleManager().getEnabledRoles();
		List<String> stringRoles = new ArrayList<String>();
		for (int i = 0; i < roles.length; i++) {
			stringRoles.add(roles[i].getName());
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getSherlockActivity(),
				android.R.layout.simple_spinner_item, stringRoles);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		roleSpinner.setAdapter(adapter);

		// Since initializate runs again after the detail screen returns, the arrays and adapters
		// are rebuilt and the unit resets to 100.
		resources = project
				.getResourceManager().getResources();
		List<String> stringResource = new ArrayList<String>();
		for (int i = 0; i < resources.length; i++) {
			stringResource.add(resources[i].getName());
		}

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
				getSherlockActivity(),
				android.R.layout.simple_spinner_item, stringResource);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		resourceSpinner.setAdapter(adapter1);

		butNewResource.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createAddResourceActivity();
			}
			
		});

	}
	
	private void createAddResourceActivity(){
		// The resource is added to the manager before the detail screen opens; the screen receives
		// its ID with the new flag set.
		Resource newRes = project.getResourceManager().createResource();
		Intent intent = new Intent(getSherlockActivity(), ResourceDetailFragmentActivity.class);
		intent.putExtra(RESOURCE_ID, newRes.getID());
		intent.putExtra(IS_NEW, true);
		// Starting from the fragment routes the result to this fragment's onActivityResult with
		// request code ADD_RESOURCE_POPUP.
		startActivityForResult(intent, ADD_RESOURCE_POPUP);
	}

	private void actualizeProgressText() {
		// The label is the unit string, a space, the progress and a percent sign; progress 40 ends
		// in " 40%".
		unitText.setText(getString(R.string.unit) + " "
				+ String.valueOf(unitBar.getProgress()) + "%");
	}
	
	/**
	 * Request code matched in onActivityResult, plus the extra keys the resource detail screen
	 * reads.
	 */
	private final static int ADD_RESOURCE_POPUP = 2;
	private final static String RESOURCE_ID = "resID";
	private final static String IS_NEW = "new";
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored, so the spinners are refreshed whether the detail screen was
		// saved or cancelled.
		switch (requestCode) {
		case ADD_RESOURCE_POPUP:
			//Nemam resourcu - zavru dialog
			if(project.getResourceManager().count() < 1) this.dismiss();
			// This runs even after dismiss was requested, reloading the widgets of a closing
			// dialog.
			initializate();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
