/*
 * Pairs a count with a unit code and renders the pair for display.
 */
package ru.pelvaFen.wallpapers.auto.entities;

/**
 * An auto-wallpaper interval: count of a unit (value: 0 - minutes, 1 - hours, 2 - days).
 */
public class Interval {

    public int count;
    public int value;

    public Interval(int count, int value) {
        this.count = count;
        this.value = value;
    }

    public int getCount() {
        return count;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Any unit other than 0 or 1 reads as days. For example, Interval(3, 7) prints "3 day(s)".
        String unit = value == 0 ? "minute(s)" : value == 1 ? "hour(s)" : "day(s)";
        return count + " " + unit;
    }
}
