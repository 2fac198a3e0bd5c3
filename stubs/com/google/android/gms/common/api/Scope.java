// Stand-in for Play services' Scope: Google Play services can't run here. An OAuth scope a
// GoogleApiClient asks for.
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
