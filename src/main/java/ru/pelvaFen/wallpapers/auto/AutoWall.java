/*
 * Starts auto change on the route given by the stored service type: the GCM task service for type
 * 0, the repeating alarm for any other type. Starting always stops both routes first, so a change
 * of type or interval never leaves the old route running beside the new one.
 */
package ru.pelvaFen.wallpapers.auto;

import android.content.Context;
import android.util.Log;

import ru.pelvaFen.wallpapers.jobs.WallTaskService;

/**
 * Starts and stops the periodic wallpaper change on the service type chosen in the settings.
 */
public class AutoWall {
    private static final String TAG = "AutoWall";

    /**
     * Stops both routes, then schedules the chosen one at the stored interval. Nothing periodic is
     * scheduled while the wallpaper changes on unlock.
     */
    public static void startAutoWall(Context context) {
        // Stops both routes because the stored type may have changed since the last start.
        stopAutoWall(context);
        int type = new AutoWallpaperHelper(context).getTypeOfService(context);
        Log.d(TAG, "startAutoWall type: " + type);
        if (type == 0) {
            WallTaskService.startTaskService(context);
        } else if (!AutoWallpaperHelper.getUnlockChangeWall(context)) {
            new WallpaperAlarmReceiver().setAlarm(context);
        }
    }

    public static void stopAutoWall(Context context) {
        Log.d(TAG, "stopAutoWall");
        // Cancels on both routes regardless of the stored type.
        WallTaskService.cancellAllTasks(context);
        new WallpaperAlarmReceiver().cancelAlarm(context);
    }
}
