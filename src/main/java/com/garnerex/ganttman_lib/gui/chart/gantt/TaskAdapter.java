package com.garnerex.ganttman_lib.gui.chart.gantt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.MainActivity;
import com.garnerex.ganttman_lib.project.task.Task;
import com.garnerex.ganttman_lib.project.task.TaskManager.TaskLevel;

import java.text.SimpleDateFormat;
import java.util.HashSet;

@SuppressLint("SimpleDateFormat")
/**	This adapter maintains left site of gantt chart.
 * 	Displaying names, start and finish dates of tasks*/
public class TaskAdapter extends BaseAdapter{
	private static final String LEVELDIVIDER = "   ";
	/**
	 * Shared by all instances: each new adapter replaces it with an inflater from its own
	 * activity.
	 */
	private static LayoutInflater inflater = null;
	
	private final int NAME_LEFT_PADDING;
	
	public TaskLevel[] tasks;
	protected HashSet<Integer> selectedTasks;
	
	private GanttChartActivity activity;
	
	SharedPreferences prefs;
	
	SimpleDateFormat dateFormat;

    /**
     * Background of the most recently inflated row. A row that is not selected gets it back,
     * undoing a highlight left on a reused view.
     */
    private Drawable originBackrgound;
	
	/**
	 * The date format and left padding are read once here, so the activity must already have its
	 * resources and preferences available.
	 */
	public TaskAdapter(GanttChartActivity activity, TaskLevel[] tasks){
		this.tasks = tasks;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		this.activity = activity;

		setDateFormat();
		
		NAME_LEFT_PADDING = (int) activity.getResources().getDimension(R.dimen.task_left_padding);
	}

	/** Loads date format from application settings*/
	private void setDateFormat() {
		//for specifying short date format
		if (prefs.getBoolean("shortDate", false)){
			// The "shortDate" setting takes precedence over the custom "dateFormat" pattern, which
			// defaults to "MM/dd/yy".
			dateFormat = new SimpleDateFormat(MainActivity.getShortDateFormat(activity));
		} else {
			dateFormat = new SimpleDateFormat(prefs.getString("dateFormat", "MM/dd/yy"));
		}
	}
	
	/** Sets IDs of selected tasks, which are highlighted in the list*/
	public void setSelectedTask(HashSet<Integer> selectedTasks){
		this.selectedTasks = selectedTasks;
	}

	/** Returns how much tasks are located in Gantt chart*/
	public int getCount() {
		return tasks.length;
	}

	/** Returns task located at specific position in chart*/
	public Object getItem(int position) {
		// Positions past the last task give null instead of throwing.
		return position > getCount()-1 ? null : tasks[position];
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		// Rows are inflated only when there is no reused view. Every branch below must set its
		// state explicitly, or a recycled row keeps values from another task.
		if(convertView==null){
			vi = inflater.inflate(R.layout.row_task, null);
			originBackrgound = vi.getBackground();
		}
		
		//for expanding/comprimating tasks group
		final ImageView group = (ImageView)vi.findViewById(R.id.group_close_open);
		
		final TextView name = (TextView)vi.findViewById(R.id.task_name);
		TextView start = (TextView)vi.findViewById(R.id.task_start);
		TextView finish = (TextView)vi.findViewById(R.id.task_finish);
		TextView priority = (TextView)vi.findViewById(R.id.task_priority);
		TextView duration = (TextView)vi.findViewById(R.id.task_duration);
		
		//for formating task level identation only
		final TextView textPadding = (TextView)vi.findViewById(R.id.text_padding);
		
		LinearLayout nameWidth = (LinearLayout)vi.findViewById(R.id.name_width);
		
		final Task currentTask = tasks[position].getTask();
		final int level = tasks[position].getLevel();
		StringBuilder indent = new StringBuilder("");
		// Each level adds three spaces, so a task at level 2 is indented by six spaces.
		for (int i=0;i<level;i++) indent.append(LEVELDIVIDER);
		
		// Selection is matched by task ID. A null set means nothing is highlighted.
		if (selectedTasks != null && selectedTasks.contains(currentTask.getID())){
			vi.setBackgroundColor(activity.getResources().getColor(R.color.selected_list_item));
		} else {
            vi.setBackgroundDrawable(originBackrgound);
        }
		
		// Parent tasks are bold and show the expand icon with no extra padding. Leaf tasks hide
		// the icon and are padded by NAME_LEFT_PADDING instead.
		if (currentTask.getHiearchy().hasChild()){ 
			name.setTypeface(null, Typeface.BOLD);
			name.setPadding(0, 0, 0, 0);
			group.setVisibility(View.VISIBLE);
			if (currentTask.isExpand()){
				group.setImageResource(R.drawable.group_open);
			} else {
				group.setImageResource(R.drawable.group_closed);
			}
			
			// The indent cell also toggles the group, so a tap beside the icon works too.
			// Listeners are re-created on each bind so they capture the task now shown in this
			// row.
			textPadding.setOnClickListener(new View.OnClickListener() {
				
				@Override
				//for click on cell which doesn't display icon
				public void onClick(View v) {
					currentTask.negateExpand();
					activity.redraw();
				}
			});
			
			group.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					currentTask.negateExpand();
					activity.redraw();
				}
			});
		} else {
			group.setVisibility(View.GONE);
			// A reused row may still carry the toggle of the group it showed before.
			textPadding.setOnClickListener(null);
			textPadding.setClickable(false);
			name.setTypeface(null, Typeface.NORMAL);
			name.setPadding(NAME_LEFT_PADDING, 0, 0, 0);
		}
		
		textPadding.setText(indent);
		name.setText(currentTask.getName());
		start.setText(dateFormat.format(currentTask.getStart().getTime()));
		// A milestone shows its start date in both columns, and its duration is left blank.
		if (currentTask.isMilestone()){
			finish.setText(dateFormat.format(currentTask.getStart().getTime()));
			//makes more clear milestones
			duration.setText("");
		} else { 
			finish.setText(dateFormat.format(currentTask.getEnd().getTime()));
			duration.setText(String.valueOf(currentTask.getDuration()));
		}
		priority.setText(String.valueOf(currentTask.getPriority().getRating()));

		//set width of cells to be same as a width of cells in header
		nameWidth.setLayoutParams(activity.getColumnNameWidth());
		start.setLayoutParams(activity.getColumnStartWidth());
		finish.setLayoutParams(activity.getColumnFinishWidth());
		duration.setLayoutParams(activity.getColumnDurationWidth());
		priority.setLayoutParams(activity.getColumnPriorityWidth());

		return vi;
	}

	/** Actualize tasks data in adapter and maintains informs of data changes*/
	public void actualize(TaskLevel[] tasks) {
		this.tasks = tasks;
		// The date format is reloaded so that a changed setting shows up on the next refresh.
		setDateFormat();
		notifyDataSetChanged();
	}
}
