// Stand-in for Play services maps' PolylineOptions: Google Play services can't run here, and maps
// 17, the only version served, is built on androidx, not on the support library this code uses.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    /**
     * Width and colour start at 0 here, unlike Play services' 10 px and opaque black.
     */
    float width;
    int color;
    /** The flag the code sets with a(boolean), kept as set. */
    boolean flag;

    /** The line width in pixels. */
    public PolylineOptions a(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /** color, as the code calls it. */
    public PolylineOptions a(int color) {
        return color(color);
    }

    public PolylineOptions a(boolean flag) {
        this.flag = flag;
        return this;
    }

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    /** addAll, as the code calls it. */
    public PolylineOptions a(Iterable<LatLng> points) {
        return addAll(points);
    }
}
