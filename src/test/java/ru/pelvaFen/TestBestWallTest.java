/*
 * Checks that TestBestWall.showNotifications, run against the app instance, leaves a non-empty
 * thumbnail named after the first preview item's sid in the best-image folder and posts exactly
 * one notification. Its AsyncTask work runs on a private single-thread executor, which is drained
 * before any assertion.
 */
package ru.pelvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.wallpapers.best.TestBestWall;

public class TestBestWallTest extends AppTestBase {

    @Test
    public void showNotificationsSavesThumbnailAndPostsIt() throws Exception {
        FonApplication app = FonApplication.getInstance();
        // Cleared so that the items read below must have been set by this call.
        PreviewImageActivity.mItems = null;
        final ExecutorService background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);
        new TestBestWall().showNotifications(app);
        // Null restores the default executor once this call's tasks have been queued on the
        // background thread.
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.shutdown();
        // Shutdown lets the queued tasks finish, and waiting for termination keeps the file and
        // notification checks from racing them.
        waitFor(background::isTerminated);
        String sid = PreviewImageActivity.mItems.get(0).get(0).getSid();
        File thumb = new File(PathHelper.getBestImageDir(app), sid + ".jpg");
        assertTrue(thumb.length() > 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
    }
}
