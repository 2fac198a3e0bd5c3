// Stand-in for the Facebook SDK's login result (called by its short name g), because Facebook sign-in
// can't be had here: a() the token of the account signed in.
package com.facebook.login;

import com.facebook.AccessToken;

public class g {
    private final AccessToken token;

    g(AccessToken token) {
        this.token = token;
    }

    public AccessToken a() {
        return token;
    }
}
