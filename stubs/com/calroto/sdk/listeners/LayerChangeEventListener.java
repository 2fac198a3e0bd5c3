package com.calroto.sdk.listeners;

import com.calroto.sdk.changes.LayerChangeEvent;

/**
 * Stand-in for the messaging SDK's change listener, because the messaging service can't be had here.
 */
public interface LayerChangeEventListener {
    void onChangeEvent(LayerChangeEvent event);
}
