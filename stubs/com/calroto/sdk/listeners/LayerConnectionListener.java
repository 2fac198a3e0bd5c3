package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;

/**
 * Stand-in for the messaging SDK's connection listener, because the messaging service can't be had
 * here.
 */
public interface LayerConnectionListener {
    void onConnectionConnected(LayerClient client);
}
