/*
 * Keeps the steps in order: authentication is requested on the same client only after its
 * connection is reported as established.
 */
package android.support.v7;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.listeners.LayerConnectionListener;

/**
 * MessagingManager's connection listener: once the messaging client is connected, it starts
 * authenticating the user.
 */
public class MessagingConnectionListener implements LayerConnectionListener {
    @Override
    public void onConnectionConnected(LayerClient client) {
        client.authenticate();
    }
}
