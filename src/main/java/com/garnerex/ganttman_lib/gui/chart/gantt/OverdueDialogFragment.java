/*
 * Lists the tasks given to setTasks as "name (parent name)" rows in a multi-choice list with every
 * row pre-checked. It offers to move the end of the checked tasks to today's midnight, or to mark
 * them complete. Both action buttons read the checked positions from the list and use them as
 * indexes into the tasks list, so row order must equal task order. The callback set through
 * setListener is told to refresh after changes.
 */
package com.garnerex.ganttman_lib.gui.chart.gantt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.project.calendar.MyCalendarAbstract;
import com.garnerex.ganttman_lib.project.task.Task;
import com.garnerex.ganttman_lib.project.task.TreeItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OverdueDialogFragment extends SherlockDialogFragment {
	
	List<Task> tasks;
	public void setTasks(List<Task> tasks)
	{
		this.tasks = tasks;
	}
	
	ListView list;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater factory = LayoutInflater.from(getSherlockActivity());
		View view = factory.inflate(R.layout.fragment_overdue_task, null);

		list = (ListView)view.findViewById(R.id.uncomplete_task);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		List<String> stringTasks = new ArrayList<String>();
		
		// A null list is replaced with an empty one, so the dialog opens with no rows instead of
		// failing in the loop.
		if(this.tasks == null)
			this.tasks = new ArrayList<Task>();
		
		for(Task actTask : this.tasks){
			stringTasks.add(getNameAndParent(actTask));
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getSherlockActivity(),
				android.R.layout.simple_list_item_multiple_choice, stringTasks);
		list.setAdapter(adapter);
		// Every row starts checked, so accepting without touching the list applies the action to
		// all tasks.
		for(int a = 0;a<adapter.getCount();a++){
			list.setItemChecked(a, true);
		}

        return new AlertDialog.Builder(getSherlockActivity())
        .setView(view)
        .setTitle(R.string.overdue_task)
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	//Do nothing
            }
        })
       .setNeutralButton(getString(R.string.reschedule_for_today), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton) {
        	   // Midnight is used so that only tasks ending before the start of today are moved.
        	   Calendar today = MyCalendarAbstract.getMidnightCalendar();
				// The sparse array can hold positions whose value is false once unchecked, which
				// is why valueAt is tested before each position is used.
				SparseBooleanArray checked = list.getCheckedItemPositions();
				for (int i = 0; i < checked.size(); i++) {
					// Item position in adapter
					int position = checked.keyAt(i);

					if (checked.valueAt(i)) {
						// A task that already ends today or later is left unchanged, but it still
						// counts as a checked row below.
						if(tasks.get(position).getEnd().before(today)){
							tasks.get(position).setEndCountDuration(today);
							tasks.get(position).actualizeChanges();
						}
						// This call sits inside the loop, so it runs once per checked row, even
						// for unmoved tasks, and never when no row is checked.
						callBack.actualize();
					}
				}
           }
       })
       .setPositiveButton(getString(R.string.complete_task), new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int whichButton) {
				SparseBooleanArray checked = list.getCheckedItemPositions();
				for (int i = 0; i < checked.size(); i++) {
					// Item position in adapter
					int position = checked.keyAt(i);

					if (checked.valueAt(i)) {
						tasks.get(position).setComplete(100);
					}
				}
				// Unlike the reschedule button, this runs the refresh once, after the loop, even
				// when nothing was checked.
				callBack.actualize();
           }
       })
       .create();
    }
    
    
    public interface OverdueCallback {
        public void actualize();
    }
    private OverdueCallback callBack;
    
    public void setListener(OverdueCallback listener)
    {
    	this.callBack = listener;
    }
    
    /**
     * Appends the parent's name in parentheses only when the parent is not the root; for example,
     * task "Design" under "Phase 1" shows as "Design (Phase 1)", while a top-level task shows only
     * its name.
     */
    private static String getNameAndParent(Task task){
		StringBuilder ret = new StringBuilder(task.getName());
		TreeItem parent = task.getHiearchy().getParent();
		if(parent.isntRoot()){
			ret.append(" (");
			ret.append(parent.getTask().getName());
			ret.append(")");
		}
		
		return ret.toString();
	}

}
