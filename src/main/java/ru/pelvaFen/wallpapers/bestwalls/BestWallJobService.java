/*
 * Runs the day controller on a new thread, since onStartJob is called on the main thread.
 * Returning true keeps the job open until jobFinished. The false passed there asks for no
 * reschedule, and onStopJob's false drops an interrupted job.
 */
package ru.pelvaFen.wallpapers.bestwalls;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Runs the best picture of the day work from Android O on; BestWallpaperAlarmReceiver schedules it.
 */
public class BestWallJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new BestWallController(getApplicationContext()).execute();
                jobFinished(params, false);
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
