package android.support.v7;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton that keeps three lists as Gson JSON strings in the default SharedPreferences, under
 * "tracksCreated", "tracksDriven" and "tracksFavourites". Every change reads the whole list,
 * modifies it and writes the whole list back.
 */
public class DbManager {

    private static DbManager instance;
    private Context context;
    private Gson gson;

    public static DbManager getInstance() {

        if(instance == null) {
            instance = new DbManager();
        }
        return instance;
    }
    public void setContext(Context context) {
        this.context = context;
        // gson is created only here, so every method that parses or serialises needs setContext to
        // have run first.
        gson = new Gson();
    }

    //this method inserts a new track driven object to the database
    public String insertTrackDriven(String userId, String trackId, long timestamp, float averageSpeed, float maxSpeed, long trackDuration, double trackLength, double avgMaxSpeed, double avgAverageSpeed, long avgDuration, int difficulty, String trackType, String trackName, String mapThumbnailUrl, double latitude, double longitude, String location, String country, Double rating, TrackRecord.OnlineStatus onlineStatus) {

        // The record id is trackId followed by the timestamp, so trackId "HillRun1700" with
        // timestamp 1700 gives "HillRun17001700". updateTrackDriven later looks records up by this
        // id.
        Log.d("DbManager", "insertTrackDriven called, trackId: " + trackId);

        //create a track driven object
        DrivenTrack rec = new DrivenTrack();

        rec.setUserId(userId);
        rec.setTrackId(trackId);
        rec.setAverageSpeed(averageSpeed);
        rec.setMaxSpeed(maxSpeed);
        rec.setTrackDuration(trackDuration);
        rec.setLocation(location);
        rec.setCountry(country);
        rec.setRating(rating);
        rec.setId(trackId + "" + timestamp);
        rec.setOnlineStatus(onlineStatus);
        rec.setAvgAverageSpeed(avgAverageSpeed);

        rec.setAvgMaxSpeed(avgMaxSpeed);
        rec.setAvgDuration(avgDuration);
        rec.setDifficulty(difficulty);
        rec.setTrackType(trackType);
        rec.setTrackName(trackName);

        rec.setMapThumbnailUrl(mapThumbnailUrl);

        //set the location data values to the ridden track
        rec.setLatitude(latitude);
        rec.setLongitude(longitude);

        rec.setTrackLength(trackLength);
        rec.setTimestamp(timestamp);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String tracksDrivenString = preferences.getString("tracksDriven", null);
        List<DrivenTrack> tracksDriven;

        // A missing or empty string starts a new list. Otherwise the record is appended with no
        // duplicate check, so the same id can be stored twice.
        if(TextUtils.isEmpty(tracksDrivenString)) {

            //create a new tracks list and add driven track to it
            tracksDriven = new ArrayList<>();

            //add the newly saved track driven to the tracks driven list
            tracksDriven.add(rec);
        }
        else {

            //some tracks were already stored in the past, get them
            Log.d("DbManager", "tracksDrivenString: " + tracksDrivenString);
            Type listType = new TypeToken<ArrayList<DrivenTrack>>() {}.getType();
            tracksDriven = gson.fromJson(tracksDrivenString, listType);

            //add the newly saved track driven to the tracks driven list
            tracksDriven.add(rec);
        }

        //save the list of tracks driven back to sharedpreferences
        SharedPreferences.Editor editor = preferences.edit();
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // later read in this process sees the new list.
        editor.putString("tracksDriven", gson.toJson(tracksDriven)).apply();

        Log.d("DbManager", "tracksDriven: " + tracksDriven);
        Log.d("DbManager", "id of track created: " + rec.getTrackId());

        return rec.getId();
    }

