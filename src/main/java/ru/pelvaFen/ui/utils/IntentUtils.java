/*
 * Builds the intent that shows an app's store page.
 */
package ru.pelvaFen.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    /**
     * Opens the app's page in the market app.
     */
    public static Intent getIntentForOpenAppInMarket(Context context, String packageName) {
        // The market: scheme is handled by the store app. If no app handles it, starting this
        // intent fails.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }
}
