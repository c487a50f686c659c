// Stand-in for Google Play services' GCM network manager (not served by any registry): what a run of a
// task hands to GcmTaskService.onRunTask.
package com.google.android.gms.gcm;

public class TaskParams {
    private final String mTag;

    public TaskParams(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }
}
