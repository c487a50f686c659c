/*
 * On boot, sets the month alarm again through BestWallpaperMonthHelper. Unlike the day and update
 * boot receivers, it clears no stored day first.
 */
package ru.pelvaFen.wallpapers.bestmonth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Re-arms the best picture of the month alarm after a reboot (alarms do not survive it); enabled
 * only while that alarm is wanted.
 */
public class BestWallpaperMonthBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new BestWallpaperMonthHelper(context).setAlarm();
    }
}
