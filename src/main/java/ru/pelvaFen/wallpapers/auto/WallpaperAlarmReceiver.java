/*
 * Sets, cancels and handles one repeating RTC_WAKEUP alarm. setAlarm and cancelAlarm build an
 * equal PendingIntent (same request code, same explicit target), and that equality is what lets
 * cancel find the alarm set earlier. Each firing arrives in onReceive, which hands the wallpaper
 * change to AutowallChangeHelper on a new thread.
 */
package ru.pelvaFen.wallpapers.auto;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ru.pelvaFen.helpers.AutowallChangeHelper;
import ru.pelvaFen.wallpapers.jobs.WallTaskService;

/**
 * Alarm route of the auto wallpaper: a repeating alarm at the stored interval; each firing
 * changes the wallpaper off the main thread.
 */
public class WallpaperAlarmReceiver extends BroadcastReceiver {
    public static final String TAG = "WallpaperAlarmReceiver";
    /**
     * Request code of the broadcast PendingIntent. It must be the same in setAlarm and
     * cancelAlarm, or cancel would miss the alarm.
     */
    public static final int REQUEST_ID = 205;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        new Thread(new Runnable() {
            @Override
            public void run() {
                new AutowallChangeHelper(context).onHandleIntent();
            }
        }).start();
    }

    public void setAlarm(Context context) {
        // WallTaskService.getTimeInMills gives seconds
        long interval = WallTaskService.getTimeInMills() * 1000L;
        // For example, a stored 300 seconds becomes 300000 ms, both as the delay and as the repeat
        // interval.
        Log.d(TAG, "setAlarm interval: " + interval);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first firing comes one interval from now, not at once. Setting again with an equal
        // PendingIntent replaces the earlier alarm instead of adding a second one.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval,
                interval, getAlarmIntent(context));
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(getAlarmIntent(context));
    }

    private PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, WallpaperAlarmReceiver.class);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent if one exists, so repeated calls
        // keep a single alarm identity.
        return PendingIntent.getBroadcast(context, REQUEST_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
