// Stand-in for Google Fit's Fitness entry point: Google Fit (Play services and Google's servers) can't
// be had here. i, m and o are the Fit services a GoogleApiClient is built for; SessionsApi keeps
// sessions.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public final class Fitness {
    public static final Api i = new Api("Fitness.i");
    public static final Api m = new Api("Fitness.m");
    public static final Api o = new Api("Fitness.o");
    public static final SessionsApi SessionsApi = new SessionsApi();

    private Fitness() {
    }
}
