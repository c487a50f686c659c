package ru.pelvaFen.wallpapers.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Re-arms the update check alarm after a reboot (alarms do not survive it); enabled only while that
 * alarm is wanted.
 */
public class UpdateBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new UpdateHepler(context).setAlarm();
    }
}
