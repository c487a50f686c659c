// Stand-in for Google Play services' GCM network manager (not served by any registry): a task repeated
// every period (seconds).
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {
    private final long mPeriod;

    PeriodicTask(Builder builder) {
        super(builder);
        mPeriod = builder.mPeriod;
    }

    public long getPeriod() {
        return mPeriod;
    }

    public static class Builder extends Task.Builder<Builder> {
        long mPeriod;

        public Builder setPeriod(long period) {
            mPeriod = period;
            return this;
        }

        public PeriodicTask build() {
            // Without setPeriod the period stays 0 here, whereas Play services' build() throws.
            return new PeriodicTask(this);
        }
    }
}
