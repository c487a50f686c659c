// Stand-in for Google Play services' GCM network manager (not served by any registry): the service whose
// onRunTask the host calls for each run of a scheduled task.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
    public abstract int onRunTask(TaskParams params);

    /** Not bindable: the host runs tasks by calling onRunTask. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
