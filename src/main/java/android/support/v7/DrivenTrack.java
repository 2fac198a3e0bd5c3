/*
 * Plain data holder with no logic: fields are written through setters when a ride is saved and
 * read back through getters or Gson. Because DbManager stores it as Gson JSON, field names are the
 * stored keys, so renaming a field leaves it at its default when older records are read.
 */
package android.support.v7;

/**
 * One ride of a track, kept on the device by DbManager as Gson JSON. id is trackId followed by the
 * ride's timestamp, so rides of one track stay apart. location and country hold what
 * ActivityRecording passes in their place: the ride review's title and description.
 */
public class DrivenTrack {

    private String id;
    /**
     * Has a setter but no getter here, so its value is only read back through Gson.
     */
    private String userId;
    private String trackId;
    private long timestamp;
    private long trackDuration;
    private double trackLength;
    private double averageSpeed;
    private double maxSpeed;
    /**
     * avgAverageSpeed, avgMaxSpeed and avgDuration are kept apart from this ride's own
     * averageSpeed, maxSpeed and trackDuration; the code only stores and returns them.
     */
    private double avgAverageSpeed;
    private double avgMaxSpeed;
    /**
     * Setter only, like userId, so it travels only through Gson.
     */
    private long avgDuration;
    private int difficulty;
    private String trackType;
    /**
     * Read through getName(), not a getTrackName().
     */
    private String trackName;
    private String mapThumbnailUrl;
    /**
     * latitude and longitude are primitives, so a ride saved without a position reads back as 0, 0
     * rather than null.
     */
    private double latitude;
    private double longitude;
    private String location;
    private String country;
    /**
     * Boxed so it can be null when no rating was set, unlike the primitive fields that default to
     * 0.
     */
    private Double rating;
    /**
     * Reuses TrackRecord's enum; Gson stores the constant's name, so renaming PENDING or ONLINE
     * makes this field read back as null for older rides.
     */
    private TrackRecord.OnlineStatus onlineStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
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

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public double getAvgAverageSpeed() {
        return avgAverageSpeed;
    }

    public void setAvgAverageSpeed(double avgAverageSpeed) {
        this.avgAverageSpeed = avgAverageSpeed;
    }

    public double getAvgMaxSpeed() {
        return avgMaxSpeed;
    }

    public void setAvgMaxSpeed(double avgMaxSpeed) {
        this.avgMaxSpeed = avgMaxSpeed;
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

    public String getName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getMapThumbnailUrl() {
        return mapThumbnailUrl;
    }

    public void setMapThumbnailUrl(String mapThumbnailUrl) {
        this.mapThumbnailUrl = mapThumbnailUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Double getRating() {
        return rating;
    }

    public void setRating(Double rating) {
        this.rating = rating;
    }

    public TrackRecord.OnlineStatus getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(TrackRecord.OnlineStatus onlineStatus) {
        this.onlineStatus = onlineStatus;
    }
}
