/*
 * Ignores the client and userId it receives; MessagingManager's singleton is only told that
 * authentication succeeded.
 */
package android.support.v7;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.listeners.LayerAuthenticationListener;
import com.ixbemex.longboard.MessagingManager;

/**
 * MessagingManager's authentication listener: reports the authenticated user to MessagingManager.
 */
public class MessagingAuthenticationListener implements LayerAuthenticationListener {
    @Override
    public void onAuthenticated(LayerClient client, String userId) {
        MessagingManager.getInstance().onUserAuthenticated();
    }
}
