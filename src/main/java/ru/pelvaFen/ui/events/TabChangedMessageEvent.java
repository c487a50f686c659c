/*
 * An event carrying the index of the list tab the user has just chosen.
 */
package ru.pelvaFen.ui.events;

/**
 * Posted when a list tab is chosen; tabSelected is the top value of that list (0..3).
 */
public class TabChangedMessageEvent {
    public int tabSelected;

    public TabChangedMessageEvent(int tabSelected) {
        this.tabSelected = tabSelected;
    }
}
