/*
 * Models a reply listing a user's tracks in two lists: summaries of the tracks they created and
 * statistics of the tracks they drove. The parser builds the element type named in each list's
 * declaration, and token and status message are read through get().
 */
package android.support.v7;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

public final class UserTracksResponse extends GenericJson {

    @Key
    private String token;
    @Key
    private String statusMessage;

    /**
     * Each element is a TrackSummary, the same short form that TrackSearchResponse returns.
     */
    @Key
    private List<TrackSummary> tracksCreatedByUser;
    /**
     * Each element is a TrackStatistics, which stores its distance under a different key name from
     * the summaries in the list above.
     */
    @Key
    private List<TrackStatistics> tracksDrivenByUser;

    static {
        // reference the list element class when this class is loaded
        Data.nullOf(TrackSummary.class);
    }

    public List<TrackSummary> getTracksCreatedByUser() {
        return tracksCreatedByUser;
    }

    public List<TrackStatistics> getTracksDrivenByUser() {
        return tracksDrivenByUser;
    }

    @Override
    public UserTracksResponse clone() {
        return (UserTracksResponse) super.clone();
    }

    @Override
    public UserTracksResponse set(String fieldName, Object value) {
        return (UserTracksResponse) super.set(fieldName, value);
    }

}
