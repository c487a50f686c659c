/*
 * Wraps the "settings" preferences file with typed getters and setters, making a new PrefHelper on
 * each call; every value is 0 until it is stored.
 */
package ru.pelvaFen.helpers;

import android.content.Context;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Stored user settings: the screen size sent with searches and how a wallpaper is set.
 */
public class SettingsPref {

    private static final String PREFS = "settings";

    /**
     * Width sent with searches; 0 (the default) sends none.
     */
    public static int getScreenWidthForSearch(Context context) {
        return new PrefHelper(context, PREFS).getInt("screen_width_search", 0);
    }

    public static int getScreenHeigthForSearch(Context context) {
        return new PrefHelper(context, PREFS).getInt("screen_height_search", 0);
    }

    public static void setScreenSizeForSearch(Context context, int width, int height) {
        new PrefHelper(context, PREFS).saveInt("screen_width_search", width);
        // The two keys are written by separate apply calls, each reaching disk in the background;
        // reads in this process see both at once.
        new PrefHelper(context, PREFS).saveInt("screen_height_search", height);
    }

    /**
     * Position in R.array.set_wall_list.
     */
    public static int getSetWallType(Context context) {
        // WallpaperHelper maps 0 to the home screen, 1 to the lock screen and any other value to
        // both.
        return new PrefHelper(context, PREFS).getInt("set_wall_type", 0);
    }

    public static void setSetWallType(Context context, int type) {
        new PrefHelper(context, PREFS).saveInt("set_wall_type", type);
    }
}
