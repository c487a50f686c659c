/*
 * Checks the best-picture-of-the-day, best-of-the-month and update-check flows end to end: an
 * alarm receiver is fired, the job it schedules is run, and the posted notification, downloaded
 * file and launch intent are inspected. Other tests pin down when each receiver arms its alarm.
 * They use setNow to shift the default time zone so the app's real clock reads a chosen day and
 * time counted from base, the UTC midnight of today, and restoreZone undoes the shift after every
 * test. Alarms are found by receiver class and request code, and the expected picture id is read
 * through serverBest from the address the app itself uses.
 */
package ru.pelvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.wallpapers.best.BestWallpaperAlarmReceiver;
import ru.pelvaFen.wallpapers.best.BestWallpaperBootReceiver;
import ru.pelvaFen.wallpapers.best.BestWallpaperService;
import ru.pelvaFen.wallpapers.bestmonth.BestMonthWallController;
import ru.pelvaFen.wallpapers.bestmonth.BestWallpaperMonthAlarmReceiver;
import ru.pelvaFen.wallpapers.bestmonth.BestWallpaperMonthBootReceiver;
import ru.pelvaFen.wallpapers.bestmonth.BestWallpaperMonthService;
import ru.pelvaFen.wallpapers.bestwalls.BestWallController;
import ru.pelvaFen.wallpapers.update.UpdateAlarmReceiver;
import ru.pelvaFen.wallpapers.update.UpdateBootReceiver;
import ru.pelvaFen.wallpapers.update.UpdateService;

/** Jobs 14-16: the best picture of the day and month and the update check, fired by their alarms. */
public class BestPictureAndUpdateTest extends AppTestBase {

    private Context ctx;
    private ShadowAlarmManager alarms;
    private NotificationManager nm;
    private ShadowNotificationManager notes;
    private TimeZone zone;
    /**
     * UTC midnight of the current day; setNow and date count days from it, so day 0 is today and
     * negative days fall before it.
     */
    private long base;

    @Before
    public void setUp() {
        // Saved so restoreZone can put the real zone back after setNow replaces it.
        zone = TimeZone.getDefault();
        Calendar c = utc(System.currentTimeMillis());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        base = c.getTimeInMillis();
        ctx = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notes = shadowOf(nm);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The day alarm the app armed fires, the job posts the server's best picture. */
    @Test
    public void dayAlarmPostsBestPictureThatOpensInMainActivity() throws Exception {
        // Job 1 is what the day receiver schedules; the notification's file and intent must match
        // the id the server currently reports as best.
        Notification n = fireAndRun(BestWallpaperAlarmReceiver.class, 1, BestWallController.NOTIFICATION_ID);
        String id = serverBest("day");
        assertEquals("best_wallpaper_of_day", n.getChannelId());
        assertTrue(new File(PathHelper.getBestImageDir(ctx), id + ".jpg").length() > 0);
        // The last saved intent is the one the notification opens on top.
        Intent open = last(n);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, ((ImgObj) open.getParcelableExtra("sid")).getSid());

        // mItems is static, so it is cleared to keep items from earlier tests out of the check
        // below.
        PreviewImageActivity.mItems.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // The test does not assume MainActivity hands off to the preview at once; it waits until
        // another activity start is recorded.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(PreviewImageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, PreviewImageActivity.mItems.get(0).get(0).getSid());
    }

    /** The month alarm fires, the job posts the server's best picture of the month. */
    @Test
    public void monthAlarmPostsBestPictureOfMonth() throws Exception {
        Notification n = fireAndRun(BestWallpaperMonthAlarmReceiver.class, 3, BestMonthWallController.NOTIFICATION_ID);
        String id = serverBest("month");
        assertEquals("best_wallpaper_of_month", n.getChannelId());
        assertTrue(new File(PathHelper.getBestMonthImageDir(ctx), id + ".jpg").length() > 0);
        assertEquals(id, ((ImgObj) last(n).getParcelableExtra("sid")).getSid());
    }

