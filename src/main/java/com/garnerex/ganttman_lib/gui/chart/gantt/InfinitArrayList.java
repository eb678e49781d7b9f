package com.garnerex.ganttman_lib.gui.chart.gantt;

import java.util.ArrayList;

/**
 * List of task positions that myGet grows on demand. Plain get() still throws past the end.
 */
public class InfinitArrayList extends ArrayList<GanttChartView.TaskPosition>{
	
	private static final long serialVersionUID = 1L;
	GanttChartView view;
	
	public InfinitArrayList(GanttChartView view){
		this.view = view;
	}
	
	// Grows the list with new positions until index i exists
	public GanttChartView.TaskPosition myGet(int i){
		while(i>=size()){
			add(view.new TaskPosition());
	    }
	    return get(i);
	}

}
