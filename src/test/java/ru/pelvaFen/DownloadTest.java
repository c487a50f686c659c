/*
 * Robolectric tests of downloading images and setting wallpaper, both through the preview screen
 * and by calling LoadedImgHelper and LikeHelper directly. Helpers from ActionsTestBase open grids,
 * previews and sections, read local rows and badges, and settle or drain background work.
 * downloaded and size inspect the file written to the downloaded folder. serverDownloads reads the
 * server's own download count for the user, so both sides can be checked after each action.
 */
package ru.pelvaFen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.Scanner;

import ru.pelvaFen.db.LikeHelper;
import ru.pelvaFen.db.LoadedImgHelper;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.helpers.PathHelper;
import ru.pelvaFen.helpers.SettingsPref;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.sd.SimpleFile;
import ru.pelvaFen.ui.activities.PreviewImageActivity;

public class DownloadTest extends ActionsTestBase {

    /**
     * Files are named sid + ".jpg" inside the downloaded folder, and the cast requires that folder
     * to be a SimpleFile.
     */
    static File downloaded(String sid) {
        return new File(((SimpleFile) PathHelper.getDownloadedFolder(FonApplication.getInstance())).getCurrentDir(), sid + ".jpg");
    }

    static BitmapFactory.Options size(File file) {
        // Only the outWidth and outHeight that decodeFile fills in are used; the returned bitmap
        // is ignored.
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    /** The server's Downloaded section of the user: "count":N */
    String serverDownloads() throws Exception {
        String json = new Scanner(new URL(HttpHelper.BASE_URL + "sections?email=" + email).openStream()).useDelimiter("\\A").next();
        // Keeps only the "count":N that follows the Downloaded section of type 2; if the pattern
        // does not match, the whole JSON comes back and the equality checks fail.
        return json.replaceAll("(?s).*\"Downloaded\",\"type\":2,(\"count\":\\d+).*", "$1");
    }

    /** Download from the preview, then like and delete it (confirmed) in the downloaded list. */
    @Test
    public void downloadFromPreviewThenLikeAndDeleteInList() throws Exception {
        openGrid(0);
        String sid = item(0).getSid();
        openPreview(0).findViewById(R.id.download).performClick();
        settle(() -> "Wallpaper downloaded".equals(ShadowToast.getTextOfLatestToast()) && row(sid) != null);
        // 320 is the width expected for a plain download from the preview.
        assertEquals(320, size(downloaded(sid)).outWidth);
        // The row holds status 2 after the download, and 1 after the confirmed delete below.
        assertEquals(2, row(sid).getDown_sync_status());
        assertTrue(LoadedImgHelper.isDownloaded(row(sid)));
        assertEquals("\"count\":1", serverDownloads());

        // The list opened here belongs to the section whose badge(1) counts the single download.
        RecyclerView list = openSection(1, 1);
        assertEquals("1", badge(1));
        list.getChildAt(0).findViewById(R.id.tgl_favorite).performClick();
        assertTrue(LikeHelper.isLiked(sid));
        // The delete button opens a dialog, and the removal happens only after its positive button
        // is clicked.
        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> list.getChildCount() == 0 && row(sid).getDown_sync_status() == 1);
        // The row remains because it is still liked; only the downloaded flag is cleared.
        assertFalse(row(sid).is_downloaded());
        assertTrue(row(sid).isLiked());
        assertEquals("0", badge(1));
        assertEquals("\"count\":0", serverDownloads());
    }

