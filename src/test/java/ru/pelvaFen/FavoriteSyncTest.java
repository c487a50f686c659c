/*
 * Tests of the favorites sync job, which reconciles local like rows with the server's favorites.
 * local builds a row for the current user with a given liked flag, sync status and downloaded
 * flag. serverAdd puts a favorite on the server that no row knows of yet. runJob loads the like
 * cache and runs the scheduled FavoriteJob the way the platform job service would, returning its
 * result. The tests then check the rows, the server list, the finish broadcast and the preview
 * files.
 */
package ru.pelvaFen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.RequestHelper;
import ru.pelvaFen.wallpapers.evernote.favorite.FavoriteJob;
import ru.pelvaFen.wallpapers.evernote.favorite.FavoriteSyncController;

public class FavoriteSyncTest extends ActionsTestBase {

    ImgObj local(String sid, boolean liked, int status, boolean downloaded) {
        ImgObj img = image(sid, 0);
        img.setIs_liked(liked);
        img.setLike_sync_status(status);
        img.setIs_downloaded(downloaded);
        // setUser stamps the row with the current user before saving, and the per-user split in
        // syncSplitsByStatusAndUser depends on it.
        img.setUser();
        img.save();
        return img;
    }

    static void serverAdd(String sid) {
        // Goes through the app's own HTTP service with the "add" action.
        HttpHelper.getInstance().getHttpService().favorite(RequestHelper.getFavoritData("add", sid, 0));
    }

    /** With the rows cached as at a start, runs the job the app scheduled, as the host's job service does (15 s at most). */
    Job.Result runJob() throws Exception {
        // LikeHelper.load fills the in-memory cache that the job reads, as happens at start.
        LikeHelper.load(app);
        drainTasks();
        // Takes the first request tagged FavoriteJob; the app must already have scheduled one, or
        // next() throws.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(FavoriteJob.FavoriteJob).iterator().next();
        JobProxy.Common common = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class),
                new JobCat("test"), request.getJobId());
        // The pending request is fetched through JobProxy.Common just as the service does before
        // it runs a job.
        JobRequest pending = common.getPendingRequest(true, true);
        FutureTask<Job.Result> run = new FutureTask<>(() -> common.executeJobRequest(pending, null));
        Thread thread = new Thread(run);
        // A daemon thread keeps the test thread free; a job that hangs fails the test at the 15 s
        // timeout and does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return run.get(15, TimeUnit.SECONDS);
    }

    /** Pending rows sent, server-only added, dropped deleted or reset, previews pruned, missing images fetched on Wi-Fi. */
    @Test
    public void favoriteJobSyncsBothWays() throws Exception {
        // Wi-Fi is active because missing images are fetched only on Wi-Fi.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        serverAdd("10020");
        serverAdd("10022");
        // 10021 is liked and pending, 10022 is unliked and pending though the server has it, 10023
        // is synced but absent from the server, and 10024 is synced and downloaded.
        local("10021", true, 2, false);
        local("10022", false, 2, false);
        local("10023", true, 1, false);
        local("10024", true, 1, true);
        assertTrue(thumb("10023").createNewFile());

        assertEquals(Job.Result.SUCCESS, runJob());
        boolean finished = false;
        for (Intent intent : shadowOf(FonApplication.getInstance()).getBroadcastIntents()) {
            // Any single recorded intent with this action shows that the job announced its finish.
            finished |= FavoriteSyncController.ACTION_FAVORIITE_SYNC.equals(intent.getAction());
        }
        assertTrue(finished);
        assertEquals(new HashSet<>(Arrays.asList("10020", "10021")), new HashSet<>(serverFavorites()));
        assertEquals(1, row("10020").getLike_sync_status());
        assertEquals(1, row("10021").getLike_sync_status());
        // The pending unlike of 10022 removes it from the server and removes its row; 10023,
        // missing on the server, loses its row and thumbnail.
        assertNull(row("10022"));
        assertNull(row("10023"));
        // The downloaded 10024 keeps its row, but with status 0.
        assertEquals(0, row("10024").getLike_sync_status());
        assertFalse(thumb("10023").exists());
        File big = new File(PathHelper.getImagePreviewBigFavoriteDir(app), "10020.jpg");
        // Server-only 10020 gets small and big previews and a full file; 10021 gets its full file.
        settle(() -> thumb("10020").exists() && big.exists() && full("10020").exists() && full("10021").exists());
    }

    /** The local side: this user's synced, pending and liked rows; another user's pending row is not sent; liked previews stay. */
    @Test
    public void syncSplitsByStatusAndUser() throws Exception {
        serverAdd("10030");
        local("10030", true, 1, false);
        local("10031", true, 0, false);
        // updateDb moves 10032 to another user, so its pending like is not sent and keeps status
        // 2.
        local("10032", true, 2, false).updateDb("user = ?", "other@test");
        assertTrue(thumb("10030").createNewFile());

        runJob();
        assertEquals(Arrays.asList("10030"), serverFavorites());
        assertEquals(1, row("10030").getLike_sync_status());
        // 10031 has status 0 and is not on the server, so its row is removed.
        assertNull(row("10031"));
        assertEquals(2, row("10032").getLike_sync_status());
        assertTrue(thumb("10030").exists());
    }

    /** A server that pages its favorites (one a page, no mass) is asked from the count collected so far. */
    @Test
    public void pagedServerFavoritesAreAllAdded() throws Exception {
        // The stub answers every /favorite request with max 2 and one id: 10040 for spn=0 and
        // 10041 otherwise, so 10041 arrives only when the second request asks from the collected
        // count.
        HttpServer paged = answering("/favorite",
                query -> "{\"max\":2,\"id\":[{\"id\":\"" + (query.contains("spn=0") ? "10040" : "10041") + "\"}]}");
        String base = HttpHelper.BASE_URL;
        try {
            // The finally block stops the stub and restores BASE_URL even if the job throws.
            HttpHelper.BASE_URL = "http://localhost:" + paged.getAddress().getPort() + "/";
            runJob();
        } finally {
            paged.stop(0);
            HttpHelper.BASE_URL = base;
        }
        assertEquals(1, row("10040").getLike_sync_status());
        assertEquals(1, row("10041").getLike_sync_status());
    }
}
