// Stand-in for Google Fit's Session: Google Fit (Play services and Google's servers) can't be had
// here. A named, described time interval of activity.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class Session {
    private final String name;
    private final String description;
    private final long startMillis, endMillis;

    private Session(Builder builder) {
        name = builder.name;
        description = builder.description;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
    }

    /** The name. */
    public String b() {
        return name;
    }

    /** The description. */
    public String d() {
        return description;
    }

    /** The start time. */
    public long a(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    /** The end time. */
    public long b(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private String name, description;
        private long startMillis, endMillis;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit unit) {
            startMillis = unit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit unit) {
            endMillis = unit.toMillis(time);
            return this;
        }

        /**
         * No checks: a missing start time or an end before the start is kept as given, while the
         * real builder refuses them.
         */
        public Session build() {
            return new Session(this);
        }
    }
}
