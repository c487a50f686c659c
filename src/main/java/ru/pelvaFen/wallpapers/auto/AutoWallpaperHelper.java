/*
 * Keeps four auto-wallpaper switches in the "main" preferences through a PrefHelper built in the
 * constructor, and reads the single settings row through an ActiveAndroid select.
 * getUnlockChangeWall is static and builds its own PrefHelper, so AutoWall can read it without an
 * instance. Every absent key reads as false or 0. A fresh install therefore has auto change off,
 * no wifi-only limit, no unlock mode and the task service route.
 */
package ru.pelvaFen.wallpapers.auto;

import android.content.Context;

import com.activeandroid.query.Select;

import ru.pelvaFen.helpers.prefs.PrefHelper;
import ru.pelvaFen.wallpapers.auto.entities.AutoWallpaperDetails;

/**
 * Auto-wallpaper switches kept in the "main" preferences, and the one AutoWallpaperDetails row.
 */
public class AutoWallpaperHelper {
    private static final String PREF_ENABLED = "auto_wallpaper_enabled";
    private static final String PREF_ONLY_WIFI = "auto_wallpaper_only_wifi";
    private static final String PREF_UNLOCK = "auto_wallpaper_unlock";
    private static final String PREF_TYPE_OF_SERVICE = "auto_wallpaper_type_of_service";

    private PrefHelper prefHelper;

    public AutoWallpaperHelper(Context context) {
        prefHelper = new PrefHelper(context, "main");
    }

    public boolean isEnabled(Context context) {
        return prefHelper.getBoolean(PREF_ENABLED, false);
    }

    public void enabled(Context context, boolean enabled) {
        prefHelper.saveBoolean(PREF_ENABLED, enabled);
    }

    public boolean isOnlyWifi(Context context) {
        return prefHelper.getBoolean(PREF_ONLY_WIFI, false);
    }

    public void setOnlyWify(Context context, boolean onlyWifi) {
        prefHelper.saveBoolean(PREF_ONLY_WIFI, onlyWifi);
    }

    /**
     * True when the wallpaper changes on unlock (ScreenService) instead of by the interval.
     */
    public static boolean getUnlockChangeWall(Context context) {
        // A new PrefHelper over the same "main" file, so it sees what setUnlockChangeWall saved
        // through the instance helper.
        return new PrefHelper(context, "main").getBoolean(PREF_UNLOCK, false);
    }

    public void setUnlockChangeWall(Context context, boolean unlock) {
        prefHelper.saveBoolean(PREF_UNLOCK, unlock);
    }

    /**
     * 0 - google service (WallTaskService), 1 - alarm (WallpaperAlarmReceiver)
     */
    public int getTypeOfService(Context context) {
        // An absent key gives 0, so AutoWall picks the task service route until another type is
        // saved.
        return prefHelper.getInt(PREF_TYPE_OF_SERVICE, 0);
    }

    public void setTypeOfService(Context context, int type) {
        prefHelper.saveInt(PREF_TYPE_OF_SERVICE, type);
    }

    /**
     * The stored row, or a new unsaved one with the defaults.
     */
    public AutoWallpaperDetails getAutoWallpaperDetails() {
        // executeSingle returns the first row or null. Callers that change the returned object
        // must save it to create or update the row.
        AutoWallpaperDetails details = new Select().from(AutoWallpaperDetails.class).executeSingle();
        if (details == null) {
            details = new AutoWallpaperDetails();
        }
        return details;
    }
}
