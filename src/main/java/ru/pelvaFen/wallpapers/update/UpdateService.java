/*
 * Runs the update controller on the IntentService's worker thread, then releases the starting
 * receiver's wake lock once the work is done.
 */
package ru.pelvaFen.wallpapers.update;

import android.app.IntentService;
import android.content.Intent;

/**
 * Runs the update check work below Android O; UpdateAlarmReceiver starts it wakefully.
 */
public class UpdateService extends IntentService {

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new UpdateAppWallController(this).execute();
        UpdateAlarmReceiver.completeWakefulIntent(intent);
    }
}
