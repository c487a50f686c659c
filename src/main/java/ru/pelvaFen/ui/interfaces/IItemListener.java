package ru.pelvaFen.ui.interfaces;

import android.view.View;

/**
 * A callback for a tap on a list cell, giving its position and view.
 */
public interface IItemListener {
    void onItemSelected(int position, View view);
}
