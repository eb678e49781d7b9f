/*
 * Adapts a task's assignments for a list, one row each with the resource name, the unit, the role
 * name and a check or cross icon for the coordinator flag. The array given to the constructor or
 * to actualize is read directly, so callers pass a fresh one through actualize to refresh the
 * list.
 */
package com.garnerex.ganttman_lib.gui.task;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.project.resource.Responsible;

public class ResourcesAdapter extends BaseAdapter{
	private Responsible[] responsibles;
	/**
	 * Each adapter keeps the inflater of its own activity.
	 */
	private LayoutInflater inflater = null;
	
	public ResourcesAdapter (Activity activity, Responsible[] res) {
		responsibles=res;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return responsibles.length;
	}

	@Override
	public Object getItem(int position) {
		return responsibles[position];
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the ID, so IDs do not stay with an assignment across
		// actualize calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
        // A row is inflated only when no recycled view is given; every field is set below, so a
        // recycled row keeps nothing from its previous assignment.
        if(convertView == null){
        	vi = inflater.inflate(R.layout.row_resource, null);
        }
        TextView name = (TextView) vi.findViewById(R.id.resource_name);
        TextView unit = (TextView) vi.findViewById(R.id.resource_unit);
        TextView role = (TextView) vi.findViewById(R.id.resource_role);
        ImageView coordinator = (ImageView) vi.findViewById(R.id.resource_coordinator_img);
        
        Responsible currentResponsible=responsibles[position];

        name.setText(currentResponsible.getResource().getName());
        unit.setText(String.valueOf(currentResponsible.getUnit()));
        role.setText(currentResponsible.getRole().getName());
        if (currentResponsible.isCoordinator()){
        	coordinator.setImageResource(R.drawable.check_dark);
        }else{
        	coordinator.setImageResource(R.drawable.cross_dark);
        }       
        return vi;
	}
	
	/**
	 * Swaps in a fresh array, e.g. after an assignment is added or removed, and asks the list to
	 * redraw.
	 */
	public void actualize(Responsible[] responsibles){
		this.responsibles=responsibles;
		this.notifyDataSetChanged();
	}

}
