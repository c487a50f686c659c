package ru.pelvaFen.wallpapers.best;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Re-arms the best picture of the day alarm after a reboot (alarms do not survive it); enabled only
 * while that alarm is wanted.
 */
public class BestWallpaperBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new BestWallpaperHelper(context).setAlarm();
    }
}