    //this method inserts a new track created object to the database
    public String insertTrackCreated(String creatorId, long timestamp, int difficulty, long startTime, float averageSpeed, float maxSpeed, String trackKey, String surface, String weather, String terrain, String road, double distance, int quality, int safety, float topSpeed, List<GeoLocation> locations, String trackTypeId, String trackCreationKey, boolean explored, String mapThumbnailUrl, String mapThumbnailURI, String additionalInfo, TrackRecord.OnlineStatus onlineStatus, boolean visible) {

        // Requires a signed-in user, because the creator is taken from the current user's email.
        // The first parameter becomes the record's trackId, and that trackId is the value
        // returned.
        Log.d("DbManager", "insertTrackCreated called, averageSpeed: " + averageSpeed);

        //create a track creation record
        TrackRecord rec = new TrackRecord();

        //set values of the track record
        rec.setTimestamp(timestamp);
        rec.setDifficulty(difficulty);
        rec.setTrackDuration(startTime);
        rec.setAvgSpeed(averageSpeed);
        rec.setTopSpeed(maxSpeed);
        rec.setCreatorId(UserManager.getInstance().getUser().getEmail());
        rec.setCity(surface);
        rec.setStreet(weather);
        rec.setCountry(terrain);
        rec.setCountryCode(road);
        rec.setFeaturedLocationDescription(trackKey);
        rec.setOnlineStatus(onlineStatus);
        rec.setRating(distance);
        rec.setRoadQuality(quality);
        rec.setTraffic(safety);
        rec.setTrackLength(topSpeed);

        //save the track locations as a json string in a normal text column
        rec.setTrackLocationsJSON(new Gson().toJson(locations));

        rec.setTrackType(trackTypeId);
        rec.setTrackName(trackCreationKey);
        rec.setVisible(explored);
        rec.setMapThumbnailURI(mapThumbnailUrl);
        rec.setMapThumbnailUrl(mapThumbnailURI);
        rec.setAdditionalInfo(additionalInfo);
        rec.setTrackId(creatorId);
        // The explorable flag comes from the visible parameter, while the visible flag comes from
        // explored.
        rec.setExplorable(visible);

        //get the existing tracks created and append this new one, then save them back to shared prefs
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String tracksCreatedString = preferences.getString("tracksCreated", null);
        List<TrackRecord> tracksCreated;


        if(TextUtils.isEmpty(tracksCreatedString)) {

            //create a new tracks created list
            tracksCreated = new ArrayList<>();

            //add the newly saved track created to the tracks created list
            tracksCreated.add(rec);
        }
        else {

            //some tracks were already stored in the past, get them
            Log.d("DbManager", "tracksCreatedString: " + tracksCreatedString);
            Type listType = new TypeToken<ArrayList<TrackRecord>>() {}.getType();
            tracksCreated = gson.fromJson(tracksCreatedString, listType);

            //add the newly saved track created to the tracks created list
            tracksCreated.add(rec);
        }

        //save the list of tracks created back to sharedpreferences
        SharedPreferences.Editor editor = preferences.edit();
        // Same append-and-rewrite as tracksDriven. Inserting twice with the same creatorId leaves
        // two records, and lookups by id return only the first.
        editor.putString("tracksCreated", gson.toJson(tracksCreated)).apply();

        Log.d("DbManager", "tracksCreated: " + tracksCreated);
        Log.d("DbManager", "id of track created: " + rec.getTrackId());

        return rec.getTrackId();
    }

