/*
 * Parses a document off the main thread while a non-cancelable progress dialog is shown, then
 * either shows a localized error as a toast or opens the chart screen. onPreExecute shows the
 * dialog. doInBackground parses the first document and publishes the result to Globals.
 * onPostExecute dismisses the dialog and branches on the error flag set in the background step.
 * Subclasses only choose the Intent to launch.
 */
package com.garnerex.ganttman_lib.importer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.document.DocumentInterface;
import com.garnerex.ganttman_lib.document.FileFormatException;
import com.garnerex.ganttman_lib.gui.Globals;
import com.garnerex.ganttman_lib.gui.chart.gantt.GanttChartActivity;
import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.task.dependence.exception.DependenceException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public abstract class LoadFileTaskAbstract extends AsyncTask<DocumentInterface, Void, Project> {
    protected Context context;

    private ProgressDialog dialog;
    private String errorStr;
    /**
     * Each catch branch below sets this together with errorStr, and onPostExecute branches on it.
     */
    private boolean isError = false;
    private Project project = null;

    private Activity activity;
    private GanttChartActivity.Types type;
    private String path;

    public LoadFileTaskAbstract(Activity activity, GanttChartActivity.Types type, String path) {
        this.activity = activity;
        context = activity;
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);

        this.type = type;
        this.path = path;
    }

    @Override
    protected Project doInBackground(DocumentInterface... params) {
        try {
            // Only the first document is parsed, so calling execute with no document throws
            // ArrayIndexOutOfBoundsException. Exceptions not caught below propagate out of the
            // task.
            project = params[0].parseProject();
        } catch (FileFormatException | SAXException e) {
            isError = true;
            errorStr = context.getString(R.string.unsupported_format);
        } catch (FileNotFoundException e) {
            isError = true;
            errorStr = context.getResources().getString(R.string.file_not_found);
        } catch (IOException | ParserConfigurationException | ParseException e) {
            isError = true;
            errorStr = context.getString(R.string.cannot_load_file);
        } catch (NumberFormatException e) {
            isError = true;
            errorStr = context.getString(R.string.number_parsing_error);
        } catch (DependenceException e) {
            isError = true;
            errorStr = context.getString(R.string.dependence_error);
        }

        // This also runs on failure, so a failed load stores null as the shared project.
        Globals.getInstance().setProject(project);

        return project;
    }

    @Override
    protected void onPostExecute(Project project) {
        if (isError) {
            if (dialog.isShowing())
                dialog.dismiss();

            // Fallback toast for when the error flag is set without a message.
            if (errorStr != null) {
                Toast.makeText(context, errorStr, Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(context, context.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
        } else {
            if (dialog.isShowing())
                dialog.dismiss();
            Intent intent = getIntent();
            // The receiving screen gets the type as its toString() string. Only EXTERNAL and DBX
            // loads also carry the file path.
            intent.putExtra("type", type.toString());

            if (type.equals(GanttChartActivity.Types.EXTERNAL) || type.equals(GanttChartActivity.Types.DBX)) {
                intent.putExtra("filePath", path);
            }

            context.startActivity(intent);
        }
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage(activity.getString(R.string.loading_file));
        dialog.show();
        // Outside touches are ignored here, and the back key is ignored through
        // setCancelable(false), so the dialog stays until onPostExecute dismisses it.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Builds the Intent for the screen opened after a successful load; onPostExecute adds the
     * extras.
     */
    protected abstract Intent getIntent();
}
