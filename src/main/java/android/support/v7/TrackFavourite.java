/*
 * Models one favourite mark on a track: who made it and when. All fields are reached only through
 * the map view, such as get("creatorName").
 */
package android.support.v7;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

public final class TrackFavourite extends GenericJson {

    @Key
    private String creatorId;
    @Key
    private String creatorName;
    @Key
    private String creatorProfileImageUrl;
    /**
     * The id and timestamp are both string-encoded Longs, so "42" in the JSON is read as the Long
     * 42.
     */
    @Key @JsonString
    private Long id;
    @Key @JsonString
    private Long timestamp;

    @Override
    public TrackFavourite clone() {
        return (TrackFavourite) super.clone();
    }

    @Override
    public TrackFavourite set(String fieldName, Object value) {
        return (TrackFavourite) super.set(fieldName, value);
    }

}