    //this method inserts a new track favourite object to the database
    public String insertTrackFavourites(String creatorId, long timestamp, int difficulty, long startTime, float averageSpeed, float maxSpeed, String trackKey, String surface, String weather, String terrain, String road, double distance, int quality, int safety, double topSpeed, List<GeoLocation> locations, String trackTypeId, String trackCreationKey, boolean explored, String mapThumbnailUrl, String mapThumbnailURI, boolean visible, long additionalInfo) {

        // Favourites are always stored as ONLINE. The long additionalInfo is stored as the
        // creation date, and the String additionalInfo field receives the current user's email, so
        // a user must be signed in.
        Log.d("DbManager", "insertTrackFavourites called, trackId: " + creatorId);

        //create a track record object
        TrackRecord rec = new TrackRecord();

        //set values for the fields of the new track favourite
        rec.setTrackId(creatorId);
        rec.setTimestamp(timestamp);
        rec.setDifficulty(difficulty);
        rec.setTrackDuration(startTime);
        rec.setAvgSpeed(averageSpeed);
        rec.setTopSpeed(maxSpeed);
        rec.setAdditionalInfo(UserManager.getInstance().getUser().getEmail());
        rec.setCity(surface);
        rec.setStreet(weather);
        rec.setCountry(terrain);
        rec.setCountryCode(road);
        rec.setFeaturedLocationDescription(trackKey);
        rec.setRating(distance);
        rec.setRoadQuality(quality);
        rec.setTraffic(safety);
        rec.setTrackLength(topSpeed);

        //save the track locations as a json string in a normal text column
        rec.setTrackLocationsJSON(new Gson().toJson(locations));

        rec.setTrackType(trackTypeId);
        rec.setTrackName(trackCreationKey);
        rec.setVisible(explored);
        rec.setMapThumbnailUrl(mapThumbnailUrl);
        rec.setMapThumbnailURI(mapThumbnailURI);
        rec.setOnlineStatus(TrackRecord.OnlineStatus.ONLINE);
        rec.setExplorable(visible);
        //set the date on which th track was created on the server
        rec.setCreatedAt(additionalInfo);

        //get the existing track favourites and append this new one, then save them back to shared prefs
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String tracksFavouriteString = preferences.getString("tracksFavourites", null);
        List<TrackRecord> tracksFavourite;

        if(TextUtils.isEmpty(tracksFavouriteString)) {

            //create a new tracks favourites list
            tracksFavourite = new ArrayList<>();

            //add the new track favourite to the tracks favourites list
            tracksFavourite.add(rec);
        }
        else {

            //some tracks were already stored in the past, get them
            Log.d("DbManager", "tracksFavouritesString: " + tracksFavouriteString);
            Type listType = new TypeToken<ArrayList<TrackRecord>>() {}.getType();
            tracksFavourite = gson.fromJson(tracksFavouriteString, listType);

            //add the new track favourite to the list of tracks favourited
            tracksFavourite.add(rec);
        }

        //save the list of tracks favourited back to sharedpreferences
        SharedPreferences.Editor editor = preferences.edit();
        // Appended without a duplicate check, like the other lists.
        editor.putString("tracksFavourites", gson.toJson(tracksFavourite)).apply();

        Log.d("DbManager", "tracksFavouritesList: " + tracksFavourite);
        Log.d("DbManager", "id of track placed in favourites: " + rec.getTrackId());

        return rec.getTrackId();
    }

    /**
     * Removes at most one record per call, even when several listed ids match. Preferences are
     * rewritten only when something was removed.
     */
    public boolean deleteTracksCreated(List<String> trackIdsToDelete) {

        Log.d("DbManager", "deleteTracksCreated called, trackIdsToDelete: " + trackIdsToDelete);

        boolean hasDeletedSomething = false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String tracksCreatedString = preferences.getString("tracksCreated", null);

        if(TextUtils.isEmpty(tracksCreatedString) == false) {

            //query for the ids and go through them to find the one to delete
            Log.d("DbManager", "tracksCreatedString: " + tracksCreatedString);
            Type listType = new TypeToken<ArrayList<TrackRecord>>() {}.getType();
            List<TrackRecord> tracksCreated = gson.fromJson(tracksCreatedString, listType);

            Iterator<TrackRecord> iterator = tracksCreated.iterator();
            while (iterator.hasNext()) {

                //get the id of the trackcreated in order to compare it
                TrackRecord trackCreated = iterator.next();

                if(trackIdsToDelete.contains(trackCreated.getTrackId())) {

                    //we have a match! remove this from the list so that we can use the list and save it back to prefs
                    hasDeletedSomething = true;
                    iterator.remove();
                    // Further matches remain stored and need another call to be removed.
                    break;
                }
            }

            //save the list of updated contents to prefs
            if(hasDeletedSomething) {
                preferences.edit().putString("tracksCreated", gson.toJson(tracksCreated)).apply();
            }

            Log.d("DbManager", "tracksCreated: " + tracksCreated);
        }

        return hasDeletedSomething;
    }

