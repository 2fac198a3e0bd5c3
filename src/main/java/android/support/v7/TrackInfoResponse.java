/*
 * Models the reply for one track. It nests a TrackDetails record with lists of TrackReview and
 * TrackFavourite entries, and the parser builds each nested object from the matching JSON key.
 * Token and status message have no getters and are read through get().
 */
package android.support.v7;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;
import com.google.api.client.util.Key;

import java.util.List;

public final class TrackInfoResponse extends GenericJson {

    @Key
    private String token;
    @Key
    private String statusMessage;

    /**
     * Parsed into a full TrackDetails, so its string-encoded ids and times are already Longs once
     * this object is filled.
     */
    @Key
    private TrackDetails track;
    /**
     * The JSON key is "trackRatings", but each element is a TrackReview, so the key name and the
     * element type differ.
     */
    @Key
    private List<TrackReview> trackRatings;
    @Key
    private List<TrackFavourite> trackFavourites;

    static {
        // reference the list element classes when this class is loaded
        Data.nullOf(TrackFavourite.class);
        // The values returned by Data.nullOf are thrown away, so these calls matter only for
        // touching the two element classes once, when this class is initialised.
        Data.nullOf(TrackReview.class);
    }


    public TrackDetails getTrack() {
        return track;
    }

    /**
     * Replaces the nested record with the object passed in. It does not merge fields into the old
     * one.
     */
    public TrackInfoResponse setTrack(TrackDetails track) {
        this.track = track;
        return this;
    }

    public List<TrackFavourite> getTrackFavourites() {
        return trackFavourites;
    }

    public List<TrackReview> getTrackRatings() {
        return trackRatings;
    }

    public TrackInfoResponse setTrackRatings(List<TrackReview> trackRatings) {
        this.trackRatings = trackRatings;
        return this;
    }

    @Override
    public TrackInfoResponse clone() {
        return (TrackInfoResponse) super.clone();
    }

    @Override
    public TrackInfoResponse set(String fieldName, Object value) {
        return (TrackInfoResponse) super.set(fieldName, value);
    }

}
