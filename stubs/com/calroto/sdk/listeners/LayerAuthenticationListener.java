package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;

/**
 * Stand-in for the messaging SDK's sign-in listener, because the messaging service can't be had
 * here.
 */
public interface LayerAuthenticationListener {
    void onAuthenticated(LayerClient client, String userId);
}
