/*
 * Shows a dialog listing contact entries, each as "value (label)". Tapping a row hands that
 * entry's raw value to the listener and closes the dialog. setData and setTitle must be called
 * before the dialog is created, because onCreateDialog reads them. The listener is read only when
 * a row is tapped, so a listener swapped in later is the one that gets called.
 */
package com.garnerex.ganttman_lib.gui.resource;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.RetainedDialogFragment;
import com.garnerex.ganttman_lib.gui.resource.ResourceDetailFragment.DataType;

import java.util.ArrayList;
import java.util.List;

public class NumberEmailChooserDialogFragment extends RetainedDialogFragment {

	/**
	 * Entries to show. A row position is used directly as an index into this list.
	 */
	List<DataType> data;
	private ListView listView;
	ChooseListener listener;
	
	String title=null;

	public void setData(List<DataType> data) {
		this.data = data;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
				
		LayoutInflater factory = LayoutInflater.from(getSherlockActivity());
		final View view = factory.inflate(R.layout.fragment_contact_email_chooser, null);
		listView = (ListView)view.findViewById(R.id.number_email_list);
		listView.setBackgroundColor(Color.WHITE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// pos indexes data because the adapter rows were built from data in the same
				// order. Only the raw value reaches the listener, not the label.
				listener.onChoose(data.get(pos).data);
				dismiss();
			}
		});
		// Each row shows getAllAtOnce(); for example, data "555 1234" with type "Mobile" shows as
		// "555 1234 (Mobile)".
		List<String> items = new ArrayList<String>();
		for (DataType actDataType : data) {
			items.add(actDataType.getAllAtOnce());
		}
		listView.setAdapter(new ArrayAdapter<String>(getSherlockActivity(),
				android.R.layout.simple_list_item_1, items));
		
		return new AlertDialog.Builder(getSherlockActivity())
			.setView(view)
			.setTitle(title)
			.create();							
	}

	public void setListener(ChooseListener listener) {
		this.listener = listener;
		
	}
	
	/**
	 * Receives the raw value of the entry the user tapped.
	 */
	public interface ChooseListener {
		public void onChoose(String data);
	}

}
