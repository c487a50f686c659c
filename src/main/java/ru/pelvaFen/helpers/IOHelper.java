/*
 * Writes a bitmap to a file as JPEG and returns nothing, so a failed write shows only in the log.
 */
package ru.pelvaFen.helpers;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IOHelper {

    private static final String TAG = "IOHelper";

    /**
     * Writes the bitmap as a JPEG (quality 90), creating the parent folders. Errors are logged.
     */
    public static void save(Bitmap bitmap, File file) {
        // The result of mkdirs is ignored, since it is false for existing folders too; a real
        // failure appears as the IOException below.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "save " + file + " failed: " + e.getMessage());
        }
    }
}
