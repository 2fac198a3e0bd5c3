/*
 * Models the short form of a track used in lists: place, creator image, rating, difficulty, start
 * point and string-encoded id, time and duration. Only the distance to the user has a fluent
 * setter. Every other value comes from the parser or from set(name, value).
 */
package android.support.v7;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

public final class TrackSummary extends GenericJson {
    @Key
    private String city;
    @Key
    private Integer creatorGender;
    @Key
    private String creatorProfileImageUrl;
    @Key
    private Integer difficulty;
    @Key
    private Double distanceFromUsersLocation;
    @Key
    private String featuredLocationDescription;
    @Key
    private String mapThumbnailUrl;
    @Key
    private String municipality;
    @Key
    private Double rating;
    @Key
    private Boolean shouldBeExplored;
    @Key
    private String street;
    /**
     * The three Longs here are quoted in the JSON; "1700" is read as 1700.
     */
    @Key @JsonString
    private Long timestamp;
    @Key @JsonString
    private Long trackDuration;
    /**
     * Matches the trackId key of TrackStatistics, not the id key of TrackDetails.
     */
    @Key @JsonString
    private Long trackId;
    @Key
    private Double trackLength;
    @Key
    private String trackName;
    /**
     * A single nested point, built from the JSON object under this key.
     */
    @Key
    private GeoLocation trackStartLocation;
    @Key
    private String trackType;

    public String getCity() {
        return city;
    }

    public Integer getCreatorGender() {
        return creatorGender;
    }

    public String getCreatorProfileImageUrl() {
        return creatorProfileImageUrl;
    }

    public Integer getDifficulty() {
        return difficulty;
    }

    public Double getDistanceFromUsersLocation() {
        return distanceFromUsersLocation;
    }

    /**
     * The only fluent setter here, so a caller can store a distance it has worked out on a summary
     * it already holds and keep chaining.
     */
    public TrackSummary setDistanceFromUsersLocation(Double distanceFromUsersLocation) {
        this.distanceFromUsersLocation = distanceFromUsersLocation;
        return this;
    }

    public String getFeaturedLocationDescription() {
        return featuredLocationDescription;
    }

    public String getMapThumbnailUrl() {
        return mapThumbnailUrl;
    }

    public String getMunicipality() {
        return municipality;
    }

    public Double getRating() {
        return rating;
    }

    public Boolean getShouldBeExplored() {
        return shouldBeExplored;
    }

    public String getStreet() {
        return street;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Long getTrackDuration() {
        return trackDuration;
    }

    public Long getTrackId() {
        return trackId;
    }

    public Double getTrackLength() {
        return trackLength;
    }

    public String getTrackName() {
        return trackName;
    }

    public GeoLocation getTrackStartLocation() {
        return trackStartLocation;
    }

    public String getTrackType() {
        return trackType;
    }

    @Override
    public TrackSummary clone() {
        return (TrackSummary) super.clone();
    }

    @Override
    public TrackSummary set(String fieldName, Object value) {
        return (TrackSummary) super.set(fieldName, value);
    }
}
