/*
 * Holds a context and arms the update alarm through a fresh UpdateAlarmReceiver, so callers need
 * no receiver instance.
 */
package ru.pelvaFen.wallpapers.update;

import android.content.Context;

/**
 * Keeps the update check alarm armed (its boot receiver calls this after a reboot).
 */
public class UpdateHepler {
    private Context context;

    public UpdateHepler(Context context) {
        this.context = context;
    }

    public void setAlarm() {
        new UpdateAlarmReceiver().setAlarm(context);
    }
}
