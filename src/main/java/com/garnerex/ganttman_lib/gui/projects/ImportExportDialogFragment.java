/*
 * Lists project files in a multi-choice dialog and copies the checked ones in one direction.
 * setType picks the direction before the dialog is shown: import lists the external backup folder,
 * and export lists the app's project folder. The displayed names are the file names without their
 * suffix, built in the same order as the files array, so a list position is also an index into
 * files. Pressing OK copies each checked file. An IOException or unmounted external storage stops
 * the loop and shows a toast; files already copied stay in place.
 */
package com.garnerex.ganttman_lib.gui.projects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.MainActivity;
import com.garnerex.ganttman_lib.gui.RetainedDialogFragment;
import com.garnerex.ganttman_lib.gui.UnmountedExternException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for showing import/export dialog
 * 
 */
public class ImportExportDialogFragment extends RetainedDialogFragment {

    public interface ImportListener {
        public void onNewImportedFile();
    };

    ListView list;
    /**
     * Only used on import, where it is called without a null check, so it must be set before an
     * import dialog's OK is pressed.
     */
    ImportListener listener;
    private File[] files;
    /**
     * Defaults to false, so a dialog whose type is never set behaves as an export.
     */
    private boolean isImport;

    public void setListener(ImportListener listener) {
        this.listener = listener;
    }

    public void setType(boolean isImport) {
        this.isImport = isImport;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater factory = LayoutInflater.from(getSherlockActivity());
        View view = factory.inflate(R.layout.fragment_import_export, null);
        list = (ListView) view.findViewById(R.id.import_export_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        if (isImport) {
            files = MainActivity.getExternalBackupFolder().listFiles();
        } else {
            files = MainActivity.getProjectFolder(getSherlockActivity()).listFiles();
        }
        List<String> stringFiles = new ArrayList<String>();
        for (int i = 0; i < files.length; i++) {
            stringFiles.add(ProjectsFragment.getNameWithoutSuffix(files[i].getName()));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getSherlockActivity(),
                android.R.layout.simple_list_item_multiple_choice, stringFiles);
        list.setAdapter(adapter);

        return new AlertDialog.Builder(getSherlockActivity())
                .setView(view)
                .setTitle(isImport ? R.string.select_projects_import : R.string.select_projects_export)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                })
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Positions that were checked and then unchecked can remain with a false
                        // value, which is why each entry's value is tested below.
                        SparseBooleanArray checked = list.getCheckedItemPositions();
                        // The try wraps the whole loop, so the first failed copy skips every
                        // checked file after it.
                        try {
                            for (int i = 0; i < checked.size(); i++) {

                                int position = checked.keyAt(i);
                                if (checked.valueAt(i)) {
                                    if (isImport) {
                                        MainActivity.copyToLocal(files[position], getSherlockActivity());
                                        // The listener fires after each copied file, so the
                                        // projects list is re-read once per imported file.
                                        listener.onNewImportedFile();
                                    } else {
                                        MainActivity.copyToExternal(files[position]);
                                    }
                                }

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getSherlockActivity(), R.string.file_not_saved, Toast.LENGTH_SHORT)
                            .show();
                        } catch (UnmountedExternException e) {
                            Toast.makeText(getSherlockActivity(), R.string.unmounted_SDcard, Toast.LENGTH_SHORT)
                            .show();
                        }
                    }
                }).create();
    }

}