    /**
     * Returns false and leaves preferences untouched when the store is empty or no entry matches.
     */
    public boolean deleteTrackFavourite(String trackFavouriteId) {

        Log.d("DbManager", "deleteTrackFavourites called for track with id: " + trackFavouriteId);

        boolean hasDeletedSomething = false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String tracksFavouriteString = preferences.getString("tracksFavourites", null);

        if(TextUtils.isEmpty(tracksFavouriteString) == false) {

            //query for the ids and go through them to find the one to delete
            Log.d("DbManager", "tracksFavouriteString: " + tracksFavouriteString);
            Type listType = new TypeToken<ArrayList<TrackRecord>>() {}.getType();
            List<TrackRecord> tracksFavourite = gson.fromJson(tracksFavouriteString, listType);

            //iterate through all list's elements until we find and remove the one that has the id of the track favourite to be deleted
            for(int i = tracksFavourite.size() - 1; i >= 0; i--) {

                // The scan runs from the end and stops at the first hit, so if an id appears
                // twice, only the last occurrence is removed.
                TrackRecord tmpTrackFavourite = tracksFavourite.get(i);
                if(tmpTrackFavourite.getTrackId().equals(trackFavouriteId)) {

                    tracksFavourite.remove(i);
                    hasDeletedSomething = true;
                    break;
                }
            }

            //save the list of updated contents to prefs (tracksFavourites)
            if(hasDeletedSomething) {
                preferences.edit().putString("tracksFavourites", gson.toJson(tracksFavourite)).apply();
            }

            Log.d("DbManager", "tracksFavourites: " + tracksFavourite);
        }

        return hasDeletedSomething;
    }

