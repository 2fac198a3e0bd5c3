// Stand-in for Play services' LocationServices: Google Play services can't run here. a is the
// location service a GoogleApiClient is built for, b the fused location API.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api a = new Api("location");
    public static final FusedLocationProviderApi b = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
