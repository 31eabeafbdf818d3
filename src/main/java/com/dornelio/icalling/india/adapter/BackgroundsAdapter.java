/*
 * Fills the background picker grid, one cell per BackgroundsClass, with the thumbnail and an
 * in-use mark. Each time a cell is drawn, its background number is checked against the BG_IMAGE_NO
 * preference. Because the mark is worked out again on every draw, a cell shows the new choice as
 * soon as it is redrawn, and the adapter keeps no selection of its own.
 */
package com.dornelio.icalling.india.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dornelio.icalling.india.Preferences_Value;
import com.dornelio.icalling.india.R;
import com.dornelio.icalling.india.classes.BackgroundsClass;

import java.util.ArrayList;

/**
 * Grid of backgrounds; the one stored as BG_IMAGE_NO is marked as in use.
 */
public class BackgroundsAdapter extends ArrayAdapter<BackgroundsClass> {

    private final int layout_resource;

    public BackgroundsAdapter(Context context, int layout_resource, ArrayList<BackgroundsClass> backgrounds) {
        super(context, layout_resource, backgrounds);
        this.layout_resource = layout_resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused as it is; only when there is none is a new one inflated
        // from the layout given to the constructor.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout_resource, parent, false);
        }
        BackgroundsClass bg_data = getItem(position);
        ((ImageView) convertView.findViewById(R.id.bg_row_img)).setImageBitmap(bg_data.bg_thumb);
        // The match is on the cell's bg_no, not its grid position: with 7 stored, the cell whose
        // bg_no is 7 shows the mark and every other cell hides it.
        boolean in_use = bg_data.bg_no == Preferences_Value.getBGImageNo(Preferences_Value.BG_IMAGE_NO, getContext());
        convertView.findViewById(R.id.bg_row_selected).setVisibility(in_use ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
