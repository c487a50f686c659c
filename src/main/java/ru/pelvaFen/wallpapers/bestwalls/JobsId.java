/*
 * Shared channel ids, so the code that creates a channel and the code that posts to it name the
 * same one.
 */
package ru.pelvaFen.wallpapers.bestwalls;

/**
 * Notification channel ids (also their names).
 */
public class JobsId {
    public static final String BEST_WALL_CHANNEL_ID = "best_wallpaper_of_day";
    public static final String BEST_MONTH_WALL_CHANNEL_ID = "best_wallpaper_of_month";
    public static final String UPDATE_APP_CHANNEL_ID = "update_app";
}
