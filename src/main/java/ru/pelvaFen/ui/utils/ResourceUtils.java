/*
 * Reads colors and drawables through ContextCompat so the same call works across API levels.
 */
package ru.pelvaFen.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class ResourceUtils {

    public static int getColorById(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static Drawable getDrawableById(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
