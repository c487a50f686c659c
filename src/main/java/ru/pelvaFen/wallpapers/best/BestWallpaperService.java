/*
 * Runs the day controller on the IntentService's worker thread, then releases the wake lock the
 * starting receiver took. Release comes after execute, so the device stays awake through the work.
 */
package ru.pelvaFen.wallpapers.best;

import android.app.IntentService;
import android.content.Intent;

import ru.pelvaFen.wallpapers.bestwalls.BestWallController;

/**
 * Runs the best picture of the day work below Android O; BestWallpaperAlarmReceiver starts it
 * wakefully.
 */
public class BestWallpaperService extends IntentService {

    public BestWallpaperService() {
        super("BestWallpaperService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new BestWallController(this).execute();
        BestWallpaperAlarmReceiver.completeWakefulIntent(intent);
    }
}
