// Stand-in for the GCM network manager's TaskParams: Play services' scheduler can't run here. What a
// running task is handed: its tag and extras.
package com.google.android.gms.gcm;

import android.os.Bundle;

public final class TaskParams {
    private final String tag;
    private final Bundle extras;

    TaskParams(String tag, Bundle extras) {
        this.tag = tag;
        this.extras = extras;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }
}
