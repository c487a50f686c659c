// Stand-in for Google Play services' GCM network manager (not served by any registry): records the
// scheduled tasks in a list the host (a test, the launcher) reads to run them.
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;

    private static GcmNetworkManager sInstance;
    private final List<Task> mTasks = new ArrayList<>();

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (sInstance == null) sInstance = new GcmNetworkManager();
        return sInstance;
    }

    /** A task whose service and tag are already scheduled is ignored, so the first one stays. */
    public synchronized void schedule(Task task) {
        for (Task t : mTasks) {
            if (t.getServiceName().equals(task.getServiceName()) && t.getTag().equals(task.getTag())) return;
        }
        mTasks.add(task);
    }

    public synchronized void cancelAllTasks(Class<? extends GcmTaskService> service) {
        for (Iterator<Task> it = mTasks.iterator(); it.hasNext(); ) {
            if (it.next().getServiceName().equals(service.getName())) it.remove();
        }
    }

    public synchronized List<Task> getScheduledTasks() {
        return new ArrayList<>(mTasks);
    }
}
