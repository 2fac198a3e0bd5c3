/*
 * A scheduled task that reads a JSON array of track IDs from the task extras under
 * paramTrackIdsToDelete, decodes it with Gson and passes the list to DeleteTracksTask. It returns
 * RESULT_SUCCESS only when the delete succeeds. A missing or empty extra, a null decode result or
 * a failed delete all return RESULT_RESCHEDULE, so the scheduler tries again.
 */
package com.ixbemex.longboard.rest;

import android.support.v7.DbManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * This class is for Google Play Scheduler
 */
public class DeleteTracksSyncService extends GcmTaskService {
    private static String tag = "DeleteTracksSyncService";

    @Override
    public int onRunTask(TaskParams taskParams) {
        Log.d(tag, "DeleteTracksSyncService start");
        // The database manager gets the application context before any task work, since the
        // service runs without an activity.
        DbManager.getInstance().setContext(getApplicationContext());
        DeleteTracksTask task = new DeleteTracksTask();
        boolean success = false;
        String trackIdsToDeleteJSON = taskParams.getExtras().getString("paramTrackIdsToDelete");
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(trackIdsToDeleteJSON)) {
            // The anonymous TypeToken subclass keeps the element type, so Gson builds an
            // ArrayList<String>; for example ["12","34"] becomes a list of two IDs.
            ArrayList<String> trackIdsToDelete = gson.fromJson(trackIdsToDeleteJSON, new TypeToken<ArrayList<String>>(){}.getType());
            if(trackIdsToDelete != null) {
                success = task.deleteTracks(trackIdsToDelete);
            }
        }
        return success ? GcmNetworkManager.RESULT_SUCCESS : GcmNetworkManager.RESULT_RESCHEDULE;
    }
}
