// Stand-in for the Facebook SDK's access token, because Facebook sign-in can't be had here: the
// signed-in account (a JSONObject of its Graph fields and edges), and which token is signed in now.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    private static AccessToken current;
    public final JSONObject account;

    public AccessToken(JSONObject account) {
        this.account = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Kept only in memory; the SDK also persists it.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
