/*
 * Builds the folder for each kind of stored image; each call works the folder out again and
 * nothing is cached. Private folders come from StorageHelper under the "pelvaFen" root, with one
 * subfolder name per kind, and are wrapped in SimpleFile where an IFile is wanted. The download
 * folder is built directly under the public Pictures directory.
 */
package ru.pelvaFen.helpers;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import ru.pelvaFen.R;
import ru.pelvaFen.sd.IFile;
import ru.pelvaFen.sd.SimpleFile;

/**
 * Where the app keeps its images. Previews, best pictures and the full favorite images live in
 * the app's storage folder (hidden from the gallery); downloads go to a visible folder.
 */
public class PathHelper {

    private static final String ROOT = "pelvaFen";

    /**
     * Pictures/<app name> on the external storage.
     */
    public static IFile getDownloadedFolder(Context context) {
        // The folder name comes from the app_name resource, so a different app name means a
        // different download folder.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        // The result is ignored: an existing folder gives false as well, and a real failure shows
        // only when a file is written.
        dir.mkdirs();
        return new SimpleFile(dir);
    }

    /**
     * Full-size images of liked pictures.
     */
    public static IFile getFavoriteFolder(Context context) {
        return new SimpleFile(StorageHelper.getDirForWritable(context, ROOT, "favorite", true));
    }

    public static String getImagePreviewSmallFavoriteDir(Context context) {
        return StorageHelper.getDirForWritable(context, ROOT, "preview_small_favorite", true).getPath();
    }

    public static String getImagePreviewBigFavoriteDir(Context context) {
        return StorageHelper.getDirForWritable(context, ROOT, "preview_big_favorite", true).getPath();
    }

    public static String getImagePreviewSmallDownloadedDir(Context context) {
        return StorageHelper.getDirForWritable(context, ROOT, "preview_small_downloaded", true).getPath();
    }

    public static String getBestImageDir(Context context) {
        return StorageHelper.getDirForWritable(context, ROOT, "best", true).getPath();
    }

    public static String getBestMonthImageDir(Context context) {
        return StorageHelper.getDirForWritable(context, ROOT, "best_month", true).getPath();
    }
}
