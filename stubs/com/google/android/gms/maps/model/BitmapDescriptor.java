// Stand-in for Play services maps' BitmapDescriptor: Google Play services can't run here, and maps
// 17, the only version served, is built on androidx, not on the support library this code uses.
// Names a marker's image by its drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
