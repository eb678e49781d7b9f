/*
 * Builds a fixed palette of 120 colors when the adapter is created and shows each one as a square
 * swatch in a grid. The first 96 entries are six 16-step ramps that raise or lower one channel at
 * a time, from red through yellow, green, cyan, blue and magenta back toward red. The last 24 are
 * greys from white toward black. getView sizes each swatch to about a sixth of the grid width, and
 * getItem returns the packed color int that ColorPickerDialog reports.
 */
package com.garnerex.ganttman_lib.gui.colorPicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garnerex.ganttman_lib.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends BaseAdapter {

    /**
     * Filled once in the constructor and never changed afterwards, so list positions are stable;
     * position 0 is pure red (255,0,0).
     */
    private List<Integer> colorList = new ArrayList<Integer>();
    private Context context;

    public ColorPickerAdapter(Context context) {
        this.context = context;

        // A step of 16 gives 16 values per ramp: rising loops yield 0,16,…,240 and falling loops
        // yield 255,239,…,15.
        int step = 256 / 16;

        /* G up */
        int r = 255;
        int g = 0;
        int b = 0;
        for (g = 0; g <= 255; g += step) {
            colorList.add(Color.rgb(r, g, b));
        }

        /* R fell down */
        r = 255;
        g = 255;
        b = 0;
        for (r = 255; r >= 0; r -= step) {
            colorList.add(Color.rgb(r, g, b));
        }

        /* b up */
        r = 0;
        g = 255;
        b = 0;
        for (b = 0; b <= 255; b += step) {
            colorList.add(Color.rgb(r, g, b));
        }

        /* g fell down */
        r = 0;
        g = 255;
        b = 255;
        for (g = 255; g >= 0; g -= step) {
            colorList.add(Color.rgb(r, g, b));
        }

        /* r up */
        r = 0;
        g = 0;
        b = 255;
        for (r = 0; r <= 255; r += step) {
            colorList.add(Color.rgb(r, g, b));
        }

        /* b fell down */
        r = 255;
        g = 0;
        b = 255;

        for (b = 255; b >= 0; b -= step) {
            colorList.add(Color.rgb(r, g, b));
        }

        /* grey */
        for (r = 255, g = r, b = r; r >= 0; r -= step - 5) {
            colorList.add(Color.rgb(r, r, r));
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For example, a 600 px wide grid with a 10 px colorSpacing gives 600/6 − 10 = 90 px
        // squares.
        int size = parent.getMeasuredWidth() / 6
                - this.context.getResources().getDimensionPixelSize(R.dimen.colorSpacing);
        ImageView image;
        // The size is set on every bind: a view made while the grid was not measured yet is
        // recycled and must not keep that size.
        if (convertView == null) {
            image = new ImageView(context);
        } else {
            image = (ImageView) convertView;
        }
        image.setLayoutParams(new AbsListView.LayoutParams(size, size));

        image.setBackgroundColor(colorList.get(position));
        // The view id is the palette index.
        image.setId(position);
        return image;
    }

    @Override
    public int getCount() {
        return colorList.size();
    }

    @Override
    public Integer getItem(int position) {
        return colorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
