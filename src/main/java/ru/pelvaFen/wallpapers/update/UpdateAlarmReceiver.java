/*
 * Arms a daily wake-up alarm at a random time between 12:01 and 15:59, plus optional one-shot
 * alarms, that start the app update check. On Android O and later the check runs as a JobScheduler
 * job, and on earlier versions as a wakeful service. setAlarm stores the day of the next firing in
 * the "main" preferences, so calling it again before that day starts does not re-arm. The
 * alarm-arming methods enable UpdateBootReceiver, and cancelAlarm disables it. alarmMgr and
 * alarmIntent hold whatever the last call on this instance set up.
 */
package ru.pelvaFen.wallpapers.update;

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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Receiver для периодического запуска службы обновления
 */
public class UpdateAlarmReceiver extends WakefulBroadcastReceiver {
    public static final String TAG = UpdateAlarmReceiver.class.getSimpleName();

    /**
     * One day in milliseconds, 86,400,000, used as the repeat interval, which still fits in an
     * int.
     */
    public static final int DAY = 24 * 60 * 60 * 1000;

    public static final String PREF_SET_LAST_DAY = "set_last_ver";
    public static final String PREF_SET_TIME_FIRE_DAY = "set_time_fire_day";

    /**
     * The daily alarm and the one-shot alarm use different request codes, so they are separate
     * PendingIntents. cancelAlarm always cancels the REQUEST_ID one, and the one-shot one only when
     * the same instance armed it last.
     */
    public static final int REQUEST_ID = 204;
    public static final int REQUEST_UPDATE_ID = 444;