    /**
     * Looks a created track up by its local id. It then replaces that id with the server id, sets
     * the status, and stores trackCreationKey as the map thumbnail url. PENDING driven records
     * that point at the old id are relinked afterwards.
     */
    public boolean updateTrackCreated(String trackCreatedId, String trackCreationKey, Long externalTrackId, TrackRecord.OnlineStatus onlineStatus) {

        Log.d("DbManager", "updateTrackCreated called, mapThumbnailUrl: " + trackCreationKey + ", newTrackId: " + externalTrackId);

        boolean hasUpdated = false;
        // Only read when hasUpdated is true, and by then it has been set from the matched track.
        long trackLastEditTime = -1;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String tracksCreatedString = preferences.getString("tracksCreated", null);

        if(TextUtils.isEmpty(tracksCreatedString) == false) {

            //query for the track ids and go through them to find the one to update
            Log.d("DbManager", "tracksCreatedString: " + tracksCreatedString);
            Type listType = new TypeToken<ArrayList<TrackRecord>>() {}.getType();
            List<TrackRecord> tracksCreated = gson.fromJson(tracksCreatedString, listType);

            Iterator<TrackRecord> iterator = tracksCreated.iterator();
            while (iterator.hasNext()) {

                //get the track that we're interested in
                TrackRecord trackCreated = iterator.next();

                //if this is the track that to be updated, then update it
                if(trackCreated.getTrackId().equals(trackCreatedId)) {

                    Log.d("DbManager", "trackCreated updated successfully, old id: " + trackCreated.getTrackId());

                    //set the new track id (retrieved from the server)
                    trackCreated.setTrackId(String.valueOf(externalTrackId));

                    //set the online status of the track
                    trackCreated.setOnlineStatus(onlineStatus);

                    //set the thumbnail url of the new track to the returned
                    trackCreated.setMapThumbnailUrl(trackCreationKey);

                    //this is used down below to make sure that we delete correct entries from tracks driven db
                    trackLastEditTime = trackCreated.getTimestamp();

                    // Only the first matching created track is updated. Its timestamp is used
                    // below to recognise the driven record saved together with it.
                    hasUpdated = true;

                    //save the track list to prefs
                    preferences.edit().putString("tracksCreated", gson.toJson(tracksCreated)).apply();

                    //not necessary to continue the search in vain
                    break;
                }
            }
        }
        else {
            //wait, why are we trying to update tracks if we don't have any stored in the first place?
            Log.d("DbManager", "no tracks even stored yet, couldn't update track");
        }

        // The driven list is read from preferences separately, after the created list has already
        // been written.
        if(hasUpdated) {

            //also update the tracks driven to reflect this change
            List<DrivenTrack> tracksDriven = getTracksDriven();

            Iterator<DrivenTrack> iterator = tracksDriven.iterator();
            boolean hasUpdatedAtLeastOnce = false;
            while (iterator.hasNext()) {

                //get the driven track so that we search for the linking id
                DrivenTrack trackDriven = iterator.next();

                // Driven records that are already ONLINE, or that point at another track, are left
                // untouched.
                if(trackDriven.getOnlineStatus() == TrackRecord.OnlineStatus.PENDING && trackDriven.getTrackId().equals(trackCreatedId)) {

                    //don't change status here, that will be done by the caller once it's finished
                    Log.d("DbManager", "trackDriven updated successfully with newTrackId, old id: " + trackDriven.getTrackId());

                    //change trackDriven's trackId to the new one so that it stays linked to the created track
                    trackDriven.setTrackId(String.valueOf(externalTrackId));
                    // Set even when the record is removed right after, so the list is still
                    // written back.
                    hasUpdatedAtLeastOnce = true;

                    //there is no point on keeping the created instance of the driven track, cause we should leave only the most updated one, i.e. the one from server, but only if the driven track belongs to a previously pending created track
                    if(trackDriven.getTimestamp() == trackLastEditTime) {
                        // A relinked record with the same timestamp as the created track is
                        // dropped. Any later updateTrackDriven for its id will find nothing.
                        iterator.remove();

                        Log.d("DbManager", "removed TrackDriven from local db, cause it will be added by the server later on");
                    }
                }
            }

            //only update the values if we have made an update at least once
            if(hasUpdatedAtLeastOnce) {
                // Uses commit, which writes synchronously, unlike the apply calls elsewhere in
                // this class.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("tracksDriven", gson.toJson(tracksDriven)).commit();
            }
        }

        return hasUpdated;
    }

    /**
     * Linear search that returns the first record with this id. Returns null when the store is
     * empty or nothing matches.
     */
    public TrackRecord getTrackCreated(String trackCreatedId) {

        Log.d("DbManager", "getTrackCreated called, trackCreatedId: " + trackCreatedId);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String tracksCreatedString = preferences.getString("tracksCreated", null);

        if(TextUtils.isEmpty(tracksCreatedString) == false) {

            //query for the track ids and go through them to find the one we want
            Log.d("DbManager", "tracksCreatedString: " + tracksCreatedString);
            Type listType = new TypeToken<ArrayList<TrackRecord>>() {}.getType();
            List<TrackRecord> tracksCreated = gson.fromJson(tracksCreatedString, listType);

            Iterator<TrackRecord> iterator = tracksCreated.iterator();
            while (iterator.hasNext()) {

                //get the track that we're interested in
                TrackRecord trackCreated = iterator.next();

                //if this is the track that we want, return it to the caller
                if(trackCreated.getTrackId().equals(trackCreatedId)) {

                    return trackCreated;
                }
            }
        }

        //also return null if we didn't find anything
        return null;
    }

