/*
 * On boot, first clears the last-best-day string in the "main" preferences, then arms the day
 * alarm through BestWallpaperHelper. The clear comes first so the stored day is already gone when
 * the new alarm is set.
 */
package ru.pelvaFen.wallpapers.best;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Re-arms the best picture of the day alarm after a reboot (alarms do not survive it); enabled only
 * while that alarm is wanted. The saved day is cleared first: it guards an alarm that is gone.
 */
public class BestWallpaperBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new PrefHelper(context, "main").saveString(BestWallpaperAlarmReceiver.PREF_SET_LAST_BEST_DAY, null);
        new BestWallpaperHelper(context).setAlarm();
    }
}
