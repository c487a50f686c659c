/*
 * Runs the month controller on a new thread, since onStartJob is called on the main thread.
 * Returning true keeps the job open until jobFinished. The false passed there asks for no
 * reschedule, and onStopJob's false drops an interrupted job.
 */
package ru.pelvaFen.wallpapers.bestmonth;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Runs the best picture of the month work from Android O on; BestWallpaperMonthAlarmReceiver
 * schedules it.
 */
public class BestMonthWallJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new BestMonthWallController(getApplicationContext()).execute();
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
