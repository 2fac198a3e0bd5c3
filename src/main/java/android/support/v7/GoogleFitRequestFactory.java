/*
 * Turns a GoogleFitRide into one SessionInsertRequest without side effects. Both the session and
 * its data share the ride's start and end timestamps, read as milliseconds.
 */
package android.support.v7;

import android.content.Context;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.util.concurrent.TimeUnit;

/**
 * Builds the Google Fit request that inserts one ride: a "Longboarding" session (the name the
 * read-back in SaveToGoogleFitTask asks for) over the ride's time, with its average speed.
 */
public class GoogleFitRequestFactory {
    public static SessionInsertRequest createSessionInsertRequest(Context context, GoogleFitRide ride) {
        Session session = new Session.Builder()
                .setName("Longboarding")
                .setDescription(ride.getRouteTitle())
                .setStartTime(ride.getStartTimestamp(), TimeUnit.MILLISECONDS)
                .setEndTime(ride.getEndTimestamp(), TimeUnit.MILLISECONDS)
                .build();
        // The data set gets exactly one point spanning the same interval as the session, so Fit
        // receives a single value for the whole ride, not a speed trace.
        DataSet speed = DataSet.create(DataType.o);
        speed.add(speed.createDataPoint()
                .setTimeInterval(ride.getStartTimestamp(), ride.getEndTimestamp(), TimeUnit.MILLISECONDS)
                .setFloatValues(ride.getAverageSpeed()));
        return new SessionInsertRequest.Builder().setSession(session).addDataSet(speed).build();
    }
}
