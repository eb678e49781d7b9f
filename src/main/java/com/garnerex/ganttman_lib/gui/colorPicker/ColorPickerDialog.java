/*
 * Shows the palette in a dialog and hands the tapped color back through a callback. onCreateDialog
 * inflates the grid layout, binds a new ColorPickerAdapter and wraps the view in an AlertDialog. A
 * tap reads the color at the tapped position from the adapter, passes it to the listener and
 * closes the dialog. setListener should be called before the user taps, because the listener is
 * not restored with the fragment.
 */
package com.garnerex.ganttman_lib.gui.colorPicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.garnerex.ganttman_lib.R;

/**
 * Class for showing color picker dialog
 * 
 */
public class ColorPickerDialog extends SherlockDialogFragment {

    public interface OnColorPickedListener {
        public void colorPicked(int color);
    }

    private ColorPickerAdapter adapter;
    private OnColorPickedListener listener;

    public void setListener(OnColorPickedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater factory = LayoutInflater.from(getSherlockActivity());
        View view = factory.inflate(R.layout.color_picker, null);
        GridView gridViewColors = (GridView) view.findViewById(R.id.gridViewColors);
        adapter = new ColorPickerAdapter(getSherlockActivity());
        gridViewColors.setAdapter(adapter);
        gridViewColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap only closes the dialog and the chosen color is
                // dropped.
                if (listener != null && adapter != null) {
                    listener.colorPicked(adapter.getItem(position));
                }
                // The dialog closes on every tap, so only one color can be picked per showing.
                dismiss();
            }
        });

        return new AlertDialog.Builder(getSherlockActivity()).setView(view).create();
    }
}
