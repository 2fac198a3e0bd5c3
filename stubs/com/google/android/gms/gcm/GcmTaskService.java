// Stand-in for the GCM network manager's GcmTaskService: Play services' scheduler can't run here. A
// service whose onRunTask the scheduler calls with the task's parameters.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    /** Runs a task; answers GcmNetworkManager.RESULT_SUCCESS or RESULT_RESCHEDULE. */
    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Gives a service made by its constructor the context a started service has. */
    void attach(Context context) {
        attachBaseContext(context);
    }
}
