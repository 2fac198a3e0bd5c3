// Stand-in for Play services maps' LatLngBounds: Google Play services can't run here, and maps 17,
// the only version served, is built on androidx, not on the support library this code uses. The
// smallest box holding the included points.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY, west = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY, east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            // Plain min and max, unlike Play services: including longitudes 179 and -179 gives
            // west -179, east 179, spanning the globe.
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        /** include, as the code calls it. */
        public Builder a(LatLng point) {
            return include(point);
        }

        public LatLngBounds build() {
            if (south > north) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }

        /** build, as the code calls it. */
        public LatLngBounds a() {
            return build();
        }
    }
}
