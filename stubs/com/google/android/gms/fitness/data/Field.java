// Stand-in for Google Fit's Field: Google Fit (Play services and Google's servers) can't be had here.
// A named float value of a data type.
package com.google.android.gms.fitness.data;

public final class Field {
    private final String name;

    Field(String name) {
        this.name = name;
    }

    /** The name. */
    public String a() {
        return name;
    }
}
