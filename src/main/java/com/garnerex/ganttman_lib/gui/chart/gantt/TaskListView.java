package com.garnerex.ganttman_lib.gui.chart.gantt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.project.task.TaskManager.TaskLevel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**	This list maintains displaying all information in gantt chart*/
public class TaskListView extends ListView {
	private float rowHeight;
	
	public TaskListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TaskListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TaskListView(Context context) {
		super(context);
		init();
	}
	
	/** Initialize parameters of list*/
	private void init(){
		// Every row is assumed to be exactly this height when converting a y coordinate to a row.
		rowHeight = getResources().getDimensionPixelSize(R.dimen.task_row_height);
	}
	
	/** Returns position of task in list defined it's vertical position in canvas*/
	public int getItemPosition(float ypos) {
		int actPos = getFirstVisiblePosition();
		View firstTaskItemView = getChildAt(0);
		if (firstTaskItemView != null){
			float actPosY = firstTaskItemView.getTop() + rowHeight;
			while (actPosY <= ypos){
				actPos++;
				actPosY += rowHeight;
			}
		}
		
		return actPos;
	}
	
	/** Get list of y-axis positions of visible selected tasks,
	 * or null when no selection is set*/
	public List<Float> getHighlitedItemTopPos(){
		
		// Assumes the adapter is a TaskAdapter. The returned tops are relative to the list, not
		// the canvas.
		HashSet<Integer> selectedTasks = ((TaskAdapter) getAdapter()).selectedTasks;
		if (selectedTasks== null) return null;
		List<Float> topPos = new ArrayList<Float>();
		
		for (int i=getFirstVisiblePosition();i<=getLastVisiblePosition();i++){
			TaskLevel actTask = (TaskLevel) getItemAtPosition(i);
			if (selectedTasks.contains(actTask.getTask().getID())){
				// Child views are indexed from the first visible row, so the position is shifted
				// by that offset.
				topPos.add((float) getChildAt(i-getFirstVisiblePosition()).getTop());
			}
		}
		
		return topPos;
	}
}
