// Stand-in for Play services maps' CameraUpdateFactory: Google Play services can't run here, and
// maps 17, the only version served, is built on androidx, not on the support library this code uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return newCameraPosition(new CameraPosition(target, zoom, 0, 0));
    }

    /** newLatLngZoom, as the code calls it. */
    public static CameraUpdate a(LatLng target, float zoom) {
        return newLatLngZoom(target, zoom);
    }

    /** Keeps the target, sets the zoom level. */
    public static CameraUpdate a(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                CameraPosition now = map.getCameraPosition();
                return new CameraPosition(now.target, zoom, now.tilt, now.bearing);
            }
        };
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit a width x height pixel area
     * less the padding on each side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height,
                                               final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                double[] sw = GoogleMap.toWorld(bounds.southwest);
                double[] ne = GoogleMap.toWorld(bounds.northeast);
                double worldAtZoom0 = GoogleMap.TILE_DP * map.density();
                double zoomX = Math.log((width - 2 * padding) / ((ne[0] - sw[0]) * worldAtZoom0)) / Math.log(2);
                double zoomY = Math.log((height - 2 * padding) / ((sw[1] - ne[1]) * worldAtZoom0)) / Math.log(2);
                LatLng centre = GoogleMap.fromWorld((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2);
                return new CameraPosition(centre, (float) Math.min(zoomX, zoomY), 0, 0);
            }
        };
    }

    /** newLatLngBounds, as the code calls it. */
    public static CameraUpdate a(LatLngBounds bounds, int width, int height, int padding) {
        return newLatLngBounds(bounds, width, height, padding);
    }
}
