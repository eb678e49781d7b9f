/*
 * Lets the user pick a task priority on a rating bar and hands it to the callback when OK is
 * pressed. The bar starts at NORMAL's rating, each rating change updates newPriority, and OK
 * passes the latest value. Cancel leaves the callback uncalled.
 */
package com.garnerex.ganttman_lib.gui.chart.gantt;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.project.task.Task;

public class ProPriorityDialogFragment extends SherlockDialogFragment {
	
	RatingBar ratingBar;
	
	/**
	 * Each new fragment starts at NORMAL, so the bar never opens on a task's current priority.
	 */
	private Task.Priority newPriority = Task.Priority.NORMAL;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater factory = LayoutInflater.from(getSherlockActivity());
		View view = factory.inflate(R.layout.fragment_pro_priority,
				null);
		ratingBar = (RatingBar) view.findViewById(R.id.pro_priority_bar);
		ratingBar.setRating(newPriority.getRating());
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// The float rating is rounded to the nearest integer before lookup; for example,
				// 2.5 becomes 3. A rating with no matching priority falls back to NORMAL.
				Task.Priority priority = Task.Priority.findByRating(Math.round(rating));
				if(priority==null) priority = Task.Priority.NORMAL;
				newPriority = priority;
			}
		});
		

        return new AlertDialog.Builder(getSherlockActivity())
        .setView(view)
        .setTitle(R.string.priority)
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	//Do nothing
            }
        })
       .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// The callback must be set with setListener before OK is pressed, since it is
            	// called without a null check.
            	callBack.onSelectValue(newPriority);
            }
        })
       .create();
    }
    
    
    public interface PriorityCallback {
        public void onSelectValue(Task.Priority newPriority);
    }
    private PriorityCallback callBack;
    
    public void setListener(PriorityCallback listener)
    {
    	this.callBack = listener;
    }

}
