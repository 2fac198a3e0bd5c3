// Stand-in for Play services' Status: Google Play services can't run here. The outcome of a call:
// a status code, 0 for success.
package com.google.android.gms.common.api;

public final class Status {
    public static final int SUCCESS = 0;
    /** The client was not connected. */
    public static final int NOT_CONNECTED = 4;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /** Whether the call succeeded. */
    public boolean e() {
        return statusCode == SUCCESS;
    }

    /** The status code. */
    public int c() {
        return statusCode;
    }
}
