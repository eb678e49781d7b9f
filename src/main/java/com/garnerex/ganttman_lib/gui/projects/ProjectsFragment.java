/*
 * Shows the files in the app's project folder as a list of names and lets the user open, delete,
 * share, back up or restore them. redraw re-reads the folder into projects and rebuilds the
 * adapter from it in the same order, so a list position indexes projects. It runs when the view is
 * created, on resume, after each import and after a delete. A tap starts a load task that is
 * stored on ProjectsFragmentActivity so the back key can cancel it. A long press starts an action
 * mode for that one file with delete and share. The options menu opens ImportExportDialogFragment
 * under TAG_EXPORT or TAG_IMPORT. onResume looks up the import dialog by its tag to reattach the
 * listener.
 */
package com.garnerex.ganttman_lib.gui.projects;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.document.DocumentInterface;
import com.garnerex.ganttman_lib.document.LocalDocument;
import com.garnerex.ganttman_lib.gui.AlertDialogFragment;
import com.garnerex.ganttman_lib.gui.MainActivity;
import com.garnerex.ganttman_lib.gui.chart.gantt.GanttChartActivity;
import com.garnerex.ganttman_lib.importer.LoadFileFreeTask;
import com.garnerex.ganttman_lib.importer.LoadFileTaskAbstract;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProjectsFragment extends SherlockFragment {

    public static final String TAG_EXPORT = "exp";
    public static final String TAG_IMPORT = "imp";
    /**
     * Ids of the two backup submenu entries; the submenu item itself uses id 0, so selecting it
     * falls to the default case.
     */
    public static final int MENU_EXPORT = 1;
    public static final int MENU_IMPORT = 2;

    ListView projectList;
    /**
     * Replaced on every redraw; the item listeners read it at click time, so it must match the
     * adapter's current order.
     */
    File[] projects;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_projects, container, false);
        projectList = (ListView) v.findViewById(R.id.list_projects);
        setHasOptionsMenu(true);
        redraw();
        projectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

                // The file path is passed both to the document and to the task.
                String path = projects[pos].getAbsolutePath();
                DocumentInterface localFile = new LocalDocument(getSherlockActivity(), path);
                ((ProjectsFragmentActivity) getSherlockActivity()).loading = getLoadFileTask(getSherlockActivity(),
                        GanttChartActivity.Types.LOCAL, path);
                ((ProjectsFragmentActivity) getSherlockActivity()).loading.execute(localFile);

            }

        });
        projectList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {
                // The action mode captures the File itself rather than the position, so a later
                // redraw does not change which file it acts on.
                getSherlockActivity().startActionMode(new ProjectActionMode(projects[position]));
                return true;
            }
        });

        return v;
    }

    /**
     * Public and overridable, so a subclass can supply a different LoadFileTaskAbstract for the
     * same arguments.
     */
    public LoadFileTaskAbstract getLoadFileTask(Activity act, GanttChartActivity.Types type, String filePath) {
        return new LoadFileFreeTask(act, type, filePath);
    }

    /**
     * Refreshes the list after each imported file. An import dialog kept over a recreation of the
     * screen still holds the old list's listener, so it gets this one again on resume.
     */
    private final ImportExportDialogFragment.ImportListener importListener = new ImportExportDialogFragment.ImportListener() {

        @Override
        public void onNewImportedFile() {
            redraw();
        }

    };

    @Override
    public void onResume() {
        redraw();
        // Finds an import dialog that is still showing from before the screen was recreated.
        ImportExportDialogFragment importDialog = (ImportExportDialogFragment) getFragmentManager().findFragmentByTag(TAG_IMPORT);
        if (importDialog != null)
            importDialog.setListener(importListener);
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The order value 70 places the backup submenu among other menu items; it is shown always,
        // with its title text.
        SubMenu import_export = menu.addSubMenu(0, 0, 70, R.string.backup).setIcon(R.drawable.import_export);
        ;
        import_export.getItem().setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        import_export.add(0, MENU_EXPORT, 1, R.string.export_SD);
        import_export.add(0, MENU_IMPORT, 2, R.string.import_SD);
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        // Created for every selection, but only shown in the export or import case that finds
        // files.
        ImportExportDialogFragment dialog = new ImportExportDialogFragment();

        switch (item.getItemId()) {
        case MENU_EXPORT:
            File[] files = MainActivity.getProjectFolder(getSherlockActivity()).listFiles();

            // A null array from listFiles is treated the same as an empty folder.
            if (files != null && files.length > 0) {

                dialog.setType(false);
                dialog.show(getSherlockActivity().getSupportFragmentManager(), TAG_EXPORT);

            } else {
                Toast.makeText(getSherlockActivity(), R.string.no_project_export, Toast.LENGTH_SHORT).show();
            }

            break;
        case MENU_IMPORT:
            File backup = MainActivity.getExternalBackupFolder();
            // A null backup folder is taken to mean that external storage is not available.
            if (backup == null) {
                Toast.makeText(getSherlockActivity(), R.string.unmounted_SDcard, Toast.LENGTH_SHORT).show();
                break;
            }
            // Reuses the files variable declared in the export case, since both cases share one
            // switch scope.
            files = backup.listFiles();

            if (files != null && files.length > 0) {
                dialog.setType(true);
                // Only the import dialog gets a listener, because only an import adds files to the
                // list.
                dialog.setListener(importListener);
                dialog.show(getSherlockActivity().getSupportFragmentManager(), TAG_IMPORT);

            } else {
                Toast.makeText(getSherlockActivity(), R.string.no_project_import, Toast.LENGTH_SHORT).show();
            }

            break;
        default:
            handled = false;
            break;
        }

        return handled;
    }

    private void redraw() {
        File folder = MainActivity.getProjectFolder(getSherlockActivity());
        // The order of listFiles is whatever the file system returns, and it fixes the order of
        // the shown names.
        projects = folder.listFiles();
        List<String> projectStr = new ArrayList<String>();

        for (File actProject : projects) {
            projectStr.add(getNameWithoutSuffix(actProject.getName()));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSherlockActivity(),
                android.R.layout.simple_list_item_1, projectStr);
        projectList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Contextual menu for a single project file, with an immediate delete button and a share
     * provider.
     */
    private final class ProjectActionMode implements ActionMode.Callback {

        private static final int MENU_DISCARD = 1;

        private final File file;

        protected ProjectActionMode(File file) {
            this.file = file;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            menu.add(0, MENU_DISCARD, 1, R.string.remove)
                    .setIcon(R.drawable.discard)
                    .setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS
                            | com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT);

            MenuInflater inflater = getSherlockActivity().getSupportMenuInflater();
            inflater.inflate(R.menu.share_button, menu);

            MenuItem share = menu.findItem(R.id.share);

            // Share history is kept in the named file so the provider can rank recent share
            // targets.
            ShareActionProvider actionProvider = (ShareActionProvider) share.getActionProvider();
            actionProvider.setShareHistoryFileName("share_history.xml");
            Intent intent = getDefaultShareIntent();
            if (intent != null) {
                actionProvider.setShareIntent(intent);
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the action mode that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {

            case MENU_DISCARD:
                // The dialog is shown with its message text as its fragment tag.
                AlertDialogFragment newFragment = AlertDialogFragment.newInstance(getString(R.string.delete_project));
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // After the confirmation the file is deleted and the list is re-read,
                            // so the removed entry disappears.
                            file.delete();
                            redraw();
                            break;

                        default:
                            break;
                        }
                    }

                };

                newFragment.setListener(dialogClickListener);
                newFragment.show(getSherlockActivity().getSupportFragmentManager(), getString(R.string.delete_project));
                break;

            }
            // Ends the action mode for any item right away, even before the delete confirmation is
            // answered; the dialog listener still holds the file.
            mode.finish();
            return true;
        }

        /**
         * Get default share intent
         * 
         * @return intent that can be used in the share button for sharing project
         */
        private Intent getDefaultShareIntent() {
            // Called once when the action mode is created, so the attachment is a copy of the file
            // made at that moment.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getNameWithoutSuffix(file.getName()) + " (" + getString(R.string.app_name)
                    + ")");
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_email_text));
            Uri uri = null;
            try {
                File out = MainActivity.getShareFile(getSherlockActivity(), file.getName());
                MainActivity.copy(file, out);
                uri = Uri.fromFile(out);
            } catch (IOException e) {
                // If the copy fails, the intent still carries the subject and text but has no
                // attachment.
                return intent;
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            return intent;
        }
    }

    /**
     * Strips the text after the last dot: "plan.gan" gives "plan" and "a.b.c" gives "a.b". A
     * leading dot, as in ".hidden", or no dot at all returns the name unchanged.
     */
    public static String getNameWithoutSuffix(String nameWithSuffix) {
        int dot = nameWithSuffix.lastIndexOf('.');
        if (dot > 0) {
            return nameWithSuffix.substring(0, dot);
        } else {
            return nameWithSuffix;
        }
    }
}
