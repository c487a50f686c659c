/*
 * Reads and writes app settings in the preferences file named by PREFS. Each method opens a new
 * PrefHelper, so the methods keep no state between calls.
 */
package ru.pelvaFen.ui.settings;

import android.content.Context;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * App settings kept in the "settings" preferences.
 */
public class SettingsHelper {

    private static final String PREFS = "settings";

    /** Preview resolutions by id; id 0 sends none and leaves the choice to the server. */
    private static final String[] RESOLUTIONS = {null, "480x800", "720x1280", "1080x1920", "1440x2560"};

    public static boolean isSimplifiedMode(Context context) {
        // Off when the setting was never saved.
        return new PrefHelper(context, PREFS).getBoolean("simplified_mode", false);
    }

    /**
     * When liked images are downloaded: 0 never, 1 on Wi-Fi (the default), 2 always.
     */
    public static int getSyncFavMode(Context context) {
        // With no saved value, 1 is returned.
        return new PrefHelper(context, PREFS).getInt("sync_fav_mode", 1);
    }

    public static void saveSyncFavMode(Context context, int mode) {
        new PrefHelper(context, PREFS).saveInt("sync_fav_mode", mode);
    }

    /**
     * "WxH" for the id, or null.
     */
    public static String getResolution(int id) {
        // Ids outside the array give null instead of throwing. For example, 2 gives "720x1280",
        // and both -1 and 5 give null.
        return id >= 0 && id < RESOLUTIONS.length ? RESOLUTIONS[id] : null;
    }

    public static void setNewVersion(Context context, boolean isNewVersion) {
        new PrefHelper(context, PREFS).saveBoolean("new_version", isNewVersion);
    }

    public static void setLockScreenWalpaper(Context context, boolean enabled) {
        new PrefHelper(context, PREFS).saveBoolean("lock_screen_wallpaper", enabled);
    }
}
