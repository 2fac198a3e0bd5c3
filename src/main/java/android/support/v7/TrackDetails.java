/*
 * Models the full record of one track: place, creator, driving figures, flags and the ordered list
 * of points along its path. The JSON parser fills every @Key field by matching its key name. The
 * fluent setters return this, so a caller can build or change a record in one chain before it is
 * serialized. TrackInfoResponse embeds one of these under the key "track".
 */
package android.support.v7;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

import java.util.List;

public final class TrackDetails extends GenericJson {

    @Key
    private String additionalInfo;
    /**
     * Speeds here are Floats, while TrackStatistics carries the same kind of figure as Doubles.
     * Converting between the two types therefore needs an explicit widening or narrowing.
     */
    @Key
    private Float averageSpeed;
    @Key
    private String city;
    @Key
    private String country;
    @Key
    private String countryCode;
    /**
     * Kept as a raw Integer code; whatever the numbers mean is decided outside this class.
     */
    @Key
    private Integer creatorGender;
    @Key
    private String creatorId;
    @Key
    private String creatorName;
    @Key
    private String creatorProfileImageUrl;
    @Key
    private Integer difficulty;
    @Key
    private Double distanceFromUsersLocation;
    @Key
    private String featuredLocationDescription;
    @Key @JsonString
    private Long id;
    @Key
    private String mapThumbnailUrl;
    @Key
    private String municipality;
    @Key
    private String name;
    @Key
    private Double rating;
    @Key
    private Integer roadQuality;
    @Key
    private Boolean shouldBeExplored;
    @Key
    private String street;
    /**
     * Like id, this is quoted in the JSON, so "1700" on the wire becomes the Long 1700 here.
     */
    @Key @JsonString
    private Long timestamp;
    @Key
    private Float topSpeed;
    /**
     * Also string-encoded in the JSON. The unit is not fixed by this class, so compare it only
     * with values from the same source.
     */
    @Key @JsonString
    private Long trackDuration;
    @Key
    private Double trackLength;
    /**
     * Points are kept in JSON array order, so the list order is the order of the path as sent.
     */
    @Key
    private List<GeoLocation> trackLocations;
    @Key
    private String trackTypeName;
    @Key
    private Integer traffic;
    @Key
    private Boolean visible;


    public String getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * Every setter below follows this pattern: it assigns the field and returns this, so calls can
     * be chained, as in new TrackDetails().setName("A").setCity("B").
     */
    public TrackDetails setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
        return this;
    }

    public Float getAverageSpeed() {
        return averageSpeed;
    }

    public TrackDetails setAverageSpeed(Float averageSpeed) {
        this.averageSpeed = averageSpeed;
        return this;
    }

    public String getCity() {
        return city;
    }

    public TrackDetails setCity(String city) {
        this.city = city;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public TrackDetails setCountry(String country) {
        this.country = country;
        return this;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public TrackDetails setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public Integer getCreatorGender() {
        return creatorGender;
    }

    public TrackDetails setCreatorGender(Integer creatorGender) {
        this.creatorGender = creatorGender;
        return this;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public TrackDetails setCreatorId(String creatorId) {
        this.creatorId = creatorId;
        return this;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public TrackDetails setCreatorName(String creatorName) {
        this.creatorName = creatorName;
        return this;
    }

    public String getCreatorProfileImageUrl() {
        return creatorProfileImageUrl;
    }

    public TrackDetails setCreatorProfileImageUrl(String creatorProfileImageUrl) {
        this.creatorProfileImageUrl = creatorProfileImageUrl;
        return this;
    }

    public Integer getDifficulty() {
        return difficulty;
    }

    public TrackDetails setDifficulty(Integer difficulty) {
        this.difficulty = difficulty;
        return this;
    }

    public String getFeaturedLocationDescription() {
        return featuredLocationDescription;
    }

    public TrackDetails setFeaturedLocationDescription(String featuredLocationDescription) {
        this.featuredLocationDescription = featuredLocationDescription;
        return this;
    }

    public Long getId() {
        return id;
    }

    /**
     * Takes the numeric id directly. Turning it into its quoted JSON form happens only when the
     * object is serialized.
     */
    public TrackDetails setId(Long id) {
        this.id = id;
        return this;
    }

    public String getMapThumbnailUrl() {
        return mapThumbnailUrl;
    }

    public TrackDetails setMapThumbnailUrl(String mapThumbnailUrl) {
        this.mapThumbnailUrl = mapThumbnailUrl;
        return this;
    }

    public String getMunicipality() {
        return municipality;
    }

    public TrackDetails setMunicipality(String municipality) {
        this.municipality = municipality;
        return this;
    }

    public String getName() {
        return name;
    }

    public TrackDetails setName(String name) {
        this.name = name;
        return this;
    }

    public Double getRating() {
        return rating;
    }

    public TrackDetails setRating(Double rating) {
        this.rating = rating;
        return this;
    }

    public Integer getRoadQuality() {
        return roadQuality;
    }

    public TrackDetails setRoadQuality(Integer roadQuality) {
        this.roadQuality = roadQuality;
        return this;
    }

    public Boolean getShouldBeExplored() {
        return shouldBeExplored;
    }

    public TrackDetails setShouldBeExplored(Boolean shouldBeExplored) {
        this.shouldBeExplored = shouldBeExplored;
        return this;
    }

    public String getStreet() {
        return street;
    }

    public TrackDetails setStreet(String street) {
        this.street = street;
        return this;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public TrackDetails setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public Float getTopSpeed() {
        return topSpeed;
    }

    public TrackDetails setTopSpeed(Float topSpeed) {
        this.topSpeed = topSpeed;
        return this;
    }

    public Long getTrackDuration() {
        return trackDuration;
    }

    public TrackDetails setTrackDuration(Long trackDuration) {
        this.trackDuration = trackDuration;
        return this;
    }

    public Double getTrackLength() {
        return trackLength;
    }

    public TrackDetails setTrackLength(Double trackLength) {
        this.trackLength = trackLength;
        return this;
    }

    public List<GeoLocation> getTrackLocations() {
        return trackLocations;
    }

    /**
     * Stores the list passed in, not a copy, so later edits to that list show up in this record.
     */
    public TrackDetails setTrackLocations(List<GeoLocation> trackLocations) {
        this.trackLocations = trackLocations;
        return this;
    }

    public String getTrackTypeName() {
        return trackTypeName;
    }

    public TrackDetails setTrackTypeName(String trackTypeName) {
        this.trackTypeName = trackTypeName;
        return this;
    }

    public Integer getTraffic() {
        return traffic;
    }

    public TrackDetails setTraffic(Integer traffic) {
        this.traffic = traffic;
        return this;
    }

    /**
     * Returns null when the JSON had no "visible" key, so a caller testing it as a boolean must
     * check for null first to avoid an unboxing exception.
     */
    public Boolean getVisible() {
        return visible;
    }

    @Override
    public TrackDetails clone() {
        return (TrackDetails) super.clone();
    }

    @Override
    public TrackDetails set(String fieldName, Object value) {
        return (TrackDetails) super.set(fieldName, value);
    }

}
