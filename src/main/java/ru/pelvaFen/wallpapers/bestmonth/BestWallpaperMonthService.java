/*
 * Runs the month controller on the IntentService's worker thread, then releases the wake lock the
 * starting receiver took, only after the work is done.
 */
package ru.pelvaFen.wallpapers.bestmonth;

import android.app.IntentService;
import android.content.Intent;

/**
 * Runs the best picture of the month work below Android O; BestWallpaperMonthAlarmReceiver starts
 * it wakefully.
 */
public class BestWallpaperMonthService extends IntentService {

    public BestWallpaperMonthService() {
        super("BestWallpaperMonthService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new BestMonthWallController(this).execute();
        BestWallpaperMonthAlarmReceiver.completeWakefulIntent(intent);
    }
}
