// Stand-in for the GCM network manager's OneoffTask: Play services' scheduler can't run here. A task
// to run once: its service, tag, extras, window and the conditions the code sets.
package com.google.android.gms.gcm;

import android.os.Bundle;

public final class OneoffTask {
    final Class<? extends GcmTaskService> service;
    final String tag;
    final Bundle extras;
    /**
     * Kept but never read, since the manager here runs each task at once.
     */
    private final long windowStart, windowEnd;
    private final int requiredNetwork;
    /** The flags the code sets with a, b and c, kept as set. */
    private final boolean a, b, c;

    private OneoffTask(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        extras = builder.extras;
        windowStart = builder.windowStart;
        windowEnd = builder.windowEnd;
        requiredNetwork = builder.requiredNetwork;
        a = builder.a;
        b = builder.b;
        c = builder.c;
    }

    public static final class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private Bundle extras = new Bundle();
        private long windowStart, windowEnd;
        private int requiredNetwork;
        private boolean a, b, c;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /** The window, in seconds from now, to run the task in. */
        public Builder setExecutionWindow(long windowStart, long windowEnd) {
            this.windowStart = windowStart;
            this.windowEnd = windowEnd;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            this.requiredNetwork = requiredNetwork;
            return this;
        }

        public Builder a(boolean on) {
            a = on;
            return this;
        }

        public Builder b(boolean on) {
            b = on;
            return this;
        }

        public Builder c(boolean on) {
            c = on;
            return this;
        }

        /**
         * Builds with no checks, while the real build refuses a task with no service, tag or
         * execution window.
         */
        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
