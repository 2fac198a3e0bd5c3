// The Facebook login manager (a stand-in, see LoginManager) under its short name f: a(Activity,
// permissions) signs the set account in, or fails when none is set, and tells the registered callback.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.d;
import com.facebook.i;

import java.util.Collection;

public class f extends LoginManager {
    private com.facebook.g<g> callback;

    public static f a() {
        return (f) getInstance();
    }

    public void a(d callbackManager, com.facebook.g<g> callback) {
        this.callback = callback;
    }

    /**
     * Answers at once; the SDK answers only after its login activity returns.
     */
    public void a(Activity activity, Collection<String> permissions) {
        if (account == null) {
            callback.a(new i("No Facebook account can sign in here"));
            return;
        }
        AccessToken token = new AccessToken(account);
        AccessToken.setCurrentAccessToken(token);
        callback.a(new g(token));
    }
}
