package ru.pelvaFen.wallpapers.bestmonth;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Fires near the end of each month. Before Android O it hands the work to a wakeful service. From
 * O on it schedules a job instead, because background service starts are restricted there.
 */
public class BestWallpaperMonthAlarmReceiver extends WakefulBroadcastReceiver {

    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    public static final int REQUEST_ID = 354;

    public static final String TAG = "BestMonthWallpaperMonth";

    public static final int MONTH = -1702967296;



    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "----------------------------------------------------------------");
        Log.d(TAG, "BestWallpaperMonthAlarmReceiver onReceive");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent startServiceIntent = new Intent(context, BestWallpaperMonthService.class);
            startWakefulService(context, startServiceIntent);
        } else {
            ComponentName jobService = new ComponentName(context, BestMonthWallJobService.class);
            // Scheduling with job id 3 replaces a still-pending job with the same id rather than
            // queuing a second one.
            JobInfo.Builder jobBuilder = new JobInfo.Builder(3, jobService);
            // обязательный интервал ожидания, перед запуском задания
            jobBuilder.setMinimumLatency(0);
            // The 10 ms override deadline makes the job run almost at once, even when the network
            // requirement is not met.
            jobBuilder.setOverrideDeadline(10);
            jobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(jobBuilder.build());
        }


    }

    /**
     * Example: on 15 March at 10:00 the first alarm is 31 March 20:29:59. On 31 March at 21:00
     * that time has passed, so the alarm moves to the last day of the next month, 30 April
     * 20:29:59. Repeats come every 30 days and drift away from month ends.
     */
    public void setAlarm(Context context) {
        Log.d(TAG, "Best Month Picture service setAlarm");

        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BestWallpaperMonthAlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context, REQUEST_ID , intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set the alarm to start on the last day of the month at approximately 8:30 p.m.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.DAY_OF_MONTH,1);

        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 29);
        // Milliseconds keep their current value.
        calendar.set(Calendar.SECOND, 59);

        Log.d(TAG, "calendar diff = " + (System.currentTimeMillis() - (calendar.getTimeInMillis())));
        DateFormat f = new SimpleDateFormat("EEE yyyy/MM/dd HH:mm:ss");

        Log.d(TAG, "calendar current " + f.format(System.currentTimeMillis()));
        Log.d(TAG, "calendar " + f.format(calendar.getTimeInMillis()));
        // Only a target already in the past is moved; a later time in the current month is kept.
        if (System.currentTimeMillis() - (calendar.getTimeInMillis()) > 0) {
            calendar.add(Calendar.DATE, 1);
            calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        }
        Log.d(TAG, "calendar SET " + f.format(calendar.getTime()));
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY * 30, alarmIntent);

        Log.d(TAG, "Best Month Picture");


        // Enable {@code BestWallpaperMonthBootReceiver} to automatically restart the alarm when the
        // device is rebooted.
        ComponentName receiver = new ComponentName(context, BestWallpaperMonthBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

    }

    /**
     * A fresh receiver instance has no alarmMgr. The PendingIntent is rebuilt with the same
     * REQUEST_ID and target, so it matches the one from setAlarm and cancels that alarm.
     */
    public void cancelAlarm(Context context) {
        // If the alarm has been set, cancel it.
        if (alarmMgr!= null) {
            alarmMgr.cancel(alarmIntent);
        } else {
            alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, BestWallpaperMonthAlarmReceiver.class);
            alarmIntent = PendingIntent.getBroadcast(context, REQUEST_ID , intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMgr.cancel(alarmIntent);
        }

        // Disable {@code BestWallpaperMonthBootReceiver} so that it doesn't automatically restart the
        // alarm when the device is rebooted.
        ComponentName receiver = new ComponentName(context, BestWallpaperMonthBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

    }
}
