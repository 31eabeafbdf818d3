/*
 * Fills the theme picker grid, one cell per ThemesClass, with that theme's answer and end button
 * images. The stored THEME_NO preference is read again each time a cell is drawn. The cell whose
 * grid position equals the stored value is marked as in use.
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
import com.dornelio.icalling.india.classes.ThemesClass;

import java.util.ArrayList;

/**
 * Grid of themes with their answer and end buttons. THEME_NO holds the grid position, so the cell
 * at that position is marked as in use.
 */
public class ThemesAdapter extends ArrayAdapter<ThemesClass> {

    private final int layout_resource;

    public ThemesAdapter(Context context, int layout_resource, ArrayList<ThemesClass> themes) {
        super(context, layout_resource, themes);
        this.layout_resource = layout_resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout_resource, parent, false);
        }
        ThemesClass themes_data = getItem(position);
        ((ImageView) convertView.findViewById(R.id.theme_img_receive)).setImageBitmap(themes_data.theme_receive_button);
        ((ImageView) convertView.findViewById(R.id.theme_img_end)).setImageBitmap(themes_data.theme_end_button);
        // The match is on position, not theme_no. The call screens take the drawable one above the
        // stored value, so a stored 5 gives theme_call_6 and theme_end_6.
        boolean in_use = position == Preferences_Value.getThemeNo(Preferences_Value.THEME_NO, getContext());
        // GONE rather than INVISIBLE, so an unmarked cell keeps no space for the label.
        convertView.findViewById(R.id.theme_txt_selected).setVisibility(in_use ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
