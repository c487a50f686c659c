/*
 * Gson model of a list notice. Its updateUI replaces the content of a container view with one
 * inflated text row and makes the container visible.
 */
package ru.pelvaFen.net.responses;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelvaFen.R;

/**
 * A notice the server sends with a list, shown in the list's warning box.
 */
public class Warning {

    private String text;

    /**
     * Fills the box (a ViewGroup) with the notice text and shows it.
     */
    public void updateUI(Activity activity, View box) {
        ViewGroup group = (ViewGroup) box;
        // Clearing first makes repeated calls replace the notice instead of stacking copies.
        group.removeAllViews();
        // Inflated with attachToRoot false so the group's layout params apply, then added
        // explicitly below.
        TextView view = (TextView) LayoutInflater.from(activity).inflate(R.layout.warning_box, group, false);
        view.setText(text);
        group.addView(view);
        box.setVisibility(View.VISIBLE);
    }
}
