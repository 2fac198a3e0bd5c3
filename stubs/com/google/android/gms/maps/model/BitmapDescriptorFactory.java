// Stand-in for Play services maps' BitmapDescriptorFactory: Google Play services can't run here, and
// maps 17, the only version served, is built on androidx, not on the support library this code uses.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * Works before maps are initialised, unlike Play services.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }

    /** fromResource, as the code calls it. */
    public static BitmapDescriptor a(int resourceId) {
        return fromResource(resourceId);
    }
}
