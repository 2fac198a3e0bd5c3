package com.calroto.sdk.listeners;

import com.calroto.sdk.LayerClient;
import com.calroto.sdk.exceptions.LayerException;

import java.util.List;

/**
 * Stand-in for the messaging SDK's sync listener, because the messaging service can't be had here;
 * the stand-in keeps everything on the device, so no sync runs.
 */
public interface LayerSyncListener {
    enum SyncType {
    }

    void onBeforeSync(LayerClient client, SyncType syncType);

    void onSyncProgress(LayerClient client, SyncType syncType, int progressPercentage);

    void onAfterSync(LayerClient client, SyncType syncType);

    void onSyncError(LayerClient client, List<LayerException> exceptions);
}
