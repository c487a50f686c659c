/*
 * Holds a context and arms the month alarm through a fresh BestWallpaperMonthAlarmReceiver, so
 * callers need no receiver instance.
 */
package ru.pelvaFen.wallpapers.bestmonth;

import android.content.Context;

/**
 * Keeps the best picture of the month alarm armed (its boot receiver calls this after a reboot).
 */
public class BestWallpaperMonthHelper {
    private Context context;

    public BestWallpaperMonthHelper(Context context) {
        this.context = context;
    }

    public void setAlarm() {
        new BestWallpaperMonthAlarmReceiver().setAlarm(context);
    }
}
