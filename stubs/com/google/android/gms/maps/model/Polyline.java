// Stand-in for Play services maps' Polyline: Google Play services can't run here, and maps 17, the
// only version served, is built on androidx, not on the support library this code uses. A line kept
// in its map's list until removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> map;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean flag;

    /** Made by the map from the options, kept in the map's line list. */
    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.map = map;
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
        this.flag = options.flag;
        map.add(this);
    }

    /** Removes the line from its map. */
    public void a() {
        map.remove(this);
    }
}
