/*
 * Schedules a one-off android-job request under a fixed tag, runs one wallpaper change when it
 * fires, and cancels by that tag. onRunJob does the change synchronously and always returns
 * SUCCESS, so the library never retries a failed change.
 */
package ru.pelvaFen.wallpapers.evernote;

import android.support.annotation.NonNull;
import android.util.Log;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import ru.pelvaFen.helpers.AutowallChangeHelper;

/**
 * One wallpaper change about a second after auto change is switched on; the interval itself is
 * kept by the task service or the alarm (AutoWall).
 */
public class AutowallSyncJob extends Job {
    public static final String TAG = "autowall_sync_job";

    public static void scheduleJob() {
        Log.i(TAG, "---scheduleJob");
        // Both window bounds are 1000 ms, so the job becomes due about one second after
        // scheduling.
        new JobRequest.Builder(TAG)
                .setExecutionWindow(1000L, 1000L)
                .build()
                .schedule();
    }

    public static void cancelJob() {
        Log.i(TAG, "---cancelJob");
        // Cancels every pending request with this tag, including duplicates from repeated
        // scheduling.
        JobManager.instance().cancelAllForTag(TAG);
    }

    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        Log.i(TAG, "---onRunJob");
        new AutowallChangeHelper(getContext()).onHandleIntent();
        return Result.SUCCESS;
    }
}
