/*
 * Carries one track as a flat serializable row for lists. It holds position, id, duration, length,
 * time, difficulty, type and name, creator details, address parts, distance to the user,
 * thumbnail, an exploration flag, online status and a max speed. RideConverter builds these rows
 * from server summaries and local records. The class itself only stores values through plain
 * accessors and never validates them.
 */
package android.support.v7;

import java.io.Serializable;

public class TrackSimpleDetails implements Serializable {

    /**
     * Fields are package-private, so code in this package may read them directly instead of using
     * the getters.
     */
    double latitude;
    double longitude;
    String trackId;

    long trackDuration;
    double trackLength;
    /**
     * A boxed Long, so the time may be null, whereas duration and length default to 0.
     */
    Long timestamp;
    int difficulty;
    String trackType;
    String trackName;
    /**
     * Boxed so it can stay null; in RideConverter, only convertSimpleTracks sets it.
     */
    Long creatorId;
    /**
     * Stored as an int code; nothing in this class gives meaning to its values.
     */
    int creatorGender;
    String creatorProfileImageUrl;
    String street;
    String municipality;
    String city;
    String featuredLocationDescription;
    /**
     * A boxed Double, so null can mean no distance is known, while the primitive-typed setter
     * always stores a number.
     */
    Double distanceFromUsersLocation;
    String mapThumbnailUrl;
    boolean shouldBeExplored;
    /**
     * Declared with a type from TrackRecord; serializing a row with a non-null status works only
     * if that type is serializable.
     */
    TrackRecord.OnlineStatus onlineStatus;
    /**
     * Stays 0.0 when a converter does not set it, as in convertSimpleTracks.
     */
    double maxSpeed;

    /**
     * Overloaded with the Double setter below. A primitive double argument selects this method and
     * is boxed, while a Double argument selects the other one and may be null. For example,
     * setDistanceFromUsersLocation(3.5) lands here.
     */
    public void setDistanceFromUsersLocation(double distance) {
        this.distanceFromUsersLocation = distance;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public long getTrackDuration() {
        return trackDuration;
    }

    public void setTrackDuration(long trackDuration) {
        this.trackDuration = trackDuration;
    }

    public double getTrackLength() {
        return trackLength;
    }

    public void setTrackLength(double trackLength) {
        this.trackLength = trackLength;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public String getTrackType() {
        return trackType;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getCreatorProfileImageUrl() {
        return creatorProfileImageUrl;
    }

    public void setCreatorProfileImageUrl(String creatorProfileImageUrl) {
        this.creatorProfileImageUrl = creatorProfileImageUrl;
    }

    public String getFeaturedLocationDescription() {
        return featuredLocationDescription;
    }

    public void setFeaturedLocationDescription(String featuredLocationDescription) {
        this.featuredLocationDescription = featuredLocationDescription;
    }

    public int getCreatorGender() {
        return creatorGender;
    }

    public String getStreet() {
        return street;
    }

    public String getMunicipality() {
        return municipality;
    }

    public String getCity() {
        return city;
    }

    public Double getDistanceFromUsersLocation() {
        return distanceFromUsersLocation;
    }

    public void setCreatorGender(int creatorGender) {
        this.creatorGender = creatorGender;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setMunicipality(String municipality) {
        this.municipality = municipality;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Takes a Double so callers can store null; both overloads write the same field.
     */
    public void setDistanceFromUsersLocation(Double distanceFromUsersLocation) {
        this.distanceFromUsersLocation = distanceFromUsersLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isShouldBeExplored() {
        return shouldBeExplored;
    }

    public void setShouldBeExplored(boolean shouldBeExplored) {
        this.shouldBeExplored = shouldBeExplored;
    }

    public String getMapThumbnailUrl() {
        return mapThumbnailUrl;
    }

    public void setMapThumbnailUrl(String mapThumbnailUrl) {
        this.mapThumbnailUrl = mapThumbnailUrl;
    }

    public TrackRecord.OnlineStatus getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(TrackRecord.OnlineStatus onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    /**
     * Covers every field except creatorId and maxSpeed, so those two never appear when a row is
     * logged.
     */
    @Override
    public String toString() {
        return "TrackSimpleDetails{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", trackId=" + trackId +
                ", trackDuration=" + trackDuration +
                ", trackLength=" + trackLength +
                ", timestamp=" + timestamp +
                ", difficulty=" + difficulty +
                ", trackType='" + trackType + '\'' +
                ", trackName='" + trackName + '\'' +
                ", creatorGender=" + creatorGender +
                ", creatorProfileImageUrl='" + creatorProfileImageUrl + '\'' +
                ", street='" + street + '\'' +
                ", municipality='" + municipality + '\'' +
                ", city='" + city + '\'' +
                ", featuredLocationDescription='" + featuredLocationDescription + '\'' +
                ", distanceFromUsersLocation=" + distanceFromUsersLocation +
                ", mapThumbnailUrl='" + mapThumbnailUrl + '\'' +
                ", shouldBeExplored=" + shouldBeExplored +
                ", onlineStatus=" + onlineStatus +
                '}';
    }
}
