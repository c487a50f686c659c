/*
 * Supplies a spinner with a fixed array of strings, each drawn from the same item layout with
 * white text. The open drop-down list uses that layout with a dark background added, and each
 * item's id is its position.
 */
package ru.pelvaFen.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.pelvaFen.R;

public class SearchSettingsSpinnerAdapter extends BaseAdapter {

    private Context context;
    private String[] data;


    public SearchSettingsSpinnerAdapter(Context context, String[] data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    /**
     * A position outside the array falls back to the first entry instead of throwing; getView and
     * getDropDownView index the array directly without this fallback.
     */
    @Override
    public Object getItem(int position) {
        try {
            return data[position];
        } catch (Exception e) {
            return data[0];
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a fresh row on each call, ignoring convertView, and colors its text white from
     * resources.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(R.layout.spinner_search_settings_item, parent, false);
        final TextView tv = (TextView) view.findViewById(R.id.spinnerText);
        tv.setText(data[position]);
        tv.setTextColor(ContextCompat.getColor(context, R.color.white));
        return view;
    }

    /**
     * Drop-down entries use the same row as getView with the dark bar indicator color set as their
     * background.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.spinner_search_settings_item, parent, false);
        final TextView tv = (TextView) view.findViewById(R.id.spinnerText);
        tv.setText(data[position]);
        tv.setTextColor(ContextCompat.getColor(context, R.color.white));
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.bar_indicatorDark));
        return view;
    }

}
