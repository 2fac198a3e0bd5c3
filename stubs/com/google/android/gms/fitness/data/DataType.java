// Stand-in for Google Fit's DataType: Google Fit (Play services and Google's servers) can't be had
// here. o is the type the app reads back: speed in m/s.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.List;

public final class DataType {
    /**
     * The real speed type is named com.google.speed; here it is just speed.
     */
    public static final DataType o = new DataType("speed", new Field("speed"));

    private final String name;
    private final List<Field> fields;

    private DataType(String name, Field... fields) {
        this.name = name;
        this.fields = Arrays.asList(fields);
    }

    /** The name. */
    public String a() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }
}
