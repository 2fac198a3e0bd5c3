// Stand-in for the Intercom user registration, because the Intercom service can't be had here: the
// user's email, id and attributes.
package io.intercom.android.sdk.identity;

import java.util.Map;

public class Registration {
    private String email;
    private String userId;
    private Map<String, ?> attributes;

    public Registration withEmail(String email) {
        this.email = email;
        return this;
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Registration withUserAttributes(Map<String, ?> attributes) {
        this.attributes = attributes;
        return this;
    }
}
