/*
 * Models a single latitude/longitude point that the other response types reuse, both as lists of
 * points and as single start points.
 */
package android.support.v7;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class GeoLocation extends GenericJson {

    /**
     * Both coordinates are boxed Doubles, so a point whose JSON lacks a key keeps null there
     * rather than 0.0.
     */
    @Key
    private Double latitude;
    @Key
    private Double longitude;

    public Double getLatitude() {
        return latitude;
    }

    public GeoLocation setLatitude(Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public Double getLongitude() {
        return longitude;
    }

    public GeoLocation setLongitude(Double longitude) {
        this.longitude = longitude;
        return this;
    }

    @Override
    public GeoLocation clone() {
        return (GeoLocation) super.clone();
    }

    @Override
    public GeoLocation set(String fieldName, Object value) {
        return (GeoLocation) super.set(fieldName, value);
    }
}
