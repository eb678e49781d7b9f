/*
 * Concrete loading task that adds only the target screen to the shared loader: a successful load
 * opens the Gantt chart activity.
 */
package com.garnerex.ganttman_lib.importer;

import android.app.Activity;
import android.content.Intent;

import com.garnerex.ganttman_lib.gui.chart.gantt.GanttChartActivity;

public class LoadFileFreeTask extends LoadFileTaskAbstract {
    public LoadFileFreeTask(Activity activity, GanttChartActivity.Types type, String path) {
        super(activity, type, path);
    }

    @Override
    protected Intent getIntent() {
        return new Intent(context, GanttChartActivity.class);
    }
}
