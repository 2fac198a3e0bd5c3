/*
 * Reads a route passed as JSON in the launching intent and builds a street view URI from its first
 * location, then hands that URI to whichever installed app resolves it and finishes. If the route
 * can't be read, has no points, or no app handles the URI, the activity stays open and shows
 * NoStreetViewFragment instead.
 */
package com.ixbemex.longboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.GeoLocation;
import android.support.v7.TrackDetails;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.api.client.json.gson.GsonFactory;
import com.ixbemex.longboard.ui.fragments.NoStreetViewFragment;

import java.io.IOException;
import java.util.List;

/**
 * Street view of the route's start point (route JSON in "extraRoute"), shown by the app that
 * handles street view links; with no such app or no point, NoStreetViewFragment is shown instead.
 */
public class ActivityStreetView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_view);
        // Stays null unless a start point was read, and a null value sends control to the fallback
        // branch below.
        Intent streetView = null;
        try {
            TrackDetails route = new GsonFactory().fromString(getIntent().getStringExtra("extraRoute"), TrackDetails.class);
            List<GeoLocation> points = route.getTrackLocations();
            if (points != null && !points.isEmpty()) {
                GeoLocation start = points.get(0);
                streetView = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("google.streetview:cbll=" + start.getLatitude() + "," + start.getLongitude()));
            }
        } catch (IOException | RuntimeException e) {
            // Read and parse failures, including runtime errors from a missing or malformed route,
            // are only logged and fall through to the fallback fragment.
            Log.w("ActivityStreetView", "Couldn't read the route: " + e);
        }
        // resolveActivity returns null when no installed app handles the URI, so startActivity is
        // never reached with an intent that would throw ActivityNotFoundException.
        if (streetView != null && streetView.resolveActivity(getPackageManager()) != null) {
            startActivity(streetView);
            finish();
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.street_view_container, new NoStreetViewFragment()).commit();
        }
    }
}
