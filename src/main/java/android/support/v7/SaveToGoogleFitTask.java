/*
 * Sends a batch of session inserts to the Google Fit Sessions API in the background and reports a
 * single success flag. doInBackground sends the inserts one at a time, blocking up to a minute on
 * each. After each successful insert it reads back the past week of sessions, but only to log
 * them. The first failed insert, or any exception, stops the batch and yields false. onPostExecute
 * then passes the flag to the optional callback.
 */
package android.support.v7;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SaveToGoogleFitTask extends AsyncTask<Void, Void, Boolean> {

    private GoogleApiClient client;
    private final List<SessionInsertRequest> requests;
    private SaveCallback listener;

    /**
     * Keeps a reference to the given list, not a copy, so changing the list before the task runs
     * changes what gets inserted.
     */
    public SaveToGoogleFitTask(SaveCallback listener, GoogleApiClient client, List<SessionInsertRequest> requests) {
        this.client = client;
        this.requests = requests;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return insertSessions(params);
    }

    protected Boolean insertSessions(Void... params) {
        Log.d("SaveToGoogleFitTask", "Inserting the datasets in the History API");
        try {
            com.google.android.gms.common.api.Status insertStatus;
            Log.d("SaveToGoogleFitTask", "Inserting the session in the History API");
            // Inserts run in list order. An empty list makes no calls and returns true, while a
            // null list throws inside the try block and so returns false.
            for (SessionInsertRequest request : requests) {
                // await blocks this worker thread for up to one minute per insert.
                insertStatus =
                        Fitness.SessionsApi.insertSession(client, request).await(1, TimeUnit.MINUTES);

                // Before querying the session, check to see if the insertion succeeded.
                if (!insertStatus.e()) {
                    Log.w("SaveToGoogleFitTask", "There was a problem inserting the session: " +
                            insertStatus.c());

                    // Requests after the failed one are never sent, and inserts that already
                    // succeeded are not undone here.
                    return false;
                }

                // At this point, the session has been inserted and can be read.
                Log.d("SaveToGoogleFitTask", "Session insert was successful!");
                // A new read request is built for each insert and covers the week up to now. Its
                // result is only logged and never changes the return value.
                SessionReadRequest readRequest = buildReadRequest();

                // Read the sessions back and wait for the result.
                SessionReadResult sessionReadResult = Fitness.SessionsApi.readSession(client, readRequest).await(1, TimeUnit.MINUTES);
                Log.d("SaveToGoogleFitTask", "Session read was successful. Number of returned sessions is: "
                        + sessionReadResult.getSessions().size());
                for (Session session : sessionReadResult.getSessions()) {
                    logSession(session);
                    List<DataSet> dataSets = sessionReadResult.getDataSet(session);

                    for (DataSet dataSet : dataSets) {
                        logDataSet(dataSet);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            // Any exception from an insert, a read or the logging ends the batch with false, and
            // the exception itself is not logged.
            Log.e("SaveToGoogleFitTask", "Google Fit failed to save new route");
            return false;
        }
    }

    /**
     * AsyncTask calls this on the main thread after doInBackground finishes, so the callback runs
     * on the main thread too.
     */
    @Override
    protected void onPostExecute(Boolean success) {
        deliverResult(success);
    }

    /**
     * The callback is optional; with a null listener the result is simply dropped.
     */
    protected void deliverResult(Boolean success) {
        super.onPostExecute(success);
        if (listener != null) {
            listener.onSaveResult(success);
        }
    }

    /**
     * Receives the outcome of the batch once per task run.
     */
    public interface SaveCallback {
        void onSaveResult(boolean success);
    }

    /**
     * Takes the current time as the end, then moves the calendar back one week for the start, so
     * the interval always spans the seven days up to now.
     */
    private SessionReadRequest buildReadRequest() {
        Log.d("SaveToGoogleFitTask", "Reading History API results for session: Longboarding");
        //Set a start and end time for our data, using a start time of 1 week before this moment.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        long endTime = calendar.getTimeInMillis();
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        long startTime = calendar.getTimeInMillis();
        //Create a read request for the "Longboarding" session over that interval.
        return new SessionReadRequest.Builder()
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS)
                .read(DataType.o)
                .a("Longboarding")
                .build();
    }

    /**
     * Logs every data point of the given data set.
     */
    private void logDataSet(DataSet dataSet) {
        Log.d("SaveToGoogleFitTask", "Data returned for Data type: " + dataSet.c().a());
        for (DataPoint dp : dataSet.getDataPoints()) {
            // A new formatter is created for each data point; SimpleDateFormat built this way uses
            // the device's default time zone and locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            Log.d("SaveToGoogleFitTask", "Data point:");
            Log.d("SaveToGoogleFitTask", "\tType: " + dp.getDataType().a());
            Log.d("SaveToGoogleFitTask", "\tStart: " + dateFormat.format(dp.b(TimeUnit.MILLISECONDS)));
            Log.d("SaveToGoogleFitTask", "\tEnd: " + dateFormat.format(dp.c(TimeUnit.MILLISECONDS)));
            for (Field field : dp.getDataType().getFields()) {
                Log.d("SaveToGoogleFitTask", "\tField: " + field.a() +
                        " Value: " + dp.getValue(field));
            }
        }
    }

    /**
     * Logs the details and time range of the given session.
     */
    private void logSession(Session session) {
        // Prints the session's start and end as local date and time, in the same pattern used for
        // data points.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        Log.d("SaveToGoogleFitTask", "Data returned for Session: " + session.b()
                + "\n\tDescription: " + session.d()
                + "\n\tStart: " + dateFormat.format(session.a(TimeUnit.MILLISECONDS))
                + "\n\tEnd: " + dateFormat.format(session.b(TimeUnit.MILLISECONDS)));
    }
}
