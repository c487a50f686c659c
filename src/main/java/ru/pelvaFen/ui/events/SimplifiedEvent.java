package ru.pelvaFen.ui.events;

/**
 * Posted when the simplified mode changes, so the lists redraw their cells.
 */
public class SimplifiedEvent {
}