    /**
     * Inclusive bounds for the random firing hour and minute. MAX_MINUT is also reused as the
     * seconds value.
     */
    public static final int MIN_HOUR = 12;
    public static final int MAX_HOUR = 15;
    public static final int MIN_MINUTS = 1;
    public static final int MAX_MINUT = 59;


    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "----------------------------------------------------------------");
        Log.d(TAG, "onReceive");

        // Before Android O a wakeful service keeps the device awake until the service releases it.
        // From O on, a job is scheduled instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            Intent serviceIntent = new Intent(context, UpdateService.class);
            startWakefulService(context, serviceIntent);
        } else {
            Log.d("BestImage", "onReceive - new Oreo");
            ComponentName serviceComponent = new ComponentName(context, UpdateAppJobService.class);
            // Job id 4 is fixed, so a new broadcast replaces a still-pending job with the same id
            // rather than adding a second one.
            JobInfo.Builder builder = new JobInfo.Builder(4, serviceComponent);
            builder.setMinimumLatency(0); // wait at least
            // A 10 ms deadline makes the job run almost immediately, once any network is
            // available.
            builder.setOverrideDeadline(10L); // maximum delay
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY); //require any network
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(builder.build());
        }
    }


    public void setAlarm(Context context) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmReceiver = new Intent(context, UpdateAlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context, REQUEST_ID, alarmReceiver, PendingIntent.FLAG_UPDATE_CURRENT);

        Random random = new Random(System.currentTimeMillis());
        // nextInt(4) + 12 gives an hour in 12..15, and nextInt(59) + 1 gives a minute in 1..59.
        int hour = random.nextInt(MAX_HOUR - MIN_HOUR + 1) + MIN_HOUR;
        int minutes = random.nextInt(MAX_MINUT - MIN_MINUTS + 1) + MIN_MINUTS;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        // Seconds become 59 and milliseconds keep their current value, so the time is today at
        // HH:MM:59.
        calendar.set(Calendar.SECOND, MAX_MINUT);

        // A positive diff means today's chosen time has already passed.
        long diff = System.currentTimeMillis() - calendar.getTimeInMillis();
        Log.d(TAG, "calendar diff = " + diff);

        DateFormat format = new SimpleDateFormat("EEE yyyy/MM/dd HH:mm:ss");
        DateFormat format2 = new SimpleDateFormat("yyyy/MM/dd");
        Log.d(TAG, "calendar current " + format.format(System.currentTimeMillis()));

        Log.d(TAG, "calendar " + format.format(calendar.getTimeInMillis()));


        PrefHelper prefHelper = new PrefHelper(FonApplication.getInstance(), "main");
        // With no saved value, the default is today's date, which parses to midnight today and so
        // passes the check below.
        String lastDayString = prefHelper.getString(PREF_SET_LAST_DAY, format2.format(System.currentTimeMillis()));

        Date date = new Date();
        Calendar lastCalendar = Calendar.getInstance();
        try {
            if(!TextUtils.isEmpty(lastDayString)) {
                date = format2.parse(lastDayString);
                lastCalendar.setTimeInMillis(date.getTime());
            }else {
                // An empty saved string moves lastCalendar to year 1, which forces re-arming. A
                // ParseException leaves lastCalendar at its creation time, which is also not later
                // than now.
                lastCalendar.set(Calendar.YEAR, 1);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Example: at 16:30 with a chosen time of 13:20:59, diff is positive and the first firing
        // moves to tomorrow at 13:20:59.
        if (diff > 0) {
            //устанавливаем время запуска на завтрашнее время старта в заданном диапазоне
            calendar.add(Calendar.DATE, 1);
        }

        // The saved day is parsed to its midnight. If the alarm was armed for tomorrow, a call
        // today sees a future midnight and skips arming, while a call after midnight tomorrow arms
        // it again.
        if(System.currentTimeMillis() >= lastCalendar.getTimeInMillis()) {
            //или в случае отсутствия записи в настройках сохраняем текущую
            prefHelper.saveString(PREF_SET_LAST_DAY, format2.format(calendar.getTimeInMillis()));

            // The repeating alarm reuses the REQUEST_ID PendingIntent with FLAG_UPDATE_CURRENT, so
            // it replaces any earlier daily alarm.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), DAY, alarmIntent);
        }

        Log.d(TAG, "calendar SET " + format.format(calendar.getTime()));

        ComponentName receiver = new ComponentName(context, UpdateBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // Keeps UpdateBootReceiver active while an alarm is set. DONT_KILL_APP keeps the running
        // process alive during the change.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
    /**
     * Clearing both saved values lets the next setAlarm arm immediately. After the alarm this
     * instance armed last, an equal PendingIntent (same request code and target) of the daily
     * alarm is rebuilt and cancelled, because AlarmManager cancels by matching intent.
     */
    public void cancelAlarm(Context context) {
        PrefHelper prefHelper = new PrefHelper(FonApplication.getInstance(), "main");
        prefHelper.saveString(PREF_SET_LAST_DAY, null);
        prefHelper.saveString(PREF_SET_TIME_FIRE_DAY, null);

        if (alarmMgr != null) {
            alarmMgr.cancel(alarmIntent);
        }
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmReceiver = new Intent(context, UpdateAlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context, REQUEST_ID, alarmReceiver, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(alarmIntent);

        ComponentName receiver = new ComponentName(context, UpdateBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // With no alarm left, the boot receiver is turned off again.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Arms a single exact wake-up at millsFire, which is an absolute wall-clock time in
     * milliseconds. It uses REQUEST_UPDATE_ID, so it does not replace the daily alarm.
     */
    public void setAlarmAgain(Context context, long millsFire) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmReceiver = new Intent(context, UpdateAlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context, REQUEST_UPDATE_ID, alarmReceiver, PendingIntent.FLAG_UPDATE_CURRENT);

        DateFormat format = new SimpleDateFormat("EEE yyyy/MM/dd HH:mm:ss");
        Log.d(TAG, "again: calendar now  " + format.format(System.currentTimeMillis()));
        Log.d(TAG, "again: calendar when fire = " + format.format(millsFire));


        Log.d(TAG, "setAlarm on: "+ format.format(millsFire));
        // set with the same PendingIntent replaces any one-shot alarm already pending from an
        // earlier call.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, millsFire, alarmIntent);

        ComponentName receiver = new ComponentName(context, UpdateBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);


    }


}
