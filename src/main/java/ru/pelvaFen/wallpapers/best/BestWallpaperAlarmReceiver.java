/*
 * Schedules a daily wake-up at a random evening time and, when it fires, starts the best-wallpaper
 * work: a wakeful service before Android O, or a JobScheduler job from O on. setAlarm draws the
 * time and compares it with the day saved in preferences, so calls made before that day ends do
 * not re-arm; otherwise it arms a repeating alarm and enables the boot receiver. setAlarmAgain
 * arms a separate one-shot retry. cancelAlarm clears the saved keys, cancels the alarms and
 * disables the boot receiver. The AlarmManager and PendingIntent fields belong to the instance and
 * hold whatever the last arming call built.
 */
package ru.pelvaFen.wallpapers.best;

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
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.wallpapers.bestwalls.BestWallJobService;

public class BestWallpaperAlarmReceiver extends WakefulBroadcastReceiver {
    public final static String TAG = "BestWallpaper";

    /**
     * Distinct request codes keep the daily alarm and the one-shot retry as separate
     * PendingIntents; with the same code and target, arming one would replace the other.
     */
    public final static int REQUEST_ID = 203;
    public final static int REQUEST_BEST_WALLPAPER_AGAIN_ID = 204;

    /**
     * Inclusive bounds for the random fire hour: nextInt(3) + 18 yields 18, 19 or 20.
     */
    public static final int MIN_HOUR = 18;
    public static final int MAX_HOUR = 20;

    /**
     * One day in milliseconds, 86,400,000, which still fits in an int; used as the repeat interval
     * of the daily alarm.
     */
    public static final int DAY = 24 * 60 * 60 * 1000;

