// Stand-in for Play services' fused location API: Google Play services can't run here. Updates are
// asked of android.location.LocationManager (GPS for high accuracy, else network), so a location
// given to it, as Robolectric lets a test do, reaches the listener on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.WeakHashMap;

public final class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> registered = new WeakHashMap<>();

    FusedLocationProviderApi() {
    }

    /** Asks for updates by the request. */
    public void a(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        a(client, listener);
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        registered.put(listener, platformListener);
        // Only high accuracy picks GPS; every other priority, even no power, asks the network
        // provider, and fastestInterval is never applied, unlike the real fused provider.
        String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        manager(client).requestLocationUpdates(provider, request.interval, 0, platformListener, Looper.getMainLooper());
    }

    /** Stops the updates to the listener. */
    public void a(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener platformListener = registered.remove(listener);
        if (platformListener != null) {
            manager(client).removeUpdates(platformListener);
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
