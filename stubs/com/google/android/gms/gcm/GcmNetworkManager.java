// Stand-in for the GCM network manager: Play services' scheduler can't run here. A scheduled task
// runs at once, off the main thread in an AsyncTask (whose executor a test can make run inline): its
// service is made with its no-argument constructor, given the application context, and its
// onRunTask gets the task's tag and extras. A task answering RESULT_RESCHEDULE is scheduled again
// after RETRY_DELAY_MS on the main looper.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    static final long RETRY_DELAY_MS = 30000;

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context.getApplicationContext());
    }

    /**
     * Runs the task at once, whatever its execution window, required network or other conditions,
     * while the real manager waits until they are met.
     */
    public void schedule(final OneoffTask task) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                GcmTaskService service;
                try {
                    service = task.service.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("cannot make " + task.service, e);
                }
                service.attach(context);
                service.onCreate();
                try {
                    int result = service.onRunTask(new TaskParams(task.tag, task.extras));
                    Log.d("GcmNetworkManager", task.tag + " ran, result " + result);
                    return result;
                } finally {
                    service.onDestroy();
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result == RESULT_RESCHEDULE) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            schedule(task);
                        }
                    }, RETRY_DELAY_MS);
                }
            }
        }.execute();
    }
}
