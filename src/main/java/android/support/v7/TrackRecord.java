/*
 * Gson-mapped data holder with no logic beyond accessors. Because DbManager stores it as JSON, the
 * field names are the stored keys: renaming a field leaves it at its default when older records
 * are read, and renaming an OnlineStatus constant makes that field read back as null. Several
 * accessors don't match their field names, so check the field before changing a getter or setter.
 */
package android.support.v7;

/**
 * A track kept on the device by DbManager, as Gson JSON: the tracks the user created and the ones
 * the user marked favourite. trackId is the local id until the backend gives the track its id.
 */
public class TrackRecord {

    /**
     * PENDING and ONLINE are the only states; DrivenTrack reuses this enum, so a change affects
     * both stored types.
     */
    public enum OnlineStatus { PENDING, ONLINE }

    private String trackId;
    /**
     * timestamp and createdAt are separate values, and createdAt has no getter here, so it only
     * travels through Gson.
     */
    private long timestamp;
    private long createdAt;
    private int difficulty;
    private long trackDuration;
    private double trackLength;
    /**
     * averageSpeed and topSpeed are floats, unlike DrivenTrack's double speeds, so assigning a
     * double speed here needs a cast.
     */
    private float averageSpeed;
    private float topSpeed;
    /**
     * A primitive double, so an unrated track reads back as 0 rather than null, unlike
     * DrivenTrack's boxed rating.
     */
    private double rating;
    private int roadQuality;
    private int traffic;
    private String creatorId;
    private String trackName;
    private String trackType;
    private String city;
    private String street;
    /**
     * Has a getter but no setter, so it is filled only when Gson reads a stored record.
     */
    private String municipality;
    private String country;
    private String countryCode;
    private String featuredLocationDescription;
    private String additionalInfo;
    /**
     * Written by setTrackLocationsJSON and read by getLocationsJson; both use this one field.
     */
    private String locationsJson;
    private String mapThumbnailUrl;
    private String mapThumbnailURI;
    private boolean visible;
    /**
     * Written by setExplorable and read by isShouldBeExplored.
     */
    private boolean explorable;
    /**
     * Boxed and without a setter here, so it stays null unless a stored record supplied a value.
     */
    private Double distanceFromUsersLocation;
    private OnlineStatus onlineStatus;

    public String getTrackId() {
        return trackId;
    }

    /** The same id as getTrackId(). */
    public String getId() {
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

    /** When the backend created the track (favourites). */
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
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

    public float getAverageSpeed() {
        return averageSpeed;
    }

    /**
     * Named setAvgSpeed but writes averageSpeed, the field getAverageSpeed returns.
     */
    public void setAvgSpeed(float averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public float getTopSpeed() {
        return topSpeed;
    }

    public void setTopSpeed(float topSpeed) {
        this.topSpeed = topSpeed;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public int getRoadQuality() {
        return roadQuality;
    }

    public void setRoadQuality(int roadQuality) {
        this.roadQuality = roadQuality;
    }

    public int getTraffic() {
        return traffic;
    }

    public void setTraffic(int traffic) {
        this.traffic = traffic;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    /**
     * Returns trackName; the matching setter is setTrackName.
     */
    public String getName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getTrackTypeName() {
        return trackType;
    }

    /** The same value as getTrackTypeName(). */
    public String getTrackType() {
        return trackType;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getMunicipality() {
        return municipality;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getFeaturedLocationDescription() {
        return featuredLocationDescription;
    }

    public void setFeaturedLocationDescription(String featuredLocationDescription) {
        this.featuredLocationDescription = featuredLocationDescription;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    /** The track's GeoLocation list as JSON. */
    public String getLocationsJson() {
        return locationsJson;
    }

    public void setTrackLocationsJSON(String locationsJson) {
        this.locationsJson = locationsJson;
    }

    public String getMapThumbnailUrl() {
        return mapThumbnailUrl;
    }

    public void setMapThumbnailUrl(String mapThumbnailUrl) {
        this.mapThumbnailUrl = mapThumbnailUrl;
    }

    /** The map screenshot's local file, uploaded when the track goes online. */
    public String getMapThumbnailURI() {
        return mapThumbnailURI;
    }

    public void setMapThumbnailURI(String mapThumbnailURI) {
        this.mapThumbnailURI = mapThumbnailURI;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isShouldBeExplored() {
        return explorable;
    }

    public void setExplorable(boolean explorable) {
        this.explorable = explorable;
    }

    public Double getDistanceFromUsersLocation() {
        return distanceFromUsersLocation;
    }

    public OnlineStatus getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(OnlineStatus onlineStatus) {
        this.onlineStatus = onlineStatus;
    }
}
