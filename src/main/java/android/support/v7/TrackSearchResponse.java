/*
 * Models a search reply that holds a list of TrackSummary entries, plus a token and status message
 * that are reached only through get().
 */
package android.support.v7;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

public final class TrackSearchResponse extends GenericJson {
    @Key
    private String token;
    @Key
    private String statusMessage;

    /**
     * Null when the key is absent. Each element is parsed into a TrackSummary, so its trackId and
     * timestamp arrive as Longs.
     */
    @Key
    private List<TrackSummary> tracks;

    static {
        // reference the list element class when this class is loaded
        Data.nullOf(TrackSummary.class);
    }

    public List<TrackSummary> getTracks() {
        return tracks;
    }

    @Override
    public TrackSearchResponse clone() {
        return (TrackSearchResponse) super.clone();
    }

    @Override
    public TrackSearchResponse set(String fieldName, Object value) {
        return (TrackSearchResponse) super.set(fieldName, value);
    }
}
