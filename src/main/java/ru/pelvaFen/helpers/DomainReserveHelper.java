/*
 * Chooses between two base addresses for image loads and switches after repeated failures. Callers
 * report failures with trackError and clear the count with reset. The flag that picks the domain
 * lives in the "main" preferences, so the choice survives a restart, while the error count does
 * not.
 */
package ru.pelvaFen.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ru.pelvaFen.net.HttpHelper;

/**
 * Chooses the image domain: the main one (HttpHelper.BASE_URL) or the reserve (system property
 * "pelvaFen.reserveUrl", by default the main one). After MAX_ERRORS failed loads in a row it
 * switches to the other one; the choice is kept in the preferences.
 */
public class DomainReserveHelper {

    private static final String TAG = "DomainReserveHelper";
    private static final int MAX_ERRORS = 5;
    private static final String KEY_RESERVE = "use_reserve_domain";

    private static DomainReserveHelper instance;
    private final SharedPreferences mPrefs;
    /**
     * Consecutive failures since the last reset or switch; it is kept in memory only, so each
     * process starts again from 0.
     */
    private int errors;

    private DomainReserveHelper(Context context) {
        mPrefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
    }

    /**
     * Keeps the application context, so the singleton never holds on to an activity.
     */
    public static synchronized DomainReserveHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DomainReserveHelper(context.getApplicationContext());
        }
        return instance;
    }

    public String getDomain() {
        // Read on every call, so a switch applies to the next request. When the reserve property
        // is unset, both branches give BASE_URL and switching changes nothing.
        return mPrefs.getBoolean(KEY_RESERVE, false)
                ? System.getProperty("pelvaFen.reserveUrl", HttpHelper.BASE_URL)
                : HttpHelper.BASE_URL;
    }

    public synchronized void reset() {
        errors = 0;
    }

    public synchronized void trackError() {
        // With MAX_ERRORS at 5, the fifth error in a row without a reset turns the stored false
        // into true and zeroes the count. Five more errors turn it back, so the helper alternates
        // between the two domains.
        errors++;
        if (errors >= MAX_ERRORS) {
            errors = 0;
            boolean reserve = !mPrefs.getBoolean(KEY_RESERVE, false);
            mPrefs.edit().putBoolean(KEY_RESERVE, reserve).apply();
            Log.d(TAG, "switch domain, reserve = " + reserve);
        }
    }
}
