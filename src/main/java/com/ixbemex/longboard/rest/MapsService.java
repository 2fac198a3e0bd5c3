/*
 * A Retrofit interface for the Google Maps Directions endpoint. getDirections sends origin,
 * destination, mode and key as query parameters to directions/json and returns a Call that yields
 * a DirectionsResult.
 */
package com.ixbemex.longboard.rest;

import android.support.v7.DirectionsResult;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Service used to interact with Google Maps Api
 */
public interface MapsService {
    @GET("directions/json")
    Call<DirectionsResult> getDirections(
            @Query("origin") String from,
            @Query("destination") String to,
            @Query("mode") String mode,
            @Query("key") String key);


}
