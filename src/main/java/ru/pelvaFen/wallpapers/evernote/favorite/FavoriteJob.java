/*
 * Schedules and runs a one-shot background job that performs a single favorite sync pass. start()
 * schedules it one second out, requiring any network connection. cancelJob removes every request
 * under the favorite_job tag. onRunJob calls FavoriteSyncController.sync and blocks until it
 * returns.
 */
package ru.pelvaFen.wallpapers.evernote.favorite;

import android.support.annotation.NonNull;
import android.util.Log;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

public class FavoriteJob extends Job {
    public static final String TAG = "TAG_JOB_FAVS";
    public static final String FavoriteJob = "favorite_job";

    public static void scheduleJob(long freqInSecond) {
        // The window's start and end are both freqInMillis, so one run is requested about that
        // long after scheduling; for example, 1 s gives 1000 ms.
        long freqInMillis = freqInSecond * 1000L;
        Log.i("FSyncController", "---start scheduleJob time: " + freqInMillis);
        new JobRequest.Builder(FavoriteJob)
                .setExecutionWindow(freqInMillis, freqInMillis)
                .setRequiredNetworkType(JobRequest.NetworkType.ANY)
                .build()
                .schedule();
    }

    public static void start() {
        Log.i("FSyncController", "---start scheduleJob");
        scheduleJob(1L);
    }


    public static void cancelJob() {
        Log.e(TAG, "---cancelJob");
        JobManager.instance().cancelAllForTag(FavoriteJob);
    }


    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        Log.i("FSyncController", "---onRunJob");
        new FavoriteSyncController().sync();
        return Result.SUCCESS;
    }

}
