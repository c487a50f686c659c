package ru.pelvaFen.ui.events;

/**
 * Asks the image lists to drop their items and load again.
 */
public class ClearData {
}
