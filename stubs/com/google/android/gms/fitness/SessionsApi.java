// Stand-in for Google Fit's sessions API: Google Fit (Play services and Google's servers) can't be
// had here. Inserted sessions are kept, one store per application, and read back by time, name and
// data type. A client that is not connected is refused.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

public final class SessionsApi {
    /**
     * Sessions live only in memory, one list per application context held weakly, so they vanish
     * with the process, while the real API stores them in the user's Fit history.
     */
    private final Map<Context, List<SessionInsertRequest>> stores = new WeakHashMap<>();

    SessionsApi() {
    }

    public PendingResult<Status> insertSession(GoogleApiClient client, SessionInsertRequest request) {
        if (!client.d()) {
            return new PendingResult<>(new Status(Status.NOT_CONNECTED));
        }
        synchronized (stores) {
            store(client).add(request);
        }
        return new PendingResult<>(new Status(Status.SUCCESS));
    }

    /** The kept sessions within the request's time whose name matches, with their data sets of the asked types. */
    public PendingResult<SessionReadResult> readSession(GoogleApiClient client, SessionReadRequest request) {
        List<Session> sessions = new ArrayList<>();
        Map<Session, List<DataSet>> dataSets = new HashMap<>();
        // A client that is not connected gets an empty result here, with nothing to tell it apart
        // from a read that found no sessions.
        if (client.d()) {
            synchronized (stores) {
                for (SessionInsertRequest inserted : store(client)) {
                    Session session = inserted.getSession();
                    if (session.a(TimeUnit.MILLISECONDS) >= request.getStartTime(TimeUnit.MILLISECONDS)
                            && session.b(TimeUnit.MILLISECONDS) <= request.getEndTime(TimeUnit.MILLISECONDS)
                            && (request.getSessionName() == null || request.getSessionName().equals(session.b()))) {
                        List<DataSet> sets = new ArrayList<>();
                        for (DataSet set : inserted.getDataSets()) {
                            if (request.getDataTypes().contains(set.c())) {
                                sets.add(set);
                            }
                        }
                        sessions.add(session);
                        dataSets.put(session, sets);
                    }
                }
            }
        }
        return new PendingResult<>(new SessionReadResult(sessions, dataSets));
    }

    private List<SessionInsertRequest> store(GoogleApiClient client) {
        Context application = client.getContext().getApplicationContext();
        List<SessionInsertRequest> store = stores.get(application);
        if (store == null) {
            store = new ArrayList<>();
            stores.put(application, store);
        }
        return store;
    }
}