    /** A newer server version posts one notice opening the market; the same one stays silent. */
    @Test
    public void updateAlarmNotifiesOncePerServerVersion() throws Exception {
        // Job 4 and notification 4 belong to the update flow.
        Notification n = fireAndRun(UpdateAlarmReceiver.class, 4, 4);
        assertEquals("update_app", n.getChannelId());
        Intent open = last(n);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("market://details?id=ru.pelvaFen"), open.getData());

        nm.cancelAll();
        // Second run against the same server version; -1 makes fireAndRun return without waiting,
        // so the test waits until the controller has logged its second start and only then checks
        // that nothing was posted.
        fireAndRun(UpdateAlarmReceiver.class, 4, -1);
        waitFor(() -> answers() == 2);
        assertEquals(0, notes.size());
    }

    /** Below O the receivers start these services; each runs its controller to a notification. */
    @Test
    public void servicesBelowOPostTheSameNotifications() throws Exception {
        // Ids 2, 2 and 4 are the notifications each service's run is awaited on.
        Class<?>[] services = {BestWallpaperService.class, BestWallpaperMonthService.class, UpdateService.class};
        int[] ids = {2, 2, 4};
        for (int i = 0; i < services.length; i++) {
            nm.cancelAll();
            Robolectric.buildService(services[i].asSubclass(Service.class), new Intent()).create().startCommand(0, 1);
            final int id = ids[i];
            waitFor(() -> notes.getNotification(id) != null);
        }
    }

    @Test
    public void dayAlarmIsEveningTodayOrTomorrowAndKeptUntilItsDayEnds() {
        // Day 3 at 10:00 is before the evening window, so the alarm lands that same evening.
        setNow(3, 10, 0);
        new BestWallpaperAlarmReceiver().setAlarm(ctx);
        assertEvening(alarm(BestWallpaperAlarmReceiver.class, 203), 3);

        // Day 4 at 21:00 is past 20:29:59, so the alarm moves to day 5 and repeats daily.
        setNow(4, 21, 0);
        new BestWallpaperAlarmReceiver().setAlarm(ctx);
        ScheduledAlarm a = alarm(BestWallpaperAlarmReceiver.class, 203);
        assertEvening(a, 5);
        assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
        assertTrue(enabled(BestWallpaperBootReceiver.class));

        // Day 5 at 21:00 is still the day of the armed alarm, so arming again keeps its trigger;
        // from 00:01 on day 6 a new one is set for that evening.
        setNow(5, 21, 0);
        new BestWallpaperAlarmReceiver().setAlarm(ctx);
        assertEquals(a.triggerAtTime, alarm(BestWallpaperAlarmReceiver.class, 203).triggerAtTime);
        setNow(6, 0, 1);
        new BestWallpaperAlarmReceiver().setAlarm(ctx);
        assertEvening(alarm(BestWallpaperAlarmReceiver.class, 203), 6);
    }

    @Test
    public void againAddsOneShotAndAFreshReceiverCancelsTheArmedAlarms() throws Exception {
        // setAlarmAgain adds a one-shot at the given absolute time: request code 204 for the day
        // receiver and 444 for the update receiver, with no repeat interval.
        new BestWallpaperAlarmReceiver().setAlarmAgain(ctx, 5000);
        new UpdateAlarmReceiver().setAlarmAgain(ctx, 6000);
        assertEquals(5000, alarm(BestWallpaperAlarmReceiver.class, 204).triggerAtTime);
        assertEquals(6000, alarm(UpdateAlarmReceiver.class, 444).triggerAtTime);
        assertEquals(0, alarm(UpdateAlarmReceiver.class, 444).interval);

        // New receiver instances, not the ones that armed anything, are expected to remove the
        // daily alarms 203, 354 and 204 and to leave the boot receivers disabled and
        // set_last_best_day unset.
        new BestWallpaperAlarmReceiver().cancelAlarm(ctx);
        new BestWallpaperMonthAlarmReceiver().cancelAlarm(ctx);
        new UpdateAlarmReceiver().cancelAlarm(ctx);
        assertNull(alarm(BestWallpaperAlarmReceiver.class, 203));
        assertNull(alarm(BestWallpaperMonthAlarmReceiver.class, 354));
        assertNull(alarm(UpdateAlarmReceiver.class, 204));
        assertFalse(enabled(BestWallpaperBootReceiver.class));
        assertFalse(enabled(BestWallpaperMonthBootReceiver.class));
        assertFalse(enabled(UpdateBootReceiver.class));
        assertNull(new PrefHelper(ctx, "main").getString("set_last_best_day", null));
    }

    @Test
    public void cancelAfterAgainOnTheSameReceiverStopsTheDailyAlarm() {
        // The same instances arm the daily alarm and then a one-shot; the one-shot is added beside
        // the daily alarm, and cancelAlarm afterwards must still remove the daily one.
        BestWallpaperAlarmReceiver best = new BestWallpaperAlarmReceiver();
        UpdateAlarmReceiver update = new UpdateAlarmReceiver();
        best.setAlarm(ctx);
        update.setAlarm(ctx);
        best.setAlarmAgain(ctx, 5000);
        update.setAlarmAgain(ctx, 6000);
        assertNotNull(alarm(BestWallpaperAlarmReceiver.class, 203));
        assertNotNull(alarm(UpdateAlarmReceiver.class, 204));
        best.cancelAlarm(ctx);
        update.cancelAlarm(ctx);
        assertNull(alarm(BestWallpaperAlarmReceiver.class, 203));
        assertNull(alarm(UpdateAlarmReceiver.class, 204));
    }

    /** The same best picture on the next run is neither downloaded nor notified again. */
    @Test
    public void sameBestPictureIsNotifiedOnce() throws Exception {
        // The first run downloads and notifies; deleting the file and the notice then shows
        // whether a second run with the same best id does either again.
        offMain(() -> new BestWallController(ctx).execute());
        assertNotNull(notes.getNotification(BestWallController.NOTIFICATION_ID));
        File thumb = new File(PathHelper.getBestImageDir(ctx), serverBest("day") + ".jpg");
        assertTrue(thumb.delete());
        nm.cancelAll();
        offMain(() -> new BestWallController(ctx).execute());
        assertFalse(thumb.exists());
        assertEquals(0, notes.size());
    }

    @Test
    public void monthAlarmIsLastDayOfThisOrNextMonth() {
        Calendar c = utc(base);
        int dom = c.get(Calendar.DAY_OF_MONTH);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // end is the day offset from base to the nearer month end: the last day of this month if
        // it is no farther than dom, otherwise the last day of the previous month, -dom days back.
        // With dom 20 of a 31-day month end is 11; with dom 10 of a 30-day month it is -10.
        // Staying within about half a month keeps setNow's millisecond shift inside an int.
        int end = max - dom <= dom ? max - dom : -dom;
        // Moves to the first day of the month after end, so adding that month's length gives
        // nextEnd, the offset of its last day; for end 11 and a 30-day next month, nextEnd is 41.
        c.add(Calendar.DATE, end + 1);
        int nextEnd = end + c.getActualMaximum(Calendar.DAY_OF_MONTH);

        // The day before the month end at 10:00 arms that month end at exactly 20:29:59; at 21:00
        // on the end day itself the alarm moves to the next month's end.
        setNow(end - 1, 10, 0);
        new BestWallpaperMonthAlarmReceiver().setAlarm(ctx);
        assertEquals(date(end) + " 20:29:59", local(alarm(BestWallpaperMonthAlarmReceiver.class, 354), "yyyy-MM-dd HH:mm:ss"));
        assertTrue(enabled(BestWallpaperMonthBootReceiver.class));

        setNow(end, 21, 0);
        new BestWallpaperMonthAlarmReceiver().setAlarm(ctx);
        assertEquals(date(nextEnd) + " 20:29:59", local(alarm(BestWallpaperMonthAlarmReceiver.class, 354), "yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void updateAlarmIsMiddayTodayOrTomorrowAndKeptUntilItsDay() {
        // The midday window is 12:01:00 to 15:59:59: at 10:00 on day 3 the alarm falls that day,
        // at 16:00 on day 4 it moves to day 5, and at 17:00 the same day arming again keeps that
        // trigger.
        setNow(3, 10, 0);
        new UpdateAlarmReceiver().setAlarm(ctx);
        assertMidday(alarm(UpdateAlarmReceiver.class, 204), 3);

        setNow(4, 16, 0);
        new UpdateAlarmReceiver().setAlarm(ctx);
        ScheduledAlarm a = alarm(UpdateAlarmReceiver.class, 204);
        assertMidday(a, 5);
        assertTrue(enabled(UpdateBootReceiver.class));
        setNow(4, 17, 0);
        new UpdateAlarmReceiver().setAlarm(ctx);
        assertEquals(a.triggerAtTime, alarm(UpdateAlarmReceiver.class, 204).triggerAtTime);
    }

    @Test
    public void bootReceiversReArmAfterReboot() {
        // Armed at 21:00 on day 3, so after every alarm is cancelled the boot broadcast must arm
        // the next windows on day 4; idling delivers the broadcast to the boot receivers.
        setNow(3, 21, 0);
        new BestWallpaperAlarmReceiver().setAlarm(ctx);
        new UpdateAlarmReceiver().setAlarm(ctx);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            am.cancel(a.operation);
        }
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEvening(alarm(BestWallpaperAlarmReceiver.class, 203), 4);
        assertMidday(alarm(UpdateAlarmReceiver.class, 204), 4);
        assertNotNull(alarm(BestWallpaperMonthAlarmReceiver.class, 354));
    }

    @Test
    public void bestIdWithPathSeparatorOrNoServerPostsNothing() throws Exception {
        // The leading ../ makes a file named from the id land outside the image directories; the
        // local server answers every request with it in the JSON shape the controllers read.
        String id = "../" + serverBest("day");
        HttpServer bad = answering("/", query -> "{\"id\":{\"id\":\"" + id + "\"}}");
        // Keeps the real address for the finally block; this local String hides the long field of
        // the same name.
        String base = HttpHelper.BASE_URL;
        try {
            HttpHelper.BASE_URL = "http://localhost:" + bad.getAddress().getPort() + "/";
            offMain(() -> {
                new BestWallController(ctx).execute();
                new BestMonthWallController(ctx).execute();
            });
            // Port 1 serves as an address with no server, so a failed request must post nothing
            // either.
            HttpHelper.BASE_URL = "http://localhost:1/";
            offMain(() -> new BestWallController(ctx).execute());
        } finally {
            bad.stop(0);
            HttpHelper.BASE_URL = base;
        }
        assertFalse(new File(PathHelper.getBestImageDir(ctx), id + ".jpg").exists());
        assertFalse(new File(PathHelper.getBestMonthImageDir(ctx), id + ".jpg").exists());
        assertEquals(0, notes.size());
    }

    /**
     * Runs r on a new thread and joins it, so all of its work, network calls included, ends before
     * the caller asserts.
     */
    private static void offMain(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        t.join();
    }

    /** Fires the receiver's armed alarm, runs the job it schedules, waits for the notification. */
    private Notification fireAndRun(Class<?> receiver, int jobId, int notificationId) throws Exception {
        // Keeps the last matching alarm when several target this receiver; if none does, armed
        // stays null.
        ScheduledAlarm armed = null;
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                armed = a;
            }
        }
        alarms.fireAlarm(armed);
        // Delivers the fired broadcast so the receiver schedules its job.
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo job = shadowOf((JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(jobId);
        // The job's service is built and started by calling onStartJob directly with null
        // parameters, not through JobScheduler.
        Class<? extends Service> type = Class.forName(job.getService().getClassName()).asSubclass(Service.class);
        ((JobService) Robolectric.buildService(type).create().get()).onStartJob(null);
        if (notificationId < 0) {
            return null;
        }
        waitFor(() -> notes.getNotification(notificationId) != null);
        return notes.getNotification(notificationId);
    }

    /**
     * Counts the update controller's starts by its log lines tagged UpdateAppWallController that
     * begin with onHandleIntent start.
     */
    private static int answers() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UpdateAppWallController")) {
            n += item.msg.startsWith("onHandleIntent start") ? 1 : 0;
        }
        return n;
    }

    private static Intent last(Notification n) {
        Intent[] saved = shadowOf(n.contentIntent).getSavedIntents();
        return saved[saved.length - 1];
    }

    private String serverBest(String period) throws Exception {
        URL url = new URL(HttpHelper.BASE_URL + "best/" + period);
        try (InputStream in = url.openStream()) {
            // The \A delimiter reads the whole body in one token, and the first "id":"..." value
            // is taken; a body without one fails the assertion.
            Matcher m = Pattern.compile("\"id\":\"([^\"]+)\"").matcher(new Scanner(in).useDelimiter("\\A").next());
            assertTrue(m.find());
            return m.group(1);
        }
    }

    /**
     * Matches request code and receiver class together, because the update receiver and the day
     * receiver both use 204 for different alarms; returns null when none matches.
     */
    private ScheduledAlarm alarm(Class<?> receiver, int requestCode) {
        for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
            ShadowPendingIntent p = shadowOf(a.operation);
            if (p.getRequestCode() == requestCode
                    && receiver.getName().equals(p.getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    private boolean enabled(Class<?> receiver) {
        return ctx.getPackageManager().getComponentEnabledSetting(new ComponentName(ctx, receiver))
                == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /** The app reads the real clock, so the default time zone is shifted to make it read base + day at hour:minute. */
    private void setNow(int day, int hour, int minute) {
        // wall is the wanted reading, e.g. day 3 at 10:00 gives base + (3*24 + 10)*60 minutes; the
        // zone's raw offset becomes wall minus now, so local time reads wall while the clock keeps
        // running. The offset is cast to int milliseconds, which holds only up to about 24.8 days
        // either way.
        long wall = base + ((day * 24L + hour) * 60 + minute) * 60000;
        TimeZone.setDefault(new SimpleTimeZone((int) (wall - System.currentTimeMillis()), "shifted"));
    }

    private static Calendar utc(long t) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(t);
        return c;
    }

    /**
     * UTC date of base plus day days; under the shifted zone it is the same calendar date the app
     * sees locally.
     */
    private String date(int day) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(base + day * AlarmManager.INTERVAL_DAY);
    }

    /**
     * Formats in the default zone, which setNow has shifted, and requires every checked alarm to
     * be an RTC wakeup.
     */
    private static String local(ScheduledAlarm a, String pattern) {
        assertEquals(AlarmManager.RTC_WAKEUP, a.type);
        return new SimpleDateFormat(pattern).format(a.triggerAtTime);
    }

    private void assertEvening(ScheduledAlarm a, int day) {
        assertEquals(date(day), local(a, "yyyy-MM-dd"));
        String time = local(a, "HH:mm:ss");
        // String order works because HH:mm:ss is zero-padded: strictly after 18:00:00 and at most
        // 20:29:59.
        assertTrue(time, time.compareTo("18:00:00") > 0 && time.compareTo("20:29:59") <= 0);
    }

    private void assertMidday(ScheduledAlarm a, int day) {
        assertEquals(date(day), local(a, "yyyy-MM-dd"));
        String time = local(a, "HH:mm:ss");
        assertTrue(time, time.compareTo("12:01:00") >= 0 && time.compareTo("15:59:59") <= 0);
    }
}
