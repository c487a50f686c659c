/*
 * Reads the build-time switches and strings from resources, so one codebase can ship as different
 * variants; each method is a direct lookup with no caching. Methods that take a Context use that
 * context's resources. The others reach resources through FonApplication.getInstance() and so work
 * only after the application's onCreate has run.
 */
package ru.pelvaFen.helpers;

import android.content.Context;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;

/**
 * The app's shipped configuration, read from res/values/config.xml.
 */
public class ConfigHelper {

    public static boolean isShowAutoChange(Context context) {
        return context.getResources().getBoolean(R.bool.config_show_auto_change);
    }

    public static boolean isEnableSettingsMenu(Context context) {
        return context.getResources().getBoolean(R.bool.config_enable_settings_menu);
    }

    public static boolean isShowMaxCountInNewItemMenu() {
        return FonApplication.getInstance().getResources().getBoolean(R.bool.config_show_max_count_in_new_item_menu);
    }

    /**
     * FonApplication.onCreate checks this to decide whether to set the best-of-day alarm.
     */
    public static boolean isEnableBestDayWallpaper(Context context) {
        return context.getResources().getBoolean(R.bool.config_enable_best_day_wallpaper);
    }

    public static boolean isEnableBestWeekWallpaper(Context context) {
        return context.getResources().getBoolean(R.bool.config_enable_best_week_wallpaper);
    }

    public static boolean isShowDeveloperLink(Context context) {
        return context.getResources().getBoolean(R.bool.config_show_developer_link);
    }

    public static boolean isShowSubscribe(Context context) {
        return context.getResources().getBoolean(R.bool.config_show_subscribe);
    }

    public static boolean isNewApp() {
        return FonApplication.getInstance().getResources().getBoolean(R.bool.config_new_app);
    }

    /**
     * The PRO app's package; empty when there is none.
     */
    public static String getPro() {
        return FonApplication.getInstance().getString(R.string.config_pro);
    }

    /**
     * The app name the best-picture requests carry (BestImageService.bestPicture / bestMonthPicture).
     */
    public static String getAppRequest() {
        // Read on every call, so a variant's config_app_request value is what the requests send.
        return FonApplication.getInstance().getString(R.string.config_app_request);
    }
}
