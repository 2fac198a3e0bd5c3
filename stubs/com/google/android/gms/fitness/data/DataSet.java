// Stand-in for Google Fit's DataSet: Google Fit (Play services and Google's servers) can't be had
// here. Data points of one type.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {
    private final DataType dataType;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    private DataSet(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * The real create takes a DataSource; here a DataType is enough.
     */
    public static DataSet create(DataType dataType) {
        return new DataSet(dataType);
    }

    /** A new point of the set's type, not yet added. */
    public DataPoint createDataPoint() {
        return new DataPoint(dataType);
    }

    public void add(DataPoint dataPoint) {
        dataPoints.add(dataPoint);
    }

    /** The data type. */
    public DataType c() {
        return dataType;
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }
}
