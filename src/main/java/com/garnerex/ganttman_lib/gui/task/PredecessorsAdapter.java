/*
 * Feeds a ListView from an array of Dependence objects, one row each, showing the dependee's name,
 * a localized type label and the difference value. The array is replaced as a whole through
 * actualize, which tells the list to redraw.
 */
package com.garnerex.ganttman_lib.gui.task;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.project.task.dependence.Dependence;

public class PredecessorsAdapter extends BaseAdapter {
    private Dependence[] dependencies;
    /**
     * Being static, this is shared by every instance, and each constructor replaces it with the
     * inflater of its own activity.
     */
    private static LayoutInflater inflater = null;
    String[] typesString;
 
    public PredecessorsAdapter(Activity activity, Dependence[] dependences) {
    	dependencies= dependences;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Labels are looked up by type code minus one, so code 1 shows the first entry of the
        // dependenceType array.
        typesString = activity.getResources().getStringArray(R.array.dependenceType);
    }
 
    public int getCount() {
        return dependencies.length;
    }
 
    public Object getItem(int position) {
        return dependencies[position];
    }
 
    public long getItemId(int position) {
        return position;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Recycled rows are reused, and only their texts are rewritten.
        if(convertView == null)
            vi = inflater.inflate(R.layout.row_predecessors, null);
 
        TextView name = (TextView)vi.findViewById(R.id.predecessor_name);
        TextView type = (TextView)vi.findViewById(R.id.predecessor_type);
        TextView delay = (TextView)vi.findViewById(R.id.predecessor_delay);

        Dependence currentDependence = dependencies[position];
        name.setText(currentDependence.getDependee().getName());
        type.setText(typesString[currentDependence.getType().getCode()-1]);
        delay.setText(String.valueOf(currentDependence.getDifference()));
        return vi;
    }
    public void actualize(Dependence[] dependences){
    	this.dependencies=dependences;
    	this.notifyDataSetChanged();
    }

}
