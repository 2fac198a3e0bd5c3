// Stand-in for Play services maps' CameraPosition: Google Play services can't run here, and maps 17,
// the only version served, is built on androidx, not on the support library this code uses.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    /** The zoom level; the code reads it as b. */
    public final float b;
    public final float tilt;
    public final float bearing;

    /**
     * Takes null targets and any tilt, unlike Play services.
     */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.b = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
