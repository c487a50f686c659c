/*
 * Tests auto wallpaper change end to end against the stub server. Each test starts from three
 * downloaded rows, 10001 to 10003, with picture files, then stores a service type, the unlock
 * switch, an order and a source. It triggers changes through a route (alarm, GCM task, screen
 * unlock, android-job) or directly through AutowallChangeHelper. The set wallpaper is read from
 * the WallpaperManager shadow and matched back to a source file by pixels. That matching is why
 * every fetched file gets its own width.
 */
package ru.pelvaFen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.activeandroid.query.Select;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.TaskParams;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.AutowallChangeHelper;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.sd.SimpleFile;
import ru.pelvaFen.ui.activities.SettingsAutoWallpaperActivity;
import ru.pelvaFen.ui.services.ScreenService;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;
import ru.pelvaFen.wallpapers.evernote.AutowallSyncJob;
import ru.pelvaFen.wallpapers.jobs.WallTaskService;

public class AutoWallChangeTest extends AppTestBase {
    Application app;
    AutoWallpaperHelper helper;
    /**
     * down is the app's downloaded folder; custom is the directory that source 2 reads.
     */
    File down, custom;
    AutoWallpaperDetails details;
    /**
     * Counts the files fetched so far; each next picture is one pixel wider.
     */
    int files;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        helper = new AutoWallpaperHelper(app);
        down = ((SimpleFile) PathHelper.getDownloadedFolder(app)).getCurrentDir();
        custom = new File(app.getExternalFilesDir(null), "walls");
        custom.mkdirs();
        // Either the stored row or new defaults; settings() saves it, which creates the row.
        details = helper.getAutoWallpaperDetails();
        for (int i = 1; i <= 3; i++) {
            // Rows 10001 to 10003: downloaded, not liked, each with a file.
            row("1000" + i, true, false, true);
        }
    }

    void row(String sid, boolean downloaded, boolean liked, boolean file) throws Exception {
        ImgObj img = new ImgObj();
        img.setSid(sid);
        img.setIs_downloaded(downloaded);
        img.liked(liked);
        img.setUser();
        img.save();
        if (file) {
            fetch(sid, new File(down, sid + ".jpg"));
        }
    }

    /** A picture from the stub server, sized so each file of a test differs. */
    void fetch(String sid, File to) throws Exception {
        // The first file is 100x60, the next 101x60 and so on, so each file decodes to a different
        // bitmap.
        fetch(sid, to, "?w=" + (100 + files++) + "&h=60");
    }

    void fetch(String sid, File to, String size) throws Exception {
        try (InputStream in = new URL(System.getProperty("pelvaFen.baseUrl") + "full/" + sid + ".jpg" + size).openStream()) {
            // Files.copy fails when the target exists, so callers delete the old file before
            // fetching again.
            Files.copy(in, to.toPath());
        }
    }

    void settings(int service, boolean unlock, int order, int source) {
        helper.setTypeOfService(app, service);
        helper.setUnlockChangeWall(app, unlock);
        // The random test stores 0 here, the in-order tests 1.
        new PrefHelper(app, "main").saveInt("order_wallpapers", order);
        details.setSource(source);
        // The custom directory is saved every time, so a later switch to source 2 needs only
        // setSource and save.
        details.setSourceDir(custom.getPath());
        details.save();
    }

    /** Turns auto change on from the settings screen, as a user does. */
    void switchOn() {
        SettingsAutoWallpaperActivity a = Robolectric.buildActivity(SettingsAutoWallpaperActivity.class).setup().get();
        // The click runs the same path as a user's tap, which schedules the chosen route.
        a.findViewById(R.id.switch_autowall_enabled).performClick();
    }

    Bitmap wallpaper() {
        // Null until a wallpaper has been set.
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    /** Name of the source file now set as the wallpaper. */
    String shown() {
        for (File dir : new File[]{down, custom}) {
            for (File f : dir.listFiles()) {
                // sameAs needs equal size and pixels, so the distinct widths allow at most one
                // match.
                if (BitmapFactory.decodeFile(f.getPath()).sameAs(wallpaper())) {
                    return f.getName();
                }
            }
        }
        return null;
    }

    String waitChange(Bitmap before) throws Exception {
        // Compares identity, not pixels: any newly set bitmap counts, even the same picture again,
        // which the wifi test relies on.
        waitFor(() -> wallpaper() != null && wallpaper() != before);
        return shown();
    }

    String change() throws Exception {
        Bitmap before = wallpaper();
        // Calls the helper directly, bypassing every scheduling route.
        new AutowallChangeHelper(app).onHandleIntent();
        return waitChange(before);
    }

    List<String> changes(int n) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            list.add(change());
        }
        return list;
    }

    void assertDownloaded(String name) {
        assertTrue(name, Arrays.asList("10001.jpg", "10002.jpg", "10003.jpg").contains(name));
    }

    /** Alarm route: the alarm repeats at the stored interval and its firing changes the wallpaper. */
    @Test
    public void alarmRouteChangesWallpaper() throws Exception {
        settings(1, false, 0, 1);
        switchOn();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // The default interval is 5 minutes: 300 s times 1000 gives 300000 ms.
        assertEquals(300000, alarm.getIntervalMs());
        // Sending the PendingIntent delivers the broadcast to WallpaperAlarmReceiver.
        alarm.operation.send();
        // null as the old bitmap, so any wallpaper set counts as the change.
        assertDownloaded(waitChange(null));
    }

    /** GCM route: the periodic task and the one-off task each change the wallpaper when run. */
    @Test
    public void taskServiceRouteChangesWallpaper() throws Exception {
        settings(0, false, 0, 1);
        switchOn();
        GcmNetworkManager gcm = GcmNetworkManager.getInstance(app);
        // The only task scheduled so far is the periodic one; its period is in seconds, 300.
        PeriodicTask task = (PeriodicTask) gcm.getScheduledTasks().get(0);
        assertEquals(300, task.getPeriod());
        WallTaskService service = Robolectric.setupService(WallTaskService.class);
        // Runs the task directly with its tag, as GCM would.
        service.onRunTask(new TaskParams(task.getTag()));
        assertDownloaded(waitChange(null));
        WallTaskService.sendTaskOne(app);
        List<Task> tasks = gcm.getScheduledTasks();
        assertEquals("first-change-wall", tasks.get(0).getTag());
        // After sendTaskOne, the assertions require the one-off task to be the only one scheduled.
        assertEquals(1, tasks.size());
        Bitmap before = wallpaper();
        service.onRunTask(new TaskParams(tasks.get(0).getTag()));
        assertDownloaded(waitChange(before));
        WallTaskService.cancellAllTasks(app);
        // Cancelling must remove every scheduled task.
        assertTrue(gcm.getScheduledTasks().isEmpty());
    }

    /** Unlock route: the screen service the switch starts changes the wallpaper on unlock. */
    @Test
    public void unlockRouteChangesWallpaper() throws Exception {
        settings(0, true, 0, 1);
        switchOn();
        // With unlock on, the switch starts ScreenService, and the test expects it as the next
        // started service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenService.class.getName(), started.getComponent().getClassName());
        // The service is created and started before the unlock broadcast is sent.
        Robolectric.buildService(ScreenService.class, started).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertDownloaded(waitChange(null));
    }

    /** Android-job route: the job the switch schedules changes the wallpaper when run. */
    @Test
    public void syncJobRouteChangesWallpaper() throws Exception {
        settings(0, false, 0, 1);
        switchOn();
        // The switch must have scheduled an AutowallSyncJob; next() throws if none exists.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(AutowallSyncJob.TAG).iterator().next();
        JobProxy.Common common = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class),
                new JobCat("test"), request.getJobId());
        // Runs the pending request as the platform job service would, without waiting for the
        // one-second window.
        common.executeJobRequest(common.getPendingRequest(true, true), null);
        assertDownloaded(waitChange(null));
    }

    @Test
    public void inOrderByRowIdWrapsAround() throws Exception {
        settings(0, false, 1, 1);
        // Saves the switch directly instead of clicking it, so nothing is scheduled and only
        // direct changes run.
        helper.enabled(app, true);
        // Changes follow row id, 10001, 10002, 10003, then wrap to 10001.
        assertEquals(Arrays.asList("10001.jpg", "10002.jpg", "10003.jpg", "10001.jpg"), changes(4));
    }

    @Test
    public void inOrderByFileTimeWrapsAround() throws Exception {
        settings(0, false, 1, 2);
        helper.enabled(app, true);
        // Times are out of creation order: c1 is oldest at 1000000, then c2, then c0, so the order
        // is c1, c2, c0, then c1 again.
        long[] times = {3000000, 1000000, 2000000};
        for (int i = 0; i < 3; i++) {
            File f = new File(custom, "c" + i + ".jpg");
            // Sids 10004 to 10006, so these pictures differ from the downloaded ones.
            fetch("1000" + (i + 4), f);
            f.setLastModified(times[i]);
        }
        assertEquals(Arrays.asList("c1.jpg", "c2.jpg", "c0.jpg", "c1.jpg"), changes(4));
    }

    @Test
    public void randomNeverRepeatsTheLast() throws Exception {
        settings(0, false, 0, 1);
        helper.enabled(app, true);
        new File(down, "10003.jpg").delete();
        // With only two candidates left, never repeating the last means strict alternation.
        new Select().from(ImgObj.class).where("sid = ?", "10003").executeSingle().delete();
        List<String> list = changes(4);
        // Switches to the custom directory; the test also checks the pair across the switch of
        // source.
        details.setSource(2);
        details.save();
        fetch("10004", new File(custom, "c1.jpg"));
        fetch("10005", new File(custom, "c2.jpg"));
        list.addAll(changes(4));
        for (int i = 1; i < list.size(); i++) {
            assertNotEquals(list.toString(), list.get(i - 1), list.get(i));
        }
    }

    @Test
    public void wifiOnlyLeavesMissingFilesUntilWifi() throws Exception {
        // Source 0 takes the liked rows, in order.
        settings(0, false, 1, 0);
        helper.enabled(app, true);
        helper.setOnlyWify(app, true);
        row("10010", false, true, true);
        // 10011 is liked but has no file on disk.
        row("10011", false, true, false);
        // Without wifi, 10011 is not fetched, so 10010 is set both times.
        assertEquals(Arrays.asList("10010.jpg", "10010.jpg"), changes(2));
        assertFalse(new File(down, "10011.jpg").exists());
        // Makes the active network a connected wifi network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // On wifi, 10011 is fetched and set after 10010.
        assertEquals(Arrays.asList("10010.jpg", "10011.jpg"), changes(2));
    }

    @Test
    public void serverCropIsSetAndKept() throws Exception {
        settings(0, false, 1, 1);
        helper.enabled(app, true);
        new File(down, "10001.jpg").delete();
        // Replaces the file with the server's picture without a size query.
        fetch("10001", new File(down, "10001.jpg"), "");
        assertEquals("10001.jpg", change());
        // The left edge of the crop hint must be positive, meaning the picture was cropped. It
        // must equal the stored crop, so the crop is kept on the row.
        int left = shadowOf(WallpaperManager.getInstance(app)).getVisibleCropHint(WallpaperManager.FLAG_SYSTEM).left;
        ImgObj img = new Select().from(ImgObj.class).where("sid = ?", "10001").executeSingle();
        assertTrue(left > 0);
        assertEquals(left, img.getCrop());
    }

    @Test
    public void failingChangeIsTriedFiveTimes() throws Exception {
        settings(0, false, 0, 2);
        // A content URI with no provider behind it, so every attempt to read the source fails.
        details.setSourceDir("content://nowhere/folder");
        details.save();
        helper.enabled(app, true);
        // Clears the log, so only this call's lines are counted.
        ShadowLog.clear();
        new AutowallChangeHelper(app).onHandleIntent();
        int tries = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WallController")) {
            // Each attempt logs a line starting with "--START" under WallController, so five lines
            // mean five tries.
            tries += item.msg.startsWith("--START") ? 1 : 0;
        }
        assertEquals(5, tries);
        // No wallpaper is set after every try fails.
        assertNull(wallpaper());
    }
}
