/*
 * Reads the display size and the screen size class.
 */
package ru.pelvaFen.ui.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.WindowManager;

public class DisplayUtils {

    /**
     * The display size available to the app (without system decorations).
     */
    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * The full physical size of the display.
     */
    public static Point getRealDisplaySize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }

    /**
     * True for large and extra-large screens.
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits of screenLayout. LARGE and XLARGE are the highest size
        // values, so the comparison with >= catches both.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
