/*
 * Flattens an array of resources into rows for a list: one row per resource, followed, when that
 * resource is expanded, by one row for each of its Responsible entries. getView fills an inflated
 * or reused row view, highlighting the row equal to the selected one. It shows a resource in bold
 * with its default role name, or a responsibility as an indented task name. actualize rebuilds the
 * rows and notifies the list, while the selection is held apart and matched by equals.
 */
package com.garnerex.ganttman_lib.gui.chart.resource;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.project.resource.Resource;
import com.garnerex.ganttman_lib.project.resource.Responsible;

import java.util.ArrayList;
import java.util.List;

/** This adapter maintains displaying of resources in chart*/
public class ResourceAdapter extends BaseAdapter{
	private static LayoutInflater inflater = null;
	
	private final static String TASK_INDENT = "   ";
	/**
	 * Kept in display order, with each resource row directly before its own responsibility rows;
	 * the list object is reused and refilled by formatRows.
	 */
	final List<ResourceTask> rows = new ArrayList<ResourceTask>();
	
	private ResourceTask selectedRow;
	
	private Activity activity;

    /**
     * Taken from each newly inflated row and put back on unselected rows, so a reused view that
     * was highlighted loses the selection color.
     */
    private Drawable originBackrgound;

	public ResourceAdapter(Activity activity, Resource[] resources){
		formatRows(resources);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
	}
	
	/** Sets resources and their responsible tasks to rows in chart*/
	private void formatRows(Resource[] res) {
		// Clearing first makes actualize replace the rows instead of appending a second copy.
		rows.clear();
		
		for (Resource actRes : res){
			rows.add(new ResourceTask(null, actRes));
			// Example: resource A expanded with two responsibilities and resource B collapsed give
			// four rows: A, A's first task, A's second task, B.
			if (actRes.isExpand()){
				Responsible[] tasks = actRes.getResponsibles();
				for (Responsible actTask : tasks){
					rows.add(new ResourceTask(actTask, actRes));
				}
			}
		}
	}

	/** Returns how many rows are defined in chart*/
	public int getCount() {
		return rows.size();
	}

	/** Gets chart item at specific position*/
	public Object getItem(int position) {
		// Positions past the last row give null; a negative position still reaches rows.get and
		// throws.
		return position > rows.size()-1 ? null : rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/** Sets selected resource*/
	public void setSelectedTask(ResourceTask resTask){
		selectedRow = resTask;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		if(convertView==null){
			vi = inflater.inflate(R.layout.row_resource_task, null);
			originBackrgound = vi.getBackground();
		}
		
		TextView name = (TextView)vi.findViewById(R.id.resource_task_name);
		TextView defRole = (TextView)vi.findViewById(R.id.resource_task_role);

		final ResourceTask item = rows.get(position);
		
		// equals compares contents, so a selection stored before a rebuild still matches the newly
		// created row objects.
		if (selectedRow != null && selectedRow.equals(item)){
			vi.setBackgroundColor(activity.getResources().getColor(R.color.selected_list_item));
		} else {
			vi.setBackgroundDrawable(originBackrgound);
		}
		
		if (item.isResource()){
			name.setTypeface(null, Typeface.BOLD);
			name.setText(item.resource.getName());
			if (item.resource.getDefaultRole() == null){
				defRole.setText("");
			} else {
				defRole.setText(item.resource.getDefaultRole().getName());
			}
		} else {
			// Both branches set the role text and typeface because a reused view may still hold
			// the other kind of row.
			defRole.setText("");
			name.setText(TASK_INDENT + item.responsible.getTask().getName());
			name.setTypeface(null, Typeface.NORMAL);
		} 
		
		return vi;
	}

	/** Refresh data in resource chart*/
	public void actualize(Resource[] resources) {
		formatRows(resources);
		notifyDataSetChanged();
	}
	
	/** Class for rows positions*/
	public class ResourceTask{
		
		/** If responsible is null => item in this line is resource not task*/
		protected Responsible responsible;
		protected Resource resource;
		public ResourceTask(Responsible responsible,
				Resource resource) {
			super();
			this.responsible = responsible;
			this.resource = resource;
		}
		
		/** Return whether item is resource or task*/
		public boolean isResource(){
			// A row with no responsibility is a resource row.
			return responsible == null;
		}
		
		@Override
		/** Returns whether two items in list are same*/
		public boolean equals(Object o) {
			if (o instanceof ResourceTask){
				ResourceTask resTask = (ResourceTask) o;
				// Rows match only when both are resources with equal resources, or both are tasks
				// with equal responsibilities; a resource row never equals a task row.
				if ((isResource() && resTask.isResource() && resTask.resource.equals(resource)) ||
						(!isResource() && !resTask.isResource() && resTask.responsible.equals(responsible))){
					return true;
				} 
			}
			
			return false;
		}

	}
}