    /** An original download set as wallpaper on the screen the setting names, its crop from the left edge. */
    @Test
    public void setWallpaperFromPreviewWithCropAndType() throws Exception {
        // With wall type 1 only the lock screen receives the bitmap, as the FLAG_SYSTEM and
        // FLAG_LOCK checks below show.
        SettingsPref.setSetWallType(app, 1);
        openGrid(0);
        int position = 0;
        // Finds the first image with a nonzero crop, so the crop offset shows in the hint.
        while (item(position).getCrop() == 0) {
            position++;
        }
        ImgObj img = item(position);
        PreviewImageActivity preview = openPreview(position);
        // The original download is stored before the wallpaper button is used, and its file gives
        // the height below.
        preview.findViewById(R.id.original_download).performClick();
        settle(() -> row(img.getSid()) != null);
        preview.findViewById(R.id.ic_set_wallpaper).performClick();
        settle(() -> "Wallpaper set".equals(ShadowToast.getTextOfLatestToast()));

        WallpaperManager manager = WallpaperManager.getInstance(app);
        assertNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK) != null);
        int height = size(downloaded(img.getSid())).outHeight;
        // The hint starts at the crop and spans the full height, with a width of height * 320 /
        // 470; for example, height 940 and crop 50 give Rect(50, 0, 690, 940).
        assertEquals(new Rect(img.getCrop(), 0, img.getCrop() + height * 320 / 470, height),
                shadowOf(manager).getVisibleCropHint(WallpaperManager.FLAG_LOCK));
    }

    /** On start, numbered files of the downloaded folder get rows and enter the downloaded cache. */
    @Test
    public void startAddsRowsForDownloadedFiles() throws Exception {
        // Removing the email runs the start without an account.
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().remove("email").commit();
        // Only 10007 must get a row; "notes" is not numeric, and the 11-digit name is rejected as
        // well.
        assertTrue(downloaded("10007").createNewFile());
        assertTrue(downloaded("notes").createNewFile());
        assertTrue(downloaded("12345678901").createNewFile());
        ((FonApplication) app).onCreate();
        // FonApplication.onCreate is called again by hand, and the test waits until the scan has
        // cached 10007.
        settle(() -> LoadedImgHelper.mItems.containsKey("10007"));
        assertTrue(row("10007").is_downloaded());
        assertNull(row("notes"));
        assertNull(row("12345678901"));
        // The scan records in the "main" preferences that it has run.
        assertTrue(app.getSharedPreferences("main", Context.MODE_PRIVATE).getBoolean("wasCheckDownloadFile", false));
    }

    /** deleteDownload: a row neither liked nor downloaded goes once the server answers "del"; offline it stays pending. */
    @Test
    public void deleteDownloadRemovesRowOnlyAfterServer() throws Exception {
        // The second argument of image is the crop, as cropPrecedenceOnLikeAndDownload shows.
        ImgObj online = image("10008", 0), offline = image("10009", 0);
        LoadedImgHelper.downloaded(app, online);
        LoadedImgHelper.downloaded(app, offline);
        // drainTasks runs the queued background work before each check.
        drainTasks();
        LoadedImgHelper.deleteDownload(app, online, null);
        drainTasks();
        assertNull(row("10008"));

        // With no active network the delete stays local, and status 2 marks the row as not yet
        // synced.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        LoadedImgHelper.deleteDownload(app, offline, null);
        drainTasks();
        assertFalse(row("10009").is_downloaded());
        assertEquals(2, row("10009").getDown_sync_status());
    }

    /** Crop: like keeps a stored crop unless 0; download always keeps the stored one; new rows take the image's. */
    @Test
    public void cropPrecedenceOnLikeAndDownload() throws Exception {
        // Stored rows: 10010 with crop 2, and 10011 and 10012 with crop 0; 10013 has no row yet.
        image("10010", 2).save();
        image("10011", 0).save();
        image("10012", 0).save();
        LikeHelper.like(app, image("10010", 3));
        LikeHelper.like(app, image("10011", 3));
        LoadedImgHelper.downloaded(app, image("10012", 3));
        LoadedImgHelper.downloaded(app, image("10013", 3));
        drainTasks();
        // Traced: like keeps 10010 at 2, like changes 10011 from 0 to 3, download keeps 10012 at
        // 0, and the new 10013 takes 3.
        assertEquals(2, row("10010").getCrop());
        assertEquals(3, row("10011").getCrop());
        assertEquals(0, row("10012").getCrop());
        assertEquals(3, row("10013").getCrop());
    }
}