    /**
     * Same lookup over favourites: first match, or null.
     */
    public TrackRecord getTrackFavourited(String trackId) {

        Log.d("DbManager", "getTrackFavourited called, for track id: " + trackId);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String tracksFavouritedString = preferences.getString("tracksFavourites", null);

        if(TextUtils.isEmpty(tracksFavouritedString) == false) {

            //query for the track ids and go through them to find the one we want
            Log.d("DbManager", "tracksFavouritedString: " + tracksFavouritedString);
            Type listType = new TypeToken<ArrayList<TrackRecord>>() {}.getType();
            List<TrackRecord> tracksFavourite = gson.fromJson(tracksFavouritedString, listType);

            Iterator<TrackRecord> iterator = tracksFavourite.iterator();
            while (iterator.hasNext()) {

                //get the track that we're interested in
                TrackRecord trackFavourited = iterator.next();

                //if this is the track that we want, return it to the caller
                if(trackFavourited.getTrackId().equals(trackId)) {

                    return trackFavourited;
                }
            }
        }

        //also return null if we didn't find anything
        return null;
    }

    /**
     * Matches on the record id, not on trackId. The id is rebuilt as newTrackId plus the
     * timestamp, so "42" with 1700 becomes "421700". Only the first match is changed, and later
     * lookups must use the new id.
     */
    public boolean updateTrackDriven(String trackId, String newTrackId, TrackRecord.OnlineStatus onlineStatus) {

        Log.d("DbManager", "updateTrackDriven called, id: " + trackId + ", newTrackId: " + newTrackId);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String tracksDrivenString = preferences.getString("tracksDriven", null);

        if(TextUtils.isEmpty(tracksDrivenString) == false) {

            //query for the track ids and go through them to find the one to update
            Log.d("DbManager", "tracksDrivenString: " + tracksDrivenString);
            Type listType = new TypeToken<ArrayList<DrivenTrack>>() {}.getType();
            List<DrivenTrack> tracksDriven = gson.fromJson(tracksDrivenString, listType);

            Iterator<DrivenTrack> iterator = tracksDriven.iterator();
            while (iterator.hasNext()) {

                //get the track that we're interested in
                DrivenTrack trackDriven = iterator.next();

                Log.d("DbManager", "comparing trackDriven.getId(): " + trackDriven.getId() + " with id: " + trackId);

                //if this is the track that to be updated, then update it
                if(trackDriven.getId().equals(trackId)) {

                    Log.d("DbManager", "updated successfully, now trackId: " + newTrackId);

                    //set the new track id (retrieved from the server)
                    trackDriven.setTrackId(newTrackId);

                    //set the new id based on the new trackId, so that updates can be tracked down by this field, TimeStamp is used to differentiate between 2 or more rides that have the same trackId
                    trackDriven.setId(newTrackId + trackDriven.getTimestamp());

                    //also set its online status to reflect the changes
                    trackDriven.setOnlineStatus(onlineStatus);

                    //save the track list to prefs
                    preferences.edit().putString("tracksDriven", gson.toJson(tracksDriven)).apply();

                    return true;
                }
            }
        }
        else {
            //you shouldn't try to update tracks if you don't have any stored in the first place
            Log.d("DbManager", "no rides even stored yet, couldn't update track driven");
        }

        // Reached when the store is empty or no record id matches.
        return false;
    }

    /**
     * Never returns null, only an empty list when nothing is stored. Changes to the returned list
     * are not saved.
     */
    public List<TrackRecord> getTracksCreated() {

        Log.d("DbManager", "getTracksCreated called");

        //the return value of the method
        List<TrackRecord> tracksCreated;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String tracksCreatedString = preferences.getString("tracksCreated", null);

        if(TextUtils.isEmpty(tracksCreatedString)) {
            tracksCreated = new ArrayList<>();
        }
        else {
            Log.d("DbManager", "tracksCreatedString: " + tracksCreatedString);
            Type listType = new TypeToken<ArrayList<TrackRecord>>() {}.getType();
            tracksCreated = gson.fromJson(tracksCreatedString, listType);
        }

        return tracksCreated;
    }

