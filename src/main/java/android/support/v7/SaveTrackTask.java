package android.support.v7;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * AsyncTask that first stores a newly recorded track locally as PENDING and then tries to upload
 * it. Whatever the upload yields, a TrackIdResponse or null, is handed to the listener on the UI
 * thread.
 */
public class SaveTrackTask extends AsyncTask<Void, Void, TrackIdResponse> {

    private final String localTrackId;
    private String trackCreatedId;
    private final long startTime;
    private final String trackKey;
    private final String description;
    private final long timestamp;
    private String mapThumbnailUrl;
    private LocationListResponse trackPoints;
    private final Integer quality, difficulty, safety;
    private final String trackTypeId;
    private final String surface, terrain, road, weather;
    private double distance;
    private float topSpeed;
    private final boolean explored;
    private final String trackName;
    private final Float maxSpeed, averageSpeed;
    private final SaveTrackListener listener;
    /**
     * Held weakly so a running upload does not keep the activity alive. get() can return null once
     * the activity has been collected.
     */
    WeakReference<Activity> activityRef;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground starts.
        if(listener != null) listener.onSaveStarted();
    }

    @Override
    protected TrackIdResponse doInBackground(Void... params) {
        return saveTrack(params);
    }

    @Override
    protected void onPostExecute(TrackIdResponse trackIdResponse) {
        handleResponse(trackIdResponse);
    }

    //constructor method
    public SaveTrackTask(Activity activity, SaveTrackListener listener, String trackKey, double distance, float topSpeed, long startTime, ArrayList<GeoLocation> locations, String trackTypeId, Integer difficulty, Integer quality, Integer safety, String surface, String terrain, String road, String weather, String localTrackId, String trackName, Float maxSpeed, Float averageSpeed, boolean explored, long timestamp, String description){

        // difficulty, quality, safety and averageSpeed are later unboxed into primitive parameters
        // of DbManager, so they must not be null. locations must hold at least one point whenever
        // averageSpeed is above zero.
        this.explored = explored;
        this.trackTypeId = trackTypeId;
        this.difficulty = difficulty;
        this.quality = quality;
        this.safety = safety;
        this.surface = surface;
        this.terrain = terrain;
        this.road = road;
        this.weather = weather;
        this.localTrackId = localTrackId;
        this.trackName = trackName;
        this.maxSpeed = maxSpeed;
        this.averageSpeed = averageSpeed;

        //create the location list object and add it to the trackPoints variable
        trackPoints = new LocationListResponse();

        //set the trackpoints list to the location list object
        trackPoints.setLocations(locations);

        //setting local variables from parameter values
        this.trackKey = trackKey;
        this.distance = distance;
        this.topSpeed = topSpeed;
        this.startTime = startTime;
        this.listener = listener;

        this.timestamp = timestamp;

        this.description = description;

        //initialise the activity reference
        this.activityRef = new WeakReference<Activity>(activity);
    }
    //constructor method
    public SaveTrackTask(Activity activity, SaveTrackListener listener, String trackKey, double distance, float topSpeed, long startTime, ArrayList<GeoLocation> locations, String trackTypeId, Integer difficulty, Integer quality, Integer safety, String surface, String terrain, String road, String weather, String localTrackId, String trackName, Float maxSpeed, Float averageSpeed, boolean explored, String mapThumbnailUrl, String trackCreatedId, long timestamp, String description){

        // Delegates to the shorter constructor, then sets the two fields it leaves null.
        this(activity, listener, trackKey, distance, topSpeed, startTime, locations, trackTypeId, difficulty, quality, safety, surface, terrain, road, weather, localTrackId, trackName, maxSpeed, averageSpeed, explored, timestamp, description);

        this.mapThumbnailUrl = mapThumbnailUrl;
        this.trackCreatedId = trackCreatedId;
    }

    /**
     * Runs on the background thread. The local insert happens before any network call, so the
     * track survives a failed upload. The local id is trackKey with all whitespace removed plus
     * the timestamp, so "Hill Run" at 1700 gives "HillRun1700". A track with averageSpeed 0 is
     * stored as explorable and gets no driven record. Otherwise a driven record is added, and it
     * is positioned at the first location point.
     */
    protected TrackIdResponse saveTrack(Void... params) {

        //insert the track into the local database
        String newTrackCreatedId = DbManager.getInstance().insertTrackCreated(trackKey.replaceAll("\\s", "") + timestamp, timestamp, difficulty, startTime, averageSpeed, maxSpeed, trackName, surface, weather, terrain, road, distance, quality, safety, topSpeed, trackPoints.getLocations(), trackTypeId, trackKey, explored, description, trackCreatedId, mapThumbnailUrl, TrackRecord.OnlineStatus.PENDING, averageSpeed == 0);
        // Stays empty when no driven record was inserted. The update after a successful upload
        // checks for this.
        String newTrackDrivenId = "";

        //only create a driven track if there is an average speed
        if(averageSpeed > 0) {
            //insert the driven track into the database
            newTrackDrivenId = DbManager.getInstance().insertTrackDriven(UserManager.getInstance().getUser().getEmail(), newTrackCreatedId, timestamp, averageSpeed, maxSpeed, startTime, topSpeed, maxSpeed, averageSpeed, startTime, difficulty,trackTypeId, trackKey, trackCreatedId, trackPoints.getLocations().get(0).getLatitude().doubleValue(), trackPoints.getLocations().get(0).getLongitude().doubleValue(), null, null, distance, TrackRecord.OnlineStatus.PENDING);
        }

        //try to save the track in the server and receive a new track id
        TrackIdResponse response = null;

        //our object that will hold the connection definition
        TrackClient.Builder builder = new TrackClient.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                .setRootUrl("https://tracks-backend.example/_ah/api/")
                .setServicePath("track/v2")
                .setGoogleClientRequestInitializer(
                        new GoogleClientRequestInitializer() {
                            @Override
                            public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                                // Applied to every request this client builds, so request bodies
                                // are sent uncompressed.
                                abstractGoogleClientRequest.setDisableGZipContent(true);
                            }
                        }
                );

        //sync the track with the server

        try {

            //we will only continue if we have a track type id, otherwise the track types have not been retrieved from the server
            if(TextUtils.isEmpty(trackTypeId) == false) {

                //send the request to get the track id from the server
                response = builder.build().saveNewTrack(UserManager.getInstance().getUser().getEmail(), trackTypeId, UserManager.getInstance().getUser().getToken(), trackKey, timestamp, topSpeed, startTime, trackPoints).setRoadQuality(quality).setDifficulty(difficulty).setTraffic(safety).setRating(distance).setCity(surface).setCountry(terrain).setCountryCode(road).setStreet(weather).setMunicipality(localTrackId).setFeaturedLocationDescription(trackName).setTopSpeed(maxSpeed).setAverageSpeed(averageSpeed).setIsVisible(explored).setAdditionalInfo(mapThumbnailUrl).setShouldBeExplored(averageSpeed == 0).setMapThumbnailUrl(trackCreatedId).execute();

                //do the steps if the response is saved
                if(response != null) {

                    //update driven track's online status
                    if(TextUtils.isEmpty(newTrackDrivenId) == false) {
                        // Done before updateTrackCreated, which drops a PENDING driven record whose
                        // timestamp matches the created track; once ONLINE, this one is kept.
                        DbManager.getInstance().updateTrackDriven(newTrackDrivenId, String.valueOf(response.getTrackId()), TrackRecord.OnlineStatus.ONLINE);
                    }

                    //update the status of the local track and give it the new external id
                    DbManager.getInstance().updateTrackCreated(newTrackCreatedId, trackCreatedId, response.getTrackId(), TrackRecord.OnlineStatus.ONLINE);
                }
            }
            else {

                // The upload is skipped while no track type id is known. The record stays PENDING
                // and the sync below is scheduled.
                Log.w("SaveTrackTask", "no track types have been retrieved from server");
                response = null;
            }
        }
        catch (IOException e) {

            // The response stays null, so the sync below is scheduled.
            Log.d("SaveTrackTask", "Couldn't connect to appengine: " + e);
        }

        // Any skipped or failed upload schedules a routes sync so PENDING records can be retried
        // later.
        if(response == null && activityRef != null)TrackUtils.scheduleRoutesSync(activityRef.get());

        return response;
    }

    protected void handleResponse(TrackIdResponse response){

        //the response holds the track id that was written on the server
        Log.d("SaveTrackTask", "save new track response: " + response);

        // Passes the trackCreatedId field. That field is null when the shorter constructor was
        // used, and it is never the local id created in saveTrack.
        if(listener != null) listener.onTrackSaved(trackCreatedId, response);
    }

    @Override
    protected void onCancelled() {

        // Cancellation is handled like a failed upload: a sync is scheduled and the listener
        // receives a null response.
        if(activityRef != null) TrackUtils.scheduleRoutesSync(activityRef.get());

        if(listener != null) listener.onTrackSaved(trackCreatedId, null);
    }

    /**
     * Both callbacks run on the UI thread. onTrackSaved fires after success, after failure and
     * after cancellation, with a null response in the last two cases.
     */
    public interface SaveTrackListener {

        void onSaveStarted();
        void onTrackSaved(String trackId, TrackIdResponse trackIdResponse);
    }
}
