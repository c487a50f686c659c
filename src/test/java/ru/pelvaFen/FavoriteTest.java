/*
 * Tests of liking and unliking from a grid cell, from the preview screen and from the favorites
 * list, and through LikeHelper directly. After each UI action, settle waits until the in-memory
 * state, the badge, the stored row, the thumbnail and the server's list agree. The direct tests
 * run background work with drainTasks and then check the row's sync status: 1 once the server has
 * taken the change, 2 while the row is pending.
 */
package ru.pelvaFen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.ui.activities.PreviewImageActivity;
import ru.pelvaFen.ui.adapters.FavoriteAdapter;

public class FavoriteTest extends ActionsTestBase {

    /** Like from a grid cell: memory, count, badge, row, server and thumbnail follow the toggle, also liked again. */
    @Test
    public void likeAndUnlikeFromGridCell() throws Exception {
        openGrid(0);
        View toggle = cell(0).findViewById(R.id.box_tgl_favorite);
        TextView count = cell(0).findViewById(R.id.count_like);
        String sid = item(0).getSid();
        // The like count before tapping, for the +1 check and the check that it returns.
        int likes = item(0).getLike();

        toggle.performClick();
        assertTrue(LikeHelper.isLiked(sid));
        // The count text changes at once, without waiting for any server answer.
        assertEquals(String.valueOf(likes + 1), count.getText().toString());
        settle(() -> "1".equals(badge(0)) && thumb(sid).exists() && row(sid) != null && row(sid).getLike_sync_status() == 1);
        assertTrue(serverFavorites().contains(sid));

        toggle.performClick();
        assertFalse(LikeHelper.isLiked(sid));
        assertEquals(String.valueOf(likes), count.getText().toString());
        // Unliking an image that is not downloaded removes both its row and its thumbnail.
        settle(() -> "0".equals(badge(0)) && !thumb(sid).exists() && row(sid) == null);
        assertFalse(serverFavorites().contains(sid));

        // A third tap must create the row again and sync it, so an earlier unlike does not block a
        // new like.
        toggle.performClick();
        settle(() -> row(sid) != null && row(sid).getLike_sync_status() == 1);
    }

    /** Like from the preview: add and delete favorite swap and do the same work. */
    @Test
    public void likeAndUnlikeFromPreview() throws Exception {
        openGrid(1);
        String sid = item(1).getSid();
        PreviewImageActivity preview = openPreview(1);

        preview.findViewById(R.id.add_favorite).performClick();
        // Once liked, the preview shows delete_favorite in place of add_favorite.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.delete_favorite).getVisibility());
        settle(() -> thumb(sid).exists() && row(sid) != null && row(sid).getLike_sync_status() == 1);
        assertTrue(serverFavorites().contains(sid));

        preview.findViewById(R.id.delete_favorite).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.add_favorite).getVisibility());
        settle(() -> !thumb(sid).exists() && row(sid) == null);
        assertFalse(serverFavorites().contains(sid));
    }

    /** The favorites section lists the liked images; unliking one removes its cell. */
    @Test
    public void favoritesListShowsLikedAndUnlikeRemovesCell() throws Exception {
        openGrid(1);
        cell(0).findViewById(R.id.box_tgl_favorite).performClick();
        cell(1).findViewById(R.id.box_tgl_favorite).performClick();
        // The sids are read after the taps; the waits below require that both rows exist.
        String first = item(0).getSid(), second = item(1).getSid();
        settle(() -> row(first) != null && row(second) != null && row(second).getLike_sync_status() == 1);

        RecyclerView list = openSection(0, 2);
        FavoriteAdapter adapter = (FavoriteAdapter) list.getAdapter();
        // The first image liked is at position 0 of the favorites list.
        assertEquals(first, adapter.getItemByPosition(0).getSid());
        list.getChildAt(0).findViewById(R.id.tgl_favorite).performClick();
        settle(() -> list.getChildCount() == 1 && row(first) == null);
        assertEquals(second, adapter.getItemByPosition(0).getSid());
        // Only the second image remains on the server.
        assertEquals(1, serverFavorites().size());
    }

    /** like: the row stays pending (2) offline, and without an account even after the server's "add". */
    @Test
    public void likeStaysPendingOfflineOrWithoutAccount() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored for the second half.
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        LikeHelper.like(app, image("10003", 0));
        drainTasks();
        assertEquals(2, row("10003").getLike_sync_status());
        assertTrue(serverFavorites().isEmpty());

        shadowOf(cm).setActiveNetworkInfo(mobile);
        // Without an email the server still receives the add, yet the row stays at status 2.
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().remove("email").commit();
        LikeHelper.like(app, image("10004", 0));
        drainTasks();
        assertTrue(serverFavorites().contains("10004"));
        assertEquals(2, row("10004").getLike_sync_status());
    }

    /** unLike: a downloaded image keeps its row (status 1) and full file; another loses both. */
    @Test
    public void unlikeKeepsRowAndFileOnlyOfDownloaded() throws Exception {
        ImgObj downloaded = image("10005", 0), plain = image("10006", 0);
        downloaded.setIs_downloaded(true);
        // Both images are liked and given a full file, so that unLike's handling of the file can
        // be seen.
        for (ImgObj img : new ImgObj[]{downloaded, plain}) {
            LikeHelper.like(app, img);
            assertTrue(full(img.getSid()).createNewFile());
        }
        drainTasks();
        LikeHelper.unLike(app, downloaded);
        LikeHelper.unLike(app, plain);
        drainTasks();

        assertFalse(row("10005").isLiked());
        // The downloaded image keeps its row, now unliked and at status 1.
        assertEquals(1, row("10005").getLike_sync_status());
        assertTrue(full("10005").exists());
        assertNull(row("10006"));
        assertFalse(full("10006").exists());
        // Both unlikes reached the server, so nothing is left there.
        assertTrue(serverFavorites().isEmpty());
    }
}