    /**
     * Never returns null. Changes to the returned list are kept only if they are passed to
     * saveTracksDriven.
     */
    public List<DrivenTrack> getTracksDriven() {

        Log.d("DbManager", "getTracksDriven called");

        //the return value of the method
        List<DrivenTrack> tracksDriven;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String tracksDrivenString = preferences.getString("tracksDriven", null);

        if(TextUtils.isEmpty(tracksDrivenString)) {
            tracksDriven = new ArrayList<>();
        }
        else {

            Log.d("DbManager", "tracksDrivenString: " + tracksDrivenString);
            Type listType = new TypeToken<ArrayList<DrivenTrack>>() {}.getType();
            tracksDriven = gson.fromJson(tracksDrivenString, listType);
        }

        return tracksDriven;
    }

    /**
     * Never returns null. Changes to the returned list are not saved.
     */
    public List<TrackRecord> getTracksFavourited() {

        Log.d("DbManager", "getTracksFavourited called");

        //the return value of the method
        List<TrackRecord> tracksFavourited;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String tracksFavouritedString = preferences.getString("tracksFavourites", null);

        if(TextUtils.isEmpty(tracksFavouritedString)) {
            tracksFavourited = new ArrayList<>();
        }
        else {
            Log.d("DbManager", "tracksFavouritedString: " + tracksFavouritedString);
            Type listType = new TypeToken<ArrayList<TrackRecord>>() {}.getType();
            tracksFavourited = gson.fromJson(tracksFavouritedString, listType);
        }

        return tracksFavourited;
    }

    //this method sets the track created's explorable flag
    public boolean setTrackCreatedExplored(String localTrackId, boolean explored) {

        // Sets the explorable flag, not the visible flag, on the first created track whose trackId
        // equals localTrackId. Returns false when nothing is stored or nothing matches.
        Log.d("DbManager", "setTrackCreatedNowExplored called, localTrackId: " + localTrackId + ", explored: " + explored);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String tracksCreatedString = preferences.getString("tracksCreated", null);

        if(TextUtils.isEmpty(tracksCreatedString) == false) {

            //query for the track ids and go through them to find the one to update
            Log.d("DbManager", "tracksCreatedString: " + tracksCreatedString);
            Type listType = new TypeToken<ArrayList<TrackRecord>>() {}.getType();
            List<TrackRecord> tracksCreated = gson.fromJson(tracksCreatedString, listType);

            Iterator<TrackRecord> iterator = tracksCreated.iterator();
            while (iterator.hasNext()) {

                //get the track that we're interested in
                TrackRecord trackCreated = iterator.next();

                //if this is the track that to be updated, then update it
                if(trackCreated.getTrackId().equals(localTrackId)) {

                    Log.d("DbManager", "setting track expolored with id: " + localTrackId + " to " + explored);

                    //set the exploration status
                    trackCreated.setExplorable(explored);

                    //save the track list to prefs
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("tracksCreated", gson.toJson(tracksCreated)).apply();
                    return true;
                }
            }
        }
        else {
            //you shouldn't try to update tracks if you don't have any stored in the first place
            Log.d("DbManager", "no tracks even stored yet, couldn't update track");
        }
        return false;
    }

    /**
     * Does nothing when context is null. The context passed in is used here, not the one from
     * setContext.
     */
    public void clearDatabase(Context context) {

        Log.d("DbManager", "clearDatabase called");

        if(context != null) {

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

            // Putting null removes each key, so the getters return empty lists afterwards.
            editor.putString("tracksCreated", null)
                    .putString("tracksDriven", null)
                    .putString("tracksFavourites", null)
                    .apply();
        }
    }

    /**
     * Overwrites the whole driven list and writes it synchronously.
     */
    public void saveTracksDriven(List<DrivenTrack> tracks) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("tracksDriven", gson.toJson(tracks))
                .commit();
    }

}
