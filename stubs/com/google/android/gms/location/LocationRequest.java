// Stand-in for Play services' LocationRequest: Google Play services can't run here. How often and
// how precisely locations are wanted.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private static final int PRIORITY_BALANCED = 102;

    long interval = 3600000L;
    long fastestInterval = 600000L;
    int priority = PRIORITY_BALANCED;

    /** The wanted interval in ms. */
    public LocationRequest a(long interval) {
        // No check here, while the real setter rejects a negative interval.
        this.interval = interval;
        return this;
    }

    /** The shortest interval in ms the listener takes. */
    public LocationRequest b(long fastestInterval) {
        this.fastestInterval = fastestInterval;
        return this;
    }

    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }
}
