/*
 * Models one review of a track: author details, a title and text, a numeric preference value, and
 * a string-encoded id and time. Only some fields have getters; the others, such as reviewTitle, id
 * and timestamp, are read with get().
 */
package android.support.v7;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

public final class TrackReview extends GenericJson {

    @Key
    private Integer creatorGender;
    @Key
    private String creatorId;
    @Key
    private String creatorName;
    @Key
    private String creatorProfileImageUrl;
    /**
     * A quoted decimal in the JSON, for example "55", read as the Long 55.
     */
    @Key @JsonString
    private Long id;
    /**
     * A boxed Double, so a review without this key gives null from the getter rather than 0.0.
     */
    @Key
    private Double preferenceValue;
    @Key
    private String reviewDescription;
    @Key
    private String reviewTitle;
    /**
     * Also string-encoded, so a plain JSON number here does not match the expected format.
     */
    @Key @JsonString
    private Long timestamp;

    public Integer getCreatorGender() {
        return creatorGender;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorProfileImageUrl() {
        return creatorProfileImageUrl;
    }

    public Double getPreferenceValue() {
        return preferenceValue;
    }

    public String getReviewDescription() {
        return reviewDescription;
    }

    @Override
    public TrackReview clone() {
        return (TrackReview) super.clone();
    }

    @Override
    public TrackReview set(String fieldName, Object value) {
        return (TrackReview) super.set(fieldName, value);
    }
}
