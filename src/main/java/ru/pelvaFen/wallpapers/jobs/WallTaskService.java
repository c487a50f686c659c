/*
 * Schedules background wallpaper changes through GcmNetworkManager and runs them when a task
 * fires. startTaskService schedules a periodic task whose period comes from getTimeInMills, which
 * reads it from the stored AutoWallpaperDetails row. sendTaskOne clears every pending task of this
 * service and schedules a one-off run. Each run, periodic or one-off, ends in onRunTask, which
 * either performs the change or cancels all tasks when auto change is switched off.
 */
package ru.pelvaFen.wallpapers.jobs;

import android.content.Context;
import android.util.Log;

import com.activeandroid.query.Select;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.TaskParams;

import ru.pelvaFen.helpers.AutowallChangeHelper;
import ru.pelvaFen.helpers.ConfigHelper;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.WallpaperAlarmReceiver;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;

public class WallTaskService extends GcmTaskService {
    public static final String TAG = WallTaskService.class.getSimpleName();
    public static final String TAG_AUTO_WALL = "TagAutoWall";
    private AutoWallpaperHelper mAutoWallpaperHelper;
    private WallpaperAlarmReceiver mAutoAlarmReceiver = new WallpaperAlarmReceiver();

    @Override
    public int onRunTask(TaskParams taskParams) {
        Log.d("AutoWallAutoWall", "---AutoWall onRunTask " + Thread.currentThread().getName());

        // The setting is checked on every run, so turning auto change off also stops the schedule
        // here. Returning RESULT_SUCCESS in both branches means the task is never marked for
        // retry.
        if (ConfigHelper.isShowAutoChange(this)) {
            AutowallChangeHelper autowallChangeHelper = new AutowallChangeHelper(getBaseContext());
            autowallChangeHelper.onHandleIntent();
        } else {
            cancellAllTasks(this);
        }
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    public static void startTaskService(Context context) {
        // When AutoWallpaperHelper.getUnlockChangeWall reports true, no periodic task is scheduled
        // at all.
        if (AutoWallpaperHelper.getUnlockChangeWall(context)) {
            return;
        }

        GcmNetworkManager gcmNetworkManager = GcmNetworkManager.getInstance(context);
        // PeriodicTask periods are in seconds, and getTimeInMills returns seconds despite its
        // name.
        long timePeriod = getTimeInMills();

        Log.d("AutoWallAutoWall", "--- START endTask timePeriod1 = " + timePeriod);

        PeriodicTask task = new PeriodicTask.Builder()
                .setService(WallTaskService.class)
                .setTag("TASK_TAG_PERIODIC")
                .setRequiredNetwork(Task.NETWORK_STATE_ANY)
                .setPeriod(timePeriod)
                .build();
        gcmNetworkManager.schedule(task);
    }

    public static void sendTaskOne(Context context) {
        GcmNetworkManager gcmNetworkManager = GcmNetworkManager.getInstance(context);
        // Cancelling first also removes the periodic task, and nothing here schedules it again.
        cancellAllTasks(context);

        OneoffTask task = new OneoffTask.Builder()
                .setService(WallTaskService.class)
                .setExecutionWindow(0L, 1L)
                .setRequiredNetwork(Task.NETWORK_STATE_ANY)
                .setTag("first-change-wall")
                .build();
        gcmNetworkManager.schedule(task);
    }

    public static void cancellAllTasks(Context context) {
        GcmNetworkManager gcmNetworkManager = GcmNetworkManager.getInstance(context);
        gcmNetworkManager.cancelAllTasks(WallTaskService.class);
    }

    public static long getTimeInMills() {
        // executeSingle returns the first matching row or null, so only one settings row is ever
        // used.
        AutoWallpaperDetails awd = new Select()
                .from(AutoWallpaperDetails.class)
                .executeSingle();


        // seconds
        int minut = 60;
        int hour = 3600;
        int day = 24 * 3600;

        int valueType = 0;
        int valueCount = 5;
        if (awd != null) {
            valueType = awd.getValue();
            valueCount = awd.getCount();
        }

        // Types other than 0, 1 and 2 fall back to minutes. Example: no row gives 60 × 5 = 300
        // seconds, and type 1 with count 3 gives 3600 × 3 = 10800 seconds.
        int value = minut;
        if (valueType == 0) {
            value = minut;
        } else if (valueType == 1) {
            value = hour;
        } else if (valueType == 2) {
            value = day;
        }

        long result = value * valueCount;
        return result;
    }
}
