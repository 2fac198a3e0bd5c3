/*
 * Uploads every created track and driven ride that the local database does not mark ONLINE, using
 * one TrackClient builder that disables gzip on every request. Each created track is saved, its
 * map thumbnail is uploaded, and its local record is rekeyed to the server ID and marked ONLINE.
 * Each driven ride is saved to history and removed from a freshly read list, and that list is
 * written back once if anything was removed. A boolean array holds one slot per item, created
 * tracks first, and syncTracks returns true only if every slot stays true.
 */
package com.ixbemex.longboard.rest;

import android.support.v7.DbManager;
import android.support.v7.DrivenTrack;
import android.support.v7.GeoLocation;
import android.support.v7.IOUtil;
import android.support.v7.LocationListResponse;
import android.support.v7.TrackClient;
import android.support.v7.TrackIdResponse;
import android.support.v7.TrackRecord;
import android.support.v7.UserManager;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class TrackSyncTask {
    public TrackSyncTask() {
    }

    public boolean syncTracks() {
        Log.d("TrackSyncTask", "syncTracks called");
        TrackClient.Builder builder = new TrackClient.Builder(
                AndroidHttp.newCompatibleTransport(),
                new AndroidJsonFactory(), null)
                .setRootUrl("https://tracks-backend.example/_ah/api/")
                .setServicePath("track/v2")
                // Every outgoing request gets the same option set before it is sent
                .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {

                    @Override
                    public void initialize(AbstractGoogleClientRequest<?> sender) throws IOException {
                        sender.setDisableGZipContent(true);
                    }
                });

        List<TrackRecord> tracksCreated = DbManager.getInstance().getTracksCreated();
        List<DrivenTrack> tracksDriven = DbManager.getInstance().getTracksDriven();
        // The array has one slot per created track plus one per driven track, sized from this
        // first read. For example, 3 created and 2 driven tracks give 5 slots: indexes 0 to 2 for
        // created tracks and 3 to 4 for driven ones.
        boolean[] result = new boolean[tracksCreated.size() + tracksDriven.size()];
        // Slots start true, so items skipped because they are already ONLINE count as successes.
        for (int i = 0; i < result.length; i++) {
            result[i] = true;
        }
        Log.d("TrackSyncTask", "tracksCreated.size(): " + tracksCreated.size() + ", tracksDriven.size(): " + tracksDriven.size());
        int i = 0;
        // i is declared outside the loop, so after the loop it equals tracksCreated.size(), which
        // is where the driven slots begin.
        for (i = 0; i < tracksCreated.size(); i++) {
            TrackRecord rec = tracksCreated.get(i);
            if (!rec.getOnlineStatus().equals(TrackRecord.OnlineStatus.ONLINE)) {
                try {
                    LocationListResponse locations = new LocationListResponse();
                    Gson gson = new Gson();
                    // The stored JSON is decoded to a list of GeoLocation and wrapped in
                    // LocationListResponse, the form that saveNewTrack takes.
                    List<GeoLocation> geoLocations = gson.fromJson(rec.getLocationsJson(), new TypeToken<List<GeoLocation>>(){}.getType());
                    locations.setLocations(geoLocations);
                    Log.d("TrackSyncTask", "locations: " + locations);
                    // A separate client is built from the shared builder for each track.
                    // shouldBeExplored is sent as true exactly when the average speed is 0.
                    TrackIdResponse response = builder.build().saveNewTrack(
                            rec.getCreatorId(),
                            rec.getTrackTypeName(),
                            UserManager.getInstance().getUser().getToken(),
                            rec.getName(),
                            rec.getTimestamp(),
                            (float) rec.getTrackLength(),
                            rec.getTrackDuration(),
                            locations)
                            .setRoadQuality(rec.getRoadQuality())
                            .setDifficulty(rec.getDifficulty())
                            .setTraffic(rec.getTraffic())
                            .setRating(rec.getRating())
                            .setCity(rec.getCity())
                            .setCountry(rec.getCountry())
                            .setCountryCode(rec.getCountryCode())
                            .setStreet(rec.getStreet())
                            .setMunicipality(rec.getMunicipality())
                            .setFeaturedLocationDescription(rec.getFeaturedLocationDescription())
                            .setTopSpeed(rec.getTopSpeed())
                            .setAverageSpeed(rec.getAverageSpeed())
                            .setIsVisible(rec.isVisible())
                            .setAdditionalInfo(rec.getAdditionalInfo())
                            .setShouldBeExplored(rec.getAverageSpeed() == 0)
                            .setMapThumbnailUrl(rec.getMapThumbnailUrl())
                            .execute();
                    // This runs only after saveNewTrack returned, so a thumbnail is uploaded only
                    // for a track the server has accepted.
                    String trackImageUrl = IOUtil.upload("mapscreenshots", rec.getMapThumbnailURI());
                    String oldTrackId = rec.getTrackId();
                    // The record is found by its old local ID and given response.getTrackId(). The
                    // slot takes the result of the local update, so a failed update also causes a
                    // reschedule.
                    result[i] = DbManager.getInstance().updateTrackCreated(oldTrackId, trackImageUrl, response.getTrackId(), TrackRecord.OnlineStatus.ONLINE);
                    Log.d("TrackSyncTask", "updateTrackCreated result[" + i + "]: " + result[i]);
                } catch (IOException e) {
                    Log.d("TrackSyncTask", "Couldn't connect to appengine: " + e);
                    result[i] = false;
                }
            }
        }
        Log.d("TrackSyncTask", "i: " + i + ", j: " + i);
        //re-read tracks
        List<DrivenTrack> driventracks = DbManager.getInstance().getTracksDriven();
        Iterator<DrivenTrack> iterator = driventracks.iterator();
        // driven tracks follow the created tracks in the result array
        int j = i;
        // Set whenever a ride is removed, so the list is written back only when it changed.
        boolean saveTracksDriven = false;
        while (iterator.hasNext()) {
            DrivenTrack driventrack = iterator.next();
            // ONLINE rides stay in the list and only move j forward.
            if (!driventrack.getOnlineStatus().equals(TrackRecord.OnlineStatus.ONLINE)) {
                try {
                    Log.d("TrackSyncTask", "trying to upload ride to history for trackId: " + driventrack.getTrackId());
                    // The local track ID must be numeric; a non-numeric ID throws
                    // NumberFormatException before any request is sent.
                    long trackId = Long.parseLong(driventrack.getTrackId());
                    builder.build().saveRideToHistory(
                            UserManager.getInstance().getUser().getId(),
                            trackId,
                            driventrack.getTimestamp(),
                            driventrack.getTrackDuration(),
                            UserManager.getInstance().getUser().getToken(),
                            driventrack.getMaxSpeed(),
                            driventrack.getAverageSpeed())
                            .setReviewRating(driventrack.getRating())
                            .setReviewTitle(driventrack.getLocation())
                            .setReviewDecription(driventrack.getCountry())
                            .execute();
                    // Removing through the iterator allows deletion while walking the list, and an
                    // uploaded ride needs no local copy.
                    iterator.remove();
                    saveTracksDriven = true;
                    Log.d("TrackSyncTask", "upload successful, removing ride history from local db");
                } catch (NumberFormatException e) {
                    Log.w("TrackSyncTask", "Couldn't upload ride history for track id: " + driventrack.getTrackId() + ", because: " + e);
                    // The ride is dropped instead of having its slot marked false, because a retry
                    // would fail to parse the same ID, so the sync can still succeed.
                    iterator.remove();
                    saveTracksDriven = true;
                } catch (IOException e) {
                    Log.w("TrackSyncTask", "Couldn't connect to appengine: " + e);
                    // Only a network failure keeps the ride locally and marks its slot false,
                    // which makes the method return false so the service reschedules.
                    result[j] = false;
                }
            }
            // j advances for every ride, whether uploaded or not, so each ride keeps the slot that
            // matches its position in the list.
            j++;
        }
        if(saveTracksDriven) {
            // The whole remaining list is written, so the rides removed above leave local storage
            // in a single save.
            DbManager.getInstance().saveTracksDriven(driventracks);
        }

        // The first false slot ends the scan; for example, slots [true, false, true] return false
        // at index 1.
        for (int resultIndex = 0; resultIndex < result.length; resultIndex++) {
            if (!result[resultIndex]) {
                Log.d("TrackSyncTask", "we need to reschedule sync because of result of " + resultIndex + " operation failed");
                return false;
            }
        }
        Log.d("TrackSyncTask", "all syncs succeeded");
        return true;
    }
}
