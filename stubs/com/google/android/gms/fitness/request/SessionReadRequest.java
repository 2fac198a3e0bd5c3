// Stand-in for Google Fit's SessionReadRequest: Google Fit (Play services and Google's servers) can't
// be had here. Which sessions to read (time interval, name) and which data types with them.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class SessionReadRequest {
    private final long startMillis, endMillis;
    private final String sessionName;
    private final List<DataType> dataTypes;

    private SessionReadRequest(Builder builder) {
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
        sessionName = builder.sessionName;
        dataTypes = new ArrayList<>(builder.dataTypes);
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    /** The session name to match, or null for any. */
    public String getSessionName() {
        return sessionName;
    }

    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    public static final class Builder {
        private long startMillis, endMillis;
        private String sessionName;
        private final List<DataType> dataTypes = new ArrayList<>();

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        public Builder read(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        /** Reads only the sessions of this name. */
        public Builder a(String sessionName) {
            this.sessionName = sessionName;
            return this;
        }

        /**
         * Builds with no checks, so an unset interval stays 0 to 0, while the real build refuses a
         * missing or reversed time interval.
         */
        public SessionReadRequest build() {
            return new SessionReadRequest(this);
        }
    }
}
