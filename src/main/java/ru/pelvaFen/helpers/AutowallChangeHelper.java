/*
 * Holds a context so any caller can trigger one auto-wallpaper change by building and starting a
 * WallController.
 */
package ru.pelvaFen.helpers;

import android.content.Context;
import android.util.Log;

import ru.pelvaFen.wallpapers.auto.controller.WallController;

/**
 * One auto-wallpaper change, shared by every route (alarm, task service, unlock, job). Blocking:
 * call it off the main thread.
 */
public class AutowallChangeHelper {
    private static final String TAG = "AutowallChangeHelper";
    private Context context;

    public AutowallChangeHelper(Context context) {
        this.context = context;
    }

    public void onHandleIntent() {
        Log.d(TAG, "onHandleIntent");
        // A new controller is made for each call, so this class keeps no state between changes.
        new WallController(context).start(false);
    }
}
