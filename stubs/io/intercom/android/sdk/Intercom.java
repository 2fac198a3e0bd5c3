// Stand-in for the Intercom messenger client, because the Intercom service can't be had here. Plain: it
// keeps the registration of the user who is identified, until reset.
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    private static final Intercom client = new Intercom();
    private Registration user;

    public static Intercom client() {
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        user = registration;
    }

    public void reset() {
        user = null;
    }
}
