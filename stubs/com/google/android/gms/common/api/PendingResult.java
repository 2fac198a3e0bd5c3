// Stand-in for Play services' PendingResult: Google Play services can't run here. The stand-in
// services finish a call before returning, so the result is here already.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public final class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * The time and unit are ignored; the real await blocks until the result comes or the time runs
     * out.
     */
    public R await(long time, TimeUnit unit) {
        return result;
    }
}
