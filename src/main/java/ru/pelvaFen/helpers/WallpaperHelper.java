/*
 * Opens the picture through the content resolver and hands the stream to WallpaperManager; from
 * Android N on it also passes a crop rectangle and the home or lock target. Any exception is
 * caught and turned into false, and the stream is closed in every case. getVisibleCrop opens the
 * file a second time, only to read its size.
 */
package ru.pelvaFen.helpers;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.provider.DocumentFile;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.InputStream;

/**
 * Sets a picture file as the wallpaper through WallpaperManager.
 */
public class WallpaperHelper {
    private static final String TAG = "WallpaperHelper";

    /**
     * crop is the left edge, in picture pixels, of the screen-shaped part to show; 0 shows the
     * picture as it is. Where it goes (SettingsPref.getSetWallType): 0 home screen, 1 lock screen,
     * 2 both; before API 24 always the home screen.
     */
    public static boolean setWallpaper(Context context, DocumentFile file, int crop) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(file.getUri());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                wallpaperManager.setStream(in);
            } else {
                int type = SettingsPref.getSetWallType(context);
                // Any stored type other than 0 or 1 falls through to both screens.
                int which = type == 0 ? WallpaperManager.FLAG_SYSTEM
                        : type == 1 ? WallpaperManager.FLAG_LOCK
                        : WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
                // The true argument lets the system keep this wallpaper for backup; a null crop
                // uses the whole picture.
                wallpaperManager.setStream(in, getVisibleCrop(context, file, crop), true, which);
            }
            Log.d(TAG, "setWallpaper " + file.getUri() + " crop: " + crop);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "setWallpaper " + file.getUri() + ": " + e.getMessage());
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static Rect getVisibleCrop(Context context, DocumentFile file, int crop) throws Exception {
        if (crop == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is used for the size check.
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(file.getUri());
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The crop keeps the screen's proportions at the picture's full height. A 2000x1000
        // picture on a 1080x1920 screen gives width min(2000, 1000*1080/1920) = min(2000, 562) =
        // 562. A crop of 1800 is then clamped to 2000-562 = 1438, giving Rect(1438, 0, 2000,
        // 1000).
        int width = Math.min(options.outWidth, options.outHeight * metrics.widthPixels / metrics.heightPixels);
        int left = Math.min(crop, options.outWidth - width);
        return new Rect(left, 0, left + width, options.outHeight);
    }
}
