/*
 * On boot, first clears the last-day string in the "main" preferences, then arms the update alarm
 * through UpdateHepler. The clear comes first so the stale day is gone when the new alarm is set.
 */
package ru.pelvaFen.wallpapers.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelvaFen.helpers.prefs.PrefHelper;

/**
 * Re-arms the update check alarm after a reboot (alarms do not survive it); enabled only while that
 * alarm is wanted. The saved day is cleared first: it guards an alarm that is gone.
 */
public class UpdateBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new PrefHelper(context, "main").saveString(UpdateAlarmReceiver.PREF_SET_LAST_DAY, null);
        new UpdateHepler(context).setAlarm();
    }
}
