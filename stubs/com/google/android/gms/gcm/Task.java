// Stand-in for Google Play services' GCM network manager (not served by any registry): a task for a
// GcmTaskService, as its builders set it.
package com.google.android.gms.gcm;

public abstract class Task {
    public static final int NETWORK_STATE_CONNECTED = 0;
    public static final int NETWORK_STATE_ANY = 2;

    private final String mServiceName;
    private final String mTag;
    private final int mRequiredNetwork;

    Task(Builder<?> builder) {
        // With no service set, this throws NullPointerException; Play services' build() throws
        // IllegalArgumentException instead.
        mServiceName = builder.mService.getName();
        mTag = builder.mTag;
        mRequiredNetwork = builder.mRequiredNetwork;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public String getTag() {
        return mTag;
    }

    public int getRequiredNetwork() {
        return mRequiredNetwork;
    }

    /** Common setters of the task builders; each returns the concrete builder for chaining. */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B>> {
        Class<? extends GcmTaskService> mService;
        String mTag;
        int mRequiredNetwork = NETWORK_STATE_CONNECTED;

        public B setService(Class<? extends GcmTaskService> service) {
            mService = service;
            return (B) this;
        }

        public B setTag(String tag) {
            mTag = tag;
            return (B) this;
        }

        public B setRequiredNetwork(int requiredNetwork) {
            mRequiredNetwork = requiredNetwork;
            return (B) this;
        }
    }
}
