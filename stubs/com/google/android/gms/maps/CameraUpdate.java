// Stand-in for Play services maps' CameraUpdate: Google Play services can't run here, and maps 17,
// the only version served, is built on androidx, not on the support library this code uses. A move
// of the camera, worked out against the map it is applied to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    abstract CameraPosition apply(GoogleMap map);
}
