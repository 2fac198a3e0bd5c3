// Stand-in for the Facebook SDK's Graph request, because the Graph API can't be had here. It answers
// from the signed-in account of its token: "/me" or "/{its id}" gives the account's fields (those in
// the "fields" parameter, when given), "/{id}/{edge}" the account's object of that name.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface b {
        void a(p response);
    }

    public interface c {
        void a(JSONObject object, p response);
    }

    private final AccessToken token;
    private final String path;
    private Bundle parameters;
    private final b callback;

    /**
     * The method is ignored; the SDK sends the request with it.
     */
    public GraphRequest(AccessToken token, String path, Bundle parameters, q method, b callback) {
        this.token = token;
        this.path = path;
        this.parameters = parameters;
        this.callback = callback;
    }

    /** The request for the signed-in account itself. */
    public static GraphRequest a(AccessToken token, final c callback) {
        return new GraphRequest(token, "/me", null, q.GET, new b() {
            @Override
            public void a(p response) {
                callback.a(response.b(), response);
            }
        });
    }

    public void a(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Runs the request and hands the answer to the callback. */
    public void j() {
        // Answered from the token's account before j returns, with no network call; the SDK
        // queries the Graph API.
        callback.a(answer());
    }

    private p answer() {
        JSONObject account = token == null ? null : token.account;
        if (account == null) {
            return new p(null, "No access token");
        }
        String[] parts = path.replaceFirst("^/", "").split("/");
        if (!parts[0].equals("me") && !parts[0].equals(account.optString("id"))) {
            return new p(null, "Unknown object " + parts[0]);
        }
        if (parts.length > 1) {
            JSONObject edge = account.optJSONObject(parts[1]);
            return edge == null ? new p(null, "Unknown edge " + parts[1]) : new p(edge, null);
        }
        String fields = parameters == null ? null : parameters.getString("fields");
        if (fields == null) {
            return new p(account, null);
        }
        try {
            return new p(new JSONObject(account, fields.trim().split("\\s*,\\s*")), null);
        } catch (JSONException e) {
            return new p(null, e.getMessage());
        }
    }
}
