/*
 * Models the JSON reply to a row deletion. The parser fills each @Key field from the body key of
 * the same name. No getters exist, so callers read the values through the inherited map view, for
 * example get("numOfRowsDeleted").
 */
package android.support.v7;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class DeleteRowsResponse extends GenericJson {

    @Key
    private Integer numOfRowsDeleted;
    @Key
    private String token;
    @Key
    private String statusMessage;

    @Override
    public DeleteRowsResponse clone() {
        return (DeleteRowsResponse) super.clone();
    }

    @Override
    public DeleteRowsResponse set(String fieldName, Object value) {
        return (DeleteRowsResponse) super.set(fieldName, value);
    }
}
