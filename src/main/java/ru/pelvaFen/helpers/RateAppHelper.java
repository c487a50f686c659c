/*
 * Keeps one counter per event kind in the "main" preferences: logEvent(1) reads rate_app_event_1,
 * using 0 when it is absent, and stores that value plus one.
 */
package ru.pelvaFen.helpers;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Counts the user's actions by kind (1 - like), the measure for asking to rate the app.
 */
public class RateAppHelper {

    public static void logEvent(int event) {
        PrefHelper prefHelper = new PrefHelper(FonApplication.getInstance(), "main");
        String key = "rate_app_event_" + event;
        prefHelper.saveInt(key, prefHelper.getInt(key, 0) + 1);
    }
}
