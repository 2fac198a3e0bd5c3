/*
 * Carries one driven track as a flat serializable row. It holds the track's own speeds, duration,
 * length and time, average figures, and display data such as type, name, position, thumbnail and
 * online status. Values arrive only through setters, for example from RideConverter's
 * convertDetails and convertTrackDetails. No method checks or derives anything.
 */
package android.support.v7;

import java.io.Serializable;

public class TrackDrivenSimpleDetails implements Serializable {

    /**
     * Most fields are package-private, so classes in this package can read or write them without
     * the accessors.
     */
    String trackId;
    double maxSpeed;
    double averageSpeed;
    /**
     * A boxed Long, so it can be null when no time is known, unlike the primitive duration, which
     * defaults to 0.
     */
    Long timestamp;
    long trackDuration;
    double trackLength;


    /**
     * The average values sit apart from the single-drive values above and each has its own getter
     * and setter.
     */
    double avgMaxSpeed;
    double avgAverageSpeed;
    long avgDuration;

    int difficulty;
    String trackType;
    String trackName;

    /**
     * Position, distance and thumbnail have setters but no getters, so outside this package they
     * can be seen only through toString.
     */
    double latitude;
    double longitude;
    /**
     * The only private field, so even classes in this package can see it only through toString.
     */
    private double distanceFromUsersLocations;
    String mapThumbnailUrl;
    /**
     * Declared with a type from TrackRecord; Java serialization of a row with a non-null status
     * works only if that type is serializable too.
     */
    TrackRecord.OnlineStatus onlineStatus;



    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTrackDuration() {
        return trackDuration;
    }

    public void setTrackDuration(long trackDuration) {
        this.trackDuration = trackDuration;
    }

    public double getAvgMaxSpeed() {
        return avgMaxSpeed;
    }

    public void setAvgMaxSpeed(double avgMaxSpeed) {
        this.avgMaxSpeed = avgMaxSpeed;
    }

    public double getAvgAverageSpeed() {
        return avgAverageSpeed;
    }

    public void setAvgAverageSpeed(double avgAverageSpeed) {
        this.avgAverageSpeed = avgAverageSpeed;
    }

    public long getAvgDuration() {
        return avgDuration;
    }

    public void setAvgDuration(long avgDuration) {
        this.avgDuration = avgDuration;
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

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setDistanceFromUsersLocations(double distance) {
        this.distanceFromUsersLocations = distance;
    }

    public double getTrackLength() {
        return trackLength;
    }

    public void setTrackLength(double trackLength) {
        this.trackLength = trackLength;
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

    /**
     * Lists all seventeen fields. Only the type, name and thumbnail are quoted; trackId prints
     * without quotes.
     */
    @Override
    public String toString() {
        return "TrackDrivenSimpleDetails{" +
                "trackId=" + trackId +
                ", maxSpeed=" + maxSpeed +
                ", averageSpeed=" + averageSpeed +
                ", timestamp=" + timestamp +
                ", trackDuration=" + trackDuration +
                ", trackLength=" + trackLength +
                ", avgMaxSpeed=" + avgMaxSpeed +
                ", avgAverageSpeed=" + avgAverageSpeed +
                ", avgDuration=" + avgDuration +
                ", difficulty=" + difficulty +
                ", trackType='" + trackType + '\'' +
                ", trackName='" + trackName + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", distanceFromUsersLocations=" + distanceFromUsersLocations +
                ", mapThumbnailUrl='" + mapThumbnailUrl + '\'' +
                ", onlineStatus=" + onlineStatus +
                '}';
    }
}
