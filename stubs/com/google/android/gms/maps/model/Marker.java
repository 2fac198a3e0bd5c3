// Stand-in for Play services maps' Marker: Google Play services can't run here, and maps 17, the
// only version served, is built on androidx, not on the support library this code uses. A marker
// kept in its map's list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final LatLng position;
    private String title;
    private BitmapDescriptor icon;
    /** The flag the code sets with a(boolean), kept as set. */
    private boolean flag;

    /** Made by the map from the options, kept in the map's marker list. */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        map.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    /** Removes the marker from its map. */
    public void a() {
        // Its open info window stays until the map's next tap or clear; Play services closes it
        // with the marker.
        map.remove(this);
    }

    /** The title. */
    public String b() {
        return title;
    }

    /** Sets the title. */
    public void a(String title) {
        this.title = title;
    }

    public void a(boolean flag) {
        this.flag = flag;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
