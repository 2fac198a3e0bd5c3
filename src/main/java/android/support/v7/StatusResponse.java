/*
 * Models a bare reply that holds only a token and a status message, with no getters; read them
 * with get("token") and get("statusMessage").
 */
package android.support.v7;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class StatusResponse extends GenericJson {
    @Key
    private String token;
    @Key
    private String statusMessage;

    @Override
    public StatusResponse clone() {
        return (StatusResponse) super.clone();
    }

    @Override
    public StatusResponse set(String fieldName, Object value) {
        return (StatusResponse) super.set(fieldName, value);
    }
}
