/*
 * Hosts the projects screen and owns the file-loading task started by ProjectsFragment. onCreate
 * sets the layout through setView and turns the action bar's home icon into an up button that
 * finishes the activity. ProjectsFragment stores the task in loading, and onKeyDown asks it to
 * cancel when back is pressed before normal back handling runs.
 */
package com.garnerex.ganttman_lib.gui.projects;

import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.importer.LoadFileTaskAbstract;

public class ProjectsFragmentActivity extends SherlockFragmentActivity {

    /**
     * Null until a project is tapped; it then holds the most recent task, and the field is not
     * cleared afterwards.
     */
    LoadFileTaskAbstract loading = null;

    /**
     * A separate method so a subclass can supply a different layout before the action bar is set
     * up.
     */
    protected void setView() {
        setContentView(R.layout.activity_projects);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView();
        getSupportActionBar().setTitle(R.string.projects);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items other than home return false so other handlers, such as the fragment's menu, can
        // take them.
        boolean handled = false;

        switch (item.getItemId()) {
        case android.R.id.home:
            this.finish();
            handled = true;

        default:
            break;
        }

        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && loading != null) {
            // Cancellation is requested with true, and the back key still goes on to the default
            // handling.
            loading.cancel(true);
        }
        return super.onKeyDown(keyCode, event);
    }

}
