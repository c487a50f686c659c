/*
 * Holds a context and arms the day alarm through a fresh BestWallpaperAlarmReceiver, so callers
 * need no receiver instance.
 */
package ru.pelvaFen.wallpapers.best;

import android.content.Context;

/**
 * Keeps the best picture of the day alarm armed (its boot receiver calls this after a reboot).
 */
public class BestWallpaperHelper {
    private Context context;

    public BestWallpaperHelper(Context context) {
        this.context = context;
    }

    public void setAlarm() {
        new BestWallpaperAlarmReceiver().setAlarm(context);
    }
}
