/*
 * Models a JSON reply that carries only a list of points. The parser builds one GeoLocation for
 * each array element.
 */
package android.support.v7;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

public final class LocationListResponse extends GenericJson {
    /**
     * Stays null when the key is absent from the JSON. An empty JSON array gives an empty list, so
     * callers must tell the two apart.
     */
    @Key
    private List<GeoLocation> locations;

    public List<GeoLocation> getLocations() {
        return locations;
    }

    public LocationListResponse setLocations(List<GeoLocation> locations) {
        this.locations = locations;
        return this;
    }

    @Override
    public LocationListResponse clone() {
        return (LocationListResponse) super.clone();
    }

    @Override
    public LocationListResponse set(String fieldName, Object value) {
        return (LocationListResponse) super.set(fieldName, value);
    }
}
