/*
 * Gives callers a compat builder tied to a channel id and creates that channel where the platform
 * has channels. The builder takes the id on every version, and versions without channels ignore
 * it.
 */
package ru.pelvaFen.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import ru.pelvaFen.R;

/**
 * Builders, channels and the icon of the app's notifications.
 */
public class NotificationHelper {

    public static int getNotificationIcon() {
        return R.mipmap.ic_launcher;
    }

    public static NotificationCompat.Builder createNotificationBuilder(Context context, String channelId) {
        return new NotificationCompat.Builder(context, channelId);
    }

    /**
     * Channels exist from Android O on; before that there is nothing to create.
     */
    public static void createAndApplyChannel(NotificationManager notificationManager, String channelId,
                                             String name, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel again with the same id and values does nothing, so this can run
            // before each notification.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, name, importance));
        }
    }
}
