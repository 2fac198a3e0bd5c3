// Stand-in for Play services maps' GoogleMapOptions: Google Play services can't run here, and maps
// 17, the only version served, is built on androidx, not on the support library this code uses.
// Keeps the map type and the switches the code sets, under the names it sets them.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private boolean c, d, e, f, g, h;

    /**
     * Only stored, with no getter; a map made here always starts as MAP_TYPE_NORMAL.
     */
    public GoogleMapOptions mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    public GoogleMapOptions c(boolean on) {
        c = on;
        return this;
    }

    public GoogleMapOptions d(boolean on) {
        d = on;
        return this;
    }

    public GoogleMapOptions e(boolean on) {
        e = on;
        return this;
    }

    public GoogleMapOptions f(boolean on) {
        f = on;
        return this;
    }

    public GoogleMapOptions g(boolean on) {
        g = on;
        return this;
    }

    public GoogleMapOptions h(boolean on) {
        h = on;
        return this;
    }
}
