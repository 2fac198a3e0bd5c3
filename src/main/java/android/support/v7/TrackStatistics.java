/*
 * Models one track as driven by a user: the run's own speed and duration figures beside averages,
 * the track's name, type and start point, and string-encoded id, time and durations. Only getters
 * are offered, so values are normally filled by the JSON parser or by set(name, value).
 */
package android.support.v7;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

public final class TrackStatistics extends GenericJson {
    @Key
    private Double averageSpeed;
    @Key
    private Double avgAverageSpeed;
    /**
     * String-encoded, like trackDuration, timestamp and trackId below. For example, "300" in the
     * JSON becomes the Long 300.
     */
    @Key @JsonString
    private Long avgDuration;
    @Key
    private Double avgMaxSpeed;
    @Key
    private Integer difficulty;
    /**
     * The JSON key is "distanceFromUsersLocations", plural, which differs from
     * "distanceFromUsersLocation" in TrackSummary and TrackDetails. A value must use the exact key
     * of each type to be read.
     */
    @Key
    private Double distanceFromUsersLocations;
    @Key
    private String mapThumbnailUrl;
    @Key
    private Double maxSpeed;
    @Key @JsonString
    private Long timestamp;
    @Key @JsonString
    private Long trackDuration;
    /**
     * Holds the track's id under the key "trackId", where TrackDetails uses "id", so the same
     * track number arrives under a different name in each type.
     */
    @Key @JsonString
    private Long trackId;
    @Key
    private Double trackLength;
    @Key
    private String trackName;
    /**
     * Parsed as a single nested GeoLocation rather than a list. It is null if the key is missing.
     */
    @Key
    private GeoLocation trackStartLocation;
    @Key
    private String trackType;

    public Double getAverageSpeed() {
        return averageSpeed;
    }

    public Double getAvgAverageSpeed() {
        return avgAverageSpeed;
    }

    public Long getAvgDuration() {
        return avgDuration;
    }

    public Double getAvgMaxSpeed() {
        return avgMaxSpeed;
    }

    public Integer getDifficulty() {
        return difficulty;
    }

    public String getMapThumbnailUrl() {
        return mapThumbnailUrl;
    }

    public Double getMaxSpeed() {
        return maxSpeed;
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
    public TrackStatistics clone() {
        return (TrackStatistics) super.clone();
    }

    @Override
    public TrackStatistics set(String fieldName, Object value) {
        return (TrackStatistics) super.set(fieldName, value);
    }
}
