// Stand-in for the Facebook SDK's Graph answer (called by its short name p), because the Graph API can't
// be had here: b() the JSON answer (null on error), c() the error (null on success).
package com.facebook;

import org.json.JSONObject;

public class p {
    private final JSONObject object;
    private final String error;

    p(JSONObject object, String error) {
        this.object = object;
        this.error = error;
    }

    public JSONObject b() {
        return object;
    }

    public String c() {
        return error;
    }
}
