/*
 * Typed base for TrackClient calls. Each subclass passes the HTTP method, URI template, optional
 * body and response class straight to the Google JSON client request.
 */
package android.support.v7;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;

/**
 * Base of TrackClient's requests: a JSON request of the track API that answers a T.
 */
public abstract class TrackRequest<T> extends AbstractGoogleJsonClientRequest<T> {

    public TrackRequest(TrackClient client, String method, String uriTemplate, Object content,
            Class<T> responseClass) {
        super(client, method, uriTemplate, content, responseClass);
    }
}
