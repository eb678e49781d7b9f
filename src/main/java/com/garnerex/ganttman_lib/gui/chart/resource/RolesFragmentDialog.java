package com.garnerex.ganttman_lib.gui.chart.resource;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.AlertDialogFragment;
import com.garnerex.ganttman_lib.project.role.Role;
import com.garnerex.ganttman_lib.project.role.RoleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for edit roles in actual project
 * 
 */
public class RolesFragmentDialog extends SherlockDialogFragment {

	/** Roles manager from actual project */
	RoleManager roleManager;
	/** roles defined by user */
	Role[] userRoles;
	private EditText newRole;
	private Button addRole;
	private ListView roles;
	FinishListener listener;
	
	/**
	 * Setting role manager
	 * @param r Role manager
	 */
	public void setRoleManager(RoleManager r) {
		// Must be set before onCreateDialog, because redraw reads it.
		this.roleManager = r;
	}

	/**
	 * Creating dialog.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Create LayoutInflater
		LayoutInflater factory = LayoutInflater.from(getSherlockActivity());
		// Create view from form in xml
		final View view = factory.inflate(R.layout.fragment_roles, null);
		roles = (ListView) view.findViewById(R.id.roles_list);
		addRole = (Button) view.findViewById(R.id.add_role);
		newRole = (EditText) view.findViewById(R.id.role_name);

		roles.setBackgroundColor(Color.WHITE);

		roles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos,
					long id) {
				// Deleting role
				AlertDialogFragment newFragment = AlertDialogFragment
						.newInstance(RolesFragmentDialog.this.getString(R.string.delete_role));
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					int position;

					/**
					 * Initializes content to delete
					 * @param i
					 *            position of content which should be deleted
					 * @return this listener
					 */
					protected DialogInterface.OnClickListener setPosition(int i) {
						// Keeps the long-pressed index, which points into userRoles as it stood
						// when the list was built.
						position = i;
						return this;
					}

					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Yes is selected delete
						case DialogInterface.BUTTON_POSITIVE:
							// userRoles and the adapter are rebuilt together in redraw, so the
							// index matches the list shown.
							roleManager.getUserDefined().deleteRole(
									userRoles[position]);
							redraw();
							break;
						}
					}
				}.setPosition(pos);
				newFragment.setListener(dialogClickListener);
				newFragment.show(getSherlockActivity().getSupportFragmentManager(),
						getString(R.string.delete_role));
				return true;
			}
		});

		addRole.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = newRole.getText().toString();
				// Only space characters are stripped for this check, and the stored name keeps its
				// spaces.
				if (text.replaceAll(" ", "").equals("")) {
					Toast.makeText(getSherlockActivity(),
							R.string.fill_name, Toast.LENGTH_SHORT).show();
				} else {
					roleManager.createRole(newRole.getText().toString());
					newRole.setText("");
					redraw();
				}
			}
		});

		// Fills the list before the dialog is shown.
		redraw();

		return new AlertDialog.Builder(getSherlockActivity()).setView(view).create();
	}

	/**
	 * Redraws the list in this fragment.
	 */
	private void redraw() {
		// The snapshot array gives positions that match the adapter order.
		userRoles = roleManager.getUserDefined().getRoles()
				.toArray(new Role[0]);

		List<String> roleNames = new ArrayList<String>();
		for (Role r : userRoles) {
			roleNames.add(r.getName());
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getSherlockActivity(), android.R.layout.simple_list_item_1, roleNames);
		roles.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * For return data and handling close action
	 * 
	 */
	public static interface FinishListener {
		/**
		 * Handling dialog is closed.
		 */
		void onFinish();
	}
	
	/**
	 * Setting listener for return data.
	 * 
	 * @param listener
	 *           the listener which method will be called
	 */
	public void setListener(FinishListener listener) {
		this.listener = listener;
	}

	
	@Override
	public void onPause() {
		// Runs on every pause, before the superclass, so a listener must be set before the dialog
		// is paused.
		listener.onFinish();
		super.onPause();
	}
}
