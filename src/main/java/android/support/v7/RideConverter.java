/*
 * Converts track data between the shapes used by lists and by detail screens. Static methods turn
 * server summaries, locally created records, driven tracks and statistics into flat row objects,
 * and turn one local record into a detail response. Each list converter returns a new list, which
 * is empty for null input and otherwise has one row per element in input order. For local records,
 * the creator fields come from the user returned by UserManager rather than from the record. A
 * lazily created single instance supplies ride-type names, and other static helpers test image
 * URLs and ids.
 */
package android.support.v7;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RideConverter {

    /**
     * Created on the first getInstance call and reused after that; nothing resets it.
     */
    private static RideConverter instance;

    public static RideConverter getInstance() {
        if (instance == null) {
            instance = new RideConverter();
        }
        return instance;
    }

    /**
     * Only four exact ids map to names. For example, 5646239437684736L gives Cruise, while any
     * other id, including 0, gives an empty string rather than null.
     */
    public String getRideTypeName(long typeId) {
        if (typeId == 5712536552865792L) return "Downhill";
        if (typeId == 5646239437684736L) return "Cruise";
        if (typeId == 5636318331666432L) return "Freeride";
        if (typeId == 5769015641243648L) return "Freestyle";
        return "";
    }

    /**
     * Builds one row per summary. The creator id is never set here, so it stays null, and every
     * row is marked ONLINE whatever the summary holds.
     */
    public static List<TrackSimpleDetails> convertRoutes(List<TrackSummary> routes) {

        List<TrackSimpleDetails> simpleDetailsList = new ArrayList<>();

        if (routes != null) {
            for (TrackSummary route : routes) {

                TrackSimpleDetails trackSimpleDetails = new TrackSimpleDetails();
                trackSimpleDetails.setTrackType(route.getTrackType());
                trackSimpleDetails.setCreatorGender(route.getCreatorGender());
                trackSimpleDetails.setCreatorProfileImageUrl(route.getCreatorProfileImageUrl());
                trackSimpleDetails.setDifficulty(route.getDifficulty());
                trackSimpleDetails.setFeaturedLocationDescription(route.getFeaturedLocationDescription());
                trackSimpleDetails.setTimestamp(route.getTimestamp());
                trackSimpleDetails.setTrackDuration(route.getTrackDuration());
                // String.valueOf turns the id into text, so rows from this converter carry a
                // string id just like rows built from local records.
                trackSimpleDetails.setTrackId(String.valueOf(route.getTrackId()));
                trackSimpleDetails.setTrackLength(route.getTrackLength());
                // Each summary must have a start location, because it is read twice without a null
                // check; that single point supplies the row's coordinates.
                trackSimpleDetails.setLatitude(route.getTrackStartLocation().getLatitude());
                trackSimpleDetails.setLongitude(route.getTrackStartLocation().getLongitude());
                trackSimpleDetails.setTrackName(route.getTrackName());
                trackSimpleDetails.setCity(route.getCity());
                trackSimpleDetails.setStreet(route.getStreet());
                trackSimpleDetails.setMunicipality(route.getMunicipality());
                trackSimpleDetails.setDistanceFromUsersLocation(route.getDistanceFromUsersLocation());
                trackSimpleDetails.setShouldBeExplored(route.getShouldBeExplored());
                trackSimpleDetails.setMapThumbnailUrl(route.getMapThumbnailUrl());
                trackSimpleDetails.setOnlineStatus(TrackRecord.OnlineStatus.ONLINE);
                trackSimpleDetails.setMaxSpeed(route.getRating());
                simpleDetailsList.add(trackSimpleDetails);
            }
        }
        return simpleDetailsList;
    }

    /**
     * The user is read once before the loop and must be non-null whenever the list has elements.
     * For an empty list, no field of the user is touched.
     */
    public static List<TrackSimpleDetails> convertCreatedTracks(List<TrackRecord> tracksCreated) {

        List<TrackSimpleDetails> simpleDetailsList = new ArrayList<>();

        if (null != tracksCreated) {

            User user = UserManager.getInstance().getUser();
            for (TrackRecord track : tracksCreated) {

                TrackSimpleDetails simpleDetails = new TrackSimpleDetails();
                simpleDetails.setTrackType(track.getTrackTypeName());
                simpleDetails.setCreatorGender(user.getGender());
                simpleDetails.setCreatorProfileImageUrl(user.getProfileImageUrl());
                simpleDetails.setDifficulty(track.getDifficulty());
                simpleDetails.setFeaturedLocationDescription(track.getFeaturedLocationDescription());
                simpleDetails.setTimestamp(track.getTimestamp());
                simpleDetails.setTrackDuration(track.getTrackDuration());
                simpleDetails.setTrackId(track.getId());
                simpleDetails.setTrackLength(track.getTrackLength());

                // The anonymous TypeToken subclass keeps the List<GeoLocation> element type that
                // erasure would otherwise drop, so Gson builds GeoLocation objects. Only the first
                // decoded point is used, so the JSON must hold at least one location. An empty
                // array makes get(0) throw IndexOutOfBoundsException, and a null string makes Gson
                // return null, which then fails on get(0). Either case ends the whole conversion.
                List<GeoLocation> locations = new Gson().fromJson(track.getLocationsJson(), new TypeToken<List<GeoLocation>>() {
                }.getType());
                simpleDetails.setLatitude(locations.get(0).getLatitude());
                simpleDetails.setLongitude(locations.get(0).getLongitude());

                // Keeps the record's own online status, unlike convertRoutes, which forces ONLINE.
                simpleDetails.setOnlineStatus(track.getOnlineStatus());
                simpleDetails.setTrackName(track.getName());
                simpleDetails.setCity(track.getCity());
                simpleDetails.setStreet(track.getStreet());
                simpleDetails.setMunicipality(track.getMunicipality());
                simpleDetails.setDistanceFromUsersLocation(track.getDistanceFromUsersLocation());
                simpleDetails.setShouldBeExplored(track.isShouldBeExplored());
                simpleDetails.setMapThumbnailUrl(track.getMapThumbnailUrl());
                simpleDetails.setMaxSpeed(track.getRating());
                simpleDetailsList.add(simpleDetails);
            }
        }
        return simpleDetailsList;
    }

    /**
     * Same mapping as convertCreatedTracks, but it keeps the track's
     * own type string and also copies the creator id.
     */
    public static List<TrackSimpleDetails> convertSimpleTracks(List<TrackRecord> createdTrackList) {

        // Rows built here never get a max speed, so it stays 0.0. The creator gender and image
        // again come from the UserManager user, not from the record.
        List<TrackSimpleDetails> simpleDetailsList = new ArrayList<>();

        if (null != createdTrackList) {

            User user = UserManager.getInstance().getUser();
            for (TrackRecord track : createdTrackList) {

                TrackSimpleDetails simpleDetails = new TrackSimpleDetails();
                simpleDetails.setTrackType(track.getTrackType());
                simpleDetails.setCreatorGender(user.getGender());
                simpleDetails.setCreatorProfileImageUrl(user.getProfileImageUrl());
                simpleDetails.setDifficulty(track.getDifficulty());
                simpleDetails.setFeaturedLocationDescription(track.getFeaturedLocationDescription());
                simpleDetails.setTimestamp(track.getTimestamp());
                simpleDetails.setTrackDuration(track.getTrackDuration());
                simpleDetails.setTrackId(track.getId());
                simpleDetails.setTrackLength(track.getTrackLength());

                // Uses the same location decoding and the same first-point rule as
                // convertCreatedTracks.
                List<GeoLocation> locations = new Gson().fromJson(track.getLocationsJson(), new TypeToken<List<GeoLocation>>() {
                }.getType());
                simpleDetails.setLatitude(locations.get(0).getLatitude());
                simpleDetails.setLongitude(locations.get(0).getLongitude());

                simpleDetails.setOnlineStatus(track.getOnlineStatus());
                simpleDetails.setTrackName(track.getName());
                simpleDetails.setCity(track.getCity());
                simpleDetails.setStreet(track.getStreet());
                simpleDetails.setMunicipality(track.getMunicipality());
                simpleDetails.setDistanceFromUsersLocation(track.getDistanceFromUsersLocation());
                simpleDetails.setShouldBeExplored(track.isShouldBeExplored());
                simpleDetails.setMapThumbnailUrl(track.getMapThumbnailUrl());
                // A null creator id stays null, and a numeric string such as 42 becomes 42L. A
                // non-numeric string throws NumberFormatException, which nothing here catches, so
                // the whole list conversion fails.
                simpleDetails.setCreatorId(track.getCreatorId() != null ? Long.valueOf(track.getCreatorId()) : null);
                simpleDetailsList.add(simpleDetails);
            }
        }
        return simpleDetailsList;

    }

    /**
     * Copies driven tracks into driven-row objects. Coordinates are read straight from each track,
     * its online status is kept, and every row gets the same fixed distance of 101.2.
     */
    public static List<TrackDrivenSimpleDetails> convertDetails(List<DrivenTrack> trackDetails) {
        List<TrackDrivenSimpleDetails> trackDrivenSimpleDetails = new ArrayList<>();
        if (null != trackDetails) {
            for (DrivenTrack trackDetail : trackDetails) {
                TrackDrivenSimpleDetails simpleDetails = new TrackDrivenSimpleDetails();
                simpleDetails.setTimestamp(trackDetail.getTimestamp());
                simpleDetails.setTrackId(trackDetail.getId());
                simpleDetails.setTrackDuration(trackDetail.getTrackDuration());
                simpleDetails.setTrackType(trackDetail.getTrackType());
                simpleDetails.setAverageSpeed(trackDetail.getAverageSpeed());

                // Average figures are copied as they are; nothing is computed here.
                simpleDetails.setAvgAverageSpeed(trackDetail.getAvgAverageSpeed());
                simpleDetails.setAvgDuration(trackDetail.getTrackDuration());
                simpleDetails.setAvgMaxSpeed(trackDetail.getAvgMaxSpeed());
                simpleDetails.setDifficulty(trackDetail.getDifficulty());
                simpleDetails.setDistanceFromUsersLocations(101.2d);
                simpleDetails.setOnlineStatus(trackDetail.getOnlineStatus());
                simpleDetails.setLatitude(trackDetail.getLatitude());
                simpleDetails.setLongitude(trackDetail.getLongitude());
                simpleDetails.setMaxSpeed(trackDetail.getMaxSpeed());
                simpleDetails.setTrackName(trackDetail.getName());
                simpleDetails.setTrackLength(trackDetail.getTrackLength());
                simpleDetails.setMapThumbnailUrl(trackDetail.getMapThumbnailUrl());
                trackDrivenSimpleDetails.add(simpleDetails);
            }
        }
        return trackDrivenSimpleDetails;
    }

    /**
     * Works like convertDetails but for statistics. The numeric track id becomes a string, the
     * status is always ONLINE, and coordinates come from the start location, which must be
     * non-null.
     */
    public static List<TrackDrivenSimpleDetails> convertTrackDetails(List<TrackStatistics> trackDetails) {
        List<TrackDrivenSimpleDetails> trackDrivenSimpleDetails = new ArrayList<>();
        if (null != trackDetails) {
            for (TrackStatistics trackDetail : trackDetails) {
                TrackDrivenSimpleDetails simpleDetails = new TrackDrivenSimpleDetails();
                simpleDetails.setTimestamp(trackDetail.getTimestamp());
                simpleDetails.setTrackId(String.valueOf(trackDetail.getTrackId()));
                simpleDetails.setTrackDuration(trackDetail.getTrackDuration());
                simpleDetails.setTrackType(trackDetail.getTrackType());
                simpleDetails.setAverageSpeed(trackDetail.getAverageSpeed());

                simpleDetails.setAvgAverageSpeed(trackDetail.getAvgAverageSpeed());
                simpleDetails.setAvgDuration(trackDetail.getTrackDuration());
                simpleDetails.setAvgMaxSpeed(trackDetail.getAvgMaxSpeed());
                simpleDetails.setDifficulty(trackDetail.getDifficulty());
                simpleDetails.setDistanceFromUsersLocations(101.2d);
                simpleDetails.setOnlineStatus(TrackRecord.OnlineStatus.ONLINE);
                simpleDetails.setLatitude(trackDetail.getTrackStartLocation().getLatitude());
                simpleDetails.setLongitude(trackDetail.getTrackStartLocation().getLongitude());
                simpleDetails.setMaxSpeed(trackDetail.getMaxSpeed());
                simpleDetails.setTrackName(trackDetail.getTrackName());
                simpleDetails.setTrackLength(trackDetail.getTrackLength());
                simpleDetails.setMapThumbnailUrl(trackDetail.getMapThumbnailUrl());
                trackDrivenSimpleDetails.add(simpleDetails);
            }
        }
        return trackDrivenSimpleDetails;
    }

    /**
     * Builds a detail response from one local record. Most fields are copied as they are. The
     * creator gender, name and image come from the UserManager user, which must be non-null at
     * each of its three reads.
     */
    public static TrackInfoResponse buildTrackRecord(TrackRecord drivenTrackRecord, String street) {

        TrackDetails trackDriven = new TrackDetails();
        trackDriven.setCity(drivenTrackRecord.getCity());
        trackDriven.setAdditionalInfo(drivenTrackRecord.getAdditionalInfo());

        trackDriven.setAverageSpeed(drivenTrackRecord.getAverageSpeed());
        trackDriven.setCountry(drivenTrackRecord.getCountry());
        trackDriven.setCountryCode(drivenTrackRecord.getCountryCode());
        trackDriven.setCreatorGender(UserManager.getInstance().getUser().getGender());
        trackDriven.setCreatorId(drivenTrackRecord.getCreatorId());
        trackDriven.setCreatorName(UserManager.getInstance().getUser().getName());
        trackDriven.setCreatorProfileImageUrl(UserManager.getInstance().getUser().getProfileImageUrl());
        trackDriven.setDifficulty(drivenTrackRecord.getDifficulty());
        trackDriven.setFeaturedLocationDescription(drivenTrackRecord.getFeaturedLocationDescription());

        // Long.parseLong also throws NumberFormatException for a null id and for values outside
        // the long range. So 123 gives 123, while null, abc and 9223372036854775808 all give -1.
        try {
            trackDriven.setId(Long.parseLong(drivenTrackRecord.getId()));
        } catch (NumberFormatException e) {
            // Non-numeric ids are sent as -1
            trackDriven.setId(-1L);
        }

        trackDriven.setMapThumbnailUrl(drivenTrackRecord.getMapThumbnailUrl());
        trackDriven.setMunicipality(drivenTrackRecord.getMunicipality());
        trackDriven.setName(drivenTrackRecord.getName());
        trackDriven.setRating(drivenTrackRecord.getRating());
        trackDriven.setRoadQuality(drivenTrackRecord.getRoadQuality());
        trackDriven.setShouldBeExplored(drivenTrackRecord.isShouldBeExplored());
        trackDriven.setStreet(drivenTrackRecord.getStreet());
        trackDriven.setTimestamp(drivenTrackRecord.getTimestamp());
        trackDriven.setTopSpeed(drivenTrackRecord.getTopSpeed());
        trackDriven.setTrackDuration(drivenTrackRecord.getTrackDuration());
        trackDriven.setTrackLength(drivenTrackRecord.getTrackLength());
        trackDriven.setTrackTypeName(drivenTrackRecord.getTrackTypeName());
        trackDriven.setTraffic(drivenTrackRecord.getTraffic());

        // Unlike the list converters, this keeps the whole decoded location list; a null JSON
        // string leaves the track's locations null.
        trackDriven.setTrackLocations(new Gson().fromJson(drivenTrackRecord.getLocationsJson(), new TypeToken<List<GeoLocation>>() {
        }.getType()));
        TrackInfoResponse trackRecord = new TrackInfoResponse();
        trackRecord.setTrack(trackDriven);
        // Ratings are set to null rather than to an empty list, so anything reading this response
        // must handle null.
        trackRecord.setTrackRatings(null);

        return trackRecord;
    }

    /**
     * Returns false for null, for an empty string, and for one fixed placeholder address, which
     * must match exactly and case-sensitively. Any other text returns true, even text that is not
     * a well-formed address.
     */
    public static boolean isValidImageUrl(String imageUrl) {
        boolean imageValidity = true;
        if (TextUtils.isEmpty(imageUrl) || imageUrl.equals("https://encrypted-tbn1.gstatic.com/images?q=tbn:ANd9GcThsV_-dwcG4fJriYxXzi4TtrXU9wGvoGmrbgdh66NOorVyKV2WUh4jGA")) {
            imageValidity = false;
        }
        return imageValidity;
    }

    /**
     * Follows the same rule as isValidImageUrl, with its own fixed placeholder address for cover
     * images.
     */
    public static boolean isValidCoverUrl(String coverImageUrl) {
        boolean imageValidity = true;
        if (TextUtils.isEmpty(coverImageUrl) || coverImageUrl.equals("http://www.twitrcover.com/wp-content/uploads/2013/12/longboard-twitter-cover-1070x535.jpg")) {
            imageValidity = false;
        }
        return imageValidity;
    }

    /**
     * Treats both 0 and -1 as unset: 0 and -1 return true, while 7, for example, returns false.
     */
    public static boolean isUnsetId(int chatId) {
        if (chatId == 0 || chatId == -1) {
            return true;
        }
        return false;
    }
}
