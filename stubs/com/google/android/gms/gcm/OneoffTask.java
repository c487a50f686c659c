// Stand-in for Google Play services' GCM network manager (not served by any registry): a task run once
// within an execution window (seconds from now).
package com.google.android.gms.gcm;

public class OneoffTask extends Task {
    private final long mWindowStart;
    private final long mWindowEnd;

    OneoffTask(Builder builder) {
        super(builder);
        mWindowStart = builder.mWindowStart;
        mWindowEnd = builder.mWindowEnd;
    }

    public long getWindowStart() {
        return mWindowStart;
    }

    public long getWindowEnd() {
        return mWindowEnd;
    }

    public static class Builder extends Task.Builder<Builder> {
        long mWindowStart;
        long mWindowEnd;

        public Builder setExecutionWindow(long windowStart, long windowEnd) {
            mWindowStart = windowStart;
            mWindowEnd = windowEnd;
            return this;
        }

        public OneoffTask build() {
            // Without setExecutionWindow both window ends stay 0 here, whereas Play services'
            // build() throws.
            return new OneoffTask(this);
        }
    }
}