    /**
     * Set by setAlarm and setAlarmAgain and read by cancelAlarm, so cancelling through the same
     * instance first cancels whichever alarm that instance armed last.
     */
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    /**
     * Both keys live in the "main" preferences: the last-day key holds the fire day as dd.MM.yyyy
     * and decides whether setAlarm re-arms, while the fire-time key holds the full timestamp and
     * is only logged here.
     */
    public final static String PREF_SET_TIME_FIRE_BEST_DAY = "set_time_fire_best_day";
    public final static String PREF_SET_LAST_BEST_DAY = "set_last_best_day";


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "----------------------------------------------------------------");
        Log.d(TAG, "onReceive");

        Log.d("BestImage", "onReceive");
        // Before O the work starts as a wakeful service, which holds a wake lock while the service
        // launches; from O on a job is scheduled instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Log.d("BestImage", "onReceive - old");
            // Start the service, keeping the device awake while it is launching.
            Intent intent2 = new Intent(context, BestWallpaperService.class);
            startWakefulService(context, intent2);
        } else {
            Log.d("BestImage", "onReceive - new Oreo");

            ComponentName componentName = new ComponentName(context, BestWallJobService.class);
            // Job id 1 is fixed, so scheduling again while a job is still pending replaces it
            // rather than queuing a second one.
            JobInfo.Builder builder = new JobInfo.Builder(1, componentName);

            builder.setMinimumLatency(0);
            // The 10 ms override deadline makes the job run almost at once even if the any-network
            // requirement is not yet met.
            builder.setOverrideDeadline(10);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            JobInfo myJobInfo = builder.build();
            jobScheduler.schedule(myJobInfo);
        }
    }

    public void setAlarm(Context context) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BestWallpaperAlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context, REQUEST_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        Calendar maxCalendarDay = Calendar.getInstance();
        maxCalendarDay.setTimeInMillis(System.currentTimeMillis());


        // Random fire time between MIN_HOUR and MAX_HOUR
        Random random = new Random();
        int hour = random.nextInt(MAX_HOUR - MIN_HOUR + 1) + MIN_HOUR;
        // minute is 1..29, and only for hour 19 is minute2 redrawn as 1..59; minute2 is the
        // exclusive bound passed to nextInt below. Example: hour 20 with minute 10 gives a minute
        // of 0..9, so the latest possible time is 20:28:58.
        int minute = random.nextInt(29) + 1;
        int minute2 = hour == 19 ? random.nextInt(59) + 1 : minute;

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, new Random().nextInt(minute2));
        // Seconds fall in 1..58.
        calendar.set(Calendar.SECOND, new Random().nextInt(58) + 1);

        maxCalendarDay.set(Calendar.HOUR_OF_DAY, MAX_HOUR);
        maxCalendarDay.set(Calendar.MINUTE, 29);
        maxCalendarDay.set(Calendar.SECOND, 59);

        PrefHelper prefHelper = new PrefHelper(FonApplication.getInstance(), "main");
        String lastDay = prefHelper.getString(PREF_SET_LAST_BEST_DAY, "");
        String lastTime = prefHelper.getString(PREF_SET_TIME_FIRE_BEST_DAY, "");
        boolean isNeedSetNewNotification = false;
        Log.d("BestImage", "isNeedSetNewNotification lastBestDay: " + lastDay + " nextFireBestDay: " + lastTime);

        SimpleDateFormat df = new SimpleDateFormat("EEE yyyy/MM/dd HH:mm:ss");
        SimpleDateFormat df2 = new SimpleDateFormat("dd.MM.yyyy");
        Calendar savedCalendar = Calendar.getInstance();

        try {
            // A null or empty day string (TextUtils.isEmpty treats both alike) moves the saved
            // calendar to year 1, so the check below always re-arms.
            if (!TextUtils.isEmpty(lastDay)) {
                savedCalendar.setTimeInMillis(df2.parse(lastDay).getTime());
                // The parsed day starts at midnight; setting hour, minute and second moves it to
                // the end of that day, so the whole saved day counts as already scheduled.
                savedCalendar.set(Calendar.HOUR, 23);
                savedCalendar.set(Calendar.MINUTE, 59);
                savedCalendar.set(Calendar.SECOND, 59);
            } else {
                savedCalendar.set(Calendar.YEAR, 1);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example: at 10:00 a fire time of 19:15 today is armed and today is saved; a second call
        // at 15:00 finds now before the end of today and leaves the existing alarm. If today's
        // drawn time has already passed, say now 21:00 and drawn 19:15, the first alarm moves to
        // tomorrow at 19:15.
        if (System.currentTimeMillis() >= savedCalendar.getTimeInMillis()) {
            //если текущая дата ПОСЛЕ выставленной для превью даты
            //то - назначаем новое уведомление на след. день после текущего
            if (System.currentTimeMillis() > calendar.getTimeInMillis()) {
                calendar.add(Calendar.DATE, 1);
            }
            isNeedSetNewNotification = true;
        }

        Log.d("BestImage", "calendar when SET FIRE = " + df.format(calendar.getTimeInMillis()) + " isNeedSetNewNotification: " + isNeedSetNewNotification + " CURRENT: " + df.format(System.currentTimeMillis()) + " > savedDate: " + df.format(savedCalendar.getTimeInMillis()));
        if (isNeedSetNewNotification) {
            // The saved day is that of the actual fire time, possibly tomorrow, so later calls
            // before that day ends do not re-arm.
            prefHelper.saveString(PREF_SET_LAST_BEST_DAY, df2.format(calendar.getTimeInMillis()));//сохраняем текущее значение
            prefHelper.saveString(PREF_SET_TIME_FIRE_BEST_DAY, df.format(calendar.getTimeInMillis()));//сохраняем текущее значение
            // The PendingIntent matches the earlier daily one (same request code and target), so
            // this replaces any earlier daily alarm instead of adding another.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), DAY, alarmIntent);
        }

        // Enable {@code BootReceiver} to automatically restart when the device is rebooted.
        ComponentName receiver = new ComponentName(context, BestWallpaperBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // Enabled here and in setAlarmAgain and disabled in cancelAlarm, so the boot receiver is
        // on only while some alarm has been armed.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void cancelAlarm(Context context) {
        PrefHelper prefHelper = new PrefHelper(FonApplication.getInstance(), "main");
        // Both keys are overwritten with null before cancelling, so the saved day that setAlarm
        // compares against is no longer the one it wrote.
        prefHelper.saveString(PREF_SET_LAST_BEST_DAY, null);
        prefHelper.saveString(PREF_SET_TIME_FIRE_BEST_DAY, null);
        // The alarm this instance armed last is cancelled; that may be the one-shot one. The
        // PendingIntent is then rebuilt with REQUEST_ID and the same target, which matches the one
        // armed by setAlarm, so the daily alarm is cancelled from any instance.
        if (alarmMgr != null) {
            alarmMgr.cancel(alarmIntent);
        }
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BestWallpaperAlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context, REQUEST_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmMgr.cancel(alarmIntent);

        ComponentName receiver = new ComponentName(context, BestWallpaperBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // Mirrors the enabling in the arming methods, turning the boot receiver off once the
        // alarms are cancelled.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }


    /**
     * Second chance to get best of day again
     * @see #REQUEST_BEST_WALLPAPER_AGAIN_ID
     */
    public void setAlarmAgain(Context context, long timeInMillis) {
        // Overwrites the instance fields with the one-shot intent under
        // REQUEST_BEST_WALLPAPER_AGAIN_ID, leaving the daily alarm under REQUEST_ID untouched.
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BestWallpaperAlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context, REQUEST_BEST_WALLPAPER_AGAIN_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        SimpleDateFormat df = new SimpleDateFormat("EEE yyyy/MM/dd HH:mm:ss");

        Log.d(TAG, "again: calendar now  " + df.format(System.currentTimeMillis()));
        Log.d(TAG, "again: calendar when fire = " + df.format(timeInMillis));
        Log.d(TAG, "setAlarm on: " + df.format(timeInMillis));
        // A single alarm at the caller's absolute wall-clock time; arming again with this request
        // code replaces any pending retry. From API 19 set is inexact and may fire late.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, timeInMillis, alarmIntent);

        // Enable {@code BootReceiver} to automatically restart when the device is rebooted.
        ComponentName receiver = new ComponentName(context, BestWallpaperBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
