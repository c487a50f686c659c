/*
 * Holds the package name and the big preview URL patterns used throughout the app.
 */
package ru.pelvaFen.utils;

import ru.pelvaFen.net.HttpHelper;

public class Constants {

    /** Package name sent as "app" and opened in the market; the server may replace it. */
    public static String PACKAGE = "ru.pelvaFen";

    /** Big preview URLs (format with the sid) on the server from the setting. */
    public static String PREVIEW_BIG_HORIZONTAL_URL = HttpHelper.BASE_URL + "preview/big/%s.jpg";
    /**
     * Both patterns are built once, when the class loads, from HttpHelper.BASE_URL. A later change
     * to that value doesn't reach them, but these fields can be reassigned.
     */
    public static String PREVIEW_BIG_TABLET_URL = HttpHelper.BASE_URL + "preview/tablet/%s.jpg";
}
