// Stand-in for the Facebook SDK's login manager (also called by its short name f), because Facebook
// sign-in can't be had here. It signs nobody in unless a caller (a test) has set an account on it.
package com.facebook.login;

import com.facebook.AccessToken;

import org.json.JSONObject;

public class LoginManager {
    private static final f instance = new f();
    JSONObject account;

    public static LoginManager getInstance() {
        return instance;
    }

    /** The account that signs in from now on (its Graph fields and edges); null for nobody. */
    public void setAccount(JSONObject account) {
        this.account = account;
    }

    public void logOut() {
        // Clears only the token; the SDK also clears the Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
