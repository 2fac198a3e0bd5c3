/*
 * Models the reply that returns the numeric id of a track, alongside the usual token and status
 * message.
 */
package android.support.v7;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonString;
import com.google.api.client.util.Key;

public final class TrackIdResponse extends GenericJson {

    @Key
    private String token;
    @Key
    private String statusMessage;
    @Key @JsonString
    private Long trackId;

    public Long getTrackId() {
        return trackId;
    }

    @Override
    public TrackIdResponse clone() {
        return (TrackIdResponse) super.clone();
    }

    @Override
    public TrackIdResponse set(String fieldName, Object value) {
        return (TrackIdResponse) super.set(fieldName, value);
    }

}
