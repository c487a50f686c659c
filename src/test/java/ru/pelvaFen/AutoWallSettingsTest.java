/*
 * Drives the auto-wallpaper settings screen under Robolectric and checks what each control stores,
 * schedules, starts or broadcasts. setUp cancels every WallTaskService task and opens a fresh
 * screen, so the helpers read only what the current test caused: period() takes the first GCM task
 * and syncJobs() counts Evernote requests tagged AutowallSyncJob.TAG. The view helpers always read
 * from the activity held in a. Clicks idle the main looper at its current time, while idle
 * advances its clock so delayed work becomes due. Reopening the screen through open and reading
 * the controls again shows what was stored.
 */
package ru.pelvaFen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.activities.SettingsAutoWallpaperActivity;
import ru.pelvaFen.ui.dirmanager.FileManagerActivity;
import ru.pelvaFen.ui.services.ScreenService;
import ru.pelvaFen.ui.settings.SettingsHelper;
import ru.pelvaFen.wallpapers.auto.AutoWallpaperHelper;
import ru.pelvaFen.wallpapers.evernote.AutowallSyncJob;
import ru.pelvaFen.wallpapers.jobs.WallTaskService;

public class AutoWallSettingsTest extends AppTestBase {
    Application app;
    AutoWallpaperHelper helper;
    SettingsAutoWallpaperActivity a;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        helper = new AutoWallpaperHelper(app);
        // Clears tasks left by earlier tests so that index 0 in period() is a task this test
        // scheduled.
        GcmNetworkManager.getInstance(app).cancelAllTasks(WallTaskService.class);
        a = open(new Intent(app, SettingsAutoWallpaperActivity.class));
    }

    SettingsAutoWallpaperActivity open(Intent i) {
        return Robolectric.buildActivity(SettingsAutoWallpaperActivity.class, i).setup().get();
    }

    void click(int id) {
        a.findViewById(id).performClick();
        // Idling for zero seconds runs work the click posted for now, without letting delayed work
        // such as a pending restart come due.
        idle(0);
    }

    void idle(int seconds) {
        // Moves the paused main looper's clock forward by this many seconds and runs every task
        // that became due; the restart test relies on this to step through the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    boolean checked(int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    Spinner spinner(int id) {
        return a.findViewById(id);
    }

    SeekBar seek() {
        return a.findViewById(R.id.seek_bar_interval);
    }

    long period() {
        // Assumes at least one scheduled task; with none, get(0) throws, so it is only called
        // after enabling.
        return ((PeriodicTask) GcmNetworkManager.getInstance(app).getScheduledTasks().get(0)).getPeriod();
    }

    int syncJobs() {
        return JobManager.instance().getAllJobRequestsForTag(AutowallSyncJob.TAG).size();
    }

    /** The screen opened from the menu stores every control and shows it again. */
    @Test
    public void screenFromMenuStoresAndShowsAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_auto_wallpaper);
        // The menu click only records the intent it starts, so the screen is built from that
        // intent to follow the path a user takes.
        a = open(shadowOf(main).getNextStartedActivity());
        int jobs = syncJobs();
        click(R.id.switch_autowall_enabled);
        assertEquals(jobs + 1, syncJobs());
        // 300 s is the default interval, step 4 in intervalStepsGiveTheirSeconds.
        assertEquals(300, period());
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("ru.pelvaFen.autochange", sent.getAction());
        assertEquals(View.VISIBLE, a.findViewById(R.id.box_warning_autochange).getVisibility());

        // Choosing the custom source starts the folder picker for a result; the picker is built
        // from that same intent, its select button sets its result, and the result is handed back
        // to the screen by hand with receiveResult.
        click(R.id.ch_auto_wallpaper_custom);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(FileManagerActivity.class, pick).setup().get();
        picker.findViewById(R.id.btn_select).performClick();
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(dir, text(R.id.dir_path));
        // Step 15 is the first hour step, so the count and unit read 1 hour.
        seek().setProgress(15);
        assertEquals("1 hour", text(R.id.tv_interval_count) + " " + text(R.id.tv_interval_value));
        spinner(R.id.sp_order_change_wallpaper).setSelection(1);
        spinner(R.id.sp_sp_setting_wall).setSelection(2);
        spinner(R.id.sp_sync_fav).setSelection(2);
        click(R.id.chx_only_wifi);
        click(R.id.ch_alaram_service);
        click(R.id.ch_change_wall_unlock);
        assertEquals(ScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Once the unlock box is checked, the interval bar reads disabled.
        assertFalse(seek().isEnabled());
        click(R.id.box_warning_autochange);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("dialog"));

        // A fresh activity has only stored settings to show, so everything below checks
        // persistence.
        a = open(new Intent(app, SettingsAutoWallpaperActivity.class));
        assertTrue(checked(R.id.switch_autowall_enabled) && checked(R.id.ch_auto_wallpaper_custom));
        assertEquals(dir + " 1 hour 15", text(R.id.dir_path) + " " + text(R.id.tv_interval_count) + " "
                + text(R.id.tv_interval_value) + " " + seek().getProgress());
        assertEquals(1, spinner(R.id.sp_order_change_wallpaper).getSelectedItemPosition());
        assertEquals(2, spinner(R.id.sp_sp_setting_wall).getSelectedItemPosition());
        assertEquals(2, spinner(R.id.sp_sync_fav).getSelectedItemPosition());
        assertTrue(checked(R.id.chx_only_wifi) && checked(R.id.ch_alaram_service) && checked(R.id.ch_change_wall_unlock));
        // The service boxes are exclusive, so the Google box is off once the alarm box was
        // checked.
        assertFalse(checked(R.id.ch_google_service) || seek().isEnabled());

        click(R.id.switch_autowall_enabled);
        assertEquals(ScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, syncJobs());
        assertEquals(View.GONE, a.findViewById(R.id.box_warning_autochange).getVisibility());
    }

    @Test
    public void sourceAndServiceBoxesActAsRadio() {
        click(R.id.switch_autowall_enabled);
        // Favorite is clicked again while already checked, showing that a second click keeps it
        // checked instead of toggling it off; the helper stores source 0 for favorite and 1 for
        // downloaded.
        int[] boxes = {R.id.ch_auto_wallpaper_favorite, R.id.ch_auto_wallpaper_downloaded, R.id.ch_auto_wallpaper_favorite,
                R.id.ch_auto_wallpaper_favorite};
        int[] sources = {0, 1, 0, 0};
        for (int i = 0; i < boxes.length; i++) {
            click(boxes[i]);
            assertTrue(checked(boxes[i]));
            assertEquals(boxes[i] == R.id.ch_auto_wallpaper_downloaded, checked(R.id.ch_auto_wallpaper_downloaded));
            assertEquals(boxes[i] == R.id.ch_auto_wallpaper_favorite, checked(R.id.ch_auto_wallpaper_favorite));
            assertFalse(checked(R.id.ch_auto_wallpaper_custom));
            assertEquals(sources[i], helper.getAutoWallpaperDetails().getSource());
        }
        // Type 0 is the Google service and 1 the alarm service; the repeated alarm click must
        // leave type 1.
        int[] clicks = {R.id.ch_google_service, R.id.ch_alaram_service, R.id.ch_alaram_service};
        int[] types = {1, 0, 1};
        for (int i = 0; i < clicks.length; i++) {
            click(clicks[i]);
            assertEquals(types[i], helper.getTypeOfService(app));
            assertEquals(types[i] == 1, checked(R.id.ch_alaram_service));
            assertEquals(types[i] == 0, checked(R.id.ch_google_service));
        }
    }

    @Test
    public void intervalStepsGiveTheirSeconds() {
        click(R.id.switch_autowall_enabled);
        assertEquals(67, seek().getMax());
        // The bar runs through four scales: steps 0-3 are 1-4 minutes, 4-14 are 5-55 minutes by
        // fives, 15-37 are 1-23 hours and 38-67 are 1-30 days. For example step 14 gives
        // (14-4)*5+5 = 55 minutes, or 3300 s.
        int[] steps = {0, 3, 4, 14, 15, 37, 38, 67};
        long[] seconds = {60, 240, 300, 3300, 3600, 23 * 3600, 86400, 30 * 86400};
        for (int i = 0; i < steps.length; i++) {
            seek().setProgress(steps[i]);
            assertEquals(seconds[i], WallTaskService.getTimeInMills());
        }
    }

    @Test
    public void restartWaitsFiveSecondsAfterTheLastChange() {
        click(R.id.switch_autowall_enabled);
        seek().setProgress(15);
        idle(4);
        seek().setProgress(16);
        idle(4);
        // Step 15 at second 0 and step 16 at second 4: at second 8 the period is still the 300 s
        // default because each change restarts a five-second wait, and at second 10, past 4 + 5,
        // the two-hour step 16 is scheduled as 7200 s.
        assertEquals(300, period());
        idle(2);
        assertEquals(7200, period());
        seek().setProgress(17);
        // Disabling inside the wait must drop the pending restart, so six seconds later no task
        // remains.
        click(R.id.switch_autowall_enabled);
        idle(6);
        assertTrue(GcmNetworkManager.getInstance(app).getScheduledTasks().isEmpty());
    }

    @Test
    public void spinnersStoreEveryChoice() {
        click(R.id.switch_autowall_enabled);
        int[] choices = {2, 1, 0};
        for (int c : choices) {
            spinner(R.id.sp_sync_fav).setSelection(c);
            // The order spinner alternates 1, 0, 1 while the others go 2, 1, 0, so every pass
            // changes each stored value.
            spinner(R.id.sp_order_change_wallpaper).setSelection((c + 1) % 2);
            spinner(R.id.sp_sp_setting_wall).setSelection(c);
            // Lets selection work posted to the main looper run before the stored values are read.
            idle(0);
            assertEquals(c, SettingsHelper.getSyncFavMode(app));
            assertEquals((c + 1) % 2, new PrefHelper(app, "main").getInt("order_wallpapers", -1));
            assertEquals(c, SettingsPref.getSetWallType(app));
        }
    }

    @Test
    public void pickedTreeFolderShownAsPath() {
        click(R.id.switch_autowall_enabled);
        click(R.id.ch_auto_wallpaper_custom);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // A document-tree URI on the primary volume: the screen shows it as a plain path under
        // external storage, while the stored source directory keeps the URI and the source becomes
        // 2, custom.
        String tree = "content://com.android.externalstorage.documents/tree/primary%3APictures%2Fwalls";
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selected_dir", tree));
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/Pictures/walls", text(R.id.dir_path));
        assertEquals(tree, helper.getAutoWallpaperDetails().getSourceDir());
        assertEquals(2, helper.getAutoWallpaperDetails().getSource());
    }
}
