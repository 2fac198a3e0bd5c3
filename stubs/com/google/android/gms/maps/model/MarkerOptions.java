// Stand-in for Play services maps' MarkerOptions: Google Play services can't run here, and maps 17,
// the only version served, is built on androidx, not on the support library this code uses.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** position, as the code calls it. */
    public MarkerOptions a(LatLng position) {
        return position(position);
    }

    /** The title, as the code sets it. */
    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** icon, as the code calls it. */
    public MarkerOptions a(BitmapDescriptor icon) {
        return icon(icon);
    }
}
