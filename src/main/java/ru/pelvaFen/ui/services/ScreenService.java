/*
 * A started service that changes the wallpaper each time the device is unlocked. onCreate
 * registers a receiver for ACTION_USER_PRESENT, and onDestroy removes it, so unlocks are heard
 * only while the service is alive. start and stop are the entry points. Each unlock runs
 * AutowallChangeHelper on a new thread.
 */
package ru.pelvaFen.ui.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import ru.pelvaFen.helpers.AutowallChangeHelper;

/**
 * Unlock route of the auto wallpaper: while running it listens for the user unlocking the device
 * and changes the wallpaper each time.
 */
public class ScreenService extends Service {
    private static final String TAG = "ScreenService";

    private BroadcastReceiver mUnlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.d(TAG, "onReceive " + intent.getAction());
            // onReceive runs on the main thread, so the change runs on its own thread to avoid
            // blocking the UI during network or disk work.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new AutowallChangeHelper(context).onHandleIntent();
                }
            }).start();
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, ScreenService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, ScreenService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per service instance, so repeated start calls never register the
        // receiver twice.
        registerReceiver(mUnlockReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to re-create the service after it is killed, which
        // registers the receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mUnlockReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
