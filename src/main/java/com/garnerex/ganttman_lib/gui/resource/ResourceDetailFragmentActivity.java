/*
 * Shows one resource of the current project, found by the id in the starting intent. The activity
 * closes at once if the id extra is missing, there is no project, or no resource has that id. For
 * a new resource, a cancel action deletes the resource again. Leaving through the up button or the
 * back key goes through myFinish. myFinish refuses to close while a registered name field is
 * empty.
 */
package com.garnerex.ganttman_lib.gui.resource;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.Globals;
import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.resource.Resource;

public class ResourceDetailFragmentActivity extends SherlockFragmentActivity {
	private static final int MENU_CANCEL = 10;

	public static final String EXTRA_IN_RES_ID = "resID";
	public static final String EXTRA_IN_NEW = "new";
	public static final int WRONG_ID = -1;

	protected Project project;
	protected boolean isNew;
	protected Resource resource;

	private EditText name = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		// WRONG_ID is also the default value, so an intent without the extra ends the activity
		// before any layout is set.
		int resID = i.getIntExtra(EXTRA_IN_RES_ID, WRONG_ID);
		if (resID == WRONG_ID) {
			finish();
			return;
		}

		isNew = i.getBooleanExtra(EXTRA_IN_NEW, false);

		project = Globals.getInstance().getProject();
		if (project == null) {
			finish();
			return;
		}
		
		resource = project.getResourceManager().getResource(resID);
		if (resource == null) {
			finish();
			return;
		}
		
		setContentView(R.layout.activity_resource_fragment);
		
		// initialise the ActionBar
		ActionBar ab = this.getSupportActionBar();
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The cancel item is only offered when the intent marked the resource as new, because
		// cancelling deletes it.
		if (isNew) {
			menu.add(Menu.NONE, MENU_CANCEL, 100, getString(R.string.cancel))
				.setIcon(R.drawable.cancel)
				.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			myFinish();
			break;

		case MENU_CANCEL: {
			// Cancel deletes the resource by id through the project's resource manager and then
			// closes without the name check, so an unnamed new resource is discarded rather than
			// blocked.
			project.getResourceManager().deleteResource(resource.getID());
			finish();
			break;
		}

		default:
			result = false;
			break;
		}

		return result;
	}

	private void myFinish() {
		// If setNameField was never called, name is null and the activity closes straight away. A
		// registered field holding "" shows a toast and keeps the activity open.
		if (name != null && name.getText().toString().equals("")) {
			Toast.makeText(this, R.string.fill_name, Toast.LENGTH_SHORT).show();
		} else {
			finish();
		}
	}

	protected void setNameField(EditText name) {
		this.name = name;
	}

	// the back key finishes only when the name is filled in
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Returning true after myFinish consumes the back key, so the default back handling cannot
		// close the activity and skip the name check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			myFinish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
