/*
 * Builds a TrackClient for the track backend that disables gzip on every request, then sends one
 * deleteRoutes call with the current user's ID and token and the given track IDs. It returns true
 * when execute completes and false on IOException.
 */
package com.ixbemex.longboard.rest;

import android.support.v7.TrackClient;
import android.support.v7.UserManager;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;

import java.io.IOException;
import java.util.ArrayList;

public class DeleteTracksTask {
    public DeleteTracksTask() {
    }

    public boolean deleteTracks(ArrayList<String> trackIds) {
        Log.d("DeleteTracksSyncTask", "deleteTracks called");
        TrackClient.Builder builder = new TrackClient.Builder(
                AndroidHttp.newCompatibleTransport(),
                new AndroidJsonFactory(), null)
                .setRootUrl("https://tracks-backend.example/_ah/api/")
                .setServicePath("track/v2")
                // Every outgoing request gets the same option set before it is sent
                .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {

                    @Override
                    public void initialize(AbstractGoogleClientRequest<?> sender) throws IOException {
                        // Request content is sent uncompressed.
                        sender.setDisableGZipContent(true);
                    }
                });

        TrackClient service = builder.build();
        try {
            // getUser() must return a user, or this line throws before any request is sent. Only
            // IOException is caught, so any other exception reaches the calling service.
            service.deleteRoutes(UserManager.getInstance().getUser().getId(), UserManager.getInstance().getUser().getToken(), trackIds).execute();
            return true;
        } catch (IOException e) {
            Log.d("DeleteTracksSyncTask", "Couldn't connect to appengine: " + e);
            return false;
        }
    }
}
