package ru.pelvaFen.ui.events;

/**
 * Asks the random list to load again.
 */
public class UpdateRandEvent {
}
