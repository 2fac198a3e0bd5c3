// Stand-in for Google Fit's DataPoint: Google Fit (Play services and Google's servers) can't be had
// here. Values of its type's fields over a time interval.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataType dataType;
    private final float[] values;
    private long startMillis, endMillis;

    DataPoint(DataType dataType) {
        this.dataType = dataType;
        this.values = new float[dataType.getFields().size()];
    }

    public DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
        startMillis = unit.toMillis(start);
        endMillis = unit.toMillis(end);
        return this;
    }

    /** The values of the type's fields, in their order. */
    public DataPoint setFloatValues(float... values) {
        // Values beyond the type's fields are dropped, and too few throw
        // ArrayIndexOutOfBoundsException, while the real setFloatValues checks the count.
        System.arraycopy(values, 0, this.values, 0, this.values.length);
        return this;
    }

    public DataType getDataType() {
        return dataType;
    }

    /** The start time. */
    public long b(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    /** The end time. */
    public long c(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public float getValue(Field field) {
        return values[dataType.getFields().indexOf(field)];
    }
}
