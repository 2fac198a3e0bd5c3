/*
 * A scheduled task that runs TrackSyncTask. When every item syncs, it broadcasts MY_ROUTES_SYNC
 * and returns RESULT_SUCCESS; otherwise it returns RESULT_RESCHEDULE and sends no broadcast.
 */
package com.ixbemex.longboard.rest;

import android.content.Intent;
import android.support.v7.DbManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

/**
 * This class is for Google Play Scheduler
 */
public class TrackSyncService extends GcmTaskService {
    private static String tag = "TrackSyncService";

    @Override
    public int onRunTask(TaskParams taskParams) {
        Log.d(tag, "Sync start");
        // TrackSyncTask reads tracks through DbManager, so DbManager needs the application context
        // first.
        DbManager.getInstance().setContext(getApplicationContext());
        TrackSyncTask task = new TrackSyncTask();
        boolean success = task.syncTracks();
        if (success) {
            sendBroadcast(new Intent("MY_ROUTES_SYNC"));
            Log.d(tag, "Broadcast sent");
        } else {
            Log.d(tag, "Rescheduling...");
            return GcmNetworkManager.RESULT_RESCHEDULE;
        }
        return GcmNetworkManager.RESULT_SUCCESS;
    }
}
